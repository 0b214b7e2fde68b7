/*
 * The actions a map element can run; MapElement.runAction switches on these.
 */
package net.ixletro.android.tasker;

public enum MapActionType
{
	HideSatellite, HideTraffic, MoveToMarker, MoveToMarkerAnimated, MoveToPoint, MoveToPointAnimated, SetZoom, ShowSatellite, ShowTraffic, ShowZoomControls, ZoomIn, ZoomOut
}

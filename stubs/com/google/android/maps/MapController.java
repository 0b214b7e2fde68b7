// Stand-in for the Google Maps v1 add-on class of the same name, which cannot be had;
// it moves the stand-in MapView's centre and zoom at once (no animation).
package com.google.android.maps;

public class MapController
{
    private final MapView mapView;

    MapController(MapView mapView)
    {
        this.mapView = mapView;
    }

    public void setCenter(GeoPoint point)
    {
        mapView.centre = point;
        mapView.invalidate();
    }

    public void animateTo(GeoPoint point)
    {
        setCenter(point);
    }

    public int setZoom(int zoomLevel)
    {
        mapView.zoom = Math.max(1, Math.min(21, zoomLevel));
        mapView.invalidate();
        return mapView.zoom;
    }
}

/*
 * Applies a map action to the live map view after MapElement.runAction has updated the element's
 * stored state. It is posted to the view, so it runs on the view's thread, and it does nothing
 * once the owning activity is finishing. The move actions read the center already stored on the
 * element, so runAction must set that center before posting.
 */
package net.ixletro.android.tasker;

import com.google.android.maps.MapController;

final class MapActionRunnable implements Runnable
{
	final MapElement element;
	final MyMapView view;
	final MapActionType action;

	MapActionRunnable(MapElement element, MyMapView view, MapActionType action)
	{
		this.element = element;
		this.view = view;
		this.action = action;
	}

    @Override
    public final void run()
    {
    	if (MapElement.isActivityFinishing(view))
        {
            Logger.logDebug("SEM", "updateDisplayContentsChild: skip, activity is finishing");
            return;
        }
    	
    	MapController mapController = element.getMapView().getController(); 
    	
		switch (action)
		{
			case MoveToMarker:
				mapController.setCenter(element.getCenter());
				break;

			case MoveToMarkerAnimated:
				mapController.animateTo(element.getCenter());
				break;

			case MoveToPoint:
				mapController.setCenter(element.getCenter());
				break;
				
			case MoveToPointAnimated:
				mapController.animateTo(element.getCenter());
				break;
				
			case ShowZoomControls:
				element.getMapView().displayZoomControls(true);
				break;

			default:
				break;
		}
    }
}

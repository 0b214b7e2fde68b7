/*
 * Handles a tap on the map. It finds which marker, if any, lies under the tapped point and fires a
 * MapClick event with the tapped coordinate as %coord and that marker's title as %label.
 */
package net.ixletro.android.tasker;

import com.google.android.maps.GeoPoint;
import android.graphics.Point;
import android.graphics.Rect;
import com.google.android.maps.OverlayItem;

final class MapClickHandler implements GeoPointReceiver
{
	final MapElement host;
	final ElementListener2 target;

	MapClickHandler(MapElement host, ElementListener2 target)
	{
		this.host = host;
		this.target = target;
	}

    @Override
    public final void onPointChanged(GeoPoint p)
    {
    	Point tP = new Point();
    	((MyMapView)host.getDisplay()).getProjection().toPixels(p, tP);
    	
    	String id = null;
    	if (host.markers != null)
    	{
    		for (int i = 0; i < host.markers.size(); i++)
    		{
    			OverlayItem mark = host.markers.getItem(i);
    			GeoPoint markP = mark.getPoint();
    			
     	    	Point markPix = new Point();
    	    	((MyMapView)host.getDisplay()).getProjection().toPixels(markP, markPix);
    	    	
    	        // The marker drawable's bounds are relative to the marker's anchor, so shifting
    	        // them by the marker's pixel position gives its on-screen hit box. The first
    	        // marker whose box holds the tap wins, and %label stays null when no box does.
    	        Rect rect = new Rect(mark.getMarker(0).getBounds());
    	        rect.left += markPix.x;
    	        rect.right += markPix.x;
    	        rect.top += markPix.y;
    	        rect.bottom += markPix.y;
    	        
    	        if (rect.contains(tP.x, tP.y))
    	        {
    	        	id = mark.getTitle();
    	        	break;
    	        }
    		}
    	}

   		host.fireSimpleEvent(target, EventType.MapClick,
   					new NameValuePair("%coord", LocationElement.formatGeoPoint(p)),
   					new NameValuePair("%label", id));
    }
}

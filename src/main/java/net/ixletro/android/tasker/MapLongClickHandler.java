/*
 * Handles a long press on the map the same way a tap is handled. The pressed point and each marker
 * are projected to screen pixels, and a MapLongClick event is fired with the formatted point as
 * %coord and the hit marker's title as %label.
 */
package net.ixletro.android.tasker;

import com.google.android.maps.GeoPoint;
import android.graphics.Point;
import android.graphics.Rect;
import com.google.android.maps.OverlayItem;

final class MapLongClickHandler implements GeoPointCallback
{
	final MapElement host;
	final ElementListener2 target;

	MapLongClickHandler(MapElement host, ElementListener2 target)
	{
		this.host = host;
		this.target = target;
	}

    @Override
    public final void onPointSelected(GeoPoint p)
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
    	    	
    	        // The bounds of the marker's drawable are offset by the marker's pixel position to
    	        // test the press. The loop stops at the first hit and leaves id null if nothing is
    	        // hit.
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

    	host.fireSimpleEvent(target, EventType.MapLongClick,
    				new NameValuePair("%coord", LocationElement.formatGeoPoint(p)),
    				new NameValuePair("%label", id));
    }
}

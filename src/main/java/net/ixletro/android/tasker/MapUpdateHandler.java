/*
 * Whatever the message, converts the map view's stored touch pixels into a geographic point. It
 * passes that point to the point listener if one is set, then always resets the touch state.
 */
package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Message;

final class MapUpdateHandler extends Handler
{

    MapUpdateHandler(MyMapView mymapview)
    {
        super();
        mapView = mymapview;
    }

    @Override
    public final void handleMessage(Message message)
    {
        if(mapView.pointListener != null)
            mapView.pointListener.onPointSelected(mapView.getProjection().fromPixels((int)mapView.touchX, (int)mapView.touchY));
        mapView.resetTouch();
    }

    final MyMapView mapView;
}

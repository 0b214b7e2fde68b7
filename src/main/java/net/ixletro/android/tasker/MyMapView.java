package net.ixletro.android.tasker;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.google.android.maps.MapView;

/**
 * Map view of a map element: a tap goes to the tap listener, a press held for the long-press time
 * (MapUpdateHandler) to the long tap listener, each with the map point under the finger.
 */
public class MyMapView extends MapView
{
    GeoPointCallback pointListener = null;
    private GeoPointReceiver tapListener = null;
    /**
     * -1 when no press is held, otherwise the position where the current press went down.
     */
    float touchX = -1;
    float touchY = -1;
    private final MapUpdateHandler longPressHandler = new MapUpdateHandler(this);

    public MyMapView(Context context, String apiKey)
    {
        super(context, apiKey);
        setClickable(true);
    }

    public void setOnTapListener(GeoPointReceiver l)
    {
        tapListener = l;
    }

    public void setOnLongTapListener(GeoPointCallback l)
    {
        pointListener = l;
    }

    final void resetTouch()
    {
        touchX = -1;
        touchY = -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e)
    {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchX = e.getX();
                touchY = e.getY();
                // While message 0 is pending, the press has not yet lasted the long-press timeout.
                // UP and CANCEL remove it.
                longPressHandler.sendEmptyMessageDelayed(0, ViewConfiguration.getLongPressTimeout());
                // DOWN must be consumed, or this view gets no UP or CANCEL for the gesture.
                return true;
            case MotionEvent.ACTION_UP:
                // released before the long press fired: a tap
                if (longPressHandler.hasMessages(0)) {
                    longPressHandler.removeMessages(0);
                    if (tapListener != null)
                        tapListener.onPointChanged(getProjection().fromPixels((int) e.getX(), (int) e.getY()));
                    resetTouch();
                }
                // With no message pending, the long press already fired, so the release is
                // consumed without a tap.
                return true;
            case MotionEvent.ACTION_CANCEL:
                longPressHandler.removeMessages(0);
                resetTouch();
                return true;
            default:
                // Other actions, moves included, go to MapView's own handling.
                return super.onTouchEvent(e);
        }
    }
}

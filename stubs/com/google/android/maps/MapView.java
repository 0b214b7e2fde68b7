// Stand-in for the Google Maps v1 add-on MapView, which cannot be had (no add-on, no API key):
// a plain View that keeps centre, zoom, traffic/satellite flags and overlays, maps points
// linearly to pixels, and draws a plain background with its overlays. No tiles.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View
{
    public enum ReticleDrawMode { DRAW_RETICLE_OVER }

    GeoPoint centre = new GeoPoint(0, 0);
    int zoom = 3;
    private boolean traffic = false;
    private boolean satellite = false;
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);

    public MapView(Context context, String apiKey)
    {
        super(context);
    }

    public MapController getController() { return controller; }

    public GeoPoint getMapCenter() { return centre; }

    public boolean isTraffic() { return traffic; }

    public void setTraffic(boolean on) { traffic = on; invalidate(); }

    public boolean isSatellite() { return satellite; }

    public void setSatellite(boolean on) { satellite = on; invalidate(); }

    /**
     * These do nothing here; the real MapView shows its zoom buttons.
     */
    public void setBuiltInZoomControls(boolean on) { }

    public void displayZoomControls(boolean takeFocus) { }

    public void setReticleDrawMode(ReticleDrawMode mode) { }

    public List<Overlay> getOverlays() { return overlays; }

    /**
     * Linear: at zoom z one degree is 2^z / 360 * 256 pixels, the centre at the middle of the view.
     */
    public Projection getProjection()
    {
        final double pxPerE6 = Math.pow(2, zoom) * 256.0 / 360.0 / 1e6;
        final int cx = getWidth() / 2, cy = getHeight() / 2;
        return new Projection() {
            public Point toPixels(GeoPoint in, Point out)
            {
                if (out == null)
                    out = new Point();
                out.x = cx + (int) Math.round((in.getLongitudeE6() - centre.getLongitudeE6()) * pxPerE6);
                out.y = cy - (int) Math.round((in.getLatitudeE6() - centre.getLatitudeE6()) * pxPerE6);
                return out;
            }

            public GeoPoint fromPixels(int x, int y)
            {
                return new GeoPoint(centre.getLatitudeE6() - (int) Math.round((y - cy) / pxPerE6),
                        centre.getLongitudeE6() + (int) Math.round((x - cx) / pxPerE6));
            }
        };
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        canvas.drawColor(satellite ? Color.DKGRAY : Color.LTGRAY);
        for (Overlay o : overlays)
            o.draw(canvas, this, false);
    }
}

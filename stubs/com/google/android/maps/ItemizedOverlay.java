// Stand-in for the Google Maps v1 add-on class of the same name, which cannot be had;
// it draws each item's marker (or the default marker) at the item's pixel position.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay
{
    private final Drawable defaultMarker;

    public ItemizedOverlay(Drawable defaultMarker)
    {
        this.defaultMarker = defaultMarker;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    /**
     * Empty here: getItem calls createItem each time; the real class caches items.
     */
    protected final void populate()
    {
    }

    public Item getItem(int i)
    {
        return createItem(i);
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow)
    {
        if (shadow)
            return;
        Point p = new Point();
        for (int i = 0; i < size(); i++) {
            Item item = getItem(i);
            Drawable d = item.getMarker(0);
            if (d == null)
                d = defaultMarker;
            if (d == null)
                continue;
            mapView.getProjection().toPixels(item.getPoint(), p);
            Rect b = new Rect(d.getBounds());
            d.setBounds(b.left + p.x, b.top + p.y, b.right + p.x, b.bottom + p.y);
            d.draw(canvas);
            d.setBounds(b);
        }
    }
}

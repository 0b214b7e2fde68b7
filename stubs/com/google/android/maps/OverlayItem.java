// Stand-in for the Google Maps v1 add-on class of the same name, which cannot be had;
// a marker: point, title and an optional drawable.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

public class OverlayItem
{
    private final GeoPoint point;
    private final String title;
    private Drawable marker = null;

    /**
     * Drops the snippet; the real class keeps it.
     */
    public OverlayItem(GeoPoint point, String title, String snippet)
    {
        this.point = point;
        this.title = title;
    }

    public GeoPoint getPoint()
    {
        return point;
    }

    public String getTitle()
    {
        return title;
    }

    public void setMarker(Drawable marker)
    {
        this.marker = marker;
    }

    public Drawable getMarker(int stateBitset)
    {
        return marker;
    }
}

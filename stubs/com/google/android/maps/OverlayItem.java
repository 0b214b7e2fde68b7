// Stand-in for the Google Maps v1 add-on class of the same name, which cannot be had;
// a marker: point, title, snippet and an optional drawable.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

public class OverlayItem
{
    private final GeoPoint point;
    private final String title;
    private final String snippet;
    private Drawable marker = null;

    public OverlayItem(GeoPoint point, String title, String snippet)
    {
        this.point = point;
        this.title = title;
        this.snippet = snippet;
    }

    public GeoPoint getPoint()
    {
        return point;
    }

    public String getTitle()
    {
        return title;
    }

    public String getSnippet()
    {
        return snippet;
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

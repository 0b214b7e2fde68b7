/*
 * Holds one map overlay item that may draw a circle around its point, together with the circle's
 * radius, fill and outline colors and the label text size. The defaults are a blue outline, 14
 * text size, no circle and a semi-transparent fill. hasCircle reports whether a circle should be
 * drawn, and getMarker anchors the marker image on the point.
 */
package net.ixletro.android.tasker;

import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public final class CircleOverlayItem extends OverlayItem
{

    public CircleOverlayItem(GeoPoint geopoint, String s)
    {
        // A null title becomes "", and the snippet is always "".
        super(geopoint, s == null ? "" : s, "");
        outlineColor = android.graphics.Color.BLUE;
        textSize = 14;
        circleRadius = 0;
        fillColor = DEFAULT_FILL_COLOR;
    }

    public final int getOutlineColor()
    {
        return outlineColor;
    }

    public final void setFillColor(int i)
    {
        fillColor = i;
    }

    public final int getFillColor()
    {
        return fillColor;
    }

    public final void setCircleRadius(int i)
    {
        circleRadius = i;
    }

    public final void setTextSize(int i)
    {
        textSize = i;
    }

    public final boolean hasCircle()
    {
        // A radius of zero or below means no circle.
        return circleRadius > 0;
    }

    public final int getCircleRadius()
    {
        return circleRadius;
    }

    public final void setOutlineColor(int i)
    {
        outlineColor = i;
    }

    public final int getTextSize()
    {
        return textSize;
    }

    @Override
    public final Drawable getMarker(int i)
    {
        Drawable drawable = super.getMarker(i);
        if(drawable != null)
            drawable.setBounds(-drawable.getIntrinsicWidth() / 2, -drawable.getIntrinsicHeight(), drawable.getIntrinsicWidth() / 2, 0);
        return drawable;
    }

    public static final int DEFAULT_FILL_COLOR;
    private int circleRadius;
    private int fillColor;
    private int outlineColor;
    private int textSize;

    static 
    {
        DEFAULT_FILL_COLOR = android.graphics.Color.argb(120, 255, 210, 0);
    }
}

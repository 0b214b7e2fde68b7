// Stand-in for the Google Maps v1 add-on class of the same name, which cannot be had;
// an overlay draws itself over the stand-in MapView.
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay
{
    public void draw(Canvas canvas, MapView mapView, boolean shadow)
    {
    }
}

// Stand-in for the Google Maps v1 add-on interface of the same name, which cannot be had;
// the stand-in MapView gives a linear one (see MapView.getProjection).
package com.google.android.maps;

import android.graphics.Point;

public interface Projection
{
    Point toPixels(GeoPoint in, Point out);

    GeoPoint fromPixels(int x, int y);
}

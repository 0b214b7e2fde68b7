/*
 * Receives the geographic point chosen on a map by a tap.
 */
package net.ixletro.android.tasker;

import com.google.android.maps.GeoPoint;

public interface GeoPointCallback
{

    public abstract void onPointSelected(GeoPoint geopoint);
}

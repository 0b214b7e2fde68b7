/*
 * Listener that takes a geographic point whenever it changes.
 */
package net.ixletro.android.tasker;

import com.google.android.maps.GeoPoint;

public interface GeoPointReceiver
{

    public abstract void onPointChanged(GeoPoint geopoint);
}

package net.ixletro.android.tasker;

/**
 * Requests GPS location updates for the owner
 */
final class LocationUpdateRunnable implements Runnable {
    // Fields
    final LocSelect owner;

    LocationUpdateRunnable(final LocSelect owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.locationManager.requestLocationUpdates("gps", 0, 0, owner);
    }
}

package net.ixletro.android.tasker;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class GpsLocationListener implements LocationListener
{
	final MonitorService service;
	GpsLocationListener(MonitorService s) { service = s; }
	@Override
	public final void onLocationChanged(Location l)
	{
		Logger.logDebug("E", "fix: GPS: "+ LocationElement.formatLocation(l)+
				" acc "+l.getAccuracy()+
				" alt "+l.getAltitude()+
				" spd "+l.getSpeed());

		// reset the time in the fix to current
		long now = System.currentTimeMillis();
		// The offset between device time and the fix time is kept before the fix time is
		// overwritten with now.
		long delta = now - l.getTime();
		TaskerVariables.setTimeOffset(delta);
		l.setTime(now);

		// The result of isBetterFix is read as "this fix is worse than lastFix".
		boolean tooBad = LocationElement.isBetterFix(service.lastFix, l);
		final int extraRequiredFixes = 1;  // worse fixes tolerated before updating

		if (tooBad) {
			service.worseFixCount++;
			Logger.logDebug("E", "acc worse, count "+service.worseFixCount);
			// Worse fixes are counted; only the second one in a row (count 2, above 1) triggers a
			// location update; any other fix resets the count.
			if (service.worseFixCount > extraRequiredFixes)
				service.updateLocation(true, false, !service.singleShot, true);

		} else {
			service.setWorseFixCount(0);
		}	
		
		LocationElement.saveLastGpsFix(service, l);
		TaskerVariables.updateGpsFix(service);
		// lastFix is replaced even by a worse fix, so the next comparison is against this one.
		service.lastFix = l;

		service.refreshState();
	}
	@Override
	public final void onProviderDisabled(String provider) {}
	@Override
	public final void onProviderEnabled(String provider) {}
	@Override
	public final void onStatusChanged(String provider, int status, Bundle extras) {}
}

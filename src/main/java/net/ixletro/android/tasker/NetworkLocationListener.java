package net.ixletro.android.tasker;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class NetworkLocationListener implements LocationListener
{
	final MonitorService service;
	NetworkLocationListener(MonitorService s) { service = s; }

	@Override
	public final void onLocationChanged(Location l)
	{
		Logger.logDebug("E", "FIX: net: "+ LocationElement.formatLocation(l)+" acc "+l.getAccuracy());
			
		// A network fix updates location with GPS off and network on, keeping updates only when
		// not in single shot mode, then saves the fix and refreshes state.
		service.updateLocation(false, true, !service.singleShot, true);
		LocationElement.saveLastNetFix(service, l);
		TaskerVariables.updateNetFix(service);
		service.refreshState();
	}

	@Override
	public final void onProviderDisabled(String provider) {}
	@Override
	public final void onProviderEnabled(String provider) {}
	@Override
	public final void onStatusChanged(String provider, int status, Bundle extras) {}
}

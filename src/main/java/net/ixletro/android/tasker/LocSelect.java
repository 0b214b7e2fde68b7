/*
 * Edits one LocationElement: a point, kept as "lat,long" text, and a radius. onPointChanged is the
 * single path that moves the map centre and rewrites the text, whether the point comes from a map
 * tap, a GPS fix or the stored context. GPS updates start from a runnable posted in onResume, or
 * after permission is granted, and onPause cancels both. accept reads only the two text fields.
 */
package net.ixletro.android.tasker;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.google.android.maps.GeoPoint;

/**
 * Edits a location context: the point (typed as "lat,long", tapped on the map, or taken from each
 * GPS fix while the screen is shown) and the radius in metres.
 */
public class LocSelect extends ContextSelect implements LocationListener, GeoPointReceiver
{
	LocationManager locationManager;

	private LocationElement loc;
	private MyMapView map;
	private EditText coords, radius;
	private final Handler handler = new Handler();
	/**
	 * Keeps the permission prompt to one per activity instance, so a denial is not asked again on
	 * each resume.
	 */
	private boolean askedLocate;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.locselect);
		Task.setup(this, true);
		locationManager = (LocationManager)getSystemService(LOCATION_SERVICE);

		TaskerItem g = given();
		// Without a given item, a new LocationElement supplies the default radius.
		loc = g == null ? new LocationElement() : (LocationElement)g;
		coords = (EditText)findViewById(R.id.loc_coords);
		radius = (EditText)findViewById(R.id.loc_radius);
		// The radius is shown truncated to whole metres, e.g. 150.7 shows as "150".
		radius.setText(String.valueOf((int)loc.getRadius()));

		map = new MyMapView(this, "");
		map.getController().setZoom(15);
		map.setOnTapListener(this);
		((FrameLayout)findViewById(R.id.loc_map)).addView(map);

		// A stored context's point wins; the last GPS fix is used only for a new one.
		if (g != null)
			onPointChanged(LocationElement.makeGeoPoint(loc.getLatitude(), loc.getLongitude()));
		else if (canLocate())
		{
			Location last = LocationElement.getLastFix(this, "gps");
			if (last != null)
				onLocationChanged(last);
		}
	}

	/**
	 * Fixes are asked for once the location permission is had; it is asked for when it is not.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		if (canLocate())
			handler.post(new LocationUpdateRunnable(this));
		else if (!askedLocate)
		{
			askedLocate = true;
			requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 1);
		}
	}

	private boolean canLocate()
	{
		return checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results)
	{
		// Only one permission is asked for, so only the first result is read.
		if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED)
			handler.post(new LocationUpdateRunnable(this));
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Drops a LocationUpdateRunnable that has not run yet, then stops fixes so the point does
		// not move while paused.
		handler.removeCallbacksAndMessages(null);
		locationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location fix)
	{
		onPointChanged(LocationElement.makeGeoPoint(fix.getLatitude(), fix.getLongitude()));
	}

	@Override
	public void onPointChanged(GeoPoint p)
	{
		map.getController().setCenter(p);
		// accept reads this text, so a tap or a GPS fix overwrites anything typed.
		coords.setText(LocationElement.formatGeoPoint(p));
	}

	/**
	 * Stays, with an error, while the point or the radius is no number.
	 */
	@Override
	TaskerItem accept()
	{
		double[] fix = LocationElement.parseCoordinates(coords.getText().toString());
		Double rad = TaskerUtils.parseDouble(TaskerUtils.getTrimmedText(radius));
		if (fix == null || rad == null)
		{
			TaskerUtils.showError(this, getString(R.string.loc_bad_point));
			// Returning null keeps the screen open with the error shown.
			return null;
		}
		loc.setLatitude(fix[0]);
		loc.setLongitude(fix[1]);
		loc.setRadius(rad.floatValue());
		return loc;
	}
}

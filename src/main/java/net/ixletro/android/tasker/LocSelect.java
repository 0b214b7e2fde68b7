package net.ixletro.android.tasker;

import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.google.android.maps.GeoPoint;

/**
 * Edits a location context: the point (typed as "lat,long", tapped on the map, or taken from each
 * GPS fix while the screen is shown) and the radius in metres. The context comes in the "ctx"
 * extra (as text, absent for a new one); accept (menu item 6) returns RESULT_OK with it in "ctx".
 */
public class LocSelect extends MyActivity implements LocationListener, GeoPointReceiver
{
	LocationManager locationManager;

	private LocationElement loc;
	private MyMapView map;
	private EditText coords, radius;
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.locselect);
		Task.setup(this, true);
		locationManager = (LocationManager)getSystemService(LOCATION_SERVICE);

		String ctx = getIntent().getStringExtra("ctx");
		loc = ctx == null ? new LocationElement() : (LocationElement)Action.unpackContext(new ConfigBundle(ctx));
		coords = (EditText)findViewById(R.id.loc_coords);
		radius = (EditText)findViewById(R.id.loc_radius);
		radius.setText(String.valueOf((int)loc.getRadius()));

		map = new MyMapView(this, "");
		map.getController().setZoom(15);
		map.setOnTapListener(this);
		((FrameLayout)findViewById(R.id.loc_map)).addView(map);

		if (ctx != null)
			onPointChanged(LocationElement.makeGeoPoint(loc.getLatitude(), loc.getLongitude()));
		else
		{
			Location last = LocationElement.getLastFix(this, "gps");
			if (last != null)
				onLocationChanged(last);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		handler.post(new LocationUpdateRunnable(this));
	}

	@Override
	protected void onPause()
	{
		super.onPause();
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
		coords.setText(LocationElement.formatGeoPoint(p));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		Task.addMenu(this, 6, menu);
		return true;
	}

	/**
	 * Accept keeps the screen open, with an error, while the point or the radius is no number.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == 6)
		{
			double[] fix = LocationElement.parseCoordinates(coords.getText().toString());
			Double rad = TaskerUtils.parseDouble(TaskerUtils.getTrimmedText(radius));
			if (fix == null || rad == null)
				TaskerUtils.showError(this, getString(R.string.loc_bad_point));
			else
			{
				loc.setLatitude(fix[0]);
				loc.setLongitude(fix[1]);
				loc.setRadius(rad.floatValue());
				setResult(RESULT_OK, new Intent().putExtra("ctx", loc.serialize(0).toText(0)));
				finish();
			}
			return true;
		}
		if (item.getItemId() == android.R.id.home)
		{
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

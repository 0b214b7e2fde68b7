package net.ixletro.android.tasker;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * A splash screen showing the app name; it opens Main through MainLaunchCallback.
 */
public final class Tasker extends Activity
{
	@Override
	protected final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		TextView tv = new TextView(this);
		tv.setText(R.string.app_name);
		setContentView(tv);
		// The app name shows only until MainLaunchCallback opens Main.
		new MainLaunchCallback(this).onDone();
	}
}

/*
 * Forwards press and release touches on a row's enabled switch to the adapter's touch listener,
 * with isEnabled true. The coordinates are relative to the switch, and other motion actions are
 * ignored.
 */
package net.ixletro.android.tasker;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

final class ProfileEnabledTouchListener implements View.OnTouchListener
{
	final ProfileListAdapter adapter;
	final ViewGroup group;
	final int position;
	
	ProfileEnabledTouchListener(ProfileListAdapter a, ViewGroup g, int p)
	{
		adapter = a;
		group = g;
		position = p;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN)
			adapter.touchListener.onTouchAction((ListView)group, position, event.getAction(), event.getX(), event.getY(), true);
		else if (action == MotionEvent.ACTION_UP)
			adapter.touchListener.onTouchAction((ListView)group, position, event.getAction(), event.getX(), event.getY(), true);
		// Returning false leaves the touch to the switch, so it still toggles normally.
		return false;
	}
}

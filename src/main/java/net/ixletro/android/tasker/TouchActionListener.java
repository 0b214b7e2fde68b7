package net.ixletro.android.tasker;

import android.widget.ListView;

/**
 * Receives only ACTION_DOWN and ACTION_UP from the profile rows.
 */
public interface TouchActionListener
{
	// isEnabled: the touch was on the enabled switch
	public void onTouchAction(ListView listView, int listPosition, int motionEventId, float x, float y, boolean isEnabled);
}

/*
 * Forwards press and release touches on a profile title to the adapter's touch listener, with
 * isEnabled false. It does so only while the adapter shows the user profile list; other motion
 * actions are ignored.
 */
package net.ixletro.android.tasker;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

final class ProfileTouchListener implements View.OnTouchListener
{
	final ProfileListAdapter adapter;
	final ViewGroup group;
	final int position;
	
	ProfileTouchListener(ProfileListAdapter a, ViewGroup g, int p)
	{
		adapter = a;
		group = g;
		position = p;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{
		if (adapter.isUserList)
		{
			int action = event.getAction(); 
			switch (action)
			{ 
			case MotionEvent.ACTION_DOWN: 
				adapter.touchListener.onTouchAction((ListView)group, position, event.getAction(), event.getX(), event.getY(), false);
				break;

			case MotionEvent.ACTION_UP: 
				adapter.touchListener.onTouchAction((ListView)group, position, event.getAction(), event.getX(), event.getY(),  false);
				break;
			}
		}
		// Returning false leaves the touch to the title's own click and long-click handling.
		return false;
	}
}

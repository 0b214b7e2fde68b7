/*
 * Long-press form of IconClickListener2: it reports the task slot with isLongPress true and
 * returns true, so the press is consumed and no click follows.
 */
package net.ixletro.android.tasker;

import android.view.View;

final class IconLongClickListener implements View.OnLongClickListener
{
	final ProfileListAdapter adapter;
	final int position;
	final int index;

	IconLongClickListener(ProfileListAdapter a, int p, int i)
	{
		adapter = a;
		position = p;
		index = i;
	}

	@Override
	public final boolean onLongClick(View v)
	{
		if (adapter.iconListener != null)
			adapter.iconListener.onIconAction(v, position, index, true); 
		return true;
	}

}

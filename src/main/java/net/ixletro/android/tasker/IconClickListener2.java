/*
 * Forwards a tap on an expanded task row to the adapter's icon listener with the row position and
 * task slot, and isLongPress false.
 */
package net.ixletro.android.tasker;

import android.view.View;

final class IconClickListener2 implements View.OnClickListener
{
	@Override
	public final void onClick(View v)
	{
		if (adapter.iconListener != null)
			adapter.iconListener.onIconAction(v, position, index, false);
	}
	
	final ProfileListAdapter adapter;
	final int position;
	final int index;
	
	IconClickListener2(ProfileListAdapter a, int p, int i)
	{
		adapter = a;
		position = p;
		index = i;
	}
}

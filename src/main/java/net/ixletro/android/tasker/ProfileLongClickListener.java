/*
 * Reports a long press on a profile title as item action 3. It always returns true, so the press
 * is consumed and ProfileClickListener does not also fire.
 */
package net.ixletro.android.tasker;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

final class ProfileLongClickListener implements View.OnLongClickListener
{
	final ProfileListAdapter adapter;
	final ViewGroup group;
	final int position;
	
	ProfileLongClickListener(ProfileListAdapter a, ViewGroup g, int p)
	{
		adapter = a;
		group = g;
		position = p;
	}
		
	
	@Override
	public final boolean onLongClick(View v)
	{
		if (adapter.itemListener != null)
			adapter.itemListener.onItemAction((ListView)group, 3, position);

		return true;
	}

}

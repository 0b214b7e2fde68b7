/*
 * Reports a change of a row's enabled switch as item action 0 for that position. The adapter
 * attaches it only after setting the switch silently during binding.
 */
package net.ixletro.android.tasker;

import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;

final class ProfileCheckedListener implements CompoundButton.OnCheckedChangeListener
{
	@Override
	public final void onCheckedChanged(CompoundButton cbv, boolean isChecked)
	{
		adapter.itemListener.onItemAction((ListView)group, 0, position);
	}
	
	final ProfileListAdapter adapter;
	final ViewGroup group;
	final int position;
	
	ProfileCheckedListener(ProfileListAdapter a, ViewGroup g, int p)
	{
		adapter = a;
		group = g;
		position = p;
	}
}

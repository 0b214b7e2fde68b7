/*
 * Delivers the delayed item action 2 for a ProfileClickListener, checking the adapter's item
 * listener again when it finally runs.
 */
package net.ixletro.android.tasker;

import android.widget.ListView;

final class ClickDelayRunnable implements Runnable
{
	final ProfileClickListener owner;
	
	ClickDelayRunnable(ProfileClickListener plc)
	{ owner = plc; }

	@Override
	public final void run()
	{
		if (owner.adapter.itemListener != null)
			owner.adapter.itemListener.onItemAction((ListView)owner.group, 2, owner.position);	
	}
}

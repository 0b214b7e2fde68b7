/*
 * Forwards a tap on a context slot to the adapter's context listener. subContext holds the context
 * type, not the slot index.
 */
package net.ixletro.android.tasker;

import android.view.View;

final class SubContextClickListener implements View.OnClickListener
{
	final ProfileListAdapter adapter;
	final int position;
	final int subContext;
	
	SubContextClickListener(ProfileListAdapter a, int p, int sc)
	{
		adapter = a;
		position = p;
		subContext = sc;
	}

	@Override
	public final void onClick(View v)
	{
		if (adapter.contextListener != null)
			adapter.contextListener.onContextAction(v, position, subContext, false);
	}
}

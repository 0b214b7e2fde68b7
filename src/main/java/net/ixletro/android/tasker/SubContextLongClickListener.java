/*
 * Long-press form of SubContextClickListener: it reports the context type with isLongPress true
 * and returns true to consume the press.
 */
package net.ixletro.android.tasker;

import android.view.View;

final class SubContextLongClickListener implements View.OnLongClickListener
{
	final ProfileListAdapter adapter;
	final int position;
	final int subContext;

	SubContextLongClickListener(ProfileListAdapter a, int p, int sc)
	{
		adapter = a;
		position = p;
		subContext = sc;
	}
	
	@Override
	public final boolean onLongClick(View v)
	{
		if (adapter.contextListener != null)
			adapter.contextListener.onContextAction(v, position, subContext, true);		
		return true;
	}
}

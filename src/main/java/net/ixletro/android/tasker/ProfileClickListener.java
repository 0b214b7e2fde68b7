/*
 * Handles a tap on a profile title and does nothing once the adapter is destroyed. When items are
 * checked, or animation is off, or the profile is collapsed, it reports item action 2 at once.
 * Otherwise it animates the expanded row's context views left and its task rows right, hides the
 * sub labels, and reports the same action 200 ms later through ClickDelayRunnable.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

final class ProfileClickListener implements View.OnClickListener
{
	@Override
	public final void onClick(View v)
	{
		if (!adapter.destroyed)
		{
		int numChecked = adapter.getCheckedCount();
		// While any item is checked, a tap acts on the selection at once and skips the animation.
		if (numChecked > 0)
		{
			if (adapter.itemListener != null)
				adapter.itemListener.onItemAction((ListView)group, 2, position);
		}
		else
		if (adapter.isAnimationEnabled() && (profile != null) && !profile.isCollapsed())
		{
			// The switch fades only when the pen preference is off; with it on, the switch also
			// shows for collapsed rows.
			if (!ProfileListAdapter.isPenEnabled(adapter.prefs))
				AnimationUtils.startAnimation(context, holder.toggle, R.anim.fadeout);

			// run all four context animations at once
			for (int i = 0; i < holder.details.length; i++)
			{
				View view = holder.details[i];
				if ((view != null) && (view.getVisibility() == View.VISIBLE))
					AnimationUtils.startAnimation(context, view, R.anim.moveleft);	
			}
			
			// run both task animations at once
			for (int i = 0; i < holder.rowList.length; i++)
			{
                View view = holder.rowList[i];
				if ((view != null) && (view.getVisibility() == View.VISIBLE))
					AnimationUtils.startAnimation(context, view, R.anim.moveright);		
			}
			
			// Sub labels are hidden at once rather than animated.
			for (int i = 0; i < holder.subLabels.length; i++)
            {
                View view = holder.subLabels[i];
                if (view != null)
                    view.setVisibility(View.GONE);
            }

			// The delay lets the 200 ms animations play before the listener reacts. The runnable
			// checks the listener again, because destroy may clear it in between.
			group.postDelayed(new ClickDelayRunnable(this), 200);	
		}
		else 
		{
	        if (adapter.itemListener != null)
				adapter.itemListener.onItemAction((ListView)group, 2, position);
		}
		}	
	}
	
	final ProfileListAdapter adapter;
	final ViewGroup group;
	final int position;
	final Context context;
	final Action profile;
	final LayoutHolder holder;
	
	ProfileClickListener(ProfileListAdapter a, ViewGroup g, int p, Action pr, Context c, LayoutHolder h)
	{
		adapter = a;
		group = g;
		position = p;
		profile = pr;
		context = c;
		holder = h;
	}
}

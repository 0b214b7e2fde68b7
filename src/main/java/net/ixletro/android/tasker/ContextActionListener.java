/*
 * Callback for taps and long presses on a profile's context views.
 */
package net.ixletro.android.tasker;

import android.view.View;

public interface ContextActionListener
{
	public void onContextAction(View v, int listPosition, int subContext, boolean isLongPress);
}

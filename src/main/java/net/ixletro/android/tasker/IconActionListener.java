/*
 * Callback for taps and long presses on expanded task rows.
 */
package net.ixletro.android.tasker;

import android.view.View;

public interface IconActionListener
{
	public void onIconAction(View view, int listPosition, int iconId, boolean isLongPress);
}

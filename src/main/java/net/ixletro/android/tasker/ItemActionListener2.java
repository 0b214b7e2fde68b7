/*
 * Callback for whole-row actions from the profile list's listeners.
 */
package net.ixletro.android.tasker;

import android.widget.ListView;

public interface ItemActionListener2
{
	public void onItemAction(ListView listView, int itemAction, int listPosition);
}

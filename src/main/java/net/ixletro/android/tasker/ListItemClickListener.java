/*
 * Click handler for the task list. It forwards the clicked position to Main unless Main is busy.
 */
package net.ixletro.android.tasker;

import android.view.View;
import android.widget.AdapterView;

final class ListItemClickListener implements AdapterView.OnItemClickListener
{
	final Main main;

	ListItemClickListener(Main m)
	{
		main = m;
	}

	@Override
	public final void onItemClick(AdapterView<?> al, View v, int position, long id)
	{
		if (!main.isBusy())
			main.onTaskClick(position);
	}
}

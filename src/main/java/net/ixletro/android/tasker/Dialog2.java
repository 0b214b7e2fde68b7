/*
 * Wraps an AlertDialog list and routes two kinds of list event to one StrokeListener: a tap goes
 * to onItemChosen, and a selection move goes to onItemHighlighted. The dialog stays open until the
 * listener calls dismiss.
 */
package net.ixletro.android.tasker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

/**
 * A list dialog: moving the selection to an item reports onItemHighlighted, a tap reports
 * onItemChosen. The listener closes the dialog with dismiss().
 */
final class Dialog2
{
	private final AlertDialog dialog;

	Dialog2(Activity activity, String title, String[] items)
	{
		// The items get a null listener, so the click listener that show installs on the list view
		// is the only thing that handles taps.
		dialog = new AlertDialog.Builder(activity).setTitle(title).setItems(items, null).create();
	}

	final void show(final StrokeListener listener)
	{
		dialog.show();
		// A tap does not close the dialog, so the listener has to call dismiss itself.
		dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> av, View v, int which, long id)
			{
				listener.onItemChosen(which);
			}
		});
		dialog.getListView().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> av, View v, int which, long id)
			{
				listener.onItemHighlighted(which);
			}

			// Losing the selection is ignored.
			@Override
			public void onNothingSelected(AdapterView<?> av)
			{
			}
		});
	}

	final void dismiss()
	{
		dialog.dismiss();
	}
}

/*
 * Click handler for the variable list. Every click clears the selected profile. Then, unless Main
 * is busy, it passes Main the clicked variable, its value view, the list and the position.
 */
package net.ixletro.android.tasker;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

final class ItemViewClickListener implements AdapterView.OnItemClickListener
{
	final Main main;

	ItemViewClickListener(Main m)
	{
		main = m;
	}

	@Override
	public final void onItemClick(AdapterView<?> al, View v, int position, long id)
	{
		main.selectedProfile = null;

		if (!main.isBusy())
			Main.onVariableClick(main, (ViewItem)main.variableAdapter.getItem(position),
					v.findViewById(R.id.value), (ListView)al, position);
	}
}

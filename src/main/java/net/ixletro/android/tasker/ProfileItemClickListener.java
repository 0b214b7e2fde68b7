/*
 * Click handler for the profile list. It clears the selected profile, then forwards the position
 * to Main unless Main is busy.
 */
package net.ixletro.android.tasker;

import android.view.View;
import android.widget.AdapterView;

final class ProfileItemClickListener implements AdapterView.OnItemClickListener
{
	final Main main;

	ProfileItemClickListener(Main m)
	{
		main = m;
	}

	@Override
	public final void onItemClick(AdapterView<?> al, View v, int position, long id)
	{
		main.selectedProfile = null;

		if (!main.isBusy())
			main.onProfileClick(position);
	}
}

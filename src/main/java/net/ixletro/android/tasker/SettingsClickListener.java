/*
 * Click handler that opens settings unless Main is busy.
 */
package net.ixletro.android.tasker;

import android.view.View;

final class SettingsClickListener implements View.OnClickListener
{
	final Main main;

	SettingsClickListener(Main m)
	{
		main = m;
	}

	@Override
	public final void onClick(View v)
	{
		if (!main.isBusy())
			Main.showSettings(main);
	}
}

/*
 * Clears all user data when message what is 0. It deletes the autobackup file and resets the data
 * model. It then rebuilds the projects, tabs, pager page, profile filter, flags and menu, so the
 * screen matches the empty data, and ends with a hint.
 */
package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Message;

final class ClearDataHandler extends Handler
{
	final Main main;

	ClearDataHandler(Main m)
	{
		main = m;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		if (msg.what == 0)
		{
			main.deleteFile("autobackup.xml");

			main.data.resetAll();

			main.refreshProjects();
			main.resetTabs();
			main.pager.reset(0);
			main.profileAdapter.setFilter(0, main.getProfileSort(), false);

			Main.clearFlag(main, 64);
			Main.clearFlag(main, 8);

			Main.updateTabs(main, false, true, EntityType.values());

			Main.showHint(main, EntityType.Profile,
					"showConfirmClearData");

			main.invalidateOptionsMenu();
		}
	}
}

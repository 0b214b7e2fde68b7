/*
 * Starts a restore when message what is 0. If the backup directory holds any dated backups, a
 * two-choice radio dialog is shown, and its answer goes to a BackupChoiceHandler built on this
 * handler. Otherwise userbackup.xml in the app directory is restored at once if it exists. If it
 * does not exist, an info message naming that file is shown.
 */
package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Message;

import java.io.File;

final class BackupRestoreHandler extends Handler
{
	final Main main;

	BackupRestoreHandler(Main m)
	{
		main = m;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		if (msg.what == 0)
		{
			if (TaskerData.listBackups(TaskerData.getBackupDir()).size() > 0)
			{
				RadioDialogFragment.newInstance(main,
						new BackupChoiceHandler(this),
						1338).setItemNames(
						new String[]{ResourceUtils.getString(main, 1393), ResourceUtils.getString(main, 1693)}).show3(main);
			}
			else
			{
				File f = new File(TaskerUtils.getTaskerDir(), "userbackup.xml");
				if (f.exists())
					Main.restoreBackup(main, main, TaskerUtils.getTaskerDir(), "userbackup.xml", true);
				else
					TaskerUtils.showInfo(main, 1573, f);
			}
		}
	}
}

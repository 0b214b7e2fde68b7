/*
 * Handles the answer from the backup-source dialog. Message what 1 carries the chosen row under
 * "index". Row 0 restores userbackup.xml from the app directory, and any other row opens the list
 * of dated backups.
 */
package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Message;

final class BackupChoiceHandler extends Handler
{
	final BackupRestoreHandler parent;

	BackupChoiceHandler(BackupRestoreHandler p)
	{
		parent = p;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		if (msg.what == 1)
		{
			int ix = msg.getData().getInt("index");
			if (ix == 0)
				Main.restoreBackup(parent.main, parent.main, TaskerUtils.getTaskerDir(), "userbackup.xml", true);
			else
				Main.showBackupList(parent.main);
		}
	}
}

/*
 * Restores the backup picked from the dated list. Message what 1 carries the picked row under
 * "index".
 */
package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.Map;

final class RestoreBackupHandler extends Handler
{
	final Main main;

	RestoreBackupHandler(Main m)
	{
		main = m;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		if (msg.what == 1)
		{
			int ix = msg.getData().getInt("index");

			Map<Long, File> backups = TaskerData.listBackups(TaskerData.getBackupDir());
			// Rows follow the keys sorted with the true flag, so index ix picks the key at that
			// place in the order. The backup list must not change between being shown and being
			// picked, or ix can name another backup or run past the end.
			Long[] ordered = TaskerUtils.sortedLongs(
					backups.keySet(), true);
			File backup = backups.get(ordered[ix].longValue());

			Main.restoreBackup(main, main, backup, "userbackup.xml", true);
		}
	}
}

package net.ixletro.android.tasker;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * Announces a written backup file to any installed app that receives the backup broadcast.
 */
public final class StorageHelper
{
	// The tree names no action for this broadcast: the plainest is one in the app's package.
	private static final String ACTION_BACKUP_READY = "net.ixletro.android.tasker.BACKUP_READY";

	public static boolean hasReceiver(PackageManager pm)
	{
		return TaskerUtils.hasReceivers(pm, new Intent(ACTION_BACKUP_READY));
	}

	public static void share(Activity activity, File file)
	{
		Intent intent = new Intent(ACTION_BACKUP_READY);
		intent.putExtra("path", file.getAbsolutePath());
		activity.sendBroadcast(intent);
	}
}

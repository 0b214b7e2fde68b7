/*
 * On message what 0, deletes the user keystore file and reports the outcome. Success shows an OK
 * toast. Failure shows an error naming the file, or an error with no name when there is no file.
 */
package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Message;

import java.io.File;

final class DeleteFileHandler extends Handler
{
	final Main main;

	DeleteFileHandler(Main m)
	{
		main = m;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		if (msg.what == 0)
		{
			File kf = KeystoreManager.getUserKeystoreFile(
					main);
			if (kf != null && kf.delete())
				TaskerUtils.showToast(main, R.string.button_label_ok);
			else
				TaskerUtils.showErrorResource(main, 899,
						kf == null ? null : kf.getName());
		}
	}
}

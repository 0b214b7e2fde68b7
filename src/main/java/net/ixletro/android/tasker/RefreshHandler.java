/*
 * On message what 0, asks Main to refresh its selection. Other messages are ignored.
 */
package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Message;

final class RefreshHandler extends Handler
{
	final Main main;

	RefreshHandler(Main m)
	{
		main = m;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		if (msg.what == 0)
			main.refreshSelection();
	}
}

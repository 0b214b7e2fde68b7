/*
 * On message what 0, creates the user keystore from the entered text. For any message, it then
 * lets Main react to the keystore change.
 */
package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Message;

final class ResultHandler extends Handler
{
	final Main main;

	ResultHandler(Main m)
	{
		main = m;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		if (msg.what == 0)
			Main.createKeystore(main, "keystore.user", "<keystore-password>",
					msg.getData().getString("text"));

		main.afterKeystoreChange();
	}
}

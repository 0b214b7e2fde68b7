/*
 * Holds a pending action's arguments for Main. Message what 0 performs the action with them. Any
 * other message cancels pending work, but only when the cancel flag was set.
 */
package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Message;

final class DelayedActionHandler extends Handler
{
	final Main main;
	final boolean cancel;
	final int position;
	final Object[] values;

	DelayedActionHandler(Main m, boolean c, int pos, Object[] vals)
	{
		main = m;
		cancel = c;
		position = pos;
		values = vals;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		if (msg.what == 0)
			main.performAction(cancel, position, values);
		else if (cancel)
			Main.cancelPending(main, false);
	}
}

/*
 * Long-click handler that closes open popups, may show a lock prompt, and always consumes the
 * event.
 */
package net.ixletro.android.tasker;

import android.view.View;

final class MainLongClickListener implements View.OnLongClickListener
{
	final Main main;

	MainLongClickListener(Main m)
	{
		main = m;
	}

	@Override
	public final boolean onLongClick(View v)
	{
		main.dismissPopups();
		LockCounter.maybeShow(main, 898);
		return true;
	}
}

/*
 * Runnable that, when run, shows the page at the stored position on Main's pager, and does nothing
 * if there is no pager yet.
 */
package net.ixletro.android.tasker;

final class ActivateRunnable implements Runnable
{
	final Main main;
	final int position;

	ActivateRunnable(Main m, int p)
	{
		main = m;
		position = p;
	}

	@Override
	public final void run()
	{
		if (main.pager != null)
			main.pager.showPage(position);
	}
}

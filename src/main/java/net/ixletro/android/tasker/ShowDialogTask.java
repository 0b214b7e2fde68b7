/*
 * Animation callback that shows Main's dialog when the animation finishes, passing along the
 * stored progress flag.
 */
package net.ixletro.android.tasker;

final class ShowDialogTask extends AnimationUtils
{
	final Main main;
	final boolean progress;

	ShowDialogTask(Main m, boolean pg)
	{
		main = m;
		progress = pg;
	}

	@Override
	public final void onFinish()
	{
		Main.toggleDialog(main, true, progress);
	}
}

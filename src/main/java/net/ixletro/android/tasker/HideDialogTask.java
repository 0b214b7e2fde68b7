/*
 * Animation callback that hides Main's dialog when the animation finishes, passing along the
 * stored progress flag.
 */
package net.ixletro.android.tasker;

final class HideDialogTask extends AnimationUtils
{
	final Main main;
	final boolean progress;

	HideDialogTask(Main m, boolean pg)
	{
		main = m;
		progress = pg;
	}

	@Override
	public final void onFinish()
	{
		Main.toggleDialog(main, false, progress);
	}
}

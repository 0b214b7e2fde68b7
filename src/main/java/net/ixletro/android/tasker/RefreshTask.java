/*
 * Animation callback that refreshes Main when the animation finishes, passing false.
 */
package net.ixletro.android.tasker;

final class RefreshTask extends AnimationUtils
{
	final Main main;

	RefreshTask(Main m)
	{
		main = m;
	}

	@Override
	public final void onFinish()
	{
		Main.refresh(main, false);
	}
}

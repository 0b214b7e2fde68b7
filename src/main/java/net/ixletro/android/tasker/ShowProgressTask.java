/*
 * When the animation finishes, makes Main's progress view visible.
 */
package net.ixletro.android.tasker;

import android.view.View;

final class ShowProgressTask extends AnimationUtils
{
	final Main main;

	ShowProgressTask(Main m)
	{
		main = m;
	}

	@Override
	public final void onFinish()
	{ main.progressView.setVisibility(View.VISIBLE); }
}

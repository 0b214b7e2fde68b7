/*
 * When the animation finishes, sets Main's progress view to GONE.
 */
package net.ixletro.android.tasker;

import android.view.View;

final class HideProgressTask extends AnimationUtils
{
	final Main main;

	HideProgressTask(Main m)
	{
		main = m;
	}

	@Override
	public final void onFinish()
	{ main.progressView.setVisibility(View.GONE); }
}

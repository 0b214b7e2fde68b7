package net.ixletro.android.tasker;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;

/**
 * Base of the tasks that run when an animation ends; also starts a plain animation on a view.
 */
public abstract class AnimationUtils implements Animation.AnimationListener
{
	public abstract void onFinish();

	@Override
	public final void onAnimationEnd(Animation a)
	{
		// Runs each time the animation ends.
		onFinish();
	}

	@Override
	public final void onAnimationStart(Animation a) {}

	@Override
	public final void onAnimationRepeat(Animation a) {}

	public static void startAnimation(Context c, View v, int animRes)
	{
		// Named in full because this class hides the framework's AnimationUtils.
		v.startAnimation(android.view.animation.AnimationUtils.loadAnimation(c, animRes));
	}
}

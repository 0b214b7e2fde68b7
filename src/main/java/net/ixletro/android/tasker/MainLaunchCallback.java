/*
 * When notified that it is done, schedules DelayedMainLauncher to open Main 400 ms later on the
 * calling thread's Looper.
 */
package net.ixletro.android.tasker;

final class MainLaunchCallback implements Callback {
	final Tasker tasker;
	MainLaunchCallback(Tasker tasker) {
		this.tasker = tasker;
	}
	@Override
	public final void onDone() {
		new DelayedMainLauncher(this).sendEmptyMessageDelayed(0, 400);
	}
}

/*
 * Opens the Main activity from the Tasker activity held by the callback whenever any message
 * arrives, with the launch animation turned off.
 */
package net.ixletro.android.tasker;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class DelayedMainLauncher extends Handler {
	final MainLaunchCallback callback;
	DelayedMainLauncher(MainLaunchCallback callback) {
		this.callback = callback;
	}
	@Override
	public final void handleMessage(Message msg) {
		callback.tasker.startActivity(
				new Intent(
						callback.tasker,
						Main.class)
				.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
				);
		// Passing 0 for both animations also removes the activity transition, so the switch shows
		// no animation.
		callback.tasker.overridePendingTransition(0, 0);
	}
}

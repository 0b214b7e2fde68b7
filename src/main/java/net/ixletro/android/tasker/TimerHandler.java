/*
 * On code 0, rebuilds a TaskTimer from the message's "timer" bundle and shows its text in the
 * profile's timer label. Other codes are ignored.
 */
package net.ixletro.android.tasker;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

final class TimerHandler extends Handler {

	final ProfileProperties profile;

	TimerHandler(final ProfileProperties p) {
		this.profile = p;
	}

	public final void handleMessage(final Message msg) {
		if (msg.what == 0) {
			Bundle b = msg.getData();
			TaskTimer tt = new TaskTimer(new ConfigBundle(b.getBundle("timer")));
			profile.timerText.setText(tt.toString());
		}
	}
	
}

/*
 * On a message with what 0, replaces the configure screen's timer with the one in the message's
 * timer bundle and shows its remaining time in colon form. The timer is not started here, and
 * other messages are ignored.
 */
package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Message;

final class WidgetTimerHandler extends Handler {
	final TaskerAppWidgetConfigure configure;
	WidgetTimerHandler(TaskerAppWidgetConfigure configure) {
		this.configure = configure;
	}
	@Override
	public final void handleMessage(Message message) {
		if (message.what == 0) {
			configure.timer = new TaskTimer(new ConfigBundle(message.getData().getBundle("timer")));
			configure.timerText.setText(configure.timer.toColonString());
		}
	}
}

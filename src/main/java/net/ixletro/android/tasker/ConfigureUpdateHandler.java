/*
 * Refreshes the widget configure screen only for messages whose what is non-zero; a message with
 * what 0 is ignored.
 */
package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Message;

final class ConfigureUpdateHandler extends Handler {
	final TaskerAppWidgetConfigure configure;
	ConfigureUpdateHandler(TaskerAppWidgetConfigure configure) {
		this.configure = configure;
	}
	@Override
	public final void handleMessage(Message msg) {
		if (msg.what != 0)
			configure.refresh();
	}
}

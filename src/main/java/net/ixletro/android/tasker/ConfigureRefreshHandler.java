/*
 * Calls refresh on the widget configure screen for every message it receives, whatever its what
 * value or data.
 */
package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Message;

final class ConfigureRefreshHandler extends Handler {
	final TaskerAppWidgetConfigure configure;
	ConfigureRefreshHandler(TaskerAppWidgetConfigure configure) {
		this.configure = configure;
	}
	@Override
	public final void handleMessage(Message msg) {
		configure.refresh();
	}
}

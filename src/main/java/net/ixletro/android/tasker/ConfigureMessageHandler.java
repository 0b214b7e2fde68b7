/*
 * Handles the closing of the timer dialog on the widget configure screen. Every message tells the
 * screen that the dialog closed and then finishes it; only what 0 first installs the returned
 * timer.
 */
package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Message;

final class ConfigureMessageHandler extends Handler {
  final TaskTimerConfigure configure;

  ConfigureMessageHandler(TaskTimerConfigure configure)
  {
    this.configure = configure;
  }

  @Override
  public final void handleMessage(Message message)
  {
    this.configure.onDialogClosed();
    if (message.what == 0) {
      // The timer is rebuilt from every stored field and started, so its countdown runs from now.
      // It is then saved with the widget and pushed to the widget manager before the screen
      // finishes.
      TaskTimer timerCurrent = new TaskTimer(new ConfigBundle(message.getData().getBundle("timer")));
      timerCurrent.start();
      this.configure.widget.setTimer(timerCurrent);
      TaskerAppWidgetConfigure.saveWidget(this.configure, this.configure.widgetId, this.configure.widget);
      TaskerAppWidgetProvider.updateWidget(this.configure, TaskerAppWidgetConfigure.getWidgetManager(this.configure), this.configure.widgetId, this.configure.widget);
    }
    this.configure.finish();
  }
}

package net.ixletro.android.tasker;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.os.Bundle;

/**
 * Opened by a tap on a timer widget: shows the timer dialog; OK starts the new countdown on the
 * widget (ConfigureMessageHandler), and the screen closes whatever the answer.
 */
public class TaskTimerConfigure extends Activity {
	Task2 widget;
	int widgetId;
	private EditDialogHost dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		// When nothing is stored under this id, the screen closes without a dialog. This covers a
		// deleted widget, or a missing extra that leaves INVALID_APPWIDGET_ID.
		widget = TaskerAppWidgetConfigure.loadWidget(this, widgetId);
		if (widget == null) {
			finish();
			return;
		}
		dialog = EditDialogHost.newInstance(new ConfigureMessageHandler(this), widget.getTimer());
		dialog.showSafely(this, "timer");
	}

	/**
	 * dismissAllowingStateLoss lets the dialog close even after the activity has saved its state.
	 * The null check makes a second call do nothing.
	 */
	final void onDialogClosed() {
		if (dialog != null) {
			dialog.dismissAllowingStateLoss();
			dialog = null;
		}
	}
}

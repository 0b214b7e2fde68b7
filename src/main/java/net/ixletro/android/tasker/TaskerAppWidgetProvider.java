/*
 * Drives the home-screen widgets from their stored copies: each event loads the widget by id from
 * the shared preferences through TaskerAppWidgetConfigure, acts, and redraws it through
 * updateWidget. A plain widget's tap sends ACTION_RUN back here, which runs the task. A timer
 * widget's tap opens TaskTimerConfigure instead. While its timer runs, each redraw sets one alarm
 * that sends ACTION_TICK; the tick saves the changed timer, redraws (which sets the next alarm)
 * and runs the task once tick reports it expired.
 */
package net.ixletro.android.tasker;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

/**
 * The home-screen widget: shows its task's label and icon, and runs the task when tapped. A
 * widget with a timer shows the time left, counts down by alarms and runs the task at zero; a tap
 * on it opens TaskTimerConfigure to set the timer again.
 */
public class TaskerAppWidgetProvider extends AppWidgetProvider {
	/**
	 * Actions of the broadcasts this provider sends to itself; onReceive checks for them before
	 * passing anything else to the platform's widget handling.
	 */
	static final String ACTION_RUN = "net.ixletro.android.tasker.WIDGET_RUN";
	static final String ACTION_TICK = "net.ixletro.android.tasker.WIDGET_TICK";

	@Override
	public void onUpdate(Context c, AppWidgetManager m, int[] ids) {
		// Ids with no stored widget are skipped and left untouched.
		for (int id : ids) {
			Task2 widget = TaskerAppWidgetConfigure.loadWidget(c, id);
			if (widget != null)
				updateWidget(c, m, id, widget);
		}
	}

	@Override
	public void onDeleted(Context c, int[] ids) {
		for (int id : ids)
			TaskerAppWidgetConfigure.saveWidget(c, id, null);
	}

	@Override
	public void onReceive(Context c, Intent intent) {
		// Both custom actions carry the widget id as an extra; without it the id is
		// INVALID_APPWIDGET_ID.
		int id = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		if (ACTION_RUN.equals(intent.getAction())) {
			Task2 widget = TaskerAppWidgetConfigure.loadWidget(c, id);
			if (widget != null)
				ExecuteService.runTask(c, widget, false);
		} else if (ACTION_TICK.equals(intent.getAction())) {
			Task2 widget = TaskerAppWidgetConfigure.loadWidget(c, id);
			if (widget != null && widget.getTimer() != null) {
				boolean expired = widget.getTimer().tick();
				// Saved before redrawing because every tick reloads the widget from storage;
				// without the save the next tick would start again from the old timer value.
				TaskerAppWidgetConfigure.saveWidget(c, id, widget);
				updateWidget(c, TaskerAppWidgetConfigure.getWidgetManager(c), id, widget);
				// The task runs only after the redraw, so the widget already shows the timer's
				// last value.
				if (expired)
					ExecuteService.runTask(c, widget, false);
			}
		} else
			super.onReceive(c, intent);
	}

	/** Shows the widget and, while its timer runs, sets the alarm for the next tick. */
	static void updateWidget(Context c, AppWidgetManager m, int id, Task2 widget) {
		RemoteViews views = new RemoteViews(c.getPackageName(), R.layout.widget);
		views.setTextViewText(R.id.widget_label, widget.getDisplayLabel());
		if (widget.hasIcon()) {
			int size = ThemeUtils.dpToPx(40);
			Bitmap bm = widget.getIcon().loadBitmap(c, size, size, "widget");
			if (bm != null)
				views.setImageViewBitmap(R.id.widget_icon, bm);
		}
		TaskTimer timer = widget.getTimer();
		PendingIntent tap;
		if (timer == null) {
			views.setViewVisibility(R.id.widget_timer, View.GONE);
			// Request code id keeps each widget's PendingIntent separate; FLAG_UPDATE_CURRENT
			// refreshes its extras, and FLAG_IMMUTABLE keeps the holder from changing them.
			tap = PendingIntent.getBroadcast(c, id, intentFor(c, ACTION_RUN, id), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		} else {
			views.setTextViewText(R.id.widget_timer, timer.toColonString());
			Intent configure = new Intent(c, TaskTimerConfigure.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			tap = PendingIntent.getActivity(c, id, configure, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			// Setting the alarm again replaces this widget's earlier tick alarm, since the
			// PendingIntent matches by action, component and request code. An RTC alarm does not
			// wake a sleeping device, so a tick due during sleep arrives when it next wakes.
			if (timer.isRunning())
				((AlarmManager) c.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC, System.currentTimeMillis() + timer.getDelayMillis(c),
						PendingIntent.getBroadcast(c, id, intentFor(c, ACTION_TICK, id), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		// Icon and label share the tap action; the timer text gets none.
		views.setOnClickPendingIntent(R.id.widget_icon, tap);
		views.setOnClickPendingIntent(R.id.widget_label, tap);
		m.updateAppWidget(id, views);
	}

	/**
	 * The action is what keeps RUN and TICK PendingIntents apart when they share the same request
	 * code.
	 */
	private static Intent intentFor(Context c, String action, int id) {
		return new Intent(action, null, c, TaskerAppWidgetProvider.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
	}
}

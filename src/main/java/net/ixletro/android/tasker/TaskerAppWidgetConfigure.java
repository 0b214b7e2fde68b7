package net.ixletro.android.tasker;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * Makes a new home-screen widget: the user may set a timer, then picks the named task the widget
 * runs. The widget is a copy of that task, kept under its widget id; a timer set here starts when
 * the widget is made.
 */
public class TaskerAppWidgetConfigure extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String PREFS = "widgets";

	TaskTimer timer = null;
	TextView timerText;
	private ListView taskList;
	private List names;
	private int widgetId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		// The result is cancelled from the start. Leaving without picking a task then tells the
		// launcher that no widget was made, and the launcher drops it.
		setResult(RESULT_CANCELED, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
		setContentView(R.layout.widget_configure);
		timerText = (TextView) findViewById(R.id.widget_timer_text);
		findViewById(R.id.widget_timer_button).setOnClickListener(this);
		taskList = (ListView) findViewById(R.id.widget_tasks);
		taskList.setOnItemClickListener(this);
		new ConfigureRefreshHandler(this).sendEmptyMessage(0);
	}

	/** Back from another screen the tasks may have changed. */
	@Override
	protected void onRestart() {
		super.onRestart();
		new ConfigureUpdateHandler(this).sendEmptyMessage(1);
	}

	/** Lists the named tasks and shows the timer. */
	final void refresh() {
		TaskerData data = TaskerData.getActive(this);
		// With no active data the list is empty rather than failing.
		names = data == null ? new java.util.ArrayList() : data.getAllNames();
		taskList.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, names));
		timerText.setText(timer == null ? "" : timer.toColonString());
	}

	@Override
	public void onClick(View v) {
		EditDialogHost.newInstance(new WidgetTimerHandler(this), timer).showSafely(this, "timer");
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		// The widget gets a copy, so later edits of the named task do not reach the widget, and
		// the widget's timer never lands on the task.
		Task2 widget = TaskerData.getActive(this).getItemByName((String) names.get(position)).copy();
		if (timer != null) {
			// The countdown starts at the pick, not when the timer was set.
			timer.start();
			widget.setTimer(timer);
		}
		// The widget is stored before updateWidget, so the tick and tap intents set there find it
		// by id.
		saveWidget(this, widgetId, widget);
		TaskerAppWidgetProvider.updateWidget(this, getWidgetManager(this), widgetId, widget);
		// RESULT_OK with the id is what makes the launcher keep the widget.
		setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
		finish();
	}

	/** Keeps the widget under its id; null forgets it. */
	static void saveWidget(Context c, int widgetId, Task2 widget) {
		// The key is the widget id as decimal text; widget 42 is kept under "42".
		SharedPreferences.Editor e = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		if (widget == null)
			e.remove(String.valueOf(widgetId));
		else
			e.putString(String.valueOf(widgetId), widget.toPacked(0).toText(0));
		// commit writes at once, so a loadWidget right after sees the change.
		e.commit();
	}

	/** The widget kept under widgetId, or null. */
	static Task2 loadWidget(Context c, int widgetId) {
		String packed = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(String.valueOf(widgetId), null);
		return packed == null ? null : new Task2(new ConfigBundle(packed));
	}

	static AppWidgetManager getWidgetManager(Context c) {
		return AppWidgetManager.getInstance(c);
	}
}

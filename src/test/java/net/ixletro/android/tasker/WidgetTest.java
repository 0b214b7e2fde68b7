/*
 * Drives home screen widgets through their configure activity and checks what tasks do to them.
 * Broadcasts from taps and alarms are handed to manifest receivers by hand, and queued tasks run
 * on a freshly built ExecuteService, so a test calls deliverBroadcasts and then runQueued after a
 * trigger. Widget views are read back from the shadow AppWidgetManager.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest
{
	private Application c;
	private AppWidgetManager manager;

	@Before
	public void setUp()
	{
		c = RuntimeEnvironment.getApplication();
		manager = AppWidgetManager.getInstance(c);
		TaskerData.clearInstance(StoreKind.Active, false);
		TaskerData.clearInstance(StoreKind.Passive, false);
		ExecuteService.reset(c);
		// Main fills the action names a run logs with; these tests start no Main.
		ActionSpecs.initActionNames(c);
	}

	/** Runs the queued tasks as the started service would. */
	private static void runQueued()
	{
		Robolectric.buildService(ExecuteService.class).create().get().runPending();
	}

	/** A named task with one action 155 setting the text of widgetName's widgets to "On". */
	private void addTask(String name, String widgetName)
	{
		TaskerData td = TaskerData.getActive(c);
		// The project is added only when none exists, so project 0 is there for the task.
		if (td.getProjectCount() == 0)
			td.addProject(new Project("Home"));
		Task2 t = TaskerData.newTempTask();
		t.setName(name);
		TaskAction a = new TaskAction(155);
		a.setStringArg(0, widgetName);
		a.setStringArg(1, "On");
		t.addAction(a);
		td.addTaskTo(t, 0);
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Hands the broadcasts sent so far to the receivers the manifest names for them, as the system would. */
	private void deliverBroadcasts() throws Exception
	{
		// Idling first lets sends posted to the main looper happen before the list is read.
		idle();
		// Each broadcast is resolved against the manifest, and every matching receiver is created
		// by reflection and given the intent.
		for (Intent i : shadowOf(c).getBroadcastIntents())
			for (ResolveInfo r : c.getPackageManager().queryBroadcastReceivers(i, 0))
				((BroadcastReceiver) Class.forName(r.activityInfo.name).newInstance()).onReceive(c, i);
		// Clearing the list keeps a later call from delivering the same broadcasts again.
		shadowOf(c).clearBroadcastIntents();
	}

	/** Sets the open timer dialog to the given seconds and repeat, and presses OK. */
	private static void answerTimerDialog(int seconds, boolean repeat)
	{
		idle();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// The dialog's custom view holds one row whose child 3 is the seconds picker and child 4
		// the repeat switch.
		ViewGroup row = (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.custom)).getChildAt(0);
		((NumberPicker) row.getChildAt(3)).setValue(seconds);
		((Switch) row.getChildAt(4)).setChecked(repeat);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Adds a widget through the configure screen: a timer of the given seconds when above 0, then task "Lamp". */
	private int makeWidget(int timerSeconds)
	{
		addTask("Lamp", "Lamp");
		int id = shadowOf(manager).createWidget(TaskerAppWidgetProvider.class, R.layout.widget);
		Intent i = new Intent(c, TaskerAppWidgetConfigure.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		TaskerAppWidgetConfigure conf = Robolectric.buildActivity(TaskerAppWidgetConfigure.class, i).setup().get();
		idle();
		if (timerSeconds > 0)
		{
			conf.findViewById(R.id.widget_timer_button).performClick();
			answerTimerDialog(timerSeconds, true);
			// The expected text pads the seconds with one leading 0, so the check fits 1 to 9
			// seconds: 1 gives 00:00:00:01.
			assertEquals("00:00:00:0" + timerSeconds, conf.timerText.getText().toString());
		}
		ListView list = (ListView) conf.findViewById(R.id.widget_tasks);
		// Row 0 is "Lamp", the only task in the fresh store; picking it finishes the configure
		// screen.
		shadowOf(list).performItemClick(0);
		assertTrue(conf.isFinishing());
		return id;
	}

	private String text(int id, int viewId)
	{
		return ((TextView) shadowOf(manager).getViewFor(id).findViewById(viewId)).getText().toString();
	}

	@Test
	public void tapRunsTheWidgetsTaskWhoseAction155SetsItsText() throws Exception
	{
		int id = makeWidget(0);
		assertEquals("Lamp", text(id, R.id.widget_label));

		// A tap on the label sends a broadcast that, once delivered, queues the widget's task.
		shadowOf(manager).getViewFor(id).findViewById(R.id.widget_label).performClick();
		deliverBroadcasts();
		runQueued();
		assertEquals("On", text(id, R.id.widget_label));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void action152SetsTheWidgetsIconFromAFile() throws Exception
	{
		int id = makeWidget(0);
		File file = new File(c.getCacheDir(), "icon.png");
		// An 8 by 8 red PNG; native graphics mode makes compress and the later pixel read use real
		// pixel data.
		Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(file))
		{
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Task2 t = TaskerData.newTempTask();
		TaskAction icon = new TaskAction(152);
		icon.setStringArg(0, "Lamp");
		// Arg 0 names the widget and data arg 1 points at the image file.
		icon.getDataArg(1).setFilePath(file.toString());
		t.addAction(icon);
		ExecuteService.runTask(c, t, false);
		runQueued();
		ImageView view = (ImageView) shadowOf(manager).getViewFor(id).findViewById(R.id.widget_icon);
		assertEquals(Color.RED, ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(4, 4));
	}

	@Test
	public void action155WithoutSuchWidgetFailsAndStopsTheTask()
	{
		int id = makeWidget(0);
		Task2 t = TaskerData.getActive(c).getItemByName("Lamp").copy();
		TaskAction missing = new TaskAction(155);
		missing.setStringArg(0, "Nothing");
		// The action for a widget named "Nothing" goes first in a copy of Lamp; the label staying
		// "Lamp" shows the failure stopped the task before its own action 155 ran.
		t.insertAction(missing, 0);
		ExecuteService.runTask(c, t, false);
		runQueued();
		assertEquals("Lamp", text(id, R.id.widget_label));
	}

	@Test
	public void repeatingTimerWidgetRunsItsTaskAtZeroAndStartsAgain() throws Exception
	{
		int id = makeWidget(1);
		assertEquals("00:00:00:01", text(id, R.id.widget_timer));

		ShadowAlarmManager alarms = shadowOf((AlarmManager) c.getSystemService(Context.ALARM_SERVICE));
		// Real time must pass the one-second timer before the alarm fires; firing, delivering and
		// running then give "On", a fresh countdown and another scheduled alarm.
		Thread.sleep(1100);
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		deliverBroadcasts();
		runQueued();
		assertEquals("On", text(id, R.id.widget_label));
		assertEquals("00:00:00:01", text(id, R.id.widget_timer));
		assertNotNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void tapOnTimerWidgetSetsANewRunningTimer()
	{
		int id = makeWidget(1);
		// On a timer widget the tap opens TaskTimerConfigure instead of running the task.
		shadowOf(manager).getViewFor(id).findViewById(R.id.widget_label).performClick();
		Intent started = shadowOf(c).getNextStartedActivity();
		assertEquals(TaskTimerConfigure.class.getName(), started.getComponent().getClassName());

		TaskTimerConfigure t = Robolectric.buildActivity(TaskTimerConfigure.class, started).setup().get();
		answerTimerDialog(5, false);
		assertTrue(t.isFinishing());
		assertEquals("00:00:00:05", text(id, R.id.widget_timer));
		assertTrue(TaskerAppWidgetConfigure.loadWidget(c, id).getTimer().isRunning());
	}
}

/*
 * Drives the task editor as a user would. Main opens it from its task list or from a profile's
 * task slot. Action-editor replies are faked with receiveResult carrying a serialized TaskAction.
 * Each test then leaves the editor and restarts or rebuilds Main, checking that the edits, a
 * profile change or an exported file show up there. Touch events and the shadow clock play out
 * long-press drags, and MainTest.fill and MainTest.reset set up and clear the shared data between
 * steps.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class MacroEditTest
{
	private Context c;

	@Before
	public void setUp()
	{
		c = MainTest.reset();
	}

	/** Taps Add in the editor and answers as the action editor does. */
	private static void addAction(MacroEdit e, int code, String label)
	{
		TaskAction a = new TaskAction(code);
		a.setLabel(label);
		addAction(e, a);
	}

	/**
	 * A request without "act" is the editor asking for a new action; the reply carries the action
	 * as text from serialize(0).toText(0), the same form a tapped row sends out and gets back.
	 */
	static void addAction(MacroEdit e, TaskAction a)
	{
		e.findViewById(R.id.button_add).performClick();
		Intent request = shadowOf(e).getNextStartedActivityForResult().intent;
		assertFalse(request.hasExtra("act"));
		shadowOf(e).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("act", a.serialize(0).toText(0)));
	}

	private static void touch(ListView lv, int action, float y)
	{
		// Down time 0 and the current uptime as event time, at x 10; only y matters for which row
		// the list treats as touched.
		lv.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, y, 0));
	}

	/**
	 * Unlabelled actions print as "-", so a task holding the filled action plus "a" and "b" reads
	 * "- a b".
	 */
	private static String labels(Task2 t)
	{
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < t.getActionCount(); i++)
			s.append(t.getAction(i).hasLabel() ? t.getAction(i).getLabel() : "-").append(' ');
		return s.toString().trim();
	}

	@Test
	public void taskOpenedFromMainGetsActionsMovedAndDeletedAndMainShowsIt()
	{
		MainTest.fill(c, TaskerData.getPassive(c), "Night");
		ActivityController<Main> mc = Robolectric.buildActivity(Main.class).setup();
		Main m = mc.get();
		ListView tasks = (ListView)m.findViewById(R.id.list_tasks);
		tasks.performItemClick(null, 0, 0);
		Intent open = shadowOf(m).getNextStartedActivity();
		assertEquals(MacroEdit.class.getName(), open.getComponent().getClassName());
		mc.pause().stop();

		ActivityController<MacroEdit> ec = Robolectric.buildActivity(MacroEdit.class, open).setup();
		MacroEdit e = ec.get();
		addAction(e, 445, "a");
		addAction(e, 548, "b");
		assertEquals("- a b", labels(e.task));
		// One list row per action: the filled action plus the two added.
		assertEquals(3, e.actionList.getCount());

		// a tap opens the action for editing; the edited action comes back in its place
		ShadowLooper.idleMainLooper();
		e.actionList.performItemClick(e.actionList.getChildAt(1), 1, 1);
		Intent edit = shadowOf(e).getNextStartedActivityForResult().intent;
		TaskAction a = new TaskAction(new ConfigBundle(edit.getStringExtra("act")));
		a.setLabel("A");
		shadowOf(e).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("act", a.serialize(0).toText(0)));
		assertEquals("- A b", labels(e.task));

		// long press "b" and drag it onto the first row
		ShadowLooper.idleMainLooper();
		MacroEditView lv = e.actionList;
		// Points 5 pixels below a row's top fall inside that row; pressing row 2 ("b") and
		// releasing over row 0 moves "b" to the front, giving "b - A".
		float yB = lv.getChildAt(2).getTop() + 5, y0 = lv.getChildAt(0).getTop() + 5;
		touch(lv, MotionEvent.ACTION_DOWN, yB);
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(2), 2, 2);
		// The shadow clock is advanced 400 ms after the long press, so the following move counts
		// as a drag and not a tap.
		ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(400));
		touch(lv, MotionEvent.ACTION_MOVE, y0);
		touch(lv, MotionEvent.ACTION_UP, y0);
		assertEquals("b - A", labels(e.task));

		// drag the last row off the list: it is deleted
		ShadowLooper.idleMainLooper();
		float y2 = lv.getChildAt(2).getTop() + 5;
		touch(lv, MotionEvent.ACTION_DOWN, y2);
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(2), 2, 2);
		ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(400));
		// Releasing 50 pixels below the list's bottom edge counts as dropping off the list, so the
		// dragged last row ("A") is removed, leaving "b -".
		touch(lv, MotionEvent.ACTION_UP, lv.getHeight() + 50);
		assertEquals("b -", labels(e.task));

		// a long press on the icon opens the icon list, where a choice sets the task's icon
		e.findViewById(R.id.task_icon).performLongClick();
		AlertDialog icons = (AlertDialog)ShadowDialog.getLatestDialog();
		icons.getListView().performItemClick(null, 1, 1);
		assertFalse(icons.isShowing());

		// turn the first off, rename the task, leave
		lv.getChildAt(0).findViewById(R.id.toggle).performClick();
		((EditText)e.findViewById(R.id.task_name)).setText("Evening");
		e.finish();
		ec.pause().stop().destroy();

		// Main is only restarted and resumed, not rebuilt, so what it shows must come from its
		// reload of the task the editor saved.
		mc.restart().resume();
		Task2 shown = (Task2)m.taskAdapter.getItem(0);
		assertEquals("Evening", shown.getName());
		assertEquals("b -", labels(shown));
		assertFalse(shown.getAction(0).isOn());
		assertTrue(shown.hasIcon());
	}

	@Test
	public void emptyProfileSlotGetsNewLinkedTaskWhoseRunTurnsTheProfileOffAndWhosePluginRunsAfterANewStart()
	{
		DataActionsTest.installPlugin(c);
		Action p = MainTest.fill(c, TaskerData.getPassive(c), "Night");
		ActivityController<Main> mc = Robolectric.buildActivity(Main.class).setup();
		Main m = mc.get();
		// left once, so the monitor's store holds the profile
		mc.pause().stop().restart().resume();
		// Slot 1 of the profile is empty, so the editor opens a new task that is linked to the
		// profile on save.
		Main.editTask(m, m.data.getProfile(p.getId()), 1);
		Intent open = shadowOf(m).getNextStartedActivity();
		mc.pause().stop();

		ActivityController<MacroEdit> ec = Robolectric.buildActivity(MacroEdit.class, open).setup();
		MacroEdit e = ec.get();
		TaskAction plugin = ExecuteServiceTest.act(1005, null, "blurb", "Plug");
		plugin.setLabel("x");
		Bundle setting = new Bundle();
		// The setting mixes int, short, a String array holding a null, an int array and a String
		// list, so the later fire shows each type surviving save and reload unchanged.
		setting.putInt("times", 2);
		setting.putShort("tone", (short) 3);
		setting.putStringArray("words", new String[] { "a", null });
		setting.putIntArray("days", new int[] { 1, 5 });
		setting.putStringArrayList("names", new java.util.ArrayList<String>(java.util.Arrays.asList("ann")));
		plugin.setExtraArg(0, setting);
		ConditionRegistry.register(plugin, 1005, IconType.Action);
		addAction(e, plugin);
		// The editor's Run button runs the task; the profile-off action makes the profile
		// disabled, which is checked once Main is back.
		addAction(e, ExecuteServiceTest.act(159, "Night", 2));
		ExecuteService.reset(c);
		e.findViewById(R.id.button_run).performClick();
		ExecuteServiceTest.drive();
		e.finish();
		ec.pause().stop().destroy();

		mc.restart().resume();
		Action shown = m.data.getProfile(p.getId());
		assertTrue(shown.hasTask(1));
		assertEquals("x -", labels(m.data.getTaskById(shown.getTaskId(1))));
		assertFalse(shown.isEnabled());

		// saved as Main leaves, loaded at the next start, and run: the plugin gets its setting
		mc.pause().stop().destroy();
		MainTest.reset();
		Main m2 = Robolectric.buildActivity(Main.class).setup().get();
		assertFalse(m2.data.getProfile(p.getId()).isEnabled());
		ExecuteService.runTask(m2, m2.data.getTaskById(m2.data.getProfile(p.getId()).getTaskId(1)), true);
		ExecuteServiceTest.drive();
		Intent fired = DataActionsTest.lastFired();
		assertEquals("org.example.plug", fired.getPackage());
		Bundle got = fired.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
		assertEquals(2, got.getInt("times"));
		assertEquals(3, got.getShort("tone"));
		assertArrayEquals(new String[] { "a", null }, got.getStringArray("words"));
		assertArrayEquals(new int[] { 1, 5 }, got.getIntArray("days"));
		assertEquals(java.util.Arrays.asList("ann"), got.getStringArrayList("names"));
	}

	@Test
	public void exportedTaskFileImportsBack() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		MainTest.fill(c, TaskerData.getPassive(c), "Night");
		ActivityController<Main> mc = Robolectric.buildActivity(Main.class).setup();
		Main m = mc.get();
		// Export and import work on the page that is showing, so the task page is selected first.
		m.pager.showPage(EntityType.Task.ordinal());

		shadowOf(m).clickMenuItem(9);
		m.listPopup.performItemClick(m.listPopup.labels.indexOf("QuietNight"));
		File file = new File(Task2.getTasksDir(), "QuietNight.xml");
		assertTrue(file.exists());

		// After the delete, onDataChanged refreshes the adapter, and the count of 0 proves the
		// later item comes only from the import.
		m.data.deleteTask(m.data.getItemByName("QuietNight").getId());
		Main.onDataChanged(m, EntityType.Task);
		assertEquals(0, m.taskAdapter.getCount());

		shadowOf(m).clickMenuItem(8);
		m.listPopup.performItemClick(m.listPopup.labels.indexOf(m.getString(R.string.main_tab_tasks)));
		Intent pick = shadowOf(m).getNextStartedActivityForResult().intent;
		mc.pause().stop();
		FileSelect fs = Robolectric.buildActivity(FileSelect.class, pick).setup().get();
		// the list holds ".." and the exported file
		((ListView)((ViewGroup)fs.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 1, 1);
		// The result is delivered between restart and resume, in the order Android gives
		// onActivityResult before onResume; the adapter then holds the imported task with its
		// first action code 445.
		mc.restart();
		shadowOf(m).receiveResult(pick, shadowOf(fs).getResultCode(), shadowOf(fs).getResultIntent());
		mc.resume();
		assertEquals(1, m.taskAdapter.getCount());
		Task2 back = (Task2)m.taskAdapter.getItem(0);
		assertEquals("QuietNight", back.getName());
		assertEquals(445, back.getAction(0).getCode());

	}
}

/*
 * Drives Main's project bar, menus and settings through Robolectric views. MainTest.reset empties
 * the stores before each test, and MainTest.fill adds the Night sample. projectMenu and enterName
 * play a long press on a project button and a typed name. The tests check that a profile with no
 * context does not survive a restart; that projects are added, renamed, take a dragged profile,
 * refuse drags once locked, and are deleted; that tasks and scenes are added by name without a
 * second scene of the same name; and that a backup period set in Settings gives Restore one dated
 * backup to list.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainProjectsTest
{
	private Context c;

	@Before
	public void setUp()
	{
		c = MainTest.reset();
	}

	@Test
	public void profileWithNoContextDoesNotBreakTheNextStart()
	{
		MainTest.fill(c, TaskerData.getPassive(c), "Night");
		ActivityController<Main> ctl = Robolectric.buildActivity(Main.class).setup();
		Main m = ctl.get();
		// a new time profile, and Main left while its time picker is up
		shadowOf(m).clickMenuItem(1);
		m.listPopup.performItemClick(m.listPopup.ids.indexOf(1));
		assertEquals(2, m.profileAdapter.getCount());
		// Main is paused while the new profile still has no context. After a reset and a fresh
		// start only Night is listed, and project 0 holds one profile id, so the unfinished
		// profile was not kept.
		ctl.pause();

		MainTest.reset();
		Main m2 = Robolectric.buildActivity(Main.class).setup().get();
		assertEquals(1, m2.profileAdapter.getCount());
		assertEquals("Night", ((Action)m2.profileAdapter.getItem(0)).getName());
		assertEquals(1, m2.data.getProject(0).getProfileIds().size());
	}

	/** Long-presses project button i, releases it in place and picks the menu row of labelId. */
	private static void projectMenu(Main m, int i, int labelId)
	{
		View b = ((LinearLayout)m.findViewById(R.id.project_bar_items)).getChildAt(i);
		b.performLongClick();
		long t = SystemClock.uptimeMillis();
		b.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		// The menu row is found by its label text, and both sides use getString, so the lookup
		// follows the resource.
		m.listPopup.performItemClick(m.listPopup.labels.indexOf(m.getString(labelId)));
	}

	private static void enterName(Main m, String name)
	{
		// onClick(null) accepts the typed name. The dialog is whatever Main.popup holds, so this
		// must follow the action that opened it.
		TextInputDialog d = (TextInputDialog)m.popup;
		d.field.setText(name);
		d.onClick(null);
	}

	@Test
	public void projectIsAddedRenamedFilledAndDeleted()
	{
		MainTest.fill(c, TaskerData.getPassive(c), "Night");
		Main m = Robolectric.buildActivity(Main.class).setup().get();
		projectMenu(m, 0, R.string.main_menu_add);
		enterName(m, "Work");
		assertEquals(2, m.data.getProjectCount());
		// The new project Work is added at index 1 and becomes the shown project.
		assertEquals(1, m.getProjectIndex());

		projectMenu(m, 1, R.string.main_menu_name);
		enterName(m, "Job");
		assertEquals("Job", m.data.getLabel(1));

		LinearLayout bar = (LinearLayout)m.findViewById(R.id.project_bar_items);
		// Project 0, which holds Night, is selected, and the looper idles so the list refreshes
		// before the drag.
		bar.getChildAt(0).performClick();
		ShadowLooper.idleMainLooper();
		ListView lv = m.getProfileList();
		Main.startDrag(m, lv, 0);
		View job = bar.getChildAt(1);
		// A drop on a point just inside Job's button moves the profile there: project 0's list
		// empties and Job holds one id.
		assertTrue(Main.handleDrop(m, lv, job.getLeft() + 1, job.getTop() + 1));
		Main.endDrag(m, true);
		assertEquals(0, m.profileAdapter.getCount());
		assertEquals(1, m.data.getProject(1).getProfileIds().size());

		projectMenu(m, 1, R.string.main_project_lock);
		ShadowLooper.idleMainLooper();
		Main.startDrag(m, lv, 0);
		View unfiled = bar.getChildAt(0);
		// Once Job is locked, a drop on project 0's button is refused and the profile stays put.
		assertFalse(Main.handleDrop(m, lv, unfiled.getLeft() + 1, unfiled.getTop() + 1));
		Main.endDrag(m, true);
		assertEquals("a locked project's profile stays in it", 1, m.data.getProject(1).getProfileIds().size());
		projectMenu(m, 1, R.string.main_project_unlock);
		// With Job deleted, one project is left and the profile list shows one profile again.
		projectMenu(m, 1, R.string.main_menu_delete);
		assertEquals(1, m.data.getProjectCount());
		assertEquals(1, m.profileAdapter.getCount());
	}

	@Test
	public void taskAndSceneAreAddedByName()
	{
		Main m = Robolectric.buildActivity(Main.class).setup().get();
		m.pager.showPage(EntityType.Task.ordinal());
		shadowOf(m).clickMenuItem(1);
		enterName(m, "Beep");
		assertEquals("Beep", ((Task2)m.taskAdapter.getItem(0)).getName());

		m.pager.showPage(EntityType.Scene.ordinal());
		shadowOf(m).clickMenuItem(1);
		enterName(m, "Pad");
		Content pad = m.data.getSceneByName("Pad");
		assertNotNull(pad);
		// Adding a second scene named Pad keeps the first object and leaves one scene in the list.
		shadowOf(m).clickMenuItem(1);
		enterName(m, "Pad");
		assertSame(pad, m.data.getSceneByName("Pad"));
		assertEquals(1, m.sceneAdapter.getCount());
	}

	@Test
	public void backupPeriodSetInSettingsGivesDatedBackupThatRestoreLists()
	{
		ActivityController<Main> ctl = Robolectric.buildActivity(Main.class).setup();
		Main m = ctl.get();
		m.findViewById(R.id.button_settings).performClick();
		// Main is paused and stopped while Settings is up. The period chosen at index 3 is set
		// before Settings pauses, and Main is then restarted.
		ctl.pause().stop();
		ActivityController<Settings> sc = Robolectric.buildActivity(Settings.class, shadowOf(m).getNextStartedActivity()).setup();
		sc.get().backupPeriod.setSelection(3);
		sc.pause();
		ctl.restart().resume();

		MainTest.fill(m, m.data, "Night");
		ctl.pause().resume();
		// Menu item 3 opens the restore confirmation, and its positive button brings up the radio
		// dialog tagged radio.
		shadowOf(m).clickMenuItem(3);
		ShadowLooper.idleMainLooper();
		((android.app.AlertDialog)ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Restore offers the dated backups as its second choice, which lists them.
		RadioDialogFragment choice = (RadioDialogFragment)m.getFragmentManager().findFragmentByTag("radio");
		// The dialog is dismissed and its handler gets message 1 with index 1, as picking the
		// second row would send. The radio fragment that follows lists exactly one backup.
		choice.dismiss();
		android.os.Message msg = choice.handler.obtainMessage(1);
		msg.getData().putInt("index", 1);
		msg.sendToTarget();
		ShadowLooper.idleMainLooper();
		RadioDialogFragment list = (RadioDialogFragment)m.getFragmentManager().findFragmentByTag("radio");
		assertEquals(1, list.items.length);
	}
}

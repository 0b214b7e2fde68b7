/*
 * Exercises TaskerData's storage. A passive store filled with projects, tasks, a profile and a
 * scene is auto-backed up, becomes the active instance, and after clearing reloads with identical
 * serialised text item by item. Further tests shrink a scene saved with a larger display metric,
 * match a time context across midnight, import task files, and prune and list dated backup
 * folders.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskerDataTest
{
	private Activity a;
	private SharedPreferences prefs;

	@Before
	public void setUp()
	{
		// A created activity supplies the context, default preferences and files directory; both
		// stores are cleared so getActive reads from disk.
		a = Robolectric.buildActivity(Activity.class).create().get();
		prefs = PreferenceManager.getDefaultSharedPreferences(a);
		TaskerData.clearInstance(StoreKind.Active, false);
		TaskerData.clearInstance(StoreKind.Passive, false);
	}

	private static Task2 task(String name, int... codes)
	{
		Task2 t = TaskerData.newTempTask();
		// A null name leaves the task unnamed, as the profile's enter and exit tasks are.
		if (name != null)
			t.setName(name);
		for (int code : codes)
			t.addAction(new TaskAction(code));
		return t;
	}

	private static String text(ConfigBundle b)
	{
		return b.toText(0);
	}

	@Test
	public void storeSavedByAutoBackupLoadsEqualItemByItem()
	{
		TaskerData td = TaskerData.getPassive(a);
		td.addProject(new Project("Home"));
		td.addProject(new Project("Work"));

		Task2 named = task("Quiet", 445, 548);
		td.addTaskTo(named, 1);
		Task2 enter = task(null, 445);
		Task2 exit = task(null, 548);
		td.addTaskTo(enter, -1);
		td.addTaskTo(exit, -1);

		Action p = td.newProfile(a);
		AppTaskerContext app = new AppTaskerContext();
		app.addApp("com.example.mail", "com.example.mail.Main", "Mail");
		p.setRefId(app);
		// Each setRefId call adds one context, giving the three the loaded profile must report.
		p.setRefId(new TimeContext(22, 0, 7, 30));
		DayEntity day = new DayEntity();
		day.setSelections(null, new HashSet(Arrays.asList(Calendar.SATURDAY, Calendar.SUNDAY)), null);
		p.setRefId(day);
		p.setTaskAt(0, enter.getId());
		p.setTaskAt(1, exit.getId());
		td.addProfileTo(p, 0);
		td.renameProfile(p, "Night");

		Content scene = new Content();
		scene.setName("Panel");
		scene.setWidth(300);
		scene.setHeight(200);
		td.addSceneTo(scene, 1);

		assertTrue(td.autoBackup(a, prefs, a.getResources(), -1, false));
		// A successful backup promotes the passive store to the active one.
		assertSame(td, TaskerData.getActive(a));

		// Dropping the active instance makes the next getActive load from the backup file.
		TaskerData.clearInstance(StoreKind.Active, false);
		TaskerData loaded = TaskerData.getActive(a);
		assertNotSame(td, loaded);

		assertEquals(2, loaded.getProjectCount());
		for (int i = 0; i < 2; i++)
			assertEquals(text(td.getProject(i).serialize(0)), text(loaded.getProject(i).serialize(0)));
		assertEquals(3, loaded.getTaskCount());
		for (int tid : new int[] { named.getId(), enter.getId(), exit.getId() })
			assertEquals(text(td.getTaskById(tid).toPacked(0)), text(loaded.getTaskById(tid).toPacked(0)));
		assertEquals(text(scene.toXml(0)), text(loaded.getSceneByName("Panel").toXml(0)));

		Action lp = loaded.getProfile(p.getId());
		assertEquals(text(p.toPacked(0)), text(lp.toPacked(0)));
		assertEquals("Night", lp.getName());
		assertEquals(3, lp.getContextCount());
		assertEquals(exit.getId(), lp.getTaskId(1));
		assertSame(lp, loaded.getProfilesIn(0).get(0));
	}

	@Test
	public void sceneSavedOnALargerScreenShrinksOnLoad()
	{
		TaskerData td = TaskerData.getPassive(a);
		Content scene = new Content();
		scene.setName("Panel");
		scene.setWidth(300);
		scene.setHeight(200);
		td.addSceneTo(scene, -1);
		ConfigBundle b = td.buildXmlData(0);
		// The stored display metric becomes 4000 by 6000, as if saved on a far larger screen; the
		// next getActive loads this file and scales the 300 by 200 scene down.
		b.putString("dmetric", "4000,6000");
		assertTrue(TaskerUtils.writeFile(a, b.toText(0), "autobackup.xml", 0));

		Content loaded = TaskerData.getActive(a).getSceneByName("Panel");
		assertTrue(loaded.getWidth() < 300);
		assertTrue(loaded.getHeight() < 200);
	}

	@Test
	public void timeContextMatchesAcrossMidnight()
	{
		TimeContext night = new TimeContext(22, 0, 7, 30);
		Calendar c = Calendar.getInstance();
		// 23:00 lies inside 22:00 to 7:30 across midnight, while exactly 7:30 does not, so the end
		// is exclusive.
		c.set(Calendar.HOUR_OF_DAY, 23);
		assertTrue(night.matches(c));
		c.set(Calendar.HOUR_OF_DAY, 7);
		c.set(Calendar.MINUTE, 30);
		assertFalse(night.matches(c));
	}

	@Test
	public void taskExportImportsBackAndAFailedImportReportsItsError() throws Exception
	{
		TaskerData td = TaskerData.getPassive(a);
		td.addProject(new Project("Home"));
		File dir = a.getFilesDir();

		File one = new File(dir, "one.xml");
		TaskerUtils.writeText(TaskerData.fromTask(task("Beep", 445)).getXmlString(0), one, false);
		// A file holding one task imports without error into project 0.
		ImportResult ok = td.importTaskFile(a, one, 0);
		assertFalse(ok.hasError());
		assertEquals("Beep", ((Task2) ok.result).getName());
		assertTrue(td.getProject(0).hasTask(td.getTaskIdByName("Beep")));

		TaskerData two = TaskerData.fromTask(task("A", 445));
		two.addTask(task("B", 548));
		File twoFile = new File(dir, "two.xml");
		TaskerUtils.writeText(two.getXmlString(0), twoFile, false);
		// A file holding two tasks is refused, with error 616 and message 498.
		ImportResult bad = td.importTaskFile(a, twoFile, 0);
		assertEquals(616, bad.error);
		assertEquals(498, bad.messageId);
	}

	@Test
	public void datedBackupsListNewestFirst()
	{
		TaskerData td = TaskerData.getPassive(a);
		td.addProject(new Project("Home"));
		prefs.edit().putInt("lph", 3).commit();
		File backups = TaskerData.getBackupDir();
		// Two backup folders, three and four days old, are named from their date and time stamp
		// written twice and joined by a dash.
		long old = System.currentTimeMillis() - 3 * 86400000L;
		long older = old - 86400000L;
		for (long t : new long[] { older, old })
		{
			Calendar c = Clock.calendarFor(t);
			String stamp = Clock.formatDate(c) + "." + Clock.formatTime(c, true);
			new File(backups, stamp + "-" + stamp).mkdirs();
		}

		// One day's period (position 3) prunes both old folders and writes a new one.
		assertTrue(td.autoBackup(a, prefs, a.getResources(), -1, true));
		Map listed = TaskerData.listBackups(null);
		assertEquals(1, listed.size());
		File newest = (File) listed.values().iterator().next();
		assertTrue(new File(newest, "userbackup.xml").exists());

		Calendar c = Clock.calendarFor(old);
		String stamp = Clock.formatDate(c) + "." + Clock.formatTime(c, true);
		// Recreating the three-day-old folder gives two entries; sorting descending puts the new
		// backup first.
		new File(backups, stamp + "-" + stamp).mkdirs();
		Long[] times = TaskerUtils.sortedLongs(TaskerData.listBackups(null).keySet(), true);
		assertEquals(2, times.length);
		assertTrue(times[0] > times[1]);
		assertEquals(newest, TaskerData.listBackups(null).get(times[0]));
	}
}

/*
 * Covers Main's first start and what it saves, the profile long-press menu, profile properties,
 * sorting, restoring a backup, deleting a scene by drag, clearing data, and logging to a file.
 * reset, which MainProjectsTest also uses, turns animations off and empties the active and passive
 * stores. fill adds a sample project, task, time profile and scene to a given store and returns
 * the profile. Tests either fill the passive store before Main starts or fill m.data afterward and
 * then pause Main.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.ListView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainTest
{
	private Context c;

	@Before
	public void setUp()
	{
		c = reset();
	}

	/** Empty stores, as at a first start, and no animations. */
	static Context reset()
	{
		Context c = org.robolectric.RuntimeEnvironment.getApplication();
		TaskerUtils.getPrefs(c).edit().putBoolean("anm", false).commit();
		TaskerData.clearInstance(StoreKind.Active, false);
		TaskerData.clearInstance(StoreKind.Passive, false);
		return c;
	}

	/** A project holding profile "Night" (time context, enter task "Quiet") and scene "Panel". */
	static Action fill(Context c, TaskerData td, String profileName)
	{
		// Project Home is added only if none exists, so two fill calls on one store, as the sort
		// test makes with B and A, put both profiles in project 0. Each call adds its own task,
		// Quiet plus the profile name, but the Panel scene only once.
		if (td.getProjectCount() == 0)
			td.addProject(new Project("Home"));
		Task2 t = TaskerData.newTempTask();
		t.setName("Quiet" + profileName);
		t.addAction(new TaskAction(445));
		td.addTaskTo(t, 0);
		Action p = td.newProfile(c);
		p.setRefId(new TimeContext(22, 0, 7, 30));
		p.setTaskAt(0, t.getId());
		td.addProfileTo(p, 0);
		td.renameProfile(p, profileName);
		if (!td.hasSceneName("Panel"))
		{
			Content s = new Content();
			s.setName("Panel");
			td.addSceneTo(s, 0);
		}
		return p;
	}

	private static Main start()
	{
		return Robolectric.buildActivity(Main.class).setup().get();
	}

	private static String name(Object entity)
	{
		return ((Entity)entity).getName();
	}

	@Test
	public void startsEmptyThenShowsTheStoreItSavedOnPause()
	{
		ActivityController<Main> ctl = Robolectric.buildActivity(Main.class).setup();
		Main m = ctl.get();
		assertEquals(0, m.profileAdapter.getCount());
		assertEquals(0, m.taskAdapter.getCount());
		// Main holds one project even on an empty store.
		assertEquals(1, m.data.getProjectCount());

		fill(m, m.data, "Night");
		ctl.pause();
		assertTrue(new File(m.getFilesDir(), "autobackup.xml").exists());

		// With both stores cleared, the next Main can only show the sample through what the pause
		// saved.
		TaskerData.clearInstance(StoreKind.Active, false);
		TaskerData.clearInstance(StoreKind.Passive, false);
		ActivityController<Main> ctl2 = Robolectric.buildActivity(Main.class).setup();
		Main m2 = ctl2.get();
		assertEquals(1, m2.profileAdapter.getCount());
		assertEquals("Night", name(m2.profileAdapter.getItem(0)));
		assertEquals("QuietNight", name(m2.taskAdapter.getItem(0)));
		assertEquals("Panel", ((Content)m2.sceneAdapter.getItem(0)).getName());

		// the row switch turns the profile off, and leaving Main keeps it off
		ListView lv = m2.getProfileList();
		((CompoundButton)m2.profileAdapter.getView(0, null, lv).findViewById(R.id.button_enabled)).toggle();
		// The switch's off state must survive a stop and restart, and also a fresh start from
		// cleared stores.
		ctl2.pause().stop();
		ctl2.restart().resume();
		assertFalse(((Action)m2.profileAdapter.getItem(0)).isEnabled());
		TaskerData.clearInstance(StoreKind.Active, false);
		TaskerData.clearInstance(StoreKind.Passive, false);
		assertFalse(((Action)start().profileAdapter.getItem(0)).isEnabled());
	}

	/** Long-presses the first profile and picks the menu item. */
	private static void profileMenu(Main m, ProfileMenuAction item)
	{
		// onItemAction with 3 on row 0 opens the profile popup. The popup row is then picked by
		// the ProfileMenuAction ordinal, so its rows follow that enum's order.
		m.onItemAction(m.getProfileList(), 3, 0);
		m.listPopup.performItemClick(item.ordinal());
	}

	@Test
	public void profileMenuRenamesClonesAndDeletes()
	{
		fill(c, TaskerData.getPassive(c), "Night");
		Main m = start();

		profileMenu(m, ProfileMenuAction.Name);
		TextInputDialog d = (TextInputDialog)m.popup;
		d.field.setText("Late");
		d.onClick(null);
		assertEquals("Late", name(m.profileAdapter.getItem(0)));

		profileMenu(m, ProfileMenuAction.Clone);
		assertEquals(2, m.profileAdapter.getCount());
		assertEquals(2, m.data.getProfileCount());
		// the clone keeps the profile's time context
		assertTrue(m.selectedProfile.getContext(1) instanceof TimeContext);
		assertEquals(1, m.selectedProfile.getContextCount());

		profileMenu(m, ProfileMenuAction.Delete);
		assertEquals(1, m.profileAdapter.getCount());
		assertEquals(1, m.data.getProfileCount());
	}

	@Test
	public void profilePropertiesSetTheCooldownWithTheTimerDialog()
	{
		Action p = fill(c, TaskerData.getPassive(c), "Night");
		ActivityController<Main> mc = Robolectric.buildActivity(Main.class).setup();
		Main m = mc.get();
		profileMenu(m, ProfileMenuAction.Properties);
		mc.pause().stop();
		ActivityController<ProfileProperties> ctl = Robolectric.buildActivity(ProfileProperties.class,
				shadowOf(m).getNextStartedActivity()).setup();
		// The value 5 set on the third child of the dialog's first row gives a cooldown of 300,
		// five times 60.
		ctl.get().timerText.performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog d = (AlertDialog)ShadowDialog.getLatestDialog();
		ViewGroup row = (ViewGroup)((ViewGroup)d.findViewById(android.R.id.custom)).getChildAt(0);
		((NumberPicker)row.getChildAt(2)).setValue(5);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Properties is finished and paused before Main resumes, and Main then reads the cooldown
		// from its store.
		ctl.get().finish();
		ctl.pause();
		mc.restart().resume();
		assertEquals(300, m.data.getProfile(p.getId()).getCooldown());
	}

	@Test
	public void sortPickerSortsTheProfileList()
	{
		TaskerData td = TaskerData.getPassive(c);
		fill(c, td, "B");
		fill(c, td, "A");
		Main m = start();
		// With no sort set, B, which was added first, comes first. Picking Alpha both records
		// ProfileKind.Alpha on project 0 and reorders the list.
		assertEquals("B", name(m.profileAdapter.getItem(0)));

		shadowOf(m).clickMenuItem(2);
		m.listPopup.performItemClick(m.listPopup.labels.indexOf("Alpha"));
		assertEquals(ProfileKind.Alpha, m.data.getProject(0).getProfileSort());
		assertEquals("A", name(m.profileAdapter.getItem(0)));
	}

	private static void confirmMenu(Main m, int menuId)
	{
		shadowOf(m).clickMenuItem(menuId);
		ShadowLooper.idleMainLooper();
		((AlertDialog)ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void restoresUserBackup() throws Exception
	{
		TaskerData td = TaskerData.getPassive(c);
		fill(c, td, "Saved");
		File dir = TaskerUtils.getTaskerDir();
		dir.mkdirs();
		// The store is written to userbackup.xml and then reset, so Main starts empty, and
		// restoring through menu item 3 reads the saved profile back.
		TaskerUtils.writeText(td.getXmlString(0), new File(dir, "userbackup.xml"), false);
		td.resetAll();

		Main m = start();
		assertEquals(0, m.profileAdapter.getCount());
		confirmMenu(m, 3);
		assertEquals(1, m.profileAdapter.getCount());
		assertEquals("Saved", name(m.profileAdapter.getItem(0)));
	}

	@Test
	public void sceneDroppedOnDeleteZoneIsDeletedOnceConfirmed()
	{
		fill(c, TaskerData.getPassive(c), "Night");
		Main m = start();
		m.pager.showPage(EntityType.Scene.ordinal());
		ListView lv = (ListView)m.findViewById(R.id.list_scenes);
		ShadowLooper.idleMainLooper();
		Main.startDrag(m, lv, 0);
		// The delete zone is made visible, and the looper idles so it is laid out, and its left
		// and top then give a point inside it.
		m.deleteZone.setVisibility(View.VISIBLE);
		ShadowLooper.idleMainLooper();

		// The drop is accepted at once, but the scene is only deleted after the confirmation's
		// positive button.
		assertTrue(Main.handleDrop(m, lv, m.deleteZone.getLeft() + 1, m.deleteZone.getTop() + 1));
		ShadowLooper.idleMainLooper();
		((AlertDialog)ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, m.sceneAdapter.getCount());
		assertFalse(m.data.hasSceneName("Panel"));
	}

	@Test
	public void clearDataEmptiesStoreAndFile()
	{
		ActivityController<Main> ctl = Robolectric.buildActivity(Main.class).setup();
		Main m = ctl.get();
		fill(m, m.data, "Night");
		ctl.pause().resume();
		assertEquals(1, m.profileAdapter.getCount());

		// Menu item 4, once confirmed, empties both lists and also removes autobackup.xml.
		confirmMenu(m, 4);
		assertEquals(0, m.profileAdapter.getCount());
		assertEquals(0, m.sceneAdapter.getCount());
		assertFalse(new File(m.getFilesDir(), "autobackup.xml").exists());
	}

	@Test
	public void logsToItsFileWhenTheSettingIsOn() throws Exception
	{
		// an earlier test's start leaves the logger set up on another context
		java.lang.reflect.Field set = Logger.class.getDeclaredField("initialized");
		set.setAccessible(true);
		set.setBoolean(null, false);
		// With initialized false and lEnable on, the next start sets the logger up again on this
		// context, so logError writes to log.txt among the private files.
		TaskerUtils.getPrefs(c).edit().putBoolean("lEnable", true).commit();
		start();
		Logger.logError("T", "disk full");
		assertTrue(TaskerUtils.readPrivateFile(c, "log.txt").contains("disk full"));
	}
}

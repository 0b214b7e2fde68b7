package net.ixletro.android.tasker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainProjectsTest
{
	private Context c;

	@Before
	public void setUp()
	{
		c = org.robolectric.RuntimeEnvironment.getApplication();
		TaskerUtils.getPrefs(c).edit().putBoolean("anm", false).commit();
		TaskerData.clearInstance(StoreKind.Active, false);
		TaskerData.clearInstance(StoreKind.Passive, false);
	}

	private static void restart()
	{
		TaskerData.clearInstance(StoreKind.Active, false);
		TaskerData.clearInstance(StoreKind.Passive, false);
	}

	@Test
	public void profileWithNoContextDoesNotBreakTheNextStart()
	{
		MainTest.fill(c, TaskerData.getPassive(c), "Night");
		ActivityController<Main> ctl = Robolectric.buildActivity(Main.class).setup();
		Main m = ctl.get();
		shadowOf(m).clickMenuItem(1);
		m.listPopup.performItemClick(0);
		assertEquals(2, m.profileAdapter.getCount());
		ctl.pause();

		restart();
		Main m2 = Robolectric.buildActivity(Main.class).setup().get();
		assertEquals(1, m2.profileAdapter.getCount());
		assertEquals("Night", ((Action)m2.profileAdapter.getItem(0)).getName());
		assertEquals(1, m2.data.getProject(0).getProfileIds().size());
	}

	@Test
	public void cloneKeepsTheTimeContext()
	{
		MainTest.fill(c, TaskerData.getPassive(c), "Night");
		Main m = Robolectric.buildActivity(Main.class).setup().get();
		m.onItemAction(m.getProfileList(), 3, 0);
		m.listPopup.performItemClick(ProfileMenuAction.Clone.ordinal());
		Action clone = (Action)m.profileAdapter.getItem(1);
		assertTrue(clone.getContext(1) instanceof TimeContext);
		assertEquals(1, clone.getContextCount());
	}
}

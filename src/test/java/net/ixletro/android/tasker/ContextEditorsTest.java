/*
 * Exercises the profile context editors end to end under Robolectric, with Main as the launching
 * activity. A test picks a context type from Main's list popup. It then either answers a dialog
 * shown in Main or builds the editor activity from the intent Main started, works it and closes
 * it. The result goes back to Main, which is restarted and resumed in Android's order. For a new
 * profile, the first accepted context makes Main open the task editor for the enter task, and
 * enterTask must clear that editor before later picks. Contexts are read back from the profile,
 * from its row in Main's list, and from a fresh Main started after the stores are cleared.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ContextEditorsTest
{
	private Application c;
	private ActivityController<Main> ctl;
	private Main m;
	/**
	 * Intent of the last editor that open started, kept so close can route its result back to
	 * Main.
	 */
	private Intent request;
	/**
	 * Controller of that editor, kept for tests that must pause, restart or resume it themselves.
	 */
	private ActivityController<? extends Activity> editor;

	@Before
	public void setUp()
	{
		c = RuntimeEnvironment.getApplication();
		// The "anm" preference is set false before Main is built, so every test starts Main with
		// it off.
		TaskerUtils.getPrefs(c).edit().putBoolean("anm", false).commit();
		// Both stores are cleared so that no profile or task from an earlier test reaches Main.
		TaskerData.clearInstance(StoreKind.Active, false);
		TaskerData.clearInstance(StoreKind.Passive, false);
		ctl = Robolectric.buildActivity(Main.class).setup();
		m = ctl.get();
	}

	/** Picks type in Main's context picker, for p, or for a new profile when p is null. */
	private Action pick(Action p, int type)
	{
		// A null profile goes through Main's add-profile flow; otherwise the picker adds a context
		// of the chosen type to p.
		if (p == null)
			Main.addProfile(m, m.getProfileList());
		else
			Main.showContextPicker(m, ProfileAction.ProfileAddOfType, m.getProfileList(), p, 0);
		// The popup item is found by the position of type in its id list, not by a fixed position.
		m.listPopup.performItemClick(m.listPopup.ids.indexOf(type));
		// Returns Main's selected profile, which for a new profile is the one just created.
		return m.selectedProfile;
	}

	/** The editor Main started, built from Main's intent once Main is paused and stopped, as Android does. */
	private <T extends Activity> T open(Class<T> editor)
	{
		ShadowActivity.IntentForResult r = shadowOf(m).getNextStartedActivityForResult();
		request = r.intent;
		assertEquals(editor.getName(), request.getComponent().getClassName());
		// Main is paused and stopped before the editor is built, as when one activity covers
		// another; close later restarts and resumes Main.
		ctl.pause().stop();
		this.editor = Robolectric.buildActivity(editor, request).setup();
		return (T)this.editor.get();
	}

	/** Leaves the editor through accept (or not), hands its result to Main, then resumes Main. */
	private void close(Activity e, boolean accept)
	{
		if (accept)
			shadowOf(e).clickMenuItem(6);
		else
			e.finish();
		// Idling runs any work posted by the accept, so the editor has finished by the time of the
		// assertion.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(e.isFinishing());
		// Calling restart, then receiveResult, then resume follows Android's order for delivering
		// a result to an activity returning to the front.
		ctl.restart();
		shadowOf(m).receiveResult(request, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
		ctl.resume();
	}

	/** The task editor Main opened for a new profile's enter task: an action is added, then it is left. */
	private Action enterTask(Action p)
	{
		// The task editor is started without a result request, so it is read from the plain
		// started-activity list.
		Intent edit = shadowOf(m).getNextStartedActivity();
		assertEquals(MacroEdit.class.getName(), edit.getComponent().getClassName());
		ctl.pause().stop();
		ActivityController<MacroEdit> task = Robolectric.buildActivity(MacroEdit.class, edit).setup();
		// An action is added, and then the editor is finished and destroyed. Once Main resumes,
		// the profile must have a task in slot 0.
		task.get().task.addAction(new TaskAction(445));
		task.get().finish();
		task.pause().stop().destroy();
		ctl.restart().resume();
		// The profile is fetched again by id, so callers continue with the copy that Main's data
		// now holds.
		Action saved = m.data.getProfile(p.getId());
		assertTrue(saved.hasTask(0));
		return saved;
	}

	private static void click(AdapterView av, int position)
	{
		// Clicks by position with a null view and id 0, then idles so the click's posted work
		// runs.
		av.performItemClick(null, position, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the state's group, then the state, in the state picker. */
	private static void pickState(ParamEditor pe, int code)
	{
		// Scans every group and index for the state code; on a match it clicks the group and then
		// the index, both used as grid positions.
		for (int g = 0; g < StateRegistry.getStateCount(); g++)
			for (int i = 0; i < StateRegistry.getParamCount(g); i++)
				if (StateRegistry.getParamValueAt(g, i) == code)
				{
					click(pe.gridView, g);
					click(pe.gridView, i);
				}
	}

	/** An app with a launcher entry; AppSelect lists apps at once. */
	static ComponentName installApp()
	{
		ComponentName cn = new ComponentName("org.example.mail", "org.example.mail.Inbox");
		// Registers the activity and a MAIN/LAUNCHER filter for it in the shadow package manager.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(cn);
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(cn, f);
		// Background tasks run on the calling thread, so AppSelect's list is filled without
		// waiting.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		return cn;
	}

	/** Taps cn's row in AppSelect's list. */
	static void tapApp(AppSelect as, ComponentName cn)
	{
		// Idles first so the list adapter has been filled before rows are read.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < as.listView.getAdapter().getCount(); i++)
			if (((AppEntry)as.listView.getAdapter().getItem(i)).className.equals(cn.getClassName()))
				click(as.listView, i);
	}

	/** Picks event code in the event picker, through its category. */
	private static void pickEvent(DayPickerDialog dp, int code)
	{
		// Finds the code's category index, then the code's index inside that category, and clicks
		// each as a grid position.
		int cat = EventSpecs.indexOfCategory(EventSpecs.getEventCategory(code));
		for (int i = 0; i < EventSpecs.getCategorySize(cat); i++)
			if (EventSpecs.getCategoryEventCode(cat, i) == code)
			{
				click(dp.gridView, cat);
				click(dp.gridView, i);
			}
	}

	private void setTime(int hour, int minute)
	{
		TimePickerDialog d = (TimePickerDialog)ShadowDialog.getLatestDialog();
		// Sets the latest dialog's time and presses its positive button; each call answers one
		// dialog.
		d.updateTime(hour, minute);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The profile row as Main shows it, every text in it joined. */
	private String row(Action p)
	{
		// Builds the row view afresh from the adapter at the profile's current position.
		View v = m.profileAdapter.getView(m.profileAdapter.findPosition(p.getId()), null, m.getProfileList());
		StringBuilder sb = new StringBuilder();
		texts(v, sb);
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb)
	{
		// Only visible TextViews count. Each is followed by "|" in depth-first order, so hidden
		// text never satisfies a check.
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE)
			sb.append(((TextView)v).getText()).append('|');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup)v).getChildCount(); i++)
				texts(((ViewGroup)v).getChildAt(i), sb);
	}

	private void shown(Action p, int type)
	{
		// The row must contain the context's own describe text, and the row text serves as the
		// failure message.
		assertTrue(row(p), row(p).contains(p.getContext(type).describe(m.getResources())));
	}

	@Test
	public void timeAndDayContextsAreStoredShownAndSaved()
	{
		// Type 1 on a new profile shows two time dialogs: the first is answered with 8:00 and the
		// second with 17:30, and the keys fh, fm, th and tm hold them.
		Action p = pick(null, 1);
		setTime(8, 0);
		setTime(17, 30);
		ConfigBundle time = ((TimeContext)p.getContext(1)).serialize(0);
		assertEquals(Arrays.asList(8, 0, 17, 30), Arrays.asList(time.getInt("fh"), time.getInt("fm"), time.getInt("th"), time.getInt("tm")));
		// with its first context set, the new profile's enter task opens in the task editor
		p = enterTask(p);

		pick(p, 2);
		DaySelect ds = open(DaySelect.class);
		// Weekday position 1 is stored as weekday 2, while month position 11 is stored as 11, as
		// the assertions below show.
		click((AdapterView)ds.findViewById(R.id.day_weekdays), 1);
		click((AdapterView)ds.findViewById(R.id.day_months), 11);
		close(ds, true);
		DayEntity day = (DayEntity)p.getContext(2);
		assertEquals(new HashSet(Arrays.asList(2)), day.getWeekdays());
		assertEquals(new HashSet(Arrays.asList(11)), day.getMonths());
		// No day of the month was chosen, so that set stays empty.
		assertTrue(day.getMonthDays().isEmpty());
		shown(p, 1);
		shown(p, 2);

		// After Main pauses, both stores are cleared and a new Main must load the profile with its
		// two contexts, so the data has to be written out by then.
		ctl.pause();
		TaskerData.clearInstance(StoreKind.Active, false);
		TaskerData.clearInstance(StoreKind.Passive, false);
		Main m2 = Robolectric.buildActivity(Main.class).setup().get();
		Action saved = m2.data.getProfile(p.getId());
		assertEquals(2, saved.getContextCount());
		assertEquals(day.getWeekdays(), ((DayEntity)saved.getContext(2)).getWeekdays());
	}

	@Test
	public void appAndInvertedStateContexts()
	{
		ComponentName cn = installApp();
		// Type 0 opens AppSelect, and the context must then hold the tapped app's package and
		// class.
		Action p = pick(null, 0);
		AppSelect as = open(AppSelect.class);
		tapApp(as, cn);
		close(as, true);
		p = enterTask(p);
		assertTrue(((AppTaskerContext)p.getContext(0)).hasApp(cn.getPackageName(), cn.getClassName()));

		// state 120 (orientation), its group, then the state, in ParamEditor, on a device with an
		// accelerometer; it has no light sensor, so state 103 (light level) is refused; a choice and invert
		shadowOf(c.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		pick(p, 4);
		StateEdit se = open(StateEdit.class);
		ParamEditor pe = (ParamEditor)se.dialog;
		pickState(pe, 103);
		assertTrue(pe.isShowing());
		// Back is sent to the picker between the refused pick and the next pick.
		pe.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		pickState(pe, 120);
		// An accepted state closes the picker dialog.
		assertFalse(pe.isShowing());
		se.spinners[0].setSelection(1);
		((android.widget.CheckBox)se.findViewById(R.id.state_invert)).setChecked(true);
		close(se, true);
		StateCondition state = (StateCondition)p.getContext(4);
		assertEquals(120, state.getStateCode());
		assertEquals(1, state.getIntArg(0).getValue());
		// The checked invert box is read back through isPinned.
		assertTrue(state.isPinned());
		shown(p, 0);
		shown(p, 4);
	}

	@Test
	public void eventAndLocationContexts()
	{
		// Type 7 opens EventEdit, whose event picker is reached through codeSelectDialog.
		Action p = pick(null, 7);
		EventEdit ee = open(EventEdit.class);
		DayPickerDialog dp = ee.codeSelectDialog;
		// with no alarm app installed the alarm event can't be picked
		pickEvent(dp, 305);
		assertTrue(dp.isShowing());
		assertNull(ee.event);
		dp.showList(true);
		// New Notification (with the accessibility service on): its app from AppSelect (the editor
		// stopped meanwhile), its text in a field
		ComponentName cn = installApp();
		Settings.Secure.putString(c.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
				new ComponentName(c, MyAccessibilityService.class).flattenToString());
		// Disabled events are refreshed after the service is turned on, so that code 461 can be
		// picked.
		EventSpecs.refreshDisabledEvents(c, true);
		pickEvent(dp, 461);
		assertFalse(dp.isShowing());
		ee.chooseButtons[0].performClick();
		Intent appPick = shadowOf(ee).getNextStartedActivityForResult().intent;
		// editor still holds EventEdit's controller. It is paused and stopped while AppSelect
		// runs, then restarted, given the result and resumed, in Android's order.
		ActivityController<? extends Activity> eventEditor = editor;
		eventEditor.pause().stop();
		AppSelect as = Robolectric.buildActivity(AppSelect.class, appPick).setup().get();
		tapApp(as, cn);
		shadowOf(as).clickMenuItem(6);
		eventEditor.restart();
		shadowOf(ee).receiveResult(appPick, shadowOf(as).getResultCode(), shadowOf(as).getResultIntent());
		eventEditor.resume();
		// Field 1 takes the text pattern, which is stored unchanged as string arg 1.
		ee.editTexts[1].setText("news*");
		close(ee, true);
		TaskEvent event = (TaskEvent)p.getContext(7);
		assertEquals(461, event.getEventCode());
		assertEquals("news*", event.getStringArg(1).getValue());
		assertEquals(cn.getPackageName(), event.getAppArg(0).getPackageName());

		// The fine-location permission is granted first. LocSelect takes its point from the
		// simulated GPS fix and its radius from the radius field.
		shadowOf(c).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		pick(p, 3);
		LocSelect ls = open(LocSelect.class);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(51.5);
		fix.setLongitude(-0.25);
		shadowOf(ls.locationManager).simulateLocation(fix);
		// Idling delivers the simulated fix before the radius is typed.
		shadowOf(Looper.getMainLooper()).idle();
		((TextView)ls.findViewById(R.id.loc_radius)).setText("200");
		close(ls, true);
		LocationElement loc = (LocationElement)p.getContext(3);
		assertEquals(51.5, loc.getLatitude(), 1e-5);
		assertEquals(-0.25, loc.getLongitude(), 1e-5);
		// The radius text 200 must come back as exactly 200f.
		assertEquals(200f, loc.getRadius(), 0f);
		shown(p, 7);
		shown(p, 3);
	}

	@Test
	public void locationPickerAsksForThePermissionOnceWhenItIsDenied()
	{
		// MainTest.fill adds a profile named Night, and refreshTabs shows it in Main's list before
		// the pick.
		Action p = MainTest.fill(c, m.data, "Night");
		Main.refreshTabs(m, false, EntityType.Profile);
		pick(p, 3);
		LocSelect ls = open(LocSelect.class);
		ShadowActivity.PermissionsRequest asked = shadowOf(ls).getLastRequestedPermission();
		assertNotNull(asked);
		// The denial is delivered by calling the activity's result callback with
		// PERMISSION_DENIED.
		ls.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });
		editor.pause().resume();
		// After the pause and resume, the last request must still be the same object, so no second
		// request was made.
		assertSame(asked, shadowOf(ls).getLastRequestedPermission());
	}

	@Test
	public void cancelledEditorsLeaveTheProfileAsItWas()
	{
		Action p = MainTest.fill(c, m.data, "Night");
		Main.refreshTabs(m, false, EntityType.Profile);
		// The packed text before editing is the baseline that every cancelled edit must leave
		// unchanged.
		String before = p.toPacked(0).toText(0);

		pick(p, 1);
		// Type 1 shows a dialog in Main, and cancelling it must add no context.
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();

		pick(p, 4);
		StateEdit se = open(StateEdit.class);
		// StateEdit's state picker is cancelled, then the editor is left without accepting.
		se.dialog.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		close(se, false);
		assertEquals(before, p.toPacked(0).toText(0));

		// a new profile whose first editor is cancelled is dropped
		int count = m.data.getProfileCount();
		pick(null, 2);
		close(open(DaySelect.class), false);
		// The profile count taken before the add must still hold afterwards.
		assertEquals(count, m.data.getProfileCount());
		// Night is checked again, so dropping the new profile must also leave the old one as it
		// was.
		assertEquals(before, m.data.getProfile(p.getId()).toPacked(0).toText(0));
	}
}

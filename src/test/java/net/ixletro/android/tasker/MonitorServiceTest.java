package net.ixletro.android.tasker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.view.accessibility.AccessibilityEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MonitorServiceTest
{
	private final Application c = RuntimeEnvironment.getApplication();
	private ActivityController<Main> main;

	@Before
	public void setUp()
	{
		TaskerUtils.getPrefs(c).edit().putBoolean("anm", false).commit();
		TaskerData.clearInstance(StoreKind.Active, false);
		TaskerData.clearInstance(StoreKind.Passive, false);
		ExecuteService.reset(c);
		main = Robolectric.buildActivity(Main.class).setup();
	}

	/** A profile of the contexts in Main's store, running task "In" + name on enter and "Out" + name on exit. */
	private Action profile(String name, TaskerItem... contexts)
	{
		TaskerData td = main.get().data;
		Action p = td.newProfile(c);
		for (TaskerItem item : contexts)
			p.setRefId(item);
		for (int slot = 0; slot < 2; slot++)
		{
			Task2 t = TaskerData.newTempTask();
			t.setName((slot == 0 ? "In" : "Out") + name);
			t.addAction(new TaskAction(445));
			td.addTaskTo(t, 0);
			p.setTaskAt(slot, t.getId());
		}
		td.addProfileTo(p, 0);
		td.renameProfile(p, name);
		return p;
	}

	/** Leaves Main, which starts the monitor; the service is built from the intent Main sent. */
	private MonitorService leaveMain()
	{
		main.pause();
		Intent started;
		do
			started = shadowOf(c).getNextStartedService();
		while (started != null && !started.getComponent().getClassName().equals(MonitorService.class.getName()));
		assertNotNull(started);
		return Robolectric.buildService(MonitorService.class, started).create().startCommand(0, 1).get();
	}

	private final List<String> runs = new ArrayList<String>();

	/** The tasks run so far, by name: each run ExecuteService has queued is noted, then run. */
	private List<String> ran()
	{
		String names = ExecuteService.getLastResult();
		if (names != null)
		{
			runs.addAll(Arrays.asList(names.split(",")));
			Robolectric.buildService(ExecuteService.class).create().get().runPending();
		}
		return runs;
	}

	@Test
	public void timeProfileEntersInItsRangeAndExitsAtItsEnd()
	{
		Calendar now = Clock.now();
		int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		int from = (minute + 1439) % 1440, to = (minute + 2) % 1440;
		Action p = profile("Work", new TimeContext(from / 60, from % 60, to / 60, to % 60));
		MonitorService monitor = leaveMain();
		assertTrue(p.isActive());
		assertEquals(Arrays.asList("InWork"), ran());
		// back in Main, its profile row shows the profile active
		main.resume();
		assertTrue(main.get().data.getProfile(p.getId()).isActive());

		// the alarm is set for the end of the range; when it comes, the profile exits
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(c.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
		assertEquals(TimeContext.nextStart(now, to), alarm.getTriggerAtMs());
		monitor.onStartCommand(shadowOf(alarm.operation).getSavedIntent(), 0, 2);
		assertFalse(p.isActive());
		assertEquals(Arrays.asList("InWork", "OutWork"), ran());
	}

	@Test
	public void variableSetProfileRunsOncePerSetOfItsVariable()
	{
		TaskEvent set = new TaskEvent(3050);
		set.setStringArg(0, "%Mood");
		profile("Moody", set);
		leaveMain();
		assertEquals(0, ran().size());

		for (String[] value : new String[][]{{"%Mood", "glad"}, {"%Other", "x"}, {"%Mood", "sad"}})
		{
			TaskerVariables.storeVariable(c, value[0], value[1]);
			ShadowLooper.idleMainLooper();
			ran();
		}
		assertEquals(Arrays.asList("InMoody", "InMoody"), ran());
	}

	private static DayEntity day(int weekday)
	{
		DayEntity day = new DayEntity();
		Set weekdays = new HashSet();
		weekdays.add(weekday);
		day.setSelections(null, weekdays, null);
		return day;
	}

	private static StateCondition batteryBetween(int low, int high)
	{
		StateCondition state = new StateCondition(140);
		state.setIntArg(0, low);
		state.setIntArg(1, high);
		return state;
	}

	@Test
	public void batteryStateProfileFiresOnlyOnItsDay()
	{
		int today = Clock.now().get(Calendar.DAY_OF_WEEK);
		Action onToday = profile("Today", day(today), batteryBetween(20, 80));
		Action onTomorrow = profile("Tomorrow", day(today % 7 + 1), batteryBetween(20, 80));
		leaveMain();

		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100);
		c.sendStickyBroadcast(battery);
		ShadowLooper.idleMainLooper();
		assertTrue(onToday.isActive());
		assertFalse(onTomorrow.isActive());
		assertEquals(Arrays.asList("InToday"), ran());
	}

	/** A GPS fix at the minute since boot; fixes come at most once a minute. */
	private static Location fix(int minute, double lat, double lon)
	{
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(10);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(minute * 60000000000L);
		return l;
	}

	@Test
	public void locationProfileEntersInsideItsRadiusAndExitsOutside()
	{
		LocationElement home = new LocationElement();
		home.setLatitude(48.0);
		home.setLongitude(11.0);
		home.setRadius(200);
		Action p = profile("Home", home);
		leaveMain();

		ShadowLocationManager lm = shadowOf(c.getSystemService(LocationManager.class));
		lm.simulateLocation(fix(1, 48.0005, 11.0));
		ShadowLooper.idleMainLooper();
		assertTrue(p.isActive());
		lm.simulateLocation(fix(2, 48.01, 11.0));
		ShadowLooper.idleMainLooper();
		assertFalse(p.isActive());
		assertEquals(Arrays.asList("InHome", "OutHome"), ran());
	}

	private static void window(MyAccessibilityService service, String pkg, String cls)
	{
		AccessibilityEvent e = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
		e.setPackageName(pkg);
		e.setClassName(cls);
		service.onAccessibilityEvent(e);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void appProfileIsActiveWhileItsAppIsInFront()
	{
		AppTaskerContext app = new AppTaskerContext();
		app.addApp("com.example.maps", "com.example.maps.MapActivity", "Maps");
		Action p = profile("Maps", app);
		leaveMain();

		MyAccessibilityService service = Robolectric.buildService(MyAccessibilityService.class).create().get();
		window(service, "com.example.maps", "com.example.maps.MapActivity");
		assertTrue(p.isActive());
		window(service, "com.example.mail", "com.example.mail.Inbox");
		assertFalse(p.isActive());
		assertEquals(Arrays.asList("InMaps", "OutMaps"), ran());
	}
}

/*
 * Tests the monitor service end to end under Robolectric: each test adds profiles to Main's store,
 * leaves Main so the monitor is built from the intent Main sent, then feeds the platform shadows
 * broadcasts, alarms, locations, sensor readings, provider rows or accessibility events. It then
 * checks which profiles are active and which enter and exit tasks ran, by name. The helpers keep
 * an order: profiles are added first, the monitor is started next, and events follow. setUp clears
 * both stores and the execution service before each test, and the runs list gathers task names
 * across every call to ran() within one test.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.provider.CallLog;
import android.provider.Telephony;
import android.telephony.CellSignalStrength;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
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
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.SignalStrengthBuilder;

@RunWith(RobolectricTestRunner.class)
public class MonitorServiceTest
{
	/**
	 * The application that every helper and shadow in a test works with.
	 */
	private final Application c = RuntimeEnvironment.getApplication();
	/**
	 * Built afresh for each test; the profile helper writes into its data, so pausing and resuming
	 * it drives the monitor's start and Main's display.
	 */
	private ActivityController<Main> main;

	@Before
	public void setUp()
	{
		// commit() writes synchronously, so the value is in place before Main is built below.
		TaskerUtils.getPrefs(c).edit().putBoolean("anm", false).commit();
		// Both stores are emptied so that no profile from an earlier test is monitored.
		TaskerData.clearInstance(StoreKind.Active, false);
		TaskerData.clearInstance(StoreKind.Passive, false);
		// Reset so that ran() only sees runs queued in this test.
		ExecuteService.reset(c);
		// setup() takes Main through create, start and resume, as when the user opens it.
		main = Robolectric.buildActivity(Main.class).setup();
	}

	/** A profile of the contexts in Main's store, running task "In" + name on enter and "Out" + name on exit. */
	private Action profile(String name, TaskerItem... contexts)
	{
		TaskerData td = main.get().data;
		Action p = td.newProfile(c);
		for (TaskerItem item : contexts)
			p.setRefId(item);
		// Slot 0 is the enter task and slot 1 the exit task, so "InWork" and "OutWork" tell in
		// ran() which one fired.
		for (int slot = 0; slot < 2; slot++)
		{
			Task2 t = TaskerData.newTempTask();
			t.setName((slot == 0 ? "In" : "Out") + name);
			// Each task holds one action of code 445, so a run only shows up by its task name.
			t.addAction(new TaskAction(445));
			td.addTaskTo(t, 0);
			p.setTaskAt(slot, t.getId());
		}
		td.addProfileTo(p, 0);
		// The name is given after the profile is in the store; the enter and exit task names above
		// already use it.
		td.renameProfile(p, name);
		return p;
	}

	/** Leaves Main, which starts the monitor; the service is built from the intent Main sent. */
	private MonitorService leaveMain()
	{
		main.pause();
		return startedMonitor();
	}

	/** The monitor built from the intent it was started with, as Android does. */
	private MonitorService startedMonitor()
	{
		// Idling lets the work Main posted on pausing run, so the start request is recorded before
		// it is read.
		ShadowLooper.idleMainLooper();
		Intent started;
		// Any other started service is skipped; if the queue empties first, started is null and
		// the assertion fails.
		do
			started = shadowOf(c).getNextStartedService();
		while (started != null && !started.getComponent().getClassName().equals(MonitorService.class.getName()));
		assertNotNull(started);
		// Created and started with start id 1, as Android delivers a first start; later deliveries
		// in the tests use id 2.
		return Robolectric.buildService(MonitorService.class, started).create().startCommand(0, 1).get();
	}

	/**
	 * JUnit makes a new instance for each test, so the list starts empty and then only grows
	 * across calls to ran().
	 */
	private final List<String> runs = new ArrayList<String>();

	/** The tasks run so far, by name: each run ExecuteService has queued is noted, then run. */
	private List<String> ran()
	{
		// Names arrive comma-separated; on null nothing is added or run, so repeated calls with no
		// new runs return the same list.
		String names = ExecuteService.getLastResult();
		if (names != null)
		{
			runs.addAll(Arrays.asList(names.split(",")));
			// Running what is pending lets those tasks finish before the next step of the test.
			Robolectric.buildService(ExecuteService.class).create().get().runPending();
		}
		return runs;
	}

	@Test
	public void timeProfileEntersInItsRangeAndExitsAtItsEnd()
	{
		Calendar now = Clock.now();
		// Minutes since midnight, 0 to 1439.
		int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		// The range opens a minute ago and closes in two, wrapping past midnight: at 23:59, minute
		// is 1439, so from is 1438 (23:58) and to is 1441 % 1440 = 1 (00:01).
		int from = (minute + 1439) % 1440, to = (minute + 2) % 1440;
		Action p = profile("Work", new TimeContext(from / 60, from % 60, to / 60, to % 60));
		MonitorService monitor = leaveMain();
		// Now lies inside the range, so the profile is entered as soon as the monitor starts.
		assertTrue(p.isActive());
		assertEquals(Arrays.asList("InWork"), ran());
		// back in Main, its profile row shows the profile active
		main.resume();
		// Read through Main's data after resume, as its profile row would show it.
		assertTrue(main.get().data.getProfile(p.getId()).isActive());

		// the alarm is set for the end of the range; when it comes, the profile exits
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(c.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
		// The alarm must be set for the next time the clock reaches the range's end minute.
		assertEquals(TimeContext.nextStart(now, to), alarm.getTriggerAtMs());
		// The alarm's saved intent is handed to the monitor directly, as Android would deliver it
		// when the alarm fires.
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
		// Leaving Main runs nothing, because no variable has been set yet.
		assertEquals(0, ran().size());

		for (String[] value : new String[][]{{"%Mood", "glad"}, {"%Other", "x"}, {"%Mood", "sad"}})
		{
			// Only the two sets of %Mood should run the profile; the %Other set must not.
			TaskerVariables.storeVariable(c, value[0], value[1]);
			ShadowLooper.idleMainLooper();
			ran();
		}
		// Two enter runs and no exit task, as the profile is an event.
		assertEquals(Arrays.asList("InMoody", "InMoody"), ran());
	}

	private static DayEntity day(int weekday)
	{
		DayEntity day = new DayEntity();
		// Raw set with one weekday, in Calendar's DAY_OF_WEEK numbering, passed as the only
		// non-null selection.
		Set weekdays = new HashSet();
		weekdays.add(weekday);
		day.setSelections(null, weekdays, null);
		return day;
	}

	private static StateCondition between(int code, int low, int high)
	{
		StateCondition state = new StateCondition(code);
		// Int args 0 and 1 are the low and high end of the range.
		state.setIntArg(0, low);
		state.setIntArg(1, high);
		return state;
	}

	@Test
	public void batteryStateProfileFiresOnlyOnItsDay()
	{
		int today = Clock.now().get(Calendar.DAY_OF_WEEK);
		Action onToday = profile("Today", day(today), between(140, 20, 80));
		// Calendar numbers days 1 to 7, so today % 7 + 1 is tomorrow, with Saturday (7) wrapping
		// to Sunday (1).
		Action onTomorrow = profile("Tomorrow", day(today % 7 + 1), between(140, 20, 80));
		leaveMain();

		// Level 50 of scale 100 lies in the 20 to 80 range that both profiles share, so only the
		// day decides which one enters.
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
		// One minute is 60,000,000,000 ns; the long literal keeps the int minute from overflowing,
		// so minute 2 gives 120,000,000,000.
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
		// 0.0005 degrees of latitude is about 56 m north of the centre, inside the 200 m radius.
		lm.simulateLocation(fix(1, 48.0005, 11.0));
		ShadowLooper.idleMainLooper();
		assertTrue(p.isActive());
		// 0.01 degrees of latitude is about 1.1 km north, well outside the radius, so the profile
		// exits.
		lm.simulateLocation(fix(2, 48.01, 11.0));
		ShadowLooper.idleMainLooper();
		assertFalse(p.isActive());
		assertEquals(Arrays.asList("InHome", "OutHome"), ran());
	}

	/** An accessibility event of the app's view, which Android hands the service only when it asked for its type. */
	private static void accessibility(MyAccessibilityService service, int type, String pkg, String cls, String text)
	{
		// Fails at once if the service's requested type mask lacks this type, since such an event
		// would never reach it.
		assertNotEquals(0, MyAccessibilityService.eventTypes & type);
		AccessibilityEvent e = AccessibilityEvent.obtain(type);
		e.setPackageName(pkg);
		e.setClassName(cls);
		e.getText().add(text);
		service.onAccessibilityEvent(e);
		// Idling lets the monitor act on what the service passed on before the caller checks.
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
		// The profile's app comes to the front, so the profile enters.
		accessibility(service, AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, "com.example.maps", "com.example.maps.MapActivity", "Maps");
		assertTrue(p.isActive());
		// Another app takes the front, so the profile exits.
		accessibility(service, AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, "com.example.mail", "com.example.mail.Inbox", "Inbox");
		assertFalse(p.isActive());
		assertEquals(Arrays.asList("InMaps", "OutMaps"), ran());
	}

	/** Hands the monitor what the manifest's receivers started it with, as Android does, and what it posted to itself. */
	private void handOn(MonitorService monitor)
	{
		// Idling first lets the manifest receivers handle pending broadcasts and queue their
		// service starts.
		ShadowLooper.idleMainLooper();
		// Drains every started service, handing on only those meant for the monitor, each with
		// start id 2.
		for (Intent started; (started = shadowOf(c).getNextStartedService()) != null; )
			if (started.getComponent().getClassName().equals(MonitorService.class.getName()))
				monitor.onStartCommand(started, 0, 2);
		// A second idle runs what the monitor posted to itself while handling the intents.
		ShadowLooper.idleMainLooper();
	}

	/** Each profile is active or not, and each ran its enter and exit task once. */
	private void assertEnteredAndExited(Action[] profiles, boolean active)
	{
		List<String> expected = new ArrayList<String>();
		for (Action p : profiles)
		{
			// The profile's name is the failure message, so a mismatch shows which profile failed.
			assertEquals(p.getName(), active, p.isActive());
			expected.add("In" + p.getName());
			if (!active)
				expected.add("Out" + p.getName());
		}
		// Copied so that sorting does not reorder the shared list; both lists are sorted because
		// profiles fed by separate broadcasts may run in any order.
		List<String> runs = new ArrayList<String>(ran());
		Collections.sort(expected);
		Collections.sort(runs);
		assertEquals(expected, runs);
	}

	@Test
	public void broadcastFedStateProfilesEnterOnTheirBroadcastAndExitOnItsEnd()
	{
		StateCondition car = new StateCondition(80);
		car.setIntArg(0, 1);
		StateCondition playPause = new StateCondition(105);
		playPause.setIntArg(0, 3);
		StateCondition lte = new StateCondition(110);
		lte.setBoolArg(2, true);
		StateCondition home = new StateCondition(160);
		home.setStringArg(0, "HomeNet");
		// Ten profiles, one per condition; together they are fed by the nine broadcasts below.
		Action[] profiles = { profile("Hdmi", new StateCondition(12)), profile("Car", car), profile("Headset", new StateCondition(30)),
			profile("Keyboard", new StateCondition(50)), profile("Play", playPause), profile("Usb", new StateCondition(150)),
			profile("Plane", new StateCondition(100)), profile("Lte", lte), profile("Home", home), profile("Dream", new StateCondition(175)) };
		MonitorService monitor = leaveMain();

		// The connected network's name matches the string the home condition was given.
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setSSID("HomeNet");
		shadowOf((WifiManager) c.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		// Round one turns every state on and round two off; the second check expects each
		// profile's enter run from round one and its exit run from round two.
		for (boolean on : new boolean[] { true, false })
		{
			// Mobile (LTE) and wifi are both set to this round's state before any broadcast, so
			// whatever the monitor reads on receipt already fits.
			NetworkInfo.State network = on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
			shadowOf(c.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
				ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, network));
			shadowOf(c.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, network));
			// Written into the shared configuration before the configuration-changed broadcast
			// below goes out.
			c.getResources().getConfiguration().hardKeyboardHidden = on ? Configuration.HARDKEYBOARDHIDDEN_NO : Configuration.HARDKEYBOARDHIDDEN_YES;
			for (Intent broadcast : new Intent[] { new Intent(StateRegistry.getStartAction(12)).putExtra("state", on),
				new Intent(Intent.ACTION_DOCK_EVENT).putExtra(Intent.EXTRA_DOCK_STATE, on ? Intent.EXTRA_DOCK_STATE_CAR : Intent.EXTRA_DOCK_STATE_UNDOCKED),
				new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", on ? 1 : 0), new Intent(Intent.ACTION_CONFIGURATION_CHANGED),
				new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(on ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)),
				new Intent(on ? Intent.ACTION_UMS_CONNECTED : Intent.ACTION_UMS_DISCONNECTED),
				new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", on), new Intent(ConnectivityManager.CONNECTIVITY_ACTION),
				new Intent(on ? Intent.ACTION_DREAMING_STARTED : Intent.ACTION_DREAMING_STOPPED) })
				c.sendBroadcast(broadcast);
			// Broadcasts that start the monitor through the manifest reach it only when handed on
			// here.
			handOn(monitor);
			assertEnteredAndExited(profiles, on);
		}
	}

	@Test
	public void serviceReadStateProfilesFollowTheirServicesWhenTheMonitorJudges()
	{
		StateCondition car = new StateCondition(3);
		car.setStringArg(0, "Car");
		StateCondition strong = new StateCondition(145);
		strong.setIntArg(0, 3);
		strong.setIntArg(1, 4);
		StateCondition home = new StateCondition(170);
		home.setStringArg(0, "HomeNet");
		StateCondition landscape = new StateCondition(122);
		landscape.setIntArg(0, 1);
		Action[] profiles = { profile("Car", car), profile("Missed", new StateCondition(107)), profile("Strong", strong),
			profile("Home", home), profile("Landscape", landscape) };
		leaveMain();

		// A bonded device named "Car", matching the string given to the car condition; it is
		// connected in round one only.
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		shadowOf(device).setName("Car");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
		ScanResult scan = new ScanResult();
		scan.SSID = "HomeNet";
		scan.level = -50;
		for (boolean on : new boolean[] { true, false })
		{
			shadowOf(device).setConnected(on);
			// The call log holds one call from 555 in round one and no rows in round two.
			shadowOf(c.getContentResolver()).setCursor(CallLog.Calls.CONTENT_URI, on ? rows(new Object[] { "555" }) : rows());
			shadowOf((WifiManager) c.getSystemService(Context.WIFI_SERVICE)).setScanResults(on ? Arrays.asList(scan) : new ArrayList<ScanResult>());
			// Qualifiers switch orientation, landscape in round one and portrait in round two.
			RuntimeEnvironment.setQualifiers(on ? "+land" : "+port");
			// the signal changes, so the monitor judges and reads the other services
			shadowOf(c.getSystemService(TelephonyManager.class)).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
				Arrays.<CellSignalStrength>asList(CellSignalStrengthGsmBuilder.newBuilder().setRssi(on ? -60 : -110).build())).build());
			// The other services are set above, before the signal change, so the monitor reads
			// this round's values when it judges.
			ShadowLooper.idleMainLooper();
			assertEnteredAndExited(profiles, on);
		}
	}

	@Test
	public void eventProfilesRunOnTheirBroadcasts() throws Exception
	{
		TaskEvent clicked = new TaskEvent(2000);
		clicked.setArgApp(0, c.getPackageName(), null, null);
		TaskEvent ping = new TaskEvent(599);
		ping.setStringArg(0, "com.example.PING");
		// Each profile is named by its event code, so the expected list below reads as codes.
		for (TaskEvent event : new TaskEvent[] { new TaskEvent(2003), new TaskEvent(2005), new TaskEvent(2010), new TaskEvent(134), clicked, ping })
			profile(String.valueOf(event.getEventCode()), event);
		MonitorService monitor = leaveMain();

		// a call rings and is not taken
		for (String state : new String[] { TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_IDLE })
			c.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "555"));
		handOn(monitor);
		// a task sends an SMS, which is sent and then fails, and shows a notification, clicked below
		Task2 task = TaskerData.newTempTask();
		task.setName("Send");
		TaskAction sms = new TaskAction(42);
		sms.setStringArg(0, "555");
		task.addAction(sms);
		TaskAction notify = new TaskAction(523);
		notify.setStringArg(0, "Hi");
		task.addAction(notify);
		ExecuteService.runTask(c, task, true);
		ran();
		// The sent PendingIntent of the SMS the task sent, fired once as success and once as
		// failure.
		android.app.PendingIntent sent = shadowOf(SmsManager.getDefault()).getLastSentDataMessageParams().getSentIntent();
		sent.send(c, Activity.RESULT_OK, null);
		sent.send(c, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
		handOn(monitor);
		c.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
		c.sendBroadcast(new Intent("com.example.PING"));
		// Sending the first notification's content intent is the click.
		shadowOf(c.getSystemService(NotificationManager.class)).getAllNotifications().get(0).contentIntent.send();
		handOn(monitor);
		// Expected in the order the runs were noted, following the order in which the events were
		// fed.
		assertEquals(Arrays.asList("In2003", "Send", "In2005", "In2010", "In134", "In599", "In2000"), ran());
	}

	/** A cursor of the rows, as a provider answers for the columns asked for. */
	private static RoboCursor rows(Object[]... rows)
	{
		RoboCursor cursor = new RoboCursor();
		// With no rows given, the cursor is empty.
		cursor.setResults(rows);
		return cursor;
	}

	@Test
	public void providerReadStateProfilesFollowTheirRowsWhenTheMonitorJudges()
	{
		StateCondition meeting = new StateCondition(5);
		meeting.setStringArg(0, "Meeting*");
		meeting.setIntArg(3, 1);
		meeting.setStringArg(4, "Work");
		StateCondition lunch = new StateCondition(147);
		lunch.setIntArg(0, 2);
		lunch.setStringArg(2, "*lunch*");
		Action[] profiles = { profile("Meeting", meeting), profile("Lunch", lunch) };
		leaveMain();

		for (boolean on : new boolean[] { true, false })
		{
			// the calendar's entry in progress is busy, then free; the unread SMS fits the text but
			// not the type, the unread MMS (then read) both
			shadowOf(c.getContentResolver()).setCursor(rows(new Object[] { "Meeting with Ann", "Room 1", null, 0L, 0L, on ? 0 : 1, "Work" }));
			shadowOf(c.getContentResolver()).setCursor(Telephony.Sms.Inbox.CONTENT_URI, rows(new Object[] { "555", "lunch?" }));
			shadowOf(c.getContentResolver()).setCursor(Telephony.Mms.Inbox.CONTENT_URI, on ? rows(new Object[] { "7", "lunch at noon" }) : rows());
			// The address rows for the MMS with id 7 above.
			shadowOf(c.getContentResolver()).setCursor(Uri.parse("content://mms/7/addr"), rows(new Object[] { "556" }));
			// the screen comes on, so the monitor judges
			c.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
			ShadowLooper.idleMainLooper();
			assertEnteredAndExited(profiles, on);
		}
	}

	/** A reading of the sensor, handed to the listeners registered for it. */
	private static void sense(ShadowSensorManager sm, Sensor sensor, float... values)
	{
		// Sent only to listeners registered for this sensor, then the looper is idled so the
		// monitor acts on it.
		sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build(), sensor);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void sensorProfilesFollowTheirReadingsAndMotionEventsRunOnTheirMovement()
	{
		StateCondition field = new StateCondition(106);
		field.setIntArg(1, 40);
		field.setIntArg(2, 80);
		StateCondition faceDown = new StateCondition(120);
		faceDown.setIntArg(0, 1);
		Action[] profiles = { profile("Light", between(103, 0, 100)), profile("Pressure", between(104, 900, 1100)), profile("Field", field),
			profile("FaceDown", faceDown), profile("Near", new StateCondition(125)), profile("Warm", between(180, 20, 30)) };
		TaskEvent gesture = new TaskEvent(3000);
		gesture.setStringArg(1, "0,0,9.8, 0,9.8,0");
		TaskEvent shake = new TaskEvent(3001);
		shake.setArgInt(1, 2);
		profile("Gesture", gesture);
		profile("Shake", shake);
		// Same order as each round's row of readings below and as the sensors array.
		int[] types = { Sensor.TYPE_LIGHT, Sensor.TYPE_PRESSURE, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_PROXIMITY, Sensor.TYPE_AMBIENT_TEMPERATURE };
		// Round one fits each profile: light 50 in 0 to 100, pressure 1000 in 900 to 1100,
		// temperature 25 in 20 to 30. Round two falls outside each.
		float[][][] readings = { { { 50 }, { 1000 }, { 30, -20, 10 }, { 0, 0, -9.8f }, { 0 }, { 25 } }, { { 500 }, { 500 }, { 0, 0, 0 }, { 0, 0, 9.8f }, { 5 }, { 40 } } };
		ShadowSensorManager sm = shadowOf(c.getSystemService(SensorManager.class));
		Sensor[] sensors = new Sensor[types.length];
		for (int i = 0; i < types.length; i++)
			sm.addSensor(sensors[i] = ShadowSensor.newInstance(types[i]));
		// The proximity sensor's maximum range is 5, the value it reports in round two.
		shadowOf(sensors[4]).setMaximumRange(5);
		leaveMain();

		for (int round = 0; round < 2; round++)
		{
			for (int i = 0; i < types.length; i++)
				sense(sm, sensors[i], readings[round][i]);
			assertEnteredAndExited(profiles, round == 0);
		}
		// lying face up, the device is turned on its edge, as the gesture was recorded; then shaken left and right
		sense(sm, sensors[3], 0, 9.8f, 0);
		sense(sm, sensors[3], 15, 0, 9.8f);
		sense(sm, sensors[3], -15, 0, 9.8f);
		// The first twelve runs are the enter and exit runs of the six state profiles, so what
		// follows must be the gesture's and the shake's.
		assertEquals(Arrays.asList("InGesture", "InShake"), ran().subList(2 * profiles.length, ran().size()));
	}

	@Test
	public void receivedSmsAndBootProfilesRunTheirTasks()
	{
		TaskEvent hello = new TaskEvent(7);
		hello.setStringArg(2, "hel*");
		profile("Sms", hello);
		profile("Boot", new TaskEvent(411));
		// the device restarts: the store was saved, and the boot alone starts the monitor
		main.pause();
		while (shadowOf(c).getNextStartedService() != null);
		// Cleared so the profiles must come from what was saved on pausing.
		TaskerData.clearInstance(StoreKind.Active, false);
		c.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		MonitorService monitor = startedMonitor();
		// Only the boot profile runs on starting.
		assertEquals(Arrays.asList("InBoot"), ran());

		// "hello" from 555, in a GSM deliver PDU
		String hex = "0004038155F500006221212121210005E8329BFD06";
		// Each pair of hex digits becomes one byte, so the 42 digits give 21 bytes.
		byte[] pdu = new byte[hex.length() / 2];
		for (int i = 0; i < pdu.length; i++)
			pdu[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		// The "pdus" extra holds an array of byte arrays, one per message part, in the 3gpp
		// format.
		c.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION).putExtra("pdus", new Object[] { pdu }).putExtra("format", "3gpp"));
		handOn(monitor);
		assertEquals(Arrays.asList("InBoot", "InSms"), ran());
	}

	@Test
	public void accessibilityEventProfilesRunOnTheEventsTheServiceAsksFor()
	{
		TaskEvent post = new TaskEvent(461);
		post.setArgApp(0, "org.example.post", null, null);
		TaskEvent save = new TaskEvent(462);
		save.setStringArg(0, "Save");
		save.setArgInt(1, 1);
		save.setArgInt(2, 1);
		TaskEvent settings = new TaskEvent(463);
		settings.setStringArg(0, "Settings");
		settings.setArgInt(1, 1);
		// the third of WidgetLocker's choices
		TaskEvent locker = new TaskEvent(426);
		locker.setArgInt(0, 2);
		for (TaskEvent event : new TaskEvent[] { post, save, settings, locker })
			profile(String.valueOf(event.getEventCode()), event);
		// no app chosen: a notification of any app with its text
		TaskEvent message = new TaskEvent(461);
		message.setStringArg(1, "New message*");
		profile("Any461", message);
		leaveMain();

		MyAccessibilityService service = Robolectric.buildService(MyAccessibilityService.class).create().get();
		// Connecting makes the service work out which event types to ask for from the profiles in
		// the store.
		service.onServiceConnected();
		// a click, not a long click, for the view clicked event
		assertEquals(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED | AccessibilityEvent.TYPE_VIEW_CLICKED | AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED,
			MyAccessibilityService.eventTypes);
		// Matches the post profile's app; its text does not start with "New message", so Any461
		// stays out.
		accessibility(service, AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED, "org.example.post", "android.app.Notification", "New post");
		// From an app no profile names, but the text fits Any461's pattern.
		accessibility(service, AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED, "com.example.chat", "android.app.Notification", "New message from Ann");
		accessibility(service, AccessibilityEvent.TYPE_VIEW_CLICKED, "org.example.notes", "android.widget.Button", "Save");
		// Both windows are from the settings app and carry "Settings", yet only one enter run of
		// 463 is expected.
		accessibility(service, AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, "com.android.settings", "android.app.AlertDialog", "Settings");
		accessibility(service, AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, "com.android.settings", "com.android.settings.Settings", "Settings");
		assertEquals(Arrays.asList("In461", "InAny461", "In462", "In463"), ran());
	}
}

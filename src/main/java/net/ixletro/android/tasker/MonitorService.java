package net.ixletro.android.tasker;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.provider.CallLog;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The monitor service: watches what the enabled profiles' contexts need and judges each context
 * through its own class. A profile whose contexts all match becomes active and its enter task
 * runs; when one stops matching its exit task runs. An event profile runs its task once per
 * matching event. It also keeps the device facts the variables read (screen, last app, cell,
 * signal, service state).
 */
public class MonitorService extends Service
{
    /** The monitor's alarm for the next edge of a time or day context; extra "t" is the edge. */
    static final String ACTION_TIME = "net.ixletro.android.tasker.MTIMUM";
    /** The accessibility service's new window; extras "pkg" and "cls" name the window's app, "text" its title. */
    static final String ACTION_NEW_WINDOW = "net.ixletro.android.tasker.NWINNY";
    /** The result of the app's own SMS send, through ReceiverStaticInternal: data the number, extra "result" the send's result. */
    static final String ACTION_SMS_SENT = "net.ixletro.android.tasker.SMSEY";

    /**
     * Set in onCreate and cleared in onDestroy; dispatch reaches the monitor only through this
     * field.
     */
    private static MonitorService running = null;
    private static boolean screenOn = true;
    private static ComponentName lastApp = null;
    /**
     * Stays -1 until the phone listener reports a level.
     */
    private static int signalStrength = -1;
    // -1 is unknown; callers index a state array with it plus one
    private static int serviceState = -1;
    private static String cellId = null;

    private TaskerData data;
    private BroadcastReceiver receiver = null;
    private final List<FileChangeObserver> fileObservers = new ArrayList<FileChangeObserver>();
    /** Hears the fixes the location contexts need; null when no profile has one. */
    private LocationListener locationListener = null;
    private PhoneStateListener phoneListener = null;
    /** The last call state the phone told; a ring that ends without being taken is a missed call. */
    private String callState = null;
    /** One receiver for each intent received event, telling its profile's id. */
    private final List<BroadcastReceiver> intentReceivers = new ArrayList<BroadcastReceiver>();
    private final List<SettingObserver> settingObservers = new ArrayList<SettingObserver>();
    /** Built-in variables read from a system setting, by variable id, and the setting. */
    private static final int[] SETTING_VARS = { 31, 32 };
    /**
     * Kept in step with SETTING_VARS: entry i is the setting behind variable SETTING_VARS[i].
     */
    private static final String[] SETTING_NAMES = { Settings.System.SCREEN_BRIGHTNESS, Settings.System.SCREEN_OFF_TIMEOUT };
    /** The latest values for each state code, as StateCondition.checkMatch takes them. */
    private final Map<Integer, List[]> stateValues = new HashMap<Integer, List[]>();
    /** The states read from a sensor, and each one's sensor type. */
    private static final int[] SENSOR_STATES = { 103, 104, 106, 120, 125, 180 };
    /**
     * Kept in step with SENSOR_STATES, and each type appears once: the listener's default branch
     * maps a reading back to its state by this index.
     */
    private static final int[] SENSOR_TYPES = { Sensor.TYPE_LIGHT, Sensor.TYPE_PRESSURE, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_ACCELEROMETER,
        Sensor.TYPE_PROXIMITY, Sensor.TYPE_AMBIENT_TEMPERATURE };
    /** The gesture (3000) or shake (3001) event of each profile that has one, by profile id. */
    private final Map<Integer, TaskEvent> motionEvents = new HashMap<Integer, TaskEvent>();
    /** The recorded x, y and z of each gesture (3000) event, parsed once when it is watched, by profile id. */
    private final Map<Integer, List[]> gestures = new HashMap<Integer, List[]>();
    /** The accelerometer's latest samples, newest last, that the motion events are judged on. */
    private final List<float[]> motion = new ArrayList<float[]>();
    /** How many samples are kept: two seconds at the game rate. */
    private static final int MOTION_SAMPLES = 100;
    /** The swing past its mean, in m/s², that a shake's axis needs, by sensitivity. */
    private static final float[] SHAKE_FORCES = { 15, 10, 5 };
    /** How far, on average in m/s², the last samples may lie from a recorded gesture's. */
    private static final float GESTURE_TOLERANCE = 3;

    public static boolean isScreenOn()
    {
        return screenOn;
    }

    public static ComponentName getLastApp()
    {
        return lastApp;
    }

    public static int getSignalStrength()
    {
        return signalStrength;
    }

    public static int getServiceState()
    {
        return serviceState;
    }

    public static String getCellId()
    {
        return cellId;
    }

    /**
     * Hands an intent to the running monitor, on its thread; a monitorId other than -1 names the
     * monitor (such as a file observer) that produced it. Nothing happens when no monitor runs.
     */
    public static void dispatch(Context context, final Intent intent, int monitorId)
    {
        // The extra goes onto the caller's own Intent object.
        if (monitorId != -1)
            intent.putExtra("mid", monitorId);
        // Read once, so the null check and the posted call both use the same monitor even if the
        // field changes in between.
        final MonitorService monitor = running;
        // Posted to the main looper, so handle runs on the main thread, as the receivers and
        // listeners registered here do.
        if (monitor != null)
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                @Override
                public void run()
                {
                    monitor.handle(intent);
                }
            });
    }

    public static void shutdown(Context context, boolean wait)
    {
        context.stopService(new Intent(context, MonitorService.class));
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Set first, so that dispatches from this point on reach this instance.
        running = this;
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Without a PowerManager, screenOn keeps its last value, which starts out true.
        if (pm != null)
            screenOn = pm.isInteractive();
        // Seeds the screen state (123) so that screen contexts can be judged before the first
        // screen broadcast arrives.
        putState(123, String.valueOf(screenOn));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A sticky restart delivers a null intent; an empty Intent has no action, so handle
        // reloads the store and registers again.
        handle(intent == null ? new Intent() : intent);
        return START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        stopWatching();
        // PendingIntent matching ignores extras, so the intent built with edge 0 matches the alarm
        // set for any edge and cancels it.
        PendingIntent alarm = alarmIntent(0);
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(alarm);
        // Cleared only after everything is unregistered.
        running = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    /**
     * One intent from Main (no action: take the store afresh), the own alarm, a receiver or a
     * dispatch: note its facts, judge every enabled profile, then set the alarm for the next edge.
     */
    private void handle(Intent intent)
    {
        String action = intent.getAction();
        Logger.logDebug("M", "handle: " + action);
        Calendar now = Clock.now();
        // A null action (Main asking for a fresh start) or no store loaded yet both cause the
        // store to be loaded and everything registered again.
        if (action == null || data == null)
            watch();
        if (ACTION_TIME.equals(action))
        {
            // judged at the edge the alarm was set for, since an alarm may come a little early
            long edge = intent.getLongExtra("t", 0);
            // Only moves the time forward: with an edge of 9:00:00 and an alarm that fires at
            // 8:59:58, the profiles are judged as at 9:00:00, while a late alarm keeps the real
            // time.
            if (edge > now.getTimeInMillis())
                now.setTimeInMillis(edge);
        }
        else if (action != null)
            noteFacts(intent);
        judge(now, intent);
        // The alarm is set again after every intent, from the time the profiles were judged at.
        setAlarm(now);
    }

    /** Registers for what the enabled profiles' contexts need. */
    private void watch()
    {
        // Everything is unregistered first, so watching again never registers a receiver, sensor
        // or observer twice.
        stopWatching();
        data = TaskerData.getActive(this);
        data.recalcActive(false);
        // a profile the user switched off is no longer active
        for (Object o : data.getProfilesIn(-2))
            if (!((Action) o).isEnabled())
                ((Action) o).unbind();
        IntentFilter filter = new IntentFilter();
        // Always registered, for the screen state and the battery states; the battery broadcast is
        // sticky, so register returns its current value.
        for (String a : new String[] { Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF, Intent.ACTION_BATTERY_CHANGED })
            filter.addAction(a);
        Map<String, IntentFilter> schemeFilters = new HashMap<String, IntentFilter>();
        boolean gps = false, net = false;
        Set<Integer> sensors = new HashSet<Integer>();
        // the new window always, for the app contexts and the variables
        int accessibilityTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
        for (Object o : data.getEnabledProfiles())
        {
            Action profile = (Action) o;
            profile.refreshState(getPackageManager(), data);
            // Context 3 is the location context; the providers are combined across all profiles.
            if (profile.hasContext(3))
            {
                gps |= ((LocationElement) profile.getContext(3)).usesGps();
                net |= ((LocationElement) profile.getContext(3)).usesNetwork();
            }
            for (int i = 0; i < profile.getContextCount(); i++)
            {
                TaskerItem item = profile.getItem(i);
                if (item instanceof StateCondition)
                {
                    int code = ((StateCondition) item).getStateCode();
                    addAction(filter, StateRegistry.getStartAction(code));
                    addAction(filter, StateRegistry.getEndAction(code));
                    // The call state (40) also needs the outgoing call broadcast to fill in its
                    // second value, the outgoing number.
                    if (code == 40)
                        addAction(filter, Intent.ACTION_NEW_OUTGOING_CALL);
                    int sensor = TaskerUtils.indexOf(code, SENSOR_STATES);
                    if (sensor != -1)
                        sensors.add(SENSOR_TYPES[sensor]);
                }
                else if (item instanceof TaskEvent && EventSpecs.hasEventCode(((TaskEvent) item).getEventCode()))
                {
                    TaskEvent event = (TaskEvent) item;
                    if (EventSpecs.isAccessibilityEvent(event.getEventCode()))
                        accessibilityTypes |= EventSpecs.getEventFlags(event);
                    // Category 30 holds the file events, which are watched through a file observer
                    // rather than a broadcast.
                    if (EventSpecs.getEventCategory(event.getEventCode()) == 30)
                        watchFile(event, profile.getId());
                    else if (event.getEventCode() == 3000 || event.getEventCode() == 3001)
                    {
                        motionEvents.put(profile.getId(), event);
                        sensors.add(Sensor.TYPE_ACCELEROMETER);
                        List<Float> x = new ArrayList<Float>(), y = new ArrayList<Float>(), z = new ArrayList<Float>();
                        // Only a gesture needs recorded data; a gesture that does not parse gets
                        // no entry, so gestured never matches it.
                        if (event.getEventCode() == 3000 && EventSpecs.parseGestureData(event.getStringArg(1).getValue(), x, y, z))
                            gestures.put(profile.getId(), new List[] { x, y, z });
                    }
                    else if (event.getEventCode() == 599)
                        watchIntent(event, profile.getId());
                    else if (event.getEventCode() == 3050)
                        watchSetting(event.getStringArg(0).getValue());
                    else
                    {
                        // intents with data match only a filter of their scheme
                        String scheme = EventSpecs.getSpec(event.getEventCode()).getName();
                        // One filter per data scheme, shared by every event that uses that scheme.
                        if (scheme != null && !schemeFilters.containsKey(scheme))
                        {
                            schemeFilters.put(scheme, new IntentFilter());
                            schemeFilters.get(scheme).addDataScheme(scheme);
                        }
                        for (String a : EventSpecs.getActionsForEvent(event))
                            addAction(scheme == null ? filter : schemeFilters.get(scheme), a);
                    }
                }
            }
        }
        if (gps || net)
        {
            // Must be assigned before watchLocation, which does nothing while the listener is
            // null.
            locationListener = new LocationListener()
            {
                @Override
                public void onLocationChanged(Location l)
                {
                    if (LocationManager.GPS_PROVIDER.equals(l.getProvider()))
                        LocationElement.saveLastGpsFix(MonitorService.this, l);
                    else
                        LocationElement.saveLastNetFix(MonitorService.this, l);
                    // Location fixes arrive on the main looper, as requested in watchLocation.
                    refreshState();
                }

                @Override
                public void onProviderDisabled(String provider) {}
                @Override
                public void onProviderEnabled(String provider) {}
                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {}
            };
            watchLocation(gps, net);
        }
        // Always set, so the accessibility event types shrink when profiles that needed them are
        // gone.
        MyAccessibilityService.setEventTypes(accessibilityTypes);
        SensorManager sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        for (int type : sensors)
        {
            Sensor sensor = sm.getDefaultSensor(type);
            if (sensor != null)
                sm.registerListener(sensorListener, sensor, type == Sensor.TYPE_ACCELEROMETER ? SensorManager.SENSOR_DELAY_GAME : SensorManager.SENSOR_DELAY_NORMAL);
        }
        watchPhone();
        receiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                handle(intent);
            }
        };
        // The battery's current values are noted before handle goes on to judge the profiles.
        Intent sticky = register(receiver, filter);
        if (sticky != null)
            noteFacts(sticky);
        for (IntentFilter f : schemeFilters.values())
            register(receiver, f);
    }

    /** Registers the receiver for the filter's system broadcasts; the sticky one that matches, or null. */
    private Intent register(BroadcastReceiver receiver, IntentFilter filter)
    {
        // RECEIVER_EXPORTED exists from API 33 and earlier releases take no flag; exporting lets
        // broadcasts from other apps reach these receivers.
        return Build.VERSION.SDK_INT >= 33 ? registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED) : registerReceiver(receiver, filter);
    }

    /** Intents the manifest's receivers (ReceiverStatic*) hand over already. */
    private static final List<String> STATIC_ACTIONS = Arrays.asList(TelephonyManager.ACTION_PHONE_STATE_CHANGED, Intent.ACTION_MEDIA_BUTTON,
        EventSpecs.getEventIntentAction(2000));

    private static void addAction(IntentFilter filter, String action)
    {
        // Skips null actions (a state without a start or end broadcast), duplicates, and actions
        // the manifest receivers already deliver, which would otherwise be handled twice.
        if (action != null && !filter.hasAction(action) && !STATIC_ACTIONS.contains(action))
            filter.addAction(action);
    }

    /** A file event's first arg names the file; the observer reports with the profile's id. */
    private void watchFile(TaskEvent event, int profileId)
    {
        String path = TaskerVariables.getResolvedVariable(this, event.getStringArg(0).getValue());
        // A path that is unset, or resolves to nothing, gets no observer.
        if (path == null || path.length() == 0)
            return;
        int code = event.getEventCode();
        // Whether the path is a directory is decided once, when watching starts.
        FileChangeObserver observer = new FileChangeObserver(this, path, code, FileChangeObserver.eventCodeToMask(code, new File(path).isDirectory()), profileId);
        observer.startWatching();
        fileObservers.add(observer);
    }

    /**
     * An intent received event names the action, and maybe the scheme and type, of the intents
     * it takes; its own receiver hands them on with the profile's id.
     */
    private void watchIntent(TaskEvent event, final int profileId)
    {
        String action = TaskerVariables.getResolvedVariable(this, event.getStringArg(0).getValue());
        String scheme = TaskerVariables.getResolvedVariable(this, event.getStringArg(3).getValue());
        String type = TaskerVariables.getResolvedVariable(this, event.getStringArg(4).getValue());
        // Without an action there is nothing to filter on, so the event is not watched.
        if (TextUtils.isEmpty(action))
            return;
        IntentFilter filter = new IntentFilter(action);
        if (!TextUtils.isEmpty(scheme))
            filter.addDataScheme(scheme);
        try
        {
            if (!TextUtils.isEmpty(type))
                filter.addDataType(type);
        }
        catch (IntentFilter.MalformedMimeTypeException e)
        {
            Logger.logWarn("M", "intent type: " + type);
            // A malformed type leaves the whole event unwatched.
            return;
        }
        BroadcastReceiver intentReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // The received intent is copied and tagged with this profile's id and type 599, so
                // that toEvent builds an intent received event and judge offers it only to this
                // profile.
                handle(new Intent(intent).putExtra("mid", profileId).putExtra("sEventType", 599));
            }
        };
        register(intentReceiver, filter);
        intentReceivers.add(intentReceiver);
    }

    private void stopWatching()
    {
        // The receiver is null before the first watch.
        if (receiver != null)
            unregisterReceiver(receiver);
        receiver = null;
        for (BroadcastReceiver intentReceiver : intentReceivers)
            unregisterReceiver(intentReceiver);
        intentReceivers.clear();
        for (FileChangeObserver observer : fileObservers)
            observer.stopWatching();
        fileObservers.clear();
        // Must come before the listener is cleared, because watchLocation needs the listener in
        // order to remove its updates.
        watchLocation(false, false);
        locationListener = null;
        for (SettingObserver observer : settingObservers)
        {
            observer.stop();
            getContentResolver().unregisterContentObserver(observer);
        }
        settingObservers.clear();
        ((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(sensorListener);
        motionEvents.clear();
        gestures.clear();
        // Old samples are dropped so that motion events watched next start from an empty window.
        motion.clear();
        if (phoneListener != null)
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        phoneListener = null;
    }

    /**
     * A built-in variable read from a system setting is set when the setting changes: its
     * observer reports once the changes have settled for a second.
     */
    private void watchSetting(String varName)
    {
        int i = 0;
        // Only the built-in variables listed in SETTING_VARS get an observer; any other name
        // returns without one.
        while (i < SETTING_VARS.length && !TaskerVariables.getVarName(SETTING_VARS[i]).equals(varName))
            i++;
        if (i == SETTING_VARS.length)
            return;
        final int varId = SETTING_VARS[i];
        Handler settled = new Handler(Looper.getMainLooper(), new Handler.Callback()
        {
            @Override
            public boolean handleMessage(Message msg)
            {
                TaskerVariables.fireVariableSet(MonitorService.this, varId);
                return true;
            }
        });
        // The observer reports only after the setting has been still for 1000 ms, so a slider
        // being dragged sets the variable once.
        SettingObserver observer = new SettingObserver(this, SETTING_NAMES[i], 1000, settled);
        // Only the setting's own URI is watched (descendants are not notified).
        getContentResolver().registerContentObserver(Settings.System.getUriFor(SETTING_NAMES[i]), false, observer);
        settingObservers.add(observer);
    }

    /** Keeps the phone's service state, signal level and cell for the variables and the cell state. */
    private void watchPhone()
    {
        phoneListener = new PhoneStateListener()
        {
            @Override
            public void onServiceStateChanged(ServiceState state)
            {
                // Kept only for the variables; no state reads it, so the profiles are not judged
                // here.
                serviceState = state.getState();
            }

            @Override
            public void onSignalStrengthsChanged(SignalStrength strength)
            {
                signalStrength = strength.getLevel();
                putState(145, String.valueOf(signalStrength));
                // Judged with an empty intent, so only states can change; no event fires.
                judge(Clock.now(), new Intent());
            }

            @Override
            public void onCellLocationChanged(CellLocation location)
            {
                cellId = TaskerUtils.cellIdOf(location);
                // A location without a readable cell leaves the last cell state and id in place.
                if (cellId != null)
                {
                    putState(7, cellId);
                    judge(Clock.now(), new Intent());
                }
            }
        };
        // listen can throw, for example without the phone permission; the warning is logged and
        // the monitor carries on without phone facts.
        try
        {
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener,
                PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_CELL_LOCATION);
        }
        catch (RuntimeException e)
        {
            Logger.logWarn("M", "phone state: " + e.getMessage());
        }
    }

    /** Asks the location manager for fixes from GPS and/or the network, or stops them. */
    private void watchLocation(boolean gps, boolean net)
    {
        // Without a listener there is nothing to request or remove.
        if (locationListener == null)
            return;
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try
        {
            // Earlier requests are removed first, so a second call replaces them instead of adding
            // to them.
            lm.removeUpdates(locationListener);
            if (gps)
                lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 0, locationListener, Looper.getMainLooper());
            if (net)
                lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 0, locationListener, Looper.getMainLooper());
        }
        catch (RuntimeException e)
        {
            Logger.logWarn("M", "location updates: " + e.getMessage());
        }
    }

    /**
     * Judges the location contexts on the newest fix of the providers each uses, then every
     * enabled profile; the location listener calls it after each fix.
     */
    private void refreshState()
    {
        Location gps = LocationElement.getLastFix(this, LocationManager.GPS_PROVIDER);
        Location net = LocationElement.getLastFix(this, LocationManager.NETWORK_PROVIDER);
        for (Object o : data.getEnabledProfiles())
        {
            LocationElement loc = (LocationElement) ((Action) o).getContext(3);
            if (loc == null)
                continue;
            // A context takes the GPS fix unless it also uses the network and the network fix is
            // newer: a GPS fix from 10:00 loses to a network fix from 10:05.
            Location fix = loc.usesGps() ? gps : null;
            if (loc.usesNetwork() && net != null && (fix == null || net.getTime() > fix.getTime()))
                fix = net;
            if (fix != null)
                loc.updateFix(fix.getLatitude(), fix.getLongitude(), fix.getAccuracy(), fix.getProvider(), gps != null);
        }
        judge(Clock.now(), new Intent());
    }

    private void putState(int code, String value)
    {
        // A state with one value keeps it in the first list; the second and third are null.
        stateValues.put(code, new List[] { Arrays.asList(value), null, null });
    }

    /** A state judged on three flags, as the dock, headset and power states are. */
    private void putFlags(int code, boolean first, boolean second, boolean third)
    {
        stateValues.put(code, new List[] { Arrays.asList(String.valueOf(first)), Arrays.asList(String.valueOf(second)), Arrays.asList(String.valueOf(third)) });
    }

    /** Feeds the sensor states from their sensors, and the motion events from the accelerometer. */
    private final SensorEventListener sensorListener = new SensorEventListener()
    {
        @Override
        public void onSensorChanged(SensorEvent e)
        {
            float[] v = e.values;
            switch (e.sensor.getType())
            {
            case Sensor.TYPE_PROXIMITY:
                // near is less than the sensor's range; a sensor that only tells far reports the range
                putReading(125, String.valueOf(v[0] < e.sensor.getMaximumRange()));
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                // the strength along each axis, whose sum state 106 takes
                putReading(106, String.valueOf(Math.round(Math.abs(v[0]))), String.valueOf(Math.round(Math.abs(v[1]))), String.valueOf(Math.round(Math.abs(v[2]))));
                break;
            case Sensor.TYPE_ACCELEROMETER:
                // 0 face up, 1 face down, 2 on an edge: the options are named by a hidden array,
                // so their order is chosen here
                putReading(120, String.valueOf(Math.abs(v[2]) < Math.max(Math.abs(v[0]), Math.abs(v[1])) ? 2 : v[2] > 0 ? 0 : 1));
                moved(v);
                break;
            default:
                // light (lux), pressure (hPa) and temperature (°C) take the reading itself
                putReading(SENSOR_STATES[TaskerUtils.indexOf(e.sensor.getType(), SENSOR_TYPES)], String.valueOf(Math.round(v[0])));
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {}
    };

    /** Keeps a sensor state's reading; the profiles are judged when it changed. */
    private void putReading(int code, String... values)
    {
        List reading = Arrays.asList(values);
        // An unchanged reading is not judged again; sensors report far more often than their
        // values change.
        if (stateValues.containsKey(code) && reading.equals(stateValues.get(code)[0]))
            return;
        stateValues.put(code, new List[] { reading, null, null });
        judge(Clock.now(), new Intent());
    }

    /** Keeps an accelerometer sample; a profile whose gesture or shake it completes runs its task. */
    private void moved(float[] sample)
    {
        // Cloned because the framework may reuse the event's values array for later events.
        motion.add(sample.clone());
        // Keeps only the newest MOTION_SAMPLES samples, dropping the oldest.
        if (motion.size() > MOTION_SAMPLES)
            motion.remove(0);
        boolean told = false;
        for (Map.Entry<Integer, TaskEvent> e : motionEvents.entrySet())
            if (e.getValue().getEventCode() == 3000 ? gestured(gestures.get(e.getKey())) : shaken(e.getValue()))
            {
                judge(Clock.now(), new Intent().putExtra("mid", e.getKey()).putExtra("sEventType", e.getValue().getEventCode()));
                told = true;
            }
        // a movement is told once
        if (told)
            motion.clear();
    }

    /** 3000: whether the last samples lie, on average, near the recorded gesture's x,y,z triples (none when it did not parse). */
    private boolean gestured(List[] gesture)
    {
        // A gesture longer than the samples gathered so far cannot match yet.
        if (gesture == null || gesture[0].size() > motion.size())
            return false;
        List<Float> x = gesture[0], y = gesture[1], z = gesture[2];
        double off = 0;
        // The last x.size() samples are matched in order with the recording: a 40-sample gesture
        // against 100 samples uses samples 60 to 99.
        for (int i = 0, from = motion.size() - x.size(); i < x.size(); i++)
        {
            float[] s = motion.get(from + i);
            // The 3D distance between the sample and the recorded point.
            off += Math.hypot(Math.hypot(s[0] - x.get(i), s[1] - y.get(i)), s[2] - z.get(i));
        }
        // Matches when the mean distance is at most GESTURE_TOLERANCE, that is 3 m/s².
        return off / x.size() <= GESTURE_TOLERANCE;
    }

    /**
     * 3001: whether the axis (0 x, 1 y, 2 z) swung past its mean by the force of the sensitivity
     * (0 low to 2 high), each time the other way, as often as the duration (0 short to 2 long:
     * 2, 4 or 6 swings) asks. The options are named by hidden arrays, so their order is chosen here.
     */
    private boolean shaken(TaskEvent event)
    {
        int axis = event.getIntArg(0).getValue(), swings = 0;
        // The sensitivity indexes SHAKE_FORCES: 0 asks for 15 m/s², 2 for 5. The window is never
        // empty here, because moved has just added a sample.
        float force = SHAKE_FORCES[event.getIntArg(1).getValue()], mean = 0, side = 0;
        for (float[] s : motion)
            mean += s[axis] / motion.size();
        for (float[] s : motion)
            if (Math.abs(s[axis] - mean) >= force && Math.signum(s[axis] - mean) != side)
            {
                side = Math.signum(s[axis] - mean);
                swings++;
            }
        // Duration 0 needs 2 swings, 1 needs 4 and 2 needs 6.
        return swings >= 2 * (event.getIntArg(2).getValue() + 1);
    }

    /**
     * The class of a mobile network type, 1 to 4, that state 110's flags choose from, as the
     * platform groups the types (2G, 3G, 4G, 5G); 0 for an unknown type.
     */
    private static final int[] NETWORK_CLASSES = { 0, 1, 1, 2, 1, 2, 2, 1, 2, 2, 2, 1, 2, 3, 2, 2, 1, 2, 3, 3, 4 };

    /** Keeps what the intent tells of the device, for the states and the variables. */
    private void noteFacts(Intent intent)
    {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_SCREEN_OFF.equals(action))
        {
            screenOn = Intent.ACTION_SCREEN_ON.equals(action);
            putState(123, String.valueOf(screenOn));
        }
        else if (Intent.ACTION_BATTERY_CHANGED.equals(action) || Intent.ACTION_POWER_CONNECTED.equals(action) || Intent.ACTION_POWER_DISCONNECTED.equals(action))
        {
            // The power connected and disconnected broadcasts carry no battery values, so the
            // sticky battery broadcast is read without a receiver.
            Intent battery = Intent.ACTION_BATTERY_CHANGED.equals(action) ? intent : registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (battery == null)
                return;
            int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // A percentage: level 150 on scale 200 gives 75; a scale of 0 or below is read as 100.
            putState(140, String.valueOf(battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / (scale > 0 ? scale : 100)));
            int plugged = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            putFlags(10, plugged == BatteryManager.BATTERY_PLUGGED_AC, plugged == BatteryManager.BATTERY_PLUGGED_USB,
                plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS);
        }
        else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action))
            putState(2, String.valueOf(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON));
        else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action))
        {
            // the call state: l1 the incoming number, l2 the outgoing one; idle ends both
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            // The call state's array is changed in place and stored again.
            List[] call = stateValues.containsKey(40) ? stateValues.get(40) : new List[3];
            if (TelephonyManager.EXTRA_STATE_RINGING.equals(state))
                call[0] = Arrays.asList(String.valueOf(intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER)));
            else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state))
            {
                // a ring that ends without being taken: the app's own missed call broadcast
                if (TelephonyManager.EXTRA_STATE_RINGING.equals(callState) && call[0] != null)
                    dispatch(this, new Intent(EventSpecs.getEventIntentAction(2003)).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, (String) call[0].get(0)), -1);
                // Idle clears both the incoming and the outgoing number.
                call = new List[3];
            }
            // Remembered, so that the next idle can tell whether it ended a ring.
            callState = state;
            stateValues.put(40, call);
        }
        else if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action))
        {
            List[] call = stateValues.containsKey(40) ? stateValues.get(40) : new List[3];
            // Keeps the incoming number the ring stored.
            call[1] = Arrays.asList(String.valueOf(intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER)));
            stateValues.put(40, call);
        }
        else if (ACTION_NEW_WINDOW.equals(action) && intent.hasExtra("pkg"))
            lastApp = new ComponentName(intent.getStringExtra("pkg"), intent.getStringExtra("cls"));
        else if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(action))
            putState(100, String.valueOf(intent.getBooleanExtra("state", false)));
        else if (StateRegistry.getStartAction(12).equals(action))
            putState(12, String.valueOf(intent.getBooleanExtra("state", false)));
        else if (Intent.ACTION_DOCK_EVENT.equals(action))
        {
            // choice 1 is the car dock and 2 the desk dock, as the factory export reads them; a
            // desk dock of any kind counts
            int dock = intent.getIntExtra(Intent.EXTRA_DOCK_STATE, Intent.EXTRA_DOCK_STATE_UNDOCKED);
            putFlags(80, dock == Intent.EXTRA_DOCK_STATE_CAR, dock != Intent.EXTRA_DOCK_STATE_CAR && dock != Intent.EXTRA_DOCK_STATE_UNDOCKED, false);
        }
        else if (Intent.ACTION_HEADSET_PLUG.equals(action))
        {
            // a headset with a microphone or without one; nothing names a third kind
            boolean plugged = intent.getIntExtra("state", 0) == 1, mic = intent.getIntExtra("microphone", 0) == 1;
            putFlags(30, plugged && mic, plugged && !mic, false);
        }
        else if (Intent.ACTION_DREAMING_STARTED.equals(action) || Intent.ACTION_DREAMING_STOPPED.equals(action))
            putState(175, String.valueOf(Intent.ACTION_DREAMING_STARTED.equals(action)));
        else if (Intent.ACTION_CONFIGURATION_CHANGED.equals(action))
            putState(50, String.valueOf(getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO));
        else if (Intent.ACTION_MEDIA_BUTTON.equals(action) && intent.hasExtra(Intent.EXTRA_KEY_EVENT))
        {
            // state 105's buttons in the order of the media commands; the count is 1 when pressed,
            // more while held, 0 when let go
            KeyEvent key = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            int button = TaskerUtils.indexOf(key.getKeyCode(), ActionSpecs.mediaKeyCodes);
            // A mutable ArrayList, because nCopies is fixed-size and set is called on this list;
            // the stored list is then changed in place on later presses.
            List counts = stateValues.containsKey(105) ? stateValues.get(105)[0] : new ArrayList(Collections.nCopies(ActionSpecs.mediaKeyCodes.length, "0"));
            // A key that is not one of the media keys leaves the counts unchanged.
            if (button != -1)
                counts.set(button, String.valueOf(key.getAction() == KeyEvent.ACTION_DOWN ? key.getRepeatCount() + 1 : 0));
            stateValues.put(105, new List[] { counts, null, null });
        }
        else if (Intent.ACTION_UMS_CONNECTED.equals(action) || Intent.ACTION_UMS_DISCONNECTED.equals(action))
        {
            // mass storage is USBHandler's storage mode
            List types = new ArrayList();
            if (Intent.ACTION_UMS_CONNECTED.equals(action))
                types.add(String.valueOf(USBHandler.typeAtIndex(1)));
            // A disconnect stores an empty list of types.
            stateValues.put(150, new List[] { types, null, null });
        }
        else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action))
        {
            // the mobile network's class, and the SSID, MAC and IP of the wifi network, as the wifi info variable tells them
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE), wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // A mobile subtype past the end of the table gives class 0; index 13, for example,
            // gives 3.
            int type = mobile != null && mobile.isConnected() ? mobile.getSubtype() : 0;
            putState(110, String.valueOf(type < NETWORK_CLASSES.length ? NETWORK_CLASSES[type] : 0));
            WifiInfo info = wifi != null && wifi.isConnected() ? ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo() : null;
            // Without a connected wifi network the first list is null.
            stateValues.put(160, new List[] { info == null ? null : Arrays.asList(info.getSSID(), info.getBSSID(), TaskerUtils.ipv4String(info.getIpAddress())), null, null });
        }
    }

    /**
     * The app's own event the intent tells of, its args filled as the profiles' events compare
     * them; null for other intents.
     */
    private TaskEvent toEvent(Intent intent)
    {
        String action = intent.getAction();
        // Set only on intents the monitor tagged itself; other intents give 0.
        int type = intent.getIntExtra("sEventType", 0);
        TaskEvent event = null;
        if (type == 599)
        {
            // its profile's receiver took it; the args tell what came
            event = new TaskEvent(599);
            event.setStringArg(0, action);
            event.setStringArg(3, intent.getScheme());
            event.setStringArg(4, intent.getType());
        }
        else if (type == 3000 || type == 3001)
            // the monitor judged the movement against its profile's own event
            event = new TaskEvent(type);
        else if ("net.ixletro.android.tasker.VSETUM".equals(action) || "net.ixletro.android.tasker.VCLEARUM".equals(action))
        {
            String name = intent.getStringExtra("vname");
            // The variable name is taken from the "vname" extra. Only a set (3050) carries a
            // value; a clear (3060) carries only the name.
            event = new TaskEvent(action.endsWith("VSETUM") ? 3050 : 3060);
            event.setStringArg(0, name);
            if (event.getEventCode() == 3050)
                event.setStringArg(1, TaskerVariables.isBuiltIn(name) ? TaskerVariables.getResolvedOrEmpty(this, name) : TaskerVariables.getStoredOrEmpty(this, name));
        }
        else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action))
        {
            // idle, off hook or ringing, with the caller's number
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            // 6 is ringing, 2 is off hook, and anything else, including a missing state, is 4.
            event = new TaskEvent(TelephonyManager.EXTRA_STATE_RINGING.equals(state) ? 6 : TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state) ? 2 : 4);
            if (event.getEventCode() == 6)
                event.setStringArg(0, String.valueOf(intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER)));
        }
        else if ((Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REMOVED.equals(action)) && intent.getData() != null)
        {
            // new, removed, or (added again while replacing) updated; the arg is the package
            boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            // A removal that is part of a replace is dropped; the add that follows it, with
            // replacing set, becomes the update (453).
            if (Intent.ACTION_PACKAGE_REMOVED.equals(action) && replacing)
                return null;
            event = new TaskEvent(Intent.ACTION_PACKAGE_REMOVED.equals(action) ? 451 : replacing ? 453 : 450);
            event.setStringArg(0, intent.getData().getSchemeSpecificPart());
        }
        else if ("net.ixletro.android.tasker.FCHANGUM".equals(action))
        {
            // The file observer puts its event code into sEventType; a missing path becomes an
            // empty one.
            event = new TaskEvent(intent.getIntExtra("sEventType", 0));
            event.setStringArg(0, intent.getData() == null ? "" : intent.getData().getPath());
        }
        else if (EventSpecs.getEventIntentAction(2003).equals(action))
        {
            event = new TaskEvent(2003);
            event.setStringArg(0, intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
        }
        else if (ACTION_SMS_SENT.equals(action) && intent.getData() != null)
        {
            // Any result other than RESULT_OK counts as a failed send.
            event = new TaskEvent(intent.getIntExtra("result", 0) == Activity.RESULT_OK ? 2005 : 2010);
            event.setStringArg(0, intent.getData().getSchemeSpecificPart());
        }
        else if (Intent.ACTION_MEDIA_MOUNTED.equals(action) && intent.getData() != null)
        {
            // the path mounted; the number arg is told by a hidden label only, so it is not filled
            event = new TaskEvent(134);
            event.setStringArg(0, intent.getData().getPath());
        }
        else if (EventSpecs.getEventIntentAction(2000).equals(action))
        {
            // a click on one of the app's own notifications, with its title
            event = new TaskEvent(2000);
            event.setArgApp(0, getPackageName(), Main.class.getName(), getString(R.string.app_name));
            event.setStringArg(1, intent.getStringExtra("title"));
        }
        else if (Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(action))
        {
            // type 1 is an SMS (2 an MMS), as the unread messages state reads them; the parts of a
            // long message are joined
            SmsMessage[] parts = Telephony.Sms.Intents.getMessagesFromIntent(intent);
            // An SMS broadcast with no readable parts raises no event.
            if (parts == null || parts.length == 0)
                return null;
            StringBuilder text = new StringBuilder();
            for (SmsMessage part : parts)
                text.append(part.getMessageBody());
            event = new TaskEvent(7);
            event.setArgInt(0, 1);
            event.setStringArg(1, parts[0].getOriginatingAddress());
            event.setStringArg(2, text.toString());
        }
        else if (ACTION_NEW_WINDOW.equals(action))
        {
            // the window's title, and 1 an activity's window or 2 a dialog: the options are named
            // by a hidden array, so their order is chosen here
            event = new TaskEvent(463);
            event.setStringArg(0, intent.getStringExtra("text"));
            // A missing class becomes the string "null", which counts as an activity's window.
            event.setArgInt(1, String.valueOf(intent.getStringExtra("cls")).contains("Dialog") ? 2 : 1);
        }
        else if (EventSpecs.getEventIntentAction(461).equals(action))
        {
            event = new TaskEvent(461);
            String pkg = intent.getStringExtra("pkg");
            event.setArgApp(0, pkg, null, PackageUtil.getAppLabelFor(getPackageManager(), pkg));
            event.setStringArg(1, intent.getStringExtra("text"));
        }
        else if (EventSpecs.getEventIntentAction(462).equals(action))
        {
            // the view's text and kind, and 1 a click or 2 a long click, as getEventFlags asks for
            // them; the last arg is named by a hidden label only, so it is not filled
            event = new TaskEvent(462);
            event.setStringArg(0, intent.getStringExtra("text"));
            event.setArgInt(1, EventSpecs.getViewTypeCode(intent.getStringExtra("cls")));
            event.setArgInt(2, intent.getIntExtra("click", 0));
        }
        return event;
    }

    /**
     * The values a state is judged on; profile, task and variable states read them from the
     * store and the variables, the bluetooth, missed call, wifi near and orientation states from
     * their services, the calendar and unread message states from their providers, the others
     * from the facts the intents, the phone and the sensors told.
     */
    private List[] valuesFor(StateCondition state)
    {
        int code = state.getStateCode();
        if (code == 142)
        {
            List names = new ArrayList();
            for (Object o : data.getEnabledProfiles())
                if (((Action) o).isActive() && ((Action) o).hasName())
                    names.add(((Action) o).getName());
            // Only named profiles that are active are listed.
            return new List[] { names, null, null };
        }
        else if (code == 143)
        {
            String names = ExecuteService.getLastResult();
            // The last result, split at commas, or null when there is none.
            return new List[] { names == null ? null : Arrays.asList(names.split(",")), null, null };
        }
        else if (code == 165)
            return new List[] { Arrays.asList(state.resolveIconAttr(this, 0), state.resolveIconAttr(this, 2)), null, null };
        else if (code == 3)
        {
            // the bonded devices connected now, as address?!!?name keys
            List keys = new ArrayList();
            BluetoothAdapter adapter = BluetoothUtils.getAdapter(this);
            if (adapter != null && adapter.getBondedDevices() != null)
                for (BluetoothDevice device : adapter.getBondedDevices())
                    if (device.isConnected())
                        keys.add(BluetoothDeviceData.makeKey(device.getAddress(), device.getName()));
            return new List[] { keys, null, null };
        }
        else if (code == 107)
        {
            // the numbers of the missed calls not yet seen
            List numbers = new ArrayList();
            for (String[] call : rows(CallLog.Calls.CONTENT_URI, new String[] { CallLog.Calls.NUMBER }, CallLog.Calls.TYPE + "=? AND " + CallLog.Calls.NEW + "=?",
                String.valueOf(CallLog.Calls.MISSED_TYPE), "1"))
                numbers.add(call[0]);
            return new List[] { numbers, null, null };
        }
        else if (code == 147)
        {
            // the unread messages' senders, texts and types: 1 an SMS, 2 an MMS, whose text is its subject
            List senders = new ArrayList(), texts = new ArrayList(), types = new ArrayList();
            for (String[] sms : rows(Telephony.Sms.Inbox.CONTENT_URI, new String[] { Telephony.Sms.ADDRESS, Telephony.Sms.BODY }, Telephony.Sms.READ + "=?", "0"))
            {
                senders.add(sms[0]);
                texts.add(sms[1]);
                types.add("1");
            }
            for (String[] mms : rows(Telephony.Mms.Inbox.CONTENT_URI, new String[] { Telephony.Mms._ID, Telephony.Mms.SUBJECT }, Telephony.Mms.READ + "=?", "0"))
            {
                // 137 is the address type of the sender
                List<String[]> from = rows(Telephony.Mms.CONTENT_URI.buildUpon().appendPath(mms[0]).appendPath("addr").build(), new String[] { Telephony.Mms.Addr.ADDRESS },
                    Telephony.Mms.Addr.TYPE + "=?", "137");
                senders.add(from.isEmpty() ? "" : from.get(0)[0]);
                texts.add(mms[1]);
                types.add("2");
            }
            return new List[] { senders, texts, types };
        }
        else if (code == 5)
        {
            // an entry in progress that fits the title, location, description and calendar name
            // patterns, of the availability asked: 0 any, then 1 busy, 2 free (the options are
            // named by a hidden array, so their order is chosen here)
            boolean in = false;
            int availability = state.getIntArg(3).getValue();
            // The timed entries are asked for with the time in seconds.
            for (TimedEntry e : Clock.getTimedEntries(this, System.currentTimeMillis() / 1000))
                in |= StringUtil.matchesPattern(state.resolveIconAttr(this, 0), e.title) && StringUtil.matchesPattern(state.resolveIconAttr(this, 1), e.subtitle)
                    && StringUtil.matchesPattern(state.resolveIconAttr(this, 2), e.description) && StringUtil.matchesPattern(state.resolveIconAttr(this, 4), e.extra)
                    && (availability == 0 || e.level == availability - 1);
            return new List[] { Arrays.asList(String.valueOf(in)), null, null };
        }
        else if (code == 170)
        {
            // near when a scanned network fits the SSID, MAC and capabilities patterns, has at
            // least the signal level (of ten) and is on the channel (0 any)
            boolean near = false;
            List<ScanResult> scan = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getScanResults();
            int level = state.getIntArg(3).getValue(), channel = state.getIntArg(4).getValue();
            for (ScanResult r : scan == null ? new ArrayList<ScanResult>() : scan)
                near |= StringUtil.matchesPattern(state.resolveIconAttr(this, 0), r.SSID) && StringUtil.matchesPattern(state.resolveIconAttr(this, 1), r.BSSID)
                    && StringUtil.matchesPattern(state.resolveIconAttr(this, 2), r.capabilities) && WifiManager.calculateSignalLevel(r.level, 10) >= level
                    && (channel == 0 || TaskerUtils.channelFromFrequency(r.frequency) == channel);
            return new List[] { Arrays.asList(String.valueOf(near)), null, null };
        }
        else if (code == 122)
            return new List[] { Arrays.asList(String.valueOf(TaskerUtils.getOrientation(this))), null, null };
        // Any other state has a value only once a fact has told it, and is null until then; update
        // then leaves the state as it was.
        return stateValues.get(code);
    }

    /** The rows the provider gives for the query, each its columns' values. */
    private List<String[]> rows(Uri uri, String[] columns, String selection, String... args)
    {
        List<String[]> rows = new ArrayList<String[]>();
        Cursor c = getContentResolver().query(uri, columns, selection, args, null);
        // A null cursor (the provider refused or does not exist) gives no rows.
        while (c != null && c.moveToNext())
        {
            String[] row = new String[columns.length];
            for (int i = 0; i < row.length; i++)
                row[i] = c.getString(i);
            rows.add(row);
        }
        if (c != null)
            c.close();
        return rows;
    }

    /** Brings a context up to date; location contexts change only with a fix. */
    private void update(TaskerItem item, Calendar now)
    {
        switch (item.getType())
        {
        // Type 0 is the app context, 1 time, 2 day and 3 location; anything else is a state.
        case 0:
            if (lastApp != null)
                ((AppTaskerContext) item).updateSelection(lastApp.getClassName());
            break;
        case 1:
            item.setUpdated(((TimeContext) item).matches(now));
            break;
        case 2:
            ((DayEntity) item).updateEnabled();
            break;
        case 3:
            // Location contexts were already brought up to date by refreshState when their fix
            // arrived.
            break;
        default:
            List[] values = valuesFor((StateCondition) item);
            // With no values, the state keeps its last match.
            if (values != null)
                ((StateCondition) item).checkMatch(this, values[0], values[1], values[2]);
        }
    }

    /**
     * Judges each enabled profile: one whose contexts now all match enters, one that stops
     * matching exits; an event profile runs when the other contexts match and the event fits.
     */
    private void judge(Calendar now, Intent intent)
    {
        // The event is built once and compared against every profile.
        TaskEvent occurred = toEvent(intent);
        int monitorId = intent.getIntExtra("mid", -1);
        for (Object o : data.getEnabledProfiles())
        {
            Action profile = (Action) o;
            boolean all = true;
            TaskEvent wanted = null;
            for (int i = 0; i < profile.getContextCount(); i++)
            {
                TaskerItem item = profile.getItem(i);
                // When a profile holds more than one event, the last one is the one used.
                if (item instanceof TaskEvent)
                    wanted = (TaskEvent) item;
                else
                {
                    update(item, now);
                    // Only contexts that are not events count here, so a profile with only an
                    // event has all set to true.
                    all &= item.isUpdated();
                }
            }
            if (wanted != null)
            {
                // an event of a code this version does not know never comes
                if (!all || !EventSpecs.hasEventCode(wanted.getEventCode()))
                    continue;
                // An untagged intent (mid -1) is offered to every profile; a tagged one only to
                // the profile it names.
                if (occurred != null && (monitorId == -1 || monitorId == profile.getId()) && wanted.matchesEvent(occurred, this, getContentResolver()))
                    runTask(profile, 0, occurred.getExtras(getResources()));
                // an event without args is told by its intent alone
                else if (occurred == null && intent.getAction() != null && wanted.getArgCount() == 0 && Arrays.asList(EventSpecs.getActionsForEvent(wanted)).contains(intent.getAction()))
                    runTask(profile, 0, null);
            }
            else if (all != profile.isActive())
            {
                Logger.logDebug("M", (all ? "enter: " : "exit: ") + profile.toDebugString());
                profile.setActive(all);
                // Slot 0 holds the enter task and slot 1 the exit task.
                runTask(profile, all ? 0 : 1, null);
            }
        }
    }

    /** Runs the task in the profile's slot, with the event's values as its local variables. */
    private void runTask(Action profile, int slot, Bundle vars)
    {
        Task2 task = profile.hasTask(slot) ? data.getTaskFor(profile, slot) : null;
        if (task == null)
            return;
        if (vars == null)
            ExecuteService.runTask(this, task, false);
        else
            ExecuteService.execute(this, (TaskAction[]) task.getActions().toArray(new TaskAction[0]), task.getPriority(), false, vars, task.getName());
    }

    private PendingIntent alarmIntent(long edge)
    {
        Intent intent = new Intent(this, MonitorService.class).setAction(ACTION_TIME).putExtra("t", edge);
        // With the same request code and action there is only ever one alarm; FLAG_UPDATE_CURRENT
        // replaces its "t" extra with the new edge.
        return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Sets the alarm for the next start or end of a time context, or the next midnight for days. */
    private void setAlarm(Calendar now)
    {
        long next = Long.MAX_VALUE;
        for (Object o : data.getEnabledProfiles())
        {
            Action profile = (Action) o;
            if (profile.hasContext(1))
                next = Math.min(next, ((TimeContext) profile.getContext(1)).nextEdge(now));
            if (profile.hasContext(2))
                next = Math.min(next, TimeContext.nextStart(now, 0));
        }
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (next == Long.MAX_VALUE)
            am.cancel(alarmIntent(0));
        else
            am.set(AlarmManager.RTC_WAKEUP, next, alarmIntent(next));
    }
}

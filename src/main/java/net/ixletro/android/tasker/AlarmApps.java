package net.ixletro.android.tasker;

/**
 * Clock apps whose alarm broadcasts events 305 and 306 listen to. PACKAGES, ALARM_ACTIONS and
 * DONE_ACTIONS are parallel.
 */
final class AlarmApps
{
    /**
     * Index i of each array is the same app, so the three must keep equal length and order.
     */
    public static final String[] PACKAGES = { "com.android.deskclock", "com.google.android.deskclock" };
    public static final String[] ALARM_ACTIONS = { "com.android.deskclock.ALARM_ALERT", "com.google.android.deskclock.ALARM_ALERT" };
    public static final String[] DONE_ACTIONS = { "com.android.deskclock.ALARM_DONE", "com.google.android.deskclock.ALARM_DONE" };
}

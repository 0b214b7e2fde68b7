package net.ixletro.android.tasker;

/**
 * Broadcast actions of the Gentle Alarm app, one per option of event 446.
 * Stand-in values: the app's own action names are not in the tree, so each option index i
 * names "<package>.EVENT_<i>".
 */
final class GentleAlarmApp
{
    /**
     * Index i matches option i of event 446, so keep the order.
     */
    public static final String[] ACTIONS = { "com.mobitobi.android.gentlealarm.EVENT_0", "com.mobitobi.android.gentlealarm.EVENT_1", "com.mobitobi.android.gentlealarm.EVENT_2" };
}

package net.ixletro.android.tasker;

/**
 * Broadcast actions of the WidgetLocker app, one per option of event 426.
 * Stand-in values: the app's own action names are not in the tree, so each option index i
 * names "<package>.EVENT_<i>".
 */
final class WidgetLockerApp
{
    /**
     * Indexed by the event's option, so the order must follow that option list.
     */
    public static final String[] ACTIONS = { "com.teslacoilsw.widgetlocker.EVENT_0", "com.teslacoilsw.widgetlocker.EVENT_1", "com.teslacoilsw.widgetlocker.EVENT_2" };
}

package net.ixletro.android.tasker;

/**
 * Broadcast actions of the OpenWatch app, one per option of event 427.
 * Stand-in values: the app's own action names are not in the tree, so each option index i
 * names "<package>.EVENT_<i>".
 */
final class OpenWatchApp
{
    /**
     * Indexed by the option of event 427, so the order must follow those options.
     */
    public static final String[] ACTIONS = { "com.smartmadsoft.openwatch.EVENT_0", "com.smartmadsoft.openwatch.EVENT_1", "com.smartmadsoft.openwatch.EVENT_2" };
}

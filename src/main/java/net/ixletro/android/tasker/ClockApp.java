package net.ixletro.android.tasker;

/**
 * Broadcast actions of the Kaloer Clock app, one per option of event 428.
 * Stand-in values: the app's own action names are not in the tree, so each option index i
 * names "<package>.EVENT_<i>".
 */
final class ClockApp
{
    /**
     * Element i must be the action of option i of event 428, so order follows the option list.
     */
    public static final String[] ACTIONS = { "org.kaloersoftware.kaloerclock.EVENT_0", "org.kaloersoftware.kaloerclock.EVENT_1", "org.kaloersoftware.kaloerclock.EVENT_2" };
}

package net.ixletro.android.tasker;

/**
 * Broadcast actions of the Pomodroido app, one per option of event 444.
 * Stand-in values: the app's own action names are not in the tree, so each option index i
 * names "<package>.EVENT_<i>".
 */
final class PomodroidoApp
{
    /**
     * Indexed by the option of event 444, so the order must follow those options.
     */
    public static final String[] ACTIONS = { "net.artifix.pomodroido.EVENT_0", "net.artifix.pomodroido.EVENT_1", "net.artifix.pomodroido.EVENT_2" };
}

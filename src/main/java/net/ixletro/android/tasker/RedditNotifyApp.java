package net.ixletro.android.tasker;

/**
 * Broadcast actions of the Reddit Notify app, one per option of event 447.
 * Stand-in values: the app's own action names are not in the tree, so each option index i
 * names "<package>.EVENT_<i>".
 */
final class RedditNotifyApp
{
    /**
     * The array index is the event's option index, so entries must keep this order.
     */
    public static final String[] ACTIONS = { "com.gray101.redditnotify.EVENT_0", "com.gray101.redditnotify.EVENT_1", "com.gray101.redditnotify.EVENT_2" };
}

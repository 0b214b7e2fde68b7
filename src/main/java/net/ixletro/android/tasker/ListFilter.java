package net.ixletro.android.tasker;

/**
 * Task list sort order; saved by name, picked by ordinal.
 */
public enum ListFilter
{
    /**
     * The sort picker's ids are these ordinals, so reordering the constants changes which entry
     * each id picks.
     */
    User, Alpha
}

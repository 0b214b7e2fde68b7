package net.ixletro.android.tasker;

/**
 * Scene list sort order; saved by name, picked by ordinal.
 */
public enum Matcher2
{
    /**
     * Because the choice is made by ordinal, reordering these constants changes which order a
     * saved choice selects; new ones go at the end.
     */
    User, Alpha
}

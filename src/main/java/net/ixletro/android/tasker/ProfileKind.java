package net.ixletro.android.tasker;

/**
 * Profile list sort order; saved by name, picked by ordinal.
 */
public enum ProfileKind
{
    /**
     * Renaming breaks saved choices, and reordering changes which ordinal the picker maps to each
     * kind.
     */
    User, Alpha, EnabledAlpha, ActiveAlpha, Creation, Context, EnabledContext, ActiveContext
}

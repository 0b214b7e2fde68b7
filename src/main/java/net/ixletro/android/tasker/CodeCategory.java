package net.ixletro.android.tasker;

/**
 * Whether a code is a condition (event/state) or an action.
 */
public enum CodeCategory
{
    Condition, Action
}

package net.ixletro.android.tasker;

/**
 * Code table a plugin list or code picker works on.
 */
public enum IconType
{
    Action, Condition
}

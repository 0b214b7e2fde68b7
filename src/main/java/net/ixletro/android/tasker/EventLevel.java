package net.ixletro.android.tasker;

/**
 * How a proxy activity ended.
 */
public enum EventLevel
{
    None, Error, Cancelled
}

/*
 * Callback that reports a visibility change as a single boolean.
 */
package net.ixletro.android.tasker;

public interface VisibilityListener
{
    public abstract void onVisibilityChanged(boolean visible);
}

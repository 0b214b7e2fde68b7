/*
 * Called when a ResultEvent popup closes, with or without a selection.
 */
package net.ixletro.android.tasker;

public interface ResultCallback
{

    public abstract void onDismissed(ResultEvent resultevent);
}

/*
 * Passes the popup window's dismiss event to a ResultCallback, together with the ResultEvent so
 * the callback can read the selection.
 */
package net.ixletro.android.tasker;

final class PopupDismissListener
    implements android.widget.PopupWindow.OnDismissListener
{

    PopupDismissListener(ResultEvent resultevent, ResultCallback resultcallback)
    {
        super();
        popup = resultevent;
        listener = resultcallback;
    }

    @Override
    public final void onDismiss()
    {
        listener.onDismissed(popup);
    }

    final ResultCallback listener;
    final ResultEvent popup;
}

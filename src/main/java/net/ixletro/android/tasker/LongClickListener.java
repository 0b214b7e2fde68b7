/*
 * A long-press handler that fires LongClick with no values for its element and returns true,
 * marking the press consumed.
 */
package net.ixletro.android.tasker;

import android.view.View;

final class LongClickListener implements View.OnLongClickListener
{
    final ElementListener2 listener;
    final SceneElement element;

    LongClickListener(SceneElement _element, ElementListener2 _listener)
    {
        element = _element;
        listener = _listener;
    }

    public final boolean onLongClick(View view)
    {
        element.fireSimpleEvent(listener, EventType.LongClick, new NameValuePair[0]);
        return true;
    }
}

/*
 * Sends each touch on the view to the editor's touch handler, along with the editor and its
 * current touch target. The handler's result decides whether the event is consumed.
 */
package net.ixletro.android.tasker;

import android.view.MotionEvent;
import android.view.View;

final class EditTouchListener
    implements android.view.View.OnTouchListener
{

    EditTouchListener(ActionEdit actionedit)
    {
        super();
        editor = actionedit;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionevent)
    {
        return editor.touchHandler.handleTouch(editor, editor.touchTarget, motionevent);
    }

    final ActionEdit editor;
}

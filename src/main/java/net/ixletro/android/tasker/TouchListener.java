package net.ixletro.android.tasker;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * A touch on the editor's background (not on a field) puts the soft keyboard away. The touch is
 * not consumed.
 */
final class TouchListener implements View.OnTouchListener
{
    final HasArgsEdit edit;

    TouchListener(HasArgsEdit edit)
    {
        this.edit = edit;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent e)
    {
        return handleTouch(edit, v, e);
    }

    final boolean handleTouch(HasArgsEdit edit, View target, MotionEvent e)
    {
        // Acts once per gesture, on its first touch.
        if (e.getAction() == MotionEvent.ACTION_DOWN && target != null)
        {
            InputMethodManager imm = (InputMethodManager) edit.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
        // Returning false lets the view and its parents still handle the touch.
        return false;
    }
}

package net.ixletro.android.tasker;

import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Shows the soft keyboard for an EditText once it is posted (the view must be ready).
 */
final class ShowSoftInputRunnable implements Runnable
{
    private final InputMethodManager imm;
    private final EditText editText;

    ShowSoftInputRunnable(InputMethodManager imm, EditText editText)
    {
        this.imm = imm;
        this.editText = editText;
    }

    @Override
    public final void run()
    {
        // SHOW_IMPLICIT asks for the keyboard without marking the request as an explicit user
        // action.
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }
}

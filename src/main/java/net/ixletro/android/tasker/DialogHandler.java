/*
 * Inserts text carried in a message into whichever EditText of the HasArgsEdit has focus when the
 * message arrives.
 */
package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

/**
 * Puts the profile name chosen in HasArgsEdit.showSelectDialog into the focused field.
 */
final class DialogHandler extends Handler
{
    final HasArgsEdit edit;

    DialogHandler(HasArgsEdit edit, boolean longRun, int origin)
    {
        this.edit = edit;
    }

    @Override
    public final void handleMessage(Message m)
    {
        // Only what 1 acts. Its "text" value replaces the selection, and the message is dropped if
        // the focused view is not an EditText.
        if (m.what == 1)
        {
            View focus = edit.getCurrentFocus();
            if (focus instanceof EditText)
                TaskerUtils.replaceSelection((EditText) focus, m.getData().getString("text"));
        }
    }
}

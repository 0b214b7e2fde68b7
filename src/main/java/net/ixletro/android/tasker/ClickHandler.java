/*
 * Writes the "text" of message 1 into the argument field at index and moves the cursor after it.
 */
package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Message;

/**
 * Puts the choice of HasArgsEdit.showFileOptions into argument field index.
 */
final class ClickHandler extends Handler
{
    final HasArgsEdit edit;
    final int index;

    ClickHandler(HasArgsEdit edit, int index)
    {
        this.edit = edit;
        this.index = index;
    }

    @Override
    public final void handleMessage(Message m)
    {
        // Other message codes, and a field that has not been created, are ignored.
        if (m.what == 1 && edit.editTexts[index] != null)
            TaskerUtils.setTextAndMoveCursor(edit.editTexts[index], m.getData().getString("text"));
    }
}

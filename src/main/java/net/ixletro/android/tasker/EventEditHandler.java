/*
 * Turns message 0 into a refresh of EventEdit with both arguments set to 1; messages with any
 * other what value are ignored.
 */
package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Message;

final class EventEditHandler extends Handler {
    final EventEdit edit;

    EventEditHandler(EventEdit edit0) {
        super();
        edit = edit0;
    }

    @Override
    public final void handleMessage(Message msg) {
        if(msg.what == 0) {
            EventEdit.refresh(edit, 1, 1);
        }
    }
}

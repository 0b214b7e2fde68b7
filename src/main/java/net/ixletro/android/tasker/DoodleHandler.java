/*
 * Handler for the doodle editor: message 0 refreshes the doodle view on the handler's thread, and
 * other codes are ignored.
 */
package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Message;

final class DoodleHandler extends Handler
{
    DoodleHandler(DoodleEdit _owner)
    {
        super();
        owner = _owner;
    }

    @Override
    public final void handleMessage(Message m)
    {
        if (m.what == 0)
            owner.doodleView.refresh();
    }

    final DoodleEdit owner;

}

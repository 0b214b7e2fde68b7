package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Message;

/**
 * Runs on the target's looper; passes the settled-change message (2) on to the target.
 */
final class ObserverHandler extends Handler
{
    private final Handler target;

    ObserverHandler(Handler target)
    {
        // Uses the target's looper, so handleMessage runs on the target's thread. Message codes
        // other than 2 are dropped.
        super(target.getLooper());
        this.target = target;
    }

    @Override
    public final void handleMessage(Message msg)
    {
        if (msg.what == 2)
            target.sendEmptyMessage(2);
    }
}

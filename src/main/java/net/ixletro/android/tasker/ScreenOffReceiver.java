/*
 * Ends the given CameraProxy at Cancelled level, tagged "screenoff", on every broadcast it
 * receives, whatever the intent holds.
 */
package net.ixletro.android.tasker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ScreenOffReceiver extends BroadcastReceiver
{
    final CameraProxy proxy;

    ScreenOffReceiver(CameraProxy proxy)
    {
        this.proxy = proxy;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        CameraProxy.end(proxy, "screenoff", EventLevel.Cancelled);
    }
}

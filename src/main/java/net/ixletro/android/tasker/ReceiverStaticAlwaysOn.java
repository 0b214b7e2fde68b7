package net.ixletro.android.tasker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Manifest receiver for what must reach the monitor even when it is not running, such as the
 * device's boot or a received SMS: it hands it to MonitorService when there are enabled profiles.
 */
public final class ReceiverStaticAlwaysOn extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // With no enabled profile nothing would react, so the broadcast is dropped and the monitor
        // is not started.
        if (!TaskerData.getActive(context).getEnabledProfiles().isEmpty())
            context.startService(new Intent(intent).setClass(context, MonitorService.class));
    }
}

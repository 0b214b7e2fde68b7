package net.ixletro.android.tasker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Manifest receiver that hands what it receives to MonitorService.
 */
public final class ReceiverStaticPhoneState extends BroadcastReceiver
{
    @Override
    public final void onReceive(Context context, Intent intent)
    {
        Intent service = new Intent(intent);
        service.setClass(context, MonitorService.class);
        context.startService(service);
    }
}

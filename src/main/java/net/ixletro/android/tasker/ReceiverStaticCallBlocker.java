package net.ixletro.android.tasker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Manifest receiver that hands what it receives to MonitorService.
 * Below API 16 it is switched by its own flag (setEnabled), later through the package manager.
 */
public final class ReceiverStaticCallBlocker extends BroadcastReceiver
{
    private static boolean enabled = true;

    public static void setEnabled(boolean enable)
    {
        enabled = enable;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        if (!enabled)
            return;
        Intent service = new Intent(intent);
        service.setClass(context, MonitorService.class);
        context.startService(service);
    }
}

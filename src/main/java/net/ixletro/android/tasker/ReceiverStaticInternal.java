package net.ixletro.android.tasker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Manifest receiver that hands what it receives to MonitorService; the other ReceiverStatic
 * receivers do the same through it.
 */
public class ReceiverStaticInternal extends BroadcastReceiver
{
    /** Whether to pass on what arrives; switchable receivers answer their own flag. */
    protected boolean isEnabled()
    {
        return true;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        // A switched-off subclass drops the broadcast without starting the service.
        if (!isEnabled())
            return;
        // The copy keeps the broadcast's action, data and extras; setClass makes it an explicit
        // intent for MonitorService.
        Intent service = new Intent(intent);
        service.setClass(context, MonitorService.class);
        // a pending intent's sender hands its result (such as an SMS send's) as the result code
        service.putExtra("result", getResultCode());
        context.startService(service);
    }
}

package net.ixletro.android.tasker;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

/**
 * The monitor service: receives what the static receivers hand over and keeps the device facts
 * the variables read (screen, last app, cell). The context matching engine is not in the tree.
 */
public class MonitorService extends Service
{
    private static boolean screenOn = true;
    private static ComponentName lastApp = null;
    private static int signalStrength = -1;
    // -1 is unknown; callers index a state array with it plus one
    private static int serviceState = -1;
    private static String cellId = null;

    public static boolean isScreenOn()
    {
        return screenOn;
    }

    public static ComponentName getLastApp()
    {
        return lastApp;
    }

    public static int getSignalStrength()
    {
        return signalStrength;
    }

    public static int getServiceState()
    {
        return serviceState;
    }

    public static String getCellId()
    {
        return cellId;
    }

    /**
     * Sends an intent for the monitor to act on; a monitorId other than -1 names the monitor
     * (such as a file observer) that produced it.
     */
    public static void dispatch(Context context, Intent intent, int monitorId)
    {
        if (monitorId != -1)
            intent.putExtra("mid", monitorId);
        context.sendBroadcast(intent);
    }

    public static void shutdown(Context context, boolean wait)
    {
        context.stopService(new Intent(context, MonitorService.class));
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (pm != null)
            screenOn = pm.isInteractive();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null && intent.getAction() != null)
        {
            Logger.logDebug("M", "handle: " + intent.getAction());
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON))
                screenOn = true;
            else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
                screenOn = false;
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}

package net.ixletro.android.tasker;

import android.accessibilityservice.AccessibilityService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;

/**
 * The accessibility service that window and notification events and variables need.
 */
public class MyAccessibilityService extends AccessibilityService
{
    private static boolean running = false;

    /** Whether the user has switched the service on in the accessibility settings. */
    public static boolean isEnabled(Context context)
    {
        String enabled = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabled == null)
            return false;
        String me = new ComponentName(context, MyAccessibilityService.class).flattenToString();
        for (String service : enabled.split(":"))
            if (service.equalsIgnoreCase(me))
                return true;
        return false;
    }

    /** Whether the system has the service bound now. */
    public static boolean isRunning()
    {
        return running;
    }

    @Override
    protected void onServiceConnected()
    {
        running = true;
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        running = false;
        return super.onUnbind(intent);
    }

    /** A new window tells the monitor the foreground app. */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event)
    {
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED && event.getPackageName() != null && event.getClassName() != null)
        {
            Intent intent = new Intent(MonitorService.ACTION_NEW_WINDOW);
            intent.putExtra("pkg", event.getPackageName().toString());
            intent.putExtra("cls", event.getClassName().toString());
            MonitorService.dispatch(this, intent, -1);
        }
    }

    @Override
    public void onInterrupt()
    {
    }
}

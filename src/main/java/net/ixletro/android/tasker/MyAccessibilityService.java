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

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event)
    {
    }

    @Override
    public void onInterrupt()
    {
    }
}

package net.ixletro.android.tasker;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

/**
 * The accessibility service that window, notification and view click events and variables need.
 */
public class MyAccessibilityService extends AccessibilityService
{
    /**
     * The instance the system has bound, or null. Set on connect and cleared on unbind, so the
     * static methods can reach it.
     */
    private static MyAccessibilityService connected = null;
    /** The event types the monitor's profiles need. */
    static int eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;

    /** Whether the user has switched the service on in the accessibility settings. */
    public static boolean isEnabled(Context context)
    {
        String enabled = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabled == null)
            return false;
        String me = new ComponentName(context, MyAccessibilityService.class).flattenToString();
        // The setting is a colon-separated list of flattened component names. The match ignores
        // case.
        for (String service : enabled.split(":"))
            if (service.equalsIgnoreCase(me))
                return true;
        return false;
    }

    /** Whether the system has the service bound now. */
    public static boolean isRunning()
    {
        return connected != null;
    }

    /** Asks the system for the event types the enabled profiles need, now or when the service connects. */
    static void setEventTypes(int types)
    {
        // Kept even while unbound, so onServiceConnected applies the latest value on the next
        // bind.
        eventTypes = types;
        if (connected != null)
            connected.askForEventTypes();
    }

    private void askForEventTypes()
    {
        AccessibilityServiceInfo info = getServiceInfo();
        // While the system gives no info there is nothing to update. The stored types still apply
        // on the next connect.
        if (info != null)
        {
            info.eventTypes = eventTypes;
            setServiceInfo(info);
        }
    }

    @Override
    protected void onServiceConnected()
    {
        connected = this;
        askForEventTypes();
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        connected = null;
        return super.onUnbind(intent);
    }

    /**
     * A new window (which also tells the foreground app), a notification or a click on a view is
     * handed to the monitor with its app, class and text; a click tells its type in "click".
     */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event)
    {
        int type = event.getEventType();
        // Events without an app or a class are dropped, since both are read with toString below.
        if (event.getPackageName() != null && event.getClassName() != null)
        {
            Intent intent = new Intent(type == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED ? MonitorService.ACTION_NEW_WINDOW
                : EventSpecs.getEventIntentAction(type == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED ? 461 : 462));
            intent.putExtra("pkg", event.getPackageName().toString());
            intent.putExtra("cls", event.getClassName().toString());
            // The event's text parts joined by single spaces. An event with no text gives "".
            intent.putExtra("text", TextUtils.join(" ", event.getText()));
            // The raw event type is put for every event, not only for clicks.
            intent.putExtra("click", type);
            MonitorService.dispatch(this, intent, -1);
        }
    }

    @Override
    public void onInterrupt()
    {
    }
}

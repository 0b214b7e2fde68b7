package net.ixletro.android.tasker;

import android.content.Context;

/**
 * WiMAX through the optional "wimax" system service, by reflection. State 3 means enabled.
 */
public final class TelephonyCheck
{
    public static boolean isSupported(Context context)
    {
        // A device without WiMAX returns null for this service name.
        return context.getSystemService("wimax") != null;
    }

    public static int getState(Context context)
    {
        Object manager = context.getSystemService("wimax");
        // -1 marks a device without the service.
        if (manager == null)
            return -1;
        return (Integer) Reflection.invokeMethod(Reflection.getMethod(manager.getClass(), "getWimaxState"), manager, 1);
    }
}

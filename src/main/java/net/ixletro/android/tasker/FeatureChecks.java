package net.ixletro.android.tasker;

import android.os.Build;

/**
 * Platform check for the hidden tethering methods, which came with Android 2.2 (API 8).
 */
public final class FeatureChecks
{
    public static boolean isSupported()
    {
        // SDK_INT is read on the device at run time, not taken from the build target.
        return Build.VERSION.SDK_INT >= 8;
    }
}

package net.ixletro.android.tasker;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Facts about a kid app: a standalone app made by the app factory, which runs under its own
 * package name with its data and scripts in its assets.
 */
public final class Kid
{
    private static final String[] OWN_PACKAGES = { "net.ixletro.android.tasker", "net.ixletro.android.taskercupcake", "net.ixletro.android.taskerm" };

    public static boolean isKidApp(Context context)
    {
        // Any package not in the list counts as a kid app.
        return TaskerUtils.indexOf(context.getPackageName(), OWN_PACKAGES) == -1;
    }

    /** The Maps key in the app's manifest meta-data "mapsApiKey" (the tree gives no name), or null. */
    public static String getMapsApiKey(Context context)
    {
        try
        {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Null when the manifest has no meta-data or no such key.
            return info.metaData == null ? null : info.metaData.getString("mapsApiKey");
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return null;
        }
    }

    /** The flat asset name a script path is stored under in the kid's kid/js folder. */
    public static String getAssetName(String scriptPath)
    {
        // Dropping the leading '/' keeps names from starting with '_'. "/sdcard/a/b.js" becomes
        // "sdcard_a_b.js".
        String name = scriptPath.startsWith("/") ? scriptPath.substring(1) : scriptPath;
        return name.replace('/', '_');
    }
}

package net.ixletro.android.tasker;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Licence hooks LicenceCheckTask calls. The check itself and its results are LicenceCheckTask's.
 */
final class Licence
{
    public static void onValidated(Context context)
    {
        Logger.logDebug("Licence", "key validated");
    }

    public static void onCheckComplete()
    {
        Logger.logDebug("Licence", "check complete");
    }

    /** Opens the app's store page, where the new version is. */
    public static void getNewVersion(Context context)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try
        {
            context.startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            Logger.logWarn("Licence", "no store app");
        }
    }
}

package net.ixletro.android.tasker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Licence hooks LicenceCheckTask calls, and the start of a check. The check itself and its results
 * are LicenceCheckTask's.
 */
final class Licence
{
    /** The setting that holds the licence server's URL. */
    static final String SERVER_PREF = "lsu";
    static final String DEFAULT_SERVER = "http://app.example/cgi-bin/nph-validate.cgi";

    /**
     * Checks the licence at the server the setting names; mode 0 validates a key, 1 also looks
     * for a new version, 2 re-checks and may revoke.
     */
    public static void check(Activity activity, ResultListener listener, boolean showErrors, int mode)
    {
        String url = TaskerUtils.getPrefs(activity).getString(SERVER_PREF, DEFAULT_SERVER);
        // The URL is read on each check, so a changed setting applies to the next check.
        new LicenceCheckTask(activity, listener, showErrors, mode).execute(new String[]{url});
    }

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
        // The store page is found by this app's package name.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        // Needed because the context need not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try
        {
            context.startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            // Without a store app this is only logged; the user sees nothing.
            Logger.logWarn("Licence", "no store app");
        }
    }
}

/*
 * Opens the system app-details settings screen for this app's own package when the dialog button
 * is pressed, logging a warning instead of failing when no activity handles that screen.
 */
package net.ixletro.android.tasker;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * The upgrade dialog's info button: opens the app's details screen.
 */
final class InfoClickListener implements DialogInterface.OnClickListener
{
    private final Context context;

    InfoClickListener(Context context)
    {
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        // The context need not be an Activity, and starting an activity from a non-Activity
        // context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try
        {
            context.startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            Logger.logWarn("InfoClickListener", "no details activity");
        }
    }
}

package net.ixletro.android.tasker;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Shows a help text in a dialog over the activity, titled by a string id.
 */
public final class HelpLauncher
{
    public static void showHelp(Activity activity, int titleId, int textId)
    {
        showHelp(activity, titleId, ResourceUtils.getString(activity, textId));
    }

    public static void showHelp(Activity activity, int titleId, String text)
    {
        new AlertDialog.Builder(activity)
            .setTitle(ResourceUtils.getString(activity, titleId))
            .setMessage(text)
            .setPositiveButton(ResourceUtils.getString(activity, R.string.button_label_ok), null)
            .show();
    }
}

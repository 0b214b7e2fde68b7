/*
 * Holds the package, class and label of one activity, and looks its icon up from the package
 * manager on each call.
 */
package net.ixletro.android.tasker;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * One launchable activity in the app picker.
 */
final class AppEntry
{
    final String packageName;
    final String className;
    final CharSequence label;

    AppEntry(String packageName, String className, CharSequence label)
    {
        this.packageName = packageName;
        this.className = className;
        this.label = label;
    }

    /**
     * Null when the activity cannot be found.
     */
    final Drawable getIcon(PackageManager pm)
    {
        try
        {
            // getActivityIcon throws NameNotFoundException when the component is gone, which is
            // turned into null here.
            return pm.getActivityIcon(new ComponentName(packageName, className));
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return null;
        }
    }
}

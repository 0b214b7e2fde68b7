/*
 * Keeps the watched setting names in one static set that all callers share, and every method locks
 * on the class. Watching a name twice, or unwatching a name that was never watched, leaves the set
 * unchanged.
 */
package net.ixletro.android.tasker;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * The names of the settings that observers currently watch.
 */
final class SettingStore
{
    private static final Set<String> watched = new HashSet<String>();

    public static synchronized boolean isWatched(String name)
    {
        return watched.contains(name);
    }

    public static synchronized void watch(Context context, String name)
    {
        watched.add(name);
        Logger.logDebug("SettingStore", "watch: " + name);
    }

    public static synchronized void unwatch(Context context, String name)
    {
        watched.remove(name);
        Logger.logDebug("SettingStore", "unwatch: " + name);
    }
}

package net.ixletro.android.tasker;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Settings of a generated (kid) app, stored in a child bundle "kid" of its task or project:
 * package, version, SDK, debuggable, extra permissions, hardware features and the launch task.
 */
public class AppInfo
{
    private static final String KEY = "kid";
    private static final String TYPE = "Kid";
    private static final int VERSION = 1;

    private String packageName;
    private String versionName;
    private int versionCode;
    private int sdkVersion;
    private boolean debuggable;
    private int taskId;
    /**
     * Insertion order is kept, so the joined "perms" text comes out in a fixed order.
     */
    private final Set<String> extraPermissions = new LinkedHashSet<String>();
    // feature name -> required
    private final Map<String, Boolean> features = new LinkedHashMap<String, Boolean>();

    private AppInfo()
    {
    }

    /** A new app of the given package, with the defaults fromPacked gives. */
    public AppInfo(String packageName)
    {
        this.packageName = packageName;
        // The same defaults fromPacked uses for missing keys, so a new app saves and loads back
        // unchanged.
        versionName = "";
        versionCode = 1;
        sdkVersion = 4;
        taskId = -1;
    }

    /**
     * Stores info under the bundle's "kid" key; a null info stores nothing.
     */
    public static void toPacked(ConfigBundle bundle, AppInfo info)
    {
        if (info == null)
            return;
        ConfigBundle b = new ConfigBundle(TYPE, VERSION);
        b.putString("pkg", info.packageName);
        b.putString("vnme", info.versionName);
        b.putInt("vnum", info.versionCode);
        b.putInt("sdk", info.sdkVersion);
        b.putBoolean("dbg", info.debuggable);
        b.putInt("tid", info.taskId);
        // Empty sets are left out and load back empty.
        if (!info.extraPermissions.isEmpty())
            b.putString("perms", String.join(",", info.extraPermissions));
        if (!info.features.isEmpty())
        {
            ConfigBundle f = new ConfigBundle("Features", 1);
            for (Map.Entry<String, Boolean> e : info.features.entrySet())
                f.putBoolean(e.getKey(), e.getValue());
            b.putBundle("feat", f);
        }
        bundle.putBundle(KEY, b);
    }

    /**
     * The info stored under the bundle's "kid" key, or null when there is none.
     */
    public static AppInfo fromPacked(ConfigBundle bundle)
    {
        ConfigBundle b = bundle.getBundle(KEY);
        if (b == null)
            return null;
        // Checked before any field is read.
        b.checkTypeVersion(TYPE, VERSION);
        AppInfo info = new AppInfo();
        info.packageName = b.getString("pkg");
        info.versionName = b.getString("vnme", "");
        info.versionCode = b.getInt("vnum", 1);
        info.sdkVersion = b.getInt("sdk", 4);
        info.debuggable = b.getBoolean("dbg", false);
        info.taskId = b.getInt("tid", -1);
        String perms = b.getString("perms");
        if (perms != null)
            for (String p : perms.split(","))
                info.extraPermissions.add(p);
        ConfigBundle f = b.getBundle("feat");
        if (f != null)
            for (Object k : f.keys())
                info.features.put((String) k, f.getBoolean((String) k));
        return info;
    }

    public final String getPackageName()
    {
        return packageName;
    }

    public final String getVersionName()
    {
        return versionName;
    }

    public final int getVersionCode()
    {
        return versionCode;
    }

    public final int getSdkVersion()
    {
        return sdkVersion;
    }

    public final boolean isDebuggable()
    {
        return debuggable;
    }

    /**
     * The id of the task the app runs at launch, or -1.
     */
    public final int getTaskId()
    {
        return taskId;
    }

    public final boolean hasExtraPermissions()
    {
        return !extraPermissions.isEmpty();
    }

    public final Set getExtraPermissions()
    {
        // The live set: changes by the caller change this app's permissions.
        return extraPermissions;
    }

    public final boolean hasFeatures()
    {
        return !features.isEmpty();
    }

    public final Set getFeatures()
    {
        // A live key view: removing a key removes that feature.
        return features.keySet();
    }

    public final boolean isFeatureRequired(String feature)
    {
        // A feature not listed reads as not required.
        return Boolean.TRUE.equals(features.get(feature));
    }
}

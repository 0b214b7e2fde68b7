package net.ixletro.android.tasker;

import android.content.pm.PackageManager;

import java.util.Set;

/**
 * Base of the typed arguments held by actions, states and events: the argument's own privacy
 * and whether its dependencies were found missing the last time they were resolved.
 */
public abstract class BaseArg implements EventMatcher
{
    private static final String KEY_PRIVACY = "privacy";

    /**
     * Unset is never written, so a bundle without the key reads back as Unset.
     */
    private Privacy privacy = Privacy.Unset;
    private boolean missing = false;

    public BaseArg()
    {
    }

    /**
     * Checks the bundle's type and version (ConfigBundleException otherwise) and reads the base
     * fields that writeBase stored.
     */
    public BaseArg(ConfigBundle bundle, String type, int maxVersion)
    {
        bundle.checkTypeVersion(type, maxVersion);
        String p = bundle.getString(KEY_PRIVACY);
        if (p != null)
            privacy = IconResolver.parsePrivacy(p);
    }

    protected final void writeBase(ConfigBundle bundle)
    {
        if (privacy != Privacy.Unset)
            bundle.putString(KEY_PRIVACY, privacy.toString());
    }

    public final Privacy getPrivacy()
    {
        return privacy;
    }

    /**
     * Records whether what this argument refers to is missing on this device.
     */
    public final void resolve(PackageManager pm, TaskerDataStore store, int code, int index)
    {
        // code and index are not used here. The flag is recomputed on every call.
        missing = !isAvailable(pm, store);
    }

    /**
     * True when the argument refers to something present; arguments without references are
     * always available.
     */
    protected boolean isAvailable(PackageManager pm, TaskerDataStore store)
    {
        // Subclasses that refer to something override this.
        return true;
    }

    public final boolean isMissing()
    {
        return missing;
    }

    /**
     * Adds the Dependency objects of what this argument refers to; none by default.
     */
    public void collectNames(Set names, int code, int index, String sceneName)
    {
    }

    /**
     * Resolves the argument against the package manager and store, as resolve does.
     */
    public final void collectPackages(PackageManager pm, TaskerDataStore store, int code, int index, String sceneName, String taskName)
    {
        // sceneName and taskName are not used. This only resolves.
        resolve(pm, store, code, index);
    }
}

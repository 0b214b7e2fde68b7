/*
 * Represents a context item made of one or more apps, each kept as package name, class name and
 * label at the same index in three parallel lists. It is built empty or from a ConfigBundle,
 * written back with toXml, and copied by round-tripping through toXml. Lookups by index log an
 * error and return "?" when the index is past the end. describe builds the user-facing summary,
 * updateSelection tracks whether a given class name matches, and compareTo orders app contexts by
 * name or first label.
 */
package net.ixletro.android.tasker;

import android.content.pm.PackageManager;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

public class AppTaskerContext extends TaskerItem implements Serializable
{
    /**
     * The three lists grow and shrink together, so index i of each describes the same app.
     */
    private List<String> classNames;
    private List<String> labels;
    private List<String> packageNames;

    public AppTaskerContext()
    {
        super(0);
        classNames = new ArrayList<String>();
        labels = new ArrayList<String>();
        packageNames = new ArrayList<String>();
    }

    public AppTaskerContext(ConfigBundle bundle)
    {
        super(0);
        classNames = new ArrayList<String>();
        labels = new ArrayList<String>();
        packageNames = new ArrayList<String>();
        bundle.checkTypeVersion(getTypeName(), getVersion());
        // A bundle with an unsuffixed label key holds one app. Otherwise apps are read from
        // label0, label1 and so on, up to the first missing index.
        if (bundle.hasKey("label"))
        {
            addApp(bundle.getString("pkg"), bundle.getString("cls"), bundle.getString("label"));
        } else
        {
            int i = 0;
            while (bundle.hasKey((new StringBuilder()).append("label").append(i).toString())) 
            {
                addApp(bundle.getString((new StringBuilder()).append("pkg").append(i).toString()), bundle.getString((new StringBuilder()).append("cls").append(i).toString()), bundle.getString((new StringBuilder()).append("label").append(i).toString()));
                ++i;
            }
        }
        super.restore(bundle);
    }

    public static String getContextName()
    {
        return "Context";
    }

    public static String getAppContextName()
    {
        return "AppContext";
    }

    /**
     * Linear search for the first entry whose package and class both match; returns -1 when none
     * does.
     */
    private int indexOfApp(String packageName, String className)
    {
        for (int i = 0; i < labels.size(); i++)
            if (((String)packageNames.get(i)).equals(packageName) && ((String)classNames.get(i)).equals(className))
                return i;

        return -1;
    }

    public static String getTypeName()
    {
        return "App";
    }

    public static int getVersion()
    {
        return 2;
    }

    public final String getClassNameAt(int i)
    {
        if (i < classNames.size())
            return (String)classNames.get(i);
        Logger.logError("TaskerContext", (new StringBuilder()).append("trying to retrieve classname for bad index: ").append(i).toString());
        return "?";
    }

    @Override
    public final String describe(Resources resources)
    {
        StringBuilder builder = new StringBuilder();
        if (isPinned())
            builder.append((new StringBuilder()).append(ResourceUtils.getString(resources, 1566, new Object[0])).append(" ").toString());
        // Shows at most max + 1 labels and then an ellipsis. Unpinned, A, B, C, D gives "A, B,
        // C...". The last label of a shorter list is joined by a lowercased resource word instead
        // of a comma, so A, B, C gives "A, B", then the word, then "C". Pinned, A, B, C gives the
        // prefix followed by "A, B...".
        int max = isPinned() ? 1 : 2;
        for (int i = 0; i < labels.size(); i++)
        {
            if (i > max)
            {
                builder.append("...");
                break;
            }
            if (i > 0)
                if (i < labels.size() - 1)
                    builder.append(", ");
                else
                    builder.append((new StringBuilder()).append(" ").append(ResourceUtils.getString(resources, 1772, new Object[0]).toLowerCase()).append(" ").toString());
            builder.append((String)labels.get(i));
        }

        return builder.toString();
    }

    public final void removeMissingApps(PackageManager packageManager)
    {
        // Walks backwards so that removing an entry does not shift the indices still to be
        // visited.
        for (int i = packageNames.size() - 1; i >= 0; i--)
        {
            String packageName = getPackageNameAt(i);
            if (!PackageUtil.isPackageInstalled(packageManager, packageName))
            {
                String className = getClassNameAt(i);
                Logger.logDebug("TaskerContext", (new StringBuilder()).append("remove missing app: ").append(packageName).append(" / ").append(className).toString());
                removeApp(packageName, className);
            }
        }

    }

    public final void removeApp(String packageName, String className)
    {
        int i = indexOfApp(packageName, className);
        if (i == -1)
        {
            Logger.logWarn("TaskerContext", (new StringBuilder()).append("attempt to remove unknown app ").append(packageName).append(" / ").append(className).toString());
            return;
        } else
        {
            labels.remove(i);
            packageNames.remove(i);
            classNames.remove(i);
            return;
        }
    }

    public final void addApp(String packageName, String className, String label)
    {
        // Duplicates are not checked, so the same app can be added twice.
        packageNames.add(packageName);
        classNames.add(className);
        labels.add(label);
    }

    /**
     * Sets the inherited updated flag to whether any stored class name equals the given one,
     * inverted for pinned contexts, and reports whether the flag changed. Example: unpinned,
     * previously false, with a matching class, it becomes true and the method returns true.
     */
    public final boolean updateSelection(String className)
    {
        boolean wasUpdated = updated;
        updated = false;
        for (int i = 0; i < labels.size(); i++)
            if (((String)classNames.get(i)).equals(className))
            {
                updated = true;
                break;
            }

        if (isPinned())
            updated = !updated;
        return updated != wasUpdated;
    }

    public final ComponentSpec createDefaultState()
    {
        ComponentSpec spec = new ComponentSpec();
        // Uses the first app; with no apps both parts come back as "?".
        spec.setComponent(getPackageNameAt(0), getClassNameAt(0));
        return spec;
    }

    public final String getLabelAt(int i)
    {
        if (i < labels.size())
            return (String)labels.get(i);
        Logger.logError("TaskerContext", (new StringBuilder()).append("trying to retrieve label for bad index: ").append(i).toString());
        return "?";
    }

    public final boolean hasApp(String packageName, String className)
    {
        return indexOfApp(packageName, className) != -1;
    }

    public final String getPackageNameAt(int i)
    {
        // The bounds check uses classNames, which works because all three lists share one length.
        if (i < classNames.size())
            return (String)packageNames.get(i);
        Logger.logError("TaskerContext", (new StringBuilder()).append("trying to retrieve pkgname for bad index: ").append(i).toString());
        return "?";
    }

    @Override
    public int compareTo(Object o)
    {
        TaskerItem element = (TaskerItem)o;
        // Only another item of exactly this class is compared; any other item, or a null name,
        // gives 0. The argument's component name or first label is compared, ignoring case, with
        // this one's.
        if (element.getClass() == net.ixletro.android.tasker.AppTaskerContext.class)
        {
            AppTaskerContext appTaskerContext = (AppTaskerContext)element;
            String s;
            String s1;
            if (appTaskerContext.hasComponentName())
                s = appTaskerContext.getComponentName();
            else
                s = appTaskerContext.getLabelAt(0);
            if (hasComponentName())
                s1 = getComponentName();
            else
                s1 = getLabelAt(0);
            if (s == null || s1 == null)
                Logger.logWarn("TaskerContext", "compareTo: null name or label");
            else
                return s.compareToIgnoreCase(s1);
        }
        return 0;
    }

    public final int getAppCount()
    {
        return labels.size();
    }

    public final String getFirstPackageName()
    {
        return getPackageNameAt(0);
    }

    public final String getFirstClassName()
    {
        return getClassNameAt(0);
    }

    public final String getFirstLabel()
    {
        return getLabelAt(0);
    }

    public final AppTaskerContext copy()
    {
        // Copies by serializing to a bundle and reading it back, so the copy gets its own lists.
        return new AppTaskerContext(toXml(0));
    }

    @Override
    public final TaskerItem getOwner()
    {
        // Returns a fresh copy, not this instance.
        return copy();
    }

    @Override
    public final ConfigBundle toXml(int i)
    {
        // Indexed keys are written even for a single app, and the superclass state is stored in
        // the same bundle afterwards.
        ConfigBundle bundle = new ConfigBundle(getTypeName(), getVersion());
        for (int j = 0; j < labels.size(); j++)
        {
            bundle.putString((new StringBuilder()).append("pkg").append(j).toString(), (String)packageNames.get(j));
            bundle.putString((new StringBuilder()).append("cls").append(j).toString(), (String)classNames.get(j));
            bundle.putString((new StringBuilder()).append("label").append(j).toString(), (String)labels.get(j));
        }

        super.store(bundle);
        return bundle;
    }
}

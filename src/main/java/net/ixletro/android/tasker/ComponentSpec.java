package net.ixletro.android.tasker;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;
import java.util.Objects;
import java.util.Set;

/**
 * A reference to an icon or image: a built-in drawable by resource name, an app's icon by
 * package (and activity class), or an image file. In an editor it may also hold text (a
 * variable or path typed by the user), which names its file and which resolve() substitutes.
 */
public class ComponentSpec extends BaseArg
{
    private static final String TYPE = "Img";
    private static final int VERSION = 1;

    private String resName = null;
    private String packageName = null;
    private String className = null;
    private String filePath = null;
    private String text = null;
    private String label = null;
    /**
     * 0 means untinted; it is not written and reads back as 0.
     */
    private int tint = 0;
    private boolean required = false;

    public ComponentSpec()
    {
    }

    /**
     * A built-in icon by drawable name.
     */
    public ComponentSpec(String resourceName)
    {
        resName = resourceName;
    }

    public ComponentSpec(Resources res, int resId)
    {
        setBuiltin(res, resId);
    }

    public ComponentSpec(ConfigBundle bundle)
    {
        super(bundle, TYPE, VERSION);
        resName = bundle.getString("nme");
        packageName = bundle.getString("pkg");
        className = bundle.getString("cls");
        filePath = bundle.getString("fle");
        text = bundle.getString("txt");
        label = bundle.getString("lbl");
        tint = bundle.getInt("tint", 0);
        required = bundle.getBoolean("req", false);
    }

    public final ConfigBundle serialize(int flags)
    {
        ConfigBundle bundle = new ConfigBundle(TYPE, VERSION);
        writeBase(bundle);
        bundle.putString("nme", resName);
        bundle.putString("pkg", packageName);
        bundle.putString("cls", className);
        bundle.putString("fle", filePath);
        bundle.putString("txt", text);
        bundle.putString("lbl", label);
        // Only non-default tint and required are written; reading a bundle without them gives 0
        // and false.
        if (tint != 0)
            bundle.putInt("tint", tint);
        if (required)
            bundle.putBoolean("req", true);
        return bundle;
    }

    /**
     * A copy of this spec.
     */
    public final ComponentSpec getSpec()
    {
        // Copies by a serialize round trip, so every written field, including label, tint and
        // required, is copied.
        return new ComponentSpec(serialize(0));
    }

    // --- what it refers to ---

    public final void setBuiltin(Resources res, int resId)
    {
        clear();
        try
        {
            // For an unknown id the spec stays empty, since clear() ran first.
            resName = res.getResourceEntryName(resId);
        }
        catch (Resources.NotFoundException e)
        {
            Logger.logWarn("ComponentSpec", "no resource " + resId);
        }
    }

    public final void setResourceName(String name)
    {
        clear();
        resName = name;
    }

    public final void setFilePath(String path)
    {
        clear();
        filePath = path;
    }

    public final void setComponent(String pkg, String cls)
    {
        clear();
        packageName = pkg;
        className = cls;
    }

    /**
     * Sets the typed text (a variable, or a path); unless the spec is a built-in or app icon, the
     * text is also its file.
     */
    public final void setValue(String value)
    {
        // An empty string counts as no text.
        text = TextUtils.isEmpty(value) ? null : value;
        // For a built-in or app icon the text does not touch filePath; otherwise the text becomes
        // the file.
        if (resName == null && packageName == null)
            filePath = text;
    }

    public final void setLabel(String newLabel)
    {
        label = newLabel;
    }

    /**
     * The label, or the text when there is none.
     */
    public final String getLabel()
    {
        // With no label and no text this falls back to getName(), and so to "" for an empty spec.
        return label != null ? label : getText();
    }

    /**
     * Label, tint and required are kept, so they survive a change of what the spec refers to.
     */
    public final void clear()
    {
        resName = null;
        packageName = null;
        className = null;
        filePath = null;
        text = null;
    }

    public final boolean isEmpty()
    {
        // Label and tint do not count, so a tinted or labelled spec with nothing to show is still
        // empty.
        return resName == null && packageName == null && filePath == null && text == null;
    }

    public final boolean isBuiltin()
    {
        return resName != null;
    }

    public final boolean isApp()
    {
        return packageName != null;
    }

    public final boolean isActivity()
    {
        // An activity needs both package and class; a package alone is an app icon.
        return packageName != null && className != null;
    }

    public final boolean isFile()
    {
        return filePath != null;
    }

    /**
     * True when the spec is given as typed text rather than a concrete icon.
     */
    public final boolean isSet()
    {
        return text != null;
    }

    public final boolean isRequired()
    {
        return required;
    }

    public final boolean isTinted()
    {
        return tint != 0;
    }

    public final int getColourValue()
    {
        return tint;
    }

    /**
     * True when the text or file path holds a variable, so the image can change at run time.
     */
    public final boolean isDynamic()
    {
        // A variable in either field makes the image dynamic, and then its file is not checked for
        // existence.
        return (text != null && TaskerVariables.containsVar(text))
                || (filePath != null && TaskerVariables.containsVar(filePath));
    }

    public final String getPackageName()
    {
        return packageName;
    }

    public final String getClassName()
    {
        return className;
    }

    /**
     * The resource name, file path or package, whichever this spec holds; "" when empty.
     */
    public final String getName()
    {
        // Precedence is resource, then file, then package, e.g. a spec loaded with both a package
        // and a file path reports the path.
        if (resName != null)
            return resName;
        if (filePath != null)
            return filePath;
        if (packageName != null)
            return packageName;
        return "";
    }

    /**
     * The typed text, or else the name.
     */
    public final String getText()
    {
        return text != null ? text : getName();
    }

    // --- variables and dependencies ---

    /**
     * A copy with variables in the text and file path replaced from the local variables (and,
     * unless justLocal, the global ones); text becomes a file path.
     */
    public final ComponentSpec resolve(Context context, Bundle localVars, boolean justLocal)
    {
        // Works on a copy so this spec keeps its variable text for later runs.
        ComponentSpec r = getSpec();
        if (filePath != null)
            r.filePath = TaskerVariables.substituteVariablesIn(context, filePath, false, justLocal, localVars);
        if (text != null)
        {
            // The substituted text replaces any file path, and the copy has no text, so it reports
            // isFile and loads from that path.
            r.text = null;
            r.filePath = TaskerVariables.substituteVariablesIn(context, text, false, justLocal, localVars);
        }
        return r;
    }

    public final void collectVariables(Set<String> names)
    {
        if (text != null)
            TaskerVariables.collectVariables(text, names, true, true);
        if (filePath != null)
            TaskerVariables.collectVariables(filePath, names, true, true);
    }

    /**
     * Adds a built-in icon's Dependency, or the app's package Dependency.
     */
    public final void collectDependencies(Set deps)
    {
        // A built-in name wins when a package is also set.
        if (resName != null)
            deps.add(new Dependency(ItemType.BuiltinIcon, resName));
        else if (packageName != null)
            deps.add(new Dependency(packageName));
    }

    /**
     * Adds a built-in icon's name to the set of icon names in use.
     */
    public final void setIconSet(Set<String> names)
    {
        if (resName != null)
            names.add(resName);
    }

    @Override
    public final void collectNames(Set names, int code, int index, String sceneName)
    {
        // Only the dependencies are collected; code, index and sceneName are not used.
        collectDependencies(names);
    }

    @Override
    protected final boolean isAvailable(PackageManager pm, TaskerDataStore store)
    {
        // An app icon whose package is not installed makes the spec unavailable.
        if (packageName != null)
        {
            try
            {
                pm.getPackageInfo(packageName, 0);
            }
            catch (PackageManager.NameNotFoundException e)
            {
                return false;
            }
        }
        // A path holding a variable is known only at run time, so only fixed paths are checked for
        // existence.
        if (filePath != null && !isDynamic())
            return new File(filePath).exists();
        return true;
    }

    // --- loading ---

    public final Uri getUri(Context context)
    {
        if (resName != null)
        {
            int id = findDrawable(context);
            // Id 0 means the name was found in neither package. The URI names the package that
            // owns the resource, which is "android" for framework drawables.
            return id == 0 ? null : Uri.parse("android.resource://" + context.getResources().getResourcePackageName(id)
                    + "/drawable/" + resName);
        }
        if (filePath != null)
            return filePath.contains("://") ? Uri.parse(filePath) : Uri.fromFile(new File(filePath));
        if (packageName != null)
        {
            try
            {
                // An icon of 0 means the app declares no icon.
                int icon = context.getPackageManager().getApplicationInfo(packageName, 0).icon;
                return icon == 0 ? null : Uri.parse("android.resource://" + packageName + "/" + icon);
            }
            catch (PackageManager.NameNotFoundException e)
            {
                return null;
            }
        }
        return null;
    }

    private int findDrawable(Context context)
    {
        Resources res = context.getResources();
        // The app's own drawables take precedence over framework drawables of the same name.
        int id = res.getIdentifier(resName, "drawable", context.getPackageName());
        if (id == 0)
            id = res.getIdentifier(resName, "drawable", "android");
        return id;
    }

    /**
     * The image at its own size, or null when it cannot be loaded.
     */
    public final Drawable getDrawable(Context context)
    {
        try
        {
            if (resName != null)
            {
                int id = findDrawable(context);
                // The two-argument getDrawable needs API level 21 or later.
                return id == 0 ? null : context.getResources().getDrawable(id, context.getTheme());
            }
            if (packageName != null)
            {
                PackageManager pm = context.getPackageManager();
                // The activity's icon when a class is given, else the application's icon.
                return className != null ? pm.getActivityIcon(new ComponentName(packageName, className))
                        : pm.getApplicationIcon(packageName);
            }
            if (filePath != null)
                return Drawable.createFromPath(filePath);
        }
        catch (PackageManager.NameNotFoundException | Resources.NotFoundException e)
        {
            // Only missing packages and resources are caught; other exceptions reach the caller.
            Logger.logWarn("ComponentSpec", "getDrawable: " + getName() + ": " + e);
        }
        return null;
    }

    /**
     * The image scaled to width x height, or null when it cannot be loaded.
     */
    public final Drawable getDrawable(Context context, int width, int height)
    {
        Bitmap bm = loadBitmap(context, width, height, "getDrawable");
        return bm == null ? null : new BitmapDrawable(context.getResources(), bm);
    }

    /**
     * The image as a bitmap of width x height, or null when it cannot be loaded; what names the
     * caller in the log.
     */
    public final Bitmap loadBitmap(Context context, int width, int height, String what)
    {
        // Bitmap.createBitmap throws for a non-positive size, so such sizes give null instead.
        if (width <= 0 || height <= 0)
            return null;
        Bitmap bm = null;
        if (filePath != null)
        {
            // A file is decoded and stretched to exactly width x height, so its aspect ratio is
            // not kept.
            Bitmap raw = BitmapFactory.decodeFile(filePath);
            if (raw != null)
                bm = Bitmap.createScaledBitmap(raw, width, height, true);
        }
        else
        {
            Drawable d = getDrawable(context);
            if (d != null)
            {
                // Other sources are drawn into a fresh ARGB_8888 bitmap with bounds covering all
                // of it.
                bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                d.setBounds(0, 0, width, height);
                d.draw(new Canvas(bm));
            }
        }
        if (bm == null)
            Logger.logWarn("ComponentSpec", what + ": cannot load " + getText());
        return bm;
    }

    @Override
    public final boolean equals(Object o)
    {
        if (!(o instanceof ComponentSpec))
            return false;
        ComponentSpec s = (ComponentSpec) o;
        // Label and required do not affect equality. hashCode uses the same fields, so equal specs
        // hash alike.
        return Objects.equals(resName, s.resName) && Objects.equals(packageName, s.packageName)
                && Objects.equals(className, s.className) && Objects.equals(filePath, s.filePath)
                && Objects.equals(text, s.text) && tint == s.tint;
    }

    @Override
    public final int hashCode()
    {
        return Objects.hash(resName, packageName, className, filePath, text, tint);
    }
}

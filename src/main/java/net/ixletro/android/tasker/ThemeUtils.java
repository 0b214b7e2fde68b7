package net.ixletro.android.tasker;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Theme attribute lookups and size conversions. Themed icon names carry a "_light" or "_dark"
 * suffix; the bare name is the theme-neutral one.
 */
public final class ThemeUtils
{
    /**
     * formatTheme strips one of these suffixes; resolveIconName adds one back.
     */
    private static final String[] THEME_SUFFIXES = { "_light", "_dark" };

    private ThemeUtils() {}

    /**
     * Resolves against the context's theme; a context without the app theme (application,
     * service) falls back to the manifest's application theme.
     */
    private static TypedValue resolve(Context context, int attr, boolean resolveRefs)
    {
        TypedValue tv = new TypedValue();
        // resolveAttribute returns false when the theme lacks the attribute.
        if (!context.getTheme().resolveAttribute(attr, tv, resolveRefs))
        {
            Resources.Theme t = context.getResources().newTheme();
            // force true lets the application theme's values replace any already there.
            t.applyStyle(context.getApplicationInfo().theme, true);
            t.resolveAttribute(attr, tv, resolveRefs);
        }
        return tv;
    }

    /** Resource id a theme attribute points to, 0 if the theme does not set it. */
    public static int resolveAttr(Context context, int attr)
    {
        // resourceId is 0 when the attribute is missing or holds a plain value.
        return resolve(context, attr, true).resourceId;
    }

    public static Drawable resolveDrawable(Context context, int attr)
    {
        // The attribute must point to a drawable resource.
        return context.getDrawable(resolveAttr(context, attr));
    }

    /** A drawable from an attribute (isAttr) or from a plain drawable id. */
    public static Drawable getDrawable(Context context, int resId, boolean isAttr)
    {
        return context.getDrawable(isAttr ? resolveAttr(context, resId) : resId);
    }

    public static int resolveColor(Context context, int attr)
    {
        TypedValue tv = resolve(context, attr, true);
        // A colour resource is read through the theme; an inline colour arrives in data.
        if (tv.resourceId != 0)
            return context.getResources().getColor(tv.resourceId, context.getTheme());
        return tv.data;
    }

    public static boolean isLightTheme(Context context)
    {
        TypedValue tv = resolve(context, R.attr.themeIsLight, true);
        // Only an explicit true boolean counts as light. A missing attribute means dark.
        return tv.type == TypedValue.TYPE_INT_BOOLEAN && tv.data != 0;
    }

    public static boolean isDarkTheme(Context context)
    {
        return !isLightTheme(context);
    }

    /** Style id of the current app theme (the theme's themeStyle attribute). */
    public static int getThemeStyle(Context context)
    {
        // resolveRefs false keeps a reference unresolved, so data holds the style id itself.
        return resolve(context, R.attr.themeStyle, false).data;
    }

    public static boolean isDarkColour(int colour)
    {
        // Weighted luma of the channels. Pure red gives 0.299 * 255 = 76 and counts as dark; white
        // gives 255 and is light.
        double lum = 0.299 * Color.red(colour) + 0.587 * Color.green(colour) + 0.114 * Color.blue(colour);
        return lum < 128;
    }

    public static int dpToPx(int dp)
    {
        // Uses the system density, not the context's. 8 dp at density 2.75 gives 22 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** Background drawable of a day cell in the day picker. */
    public static int getBackgroundResource(Context context, boolean selected)
    {
        return resolveAttr(context, selected ? R.attr.dayBackgroundSelected : R.attr.dayBackground);
    }

    /**
     * The icon name for the current theme: name plus the theme's suffix when the app has such a
     * drawable, else the name itself.
     */
    public static String resolveIconName(Context context, String name)
    {
        // formatTheme runs first, so a name that already has a suffix does not get a second one.
        // On a light theme "play_dark" looks up "play_light".
        String themed = formatTheme(name) + (isLightTheme(context) ? "_light" : "_dark");
        Resources r = context.getResources();
        // getIdentifier returns 0 when no such drawable exists.
        return r.getIdentifier(themed, "drawable", context.getPackageName()) != 0 ? themed : name;
    }

    /** The theme-neutral form of an icon name: any theme suffix removed. */
    public static String formatTheme(String name)
    {
        for (String s : THEME_SUFFIXES)
            if (name.endsWith(s))
                return name.substring(0, name.length() - s.length());
        return name;
    }

    /** List rows keep their layout's text style: the tree names no preference for one. */
    public static void applyTextStyle(SharedPreferences prefs, TextView tv)
    {
    }
}

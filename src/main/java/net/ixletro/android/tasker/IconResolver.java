package net.ixletro.android.tasker;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Privacy levels: parsing, cycling and their icons.
 */
public final class IconResolver
{
    private IconResolver() {}

    /** A saved privacy name; an unknown name throws as valueOf does. */
    public static Privacy parsePrivacy(String s)
    {
        return Privacy.valueOf(s);
    }

    /** The level a tap on the privacy icon moves to: Private and Public alternate. */
    public static Privacy nextPrivacy(Privacy p)
    {
        // Any level other than Private, including an unset one, moves to Private.
        return p == Privacy.Private ? Privacy.Public : Privacy.Private;
    }

    /** Drawable id of the icon for a privacy level, from the theme. */
    public static int iconFor(Context context, Privacy p)
    {
        // Any level other than Private or Public gets the unset icon.
        int attr = p == Privacy.Private ? R.attr.iconPrivacyPrivate
                : p == Privacy.Public ? R.attr.iconPrivacyPublic : R.attr.iconPrivacyUnset;
        // Resolved through the theme, so the icon follows the current theme.
        return ThemeUtils.resolveAttr(context, attr);
    }

    /** Privacy levels are offered on every device. */
    public static boolean isPrivacyAvailable(PackageManager pm)
    {
        return true;
    }
}

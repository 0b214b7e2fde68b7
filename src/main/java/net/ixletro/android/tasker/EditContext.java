package net.ixletro.android.tasker;

import android.content.res.Resources;

/**
 * A search filter: text matches when it contains the filter, ignoring case.
 */
public class EditContext
{
    private final String filter;

    public EditContext(String filter)
    {
        // The filter is lowercased once; both sides use the default locale. An empty filter
        // matches every non-null text.
        this.filter = filter.toLowerCase();
    }

    public final boolean matches(String text)
    {
        // Null text never matches.
        return text != null && text.toLowerCase().contains(filter);
    }

    /**
     * True when the filter matches the name of the type itself, so every item of it is found.
     */
    public final boolean includesType(Resources res, FeatureType type)
    {
        return matches(MatchResult.typeName(res, type));
    }
}

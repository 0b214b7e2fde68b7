package net.ixletro.android.tasker;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * One search hit: what kind of thing it is, its label and icon, the object it came from, whether
 * the item itself matched (rather than only its children), and its child hits.
 */
public class MatchResult
{
    public final FeatureType type;
    public final String label;
    public final ComponentSpec icon;
    /**
     * The only field that can change after construction.
     */
    public boolean matched;
    public final List<MatchResult> children = new ArrayList<MatchResult>();
    private final Object source;

    public MatchResult(FeatureType type, String label, ComponentSpec icon, boolean matched, Object source)
    {
        this.type = type;
        this.label = label;
        this.icon = icon;
        this.matched = matched;
        this.source = source;
    }

    public MatchResult(FeatureType type, String label, boolean matched, Object source)
    {
        this(type, label, null, matched, source);
    }

    /**
     * The name searches use for a kind of item: the enum name without its User/Feature prefix.
     */
    public static String typeName(Resources res, FeatureType type)
    {
        // The pattern is anchored, so only a leading prefix goes: "FeatureUserX" becomes "UserX",
        // and a name with neither prefix is returned whole.
        return type.name().replaceFirst("^(User|Feature)", "");
    }

    public final void addChild(MatchResult child)
    {
        children.add(child);
    }

    public final void addAll(List results)
    {
        // Every element must be a MatchResult; one that is not throws ClassCastException, and the
        // elements before it stay added.
        for (Object r : results)
            children.add((MatchResult) r);
    }

    /**
     * The entity the hit came from, or null when it came from something else.
     */
    public final Entity getEntity()
    {
        return (source instanceof Entity) ? (Entity) source : null;
    }

    /**
     * The id of the task or profile the hit came from, or -1.
     */
    public final int getId()
    {
        // Any source that is neither a Task2 nor an Action gives -1.
        if (source instanceof Task2)
            return ((Task2) source).getId();
        if (source instanceof Action)
            return ((Action) source).getId();
        return -1;
    }
}

package net.ixletro.android.tasker;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Fixed sets of choices for the pickers; ALL holds the codes of every FileType.
 */
public final class ChoiceSets
{
    /**
     * Kept in FileType.values() order so pickers list codes as declared; a duplicate code is kept
     * once.
     */
    public static final Set<String> ALL = new LinkedHashSet<String>();
    static
    {
        for (FileType t : FileType.values())
            ALL.add(t.code);
    }
}

package net.ixletro.android.tasker;

import java.util.Comparator;

/**
 * Orders names (file or element names) ignoring case.
 */
final class FileComparator implements Comparator
{
    @Override
    public final int compare(Object a, Object b)
    {
        // Compares the toString text of any two objects, so both must be non-null.
        return a.toString().compareToIgnoreCase(b.toString());
    }
}

package net.ixletro.android.tasker;

import java.util.Comparator;

/**
 * Orders Longs, largest first when descending (newest backup time first).
 */
final class LongComparator implements Comparator
{
    private final boolean descending;

    LongComparator(boolean descending)
    {
        this.descending = descending;
    }

    @Override
    public final int compare(Object a, Object b)
    {
        // Both values must be Longs; a null or another type throws.
        int result = ((Long) a).compareTo((Long) b);
        // Negating flips the order. Long's compareTo gives -1, 0 or 1, so the negation cannot
        // overflow.
        return descending ? -result : result;
    }
}

package net.ixletro.android.tasker;

import java.util.Comparator;

/**
 * Orders strings ignoring case, except that first (when not null) goes before all others and
 * second (when not null) after it.
 */
final class StringComparator implements Comparator
{
    private final String first;
    private final String second;

    StringComparator(String first, String second)
    {
        this.first = first;
        this.second = second;
    }

    private int rank(String s)
    {
        // Matching is exact and case sensitive. When first equals second, rank 0 wins.
        if (first != null && first.equals(s))
            return 0;
        if (second != null && second.equals(s))
            return 1;
        return 2;
    }

    @Override
    public final int compare(Object a, Object b)
    {
        String sa = (String) a;
        String sb = (String) b;
        int ra = rank(sa);
        int rb = rank(sb);
        // Ranks are 0 to 2, so the difference cannot overflow. Only strings of equal rank are
        // compared by text.
        if (ra != rb)
            return ra - rb;
        // Both values must be non-null here, or compareToIgnoreCase fails.
        return sa.compareToIgnoreCase(sb);
    }
}

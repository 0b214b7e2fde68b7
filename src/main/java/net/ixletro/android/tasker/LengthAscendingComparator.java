/*
 * Orders String objects by length, shortest first; strings of equal length compare as 0.
 */
package net.ixletro.android.tasker;

import java.util.Comparator;

final class LengthAscendingComparator implements Comparator
{
    final ExecuteService service;
    LengthAscendingComparator(ExecuteService s) { service = s; }
    @Override
    public final int compare(Object a, Object b)
    {
        String as = (String) a;
        String bs = (String) b;
        return new Integer(as.length()).compareTo(new Integer(bs.length()));
    }
}

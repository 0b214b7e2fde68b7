/*
 * Orders String objects by length, longest first, by comparing the second operand's length against
 * the first's.
 */
package net.ixletro.android.tasker;

import java.util.Comparator;

final class LengthDescendingComparator implements Comparator
{
    final ExecuteService service;
    LengthDescendingComparator(ExecuteService s) { service = s; }
    @Override
    public final int compare(Object a, Object b)
    {
        String as = (String) a;
        String bs = (String) b;
        return new Integer(bs.length()).compareTo(new Integer(as.length()));
    }
}

/*
 * Orders String objects in reverse alphabetical order, ignoring case, by swapping the operands of
 * compareToIgnoreCase.
 */
package net.ixletro.android.tasker;

import java.util.Comparator;

final class ReverseCaseInsensitiveComparator implements Comparator
{
    final ExecuteService service;
    ReverseCaseInsensitiveComparator(ExecuteService s) { service = s; }
    @Override
    public final int compare(Object a, Object b)
    {
        String as = (String) a;
        String bs = (String) b;
        return bs.compareToIgnoreCase(as);
    }
}

/*
 * Orders String objects alphabetically with compareToIgnoreCase, for sorting raw collections of
 * strings.
 */
package net.ixletro.android.tasker;

import java.util.Comparator;

final class CaseInsensitiveComparator implements Comparator
{
    final ExecuteService service;
    CaseInsensitiveComparator(ExecuteService s) { service = s; }
    @Override
    public final int compare(Object a, Object b)
    {
        String as = (String) a;
        String bs = (String) b;
        return as.compareToIgnoreCase(bs);
    }
}

/*
 * Orders File objects alphabetically by their full path string, ignoring case, rather than by file
 * name alone.
 */
package net.ixletro.android.tasker;

import java.io.File;
import java.util.Comparator;

final class FileComparator2 implements Comparator
{
    final ExecuteService service;
    FileComparator2(ExecuteService s) { service = s; }
    @Override
    public final int compare(Object a, Object b)
    {
        File af = (File) a;
        File bf = (File) b;
        return (af.toString().compareToIgnoreCase(bf.toString()));
    }
}

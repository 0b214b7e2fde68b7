/*
 * Orders TimedEntry objects by ascending duration; any other element type fails the cast with
 * ClassCastException.
 */
package net.ixletro.android.tasker;

import java.util.Comparator;

final class DurationComparator implements Comparator {
	@Override
	public final int compare(Object lhs, Object rhs) {
		TimedEntry o1 = (TimedEntry)lhs;
		TimedEntry o2 = (TimedEntry)rhs;
		Integer d1 = new Integer(o1.getDuration());
		Integer d2 = new Integer(o2.getDuration());
		return d1.compareTo(d2);
	}
}

package net.ixletro.android.tasker;

import java.util.Comparator;

/**
 * Orders state ids by their names, ignoring case.
 */
final class StateComparator implements Comparator {
	@Override
	public final int compare(Object a, Object b) {
		// States with the same name, ignoring case, compare equal. Every id must have a name, or
		// compareToIgnoreCase fails on null.
		String as = StateRegistry.getStateName(((Integer) a).intValue());
		String bs = StateRegistry.getStateName(((Integer) b).intValue());
		return as.compareToIgnoreCase(bs);
	}
}

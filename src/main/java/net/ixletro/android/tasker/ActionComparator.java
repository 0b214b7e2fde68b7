package net.ixletro.android.tasker;

import java.util.Comparator;

/**
 * Orders action codes (Integers) by their display names, ignoring case.
 */
final class ActionComparator implements Comparator {
	@Override
	public final int compare(Object a, Object b) {
		// Both display names must be non-null, or compareToIgnoreCase throws.
		String as = ActionSpecs.getActionDisplayName(((Integer) a).intValue());
		String bs = ActionSpecs.getActionDisplayName(((Integer) b).intValue());
		return as.compareToIgnoreCase(bs);
	}
}

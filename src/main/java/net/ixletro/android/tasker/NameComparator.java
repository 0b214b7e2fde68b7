/*
 * Orders Integer event codes by their EventSpecs event names, ignoring case, not by numeric value.
 */
package net.ixletro.android.tasker;

import java.util.Comparator;

final class NameComparator implements Comparator {
	@Override
	public final int compare(Object a, Object b) {
		int ac = ((Integer) a).intValue();
		int bc = ((Integer) b).intValue();
		String as = EventSpecs.getEventName(ac);
		String bs = EventSpecs.getEventName(bc);
		int c = as.compareToIgnoreCase(bs);
		return c;
	}
}

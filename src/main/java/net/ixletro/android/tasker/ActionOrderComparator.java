package net.ixletro.android.tasker;

import java.util.Comparator;

/**
 * Orders profiles by ascending id, which is their creation order. Equal ids compare as 0.
 */
final class ActionOrderComparator implements Comparator {
	final TaskerData list;
	ActionOrderComparator(TaskerData list) {
		this.list = list;
	}
	@Override 
	public final int compare(Object o1, Object o2) {
		final Action a1 = (Action) o1;
		final Action a2 = (Action) o2;
		// Integer.compare would give the same result without the boxing.
		final Integer order1 = new Integer(a1.getId());
		final Integer order2 = new Integer(a2.getId());
		return order1.compareTo(order2);
	}
}

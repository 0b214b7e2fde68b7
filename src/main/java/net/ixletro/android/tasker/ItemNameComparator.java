/*
 * Orders Task2 objects by name, ignoring case. Both names must be non-null, and any other element
 * type throws ClassCastException.
 */
package net.ixletro.android.tasker;

import java.util.Comparator;

final class ItemNameComparator implements Comparator {
	final TaskerData list;
	ItemNameComparator(TaskerData list) {
		this.list = list;
	}
	@Override 
	public final int compare(Object o1, Object o2) {
		final Task2 first = (Task2) o1;
		final Task2 second = (Task2) o2;
		return first.getName().compareToIgnoreCase(second.getName());
	}
}

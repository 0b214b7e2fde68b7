package net.ixletro.android.tasker;

import java.util.Comparator;

/**
 * Orders Content items by name, ignoring case. Names must not be null.
 */
final class ProfileNameComparator implements Comparator {
	final TaskerData list;
	ProfileNameComparator(TaskerData list) {
		this.list = list;
	}
	@Override 
	public final int compare(Object o1, Object o2) {
		final Content first = (Content) o1;
		final Content second = (Content) o2;
		return first.getName().compareToIgnoreCase(second.getName());
	}
}

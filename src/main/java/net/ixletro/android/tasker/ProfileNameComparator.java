package net.ixletro.android.tasker;

import java.util.Comparator;

/**
 * Orders Scene2 items by name, ignoring case. Names must not be null.
 */
final class ProfileNameComparator implements Comparator {
	final TaskerData list;
	ProfileNameComparator(TaskerData list) {
		this.list = list;
	}
	@Override 
	public final int compare(Object o1, Object o2) {
		final Scene2 first = (Scene2) o1;
		final Scene2 second = (Scene2) o2;
		return first.getName().compareToIgnoreCase(second.getName());
	}
}

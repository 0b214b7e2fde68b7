/*
 * Sorts actions alphabetically, ignoring case. Each action is keyed by its own name, or by the
 * text describe produces from the resources given at construction when it has no name.
 */
package net.ixletro.android.tasker;

import android.content.res.Resources;

import java.util.Comparator;

final class ActionNameComparator implements Comparator {
	final TaskerData list;
	final Resources resources;
	ActionNameComparator(TaskerData list, Resources resources) {
		this.list = list;
		this.resources = resources;
	}
	@Override 
	public final int compare(Object o1, Object o2) {
		final Action a1 = (Action) o1;
		final Action a2 = (Action) o2;
		final String name1 = a1.hasName() ? a1.getName() : a1.describe(resources, true, false, false);
		final String name2 = a2.hasName() ? a2.getName() : a2.describe(resources, true, false, false);
		// Two actions whose keys differ only in letter case compare as 0.
		return name1.compareToIgnoreCase(name2);
	}
}

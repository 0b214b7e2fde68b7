/*
 * Orders tasks by descending priority: priority 9 sorts before 5, and equal priorities compare as
 * 0.
 */
package net.ixletro.android.tasker;

import java.util.Comparator;

public final class TaskPriorityComparator implements Comparator {
	public TaskPriorityComparator() {
	}

	@Override
	public final int compare(Object a, Object b) {
		int priorityA = ((Task2)a).getPriority();
		int priorityB = ((Task2)b).getPriority();
		return priorityA > priorityB ? -1 : (priorityA < priorityB ? 1 : 0);
	}
}

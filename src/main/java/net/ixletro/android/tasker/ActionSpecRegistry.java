package net.ixletro.android.tasker;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sorts the group codes of a code picker (actions, events, states) by their labels.
 */
public final class ActionSpecRegistry {

	/**
	 * Sorts codes in place by the label of each (labelIds maps code to string id), ignoring
	 * case; lastButOne and last, when present, go to the end in that order.
	 */
	public static void sort(Context context, int lastButOne, int last, List codes, Map labelIds) {
		final Map<Integer, String> labels = new HashMap<Integer, String>();
		List<Integer> rest = new ArrayList<Integer>();
		for (Object o : codes) {
			Integer code = (Integer) o;
			// code unboxes, so values compare, not references.
			if (code != lastButOne && code != last) {
				rest.add(code);
				// Every code but the two kept for the end needs a label id here, or unboxing null
				// throws.
				labels.put(code, ResourceUtils.getString(context, (Integer) labelIds.get(code)));
			}
		}
		Collections.sort(rest, new Comparator<Integer>() {
			@Override
			public int compare(Integer a, Integer b) {
				return labels.get(a).compareToIgnoreCase(labels.get(b));
			}
		});
		// Checked before the list is cleared; a repeated end code comes back once.
		boolean hasLastButOne = codes.contains(lastButOne);
		boolean hasLast = codes.contains(last);
		codes.clear();
		codes.addAll(rest);
		// e.g. codes [9, 2, 5] with last 2 become [5, 9, 2] when the label of 5 sorts first.
		if (hasLastButOne)
			codes.add(lastButOne);
		if (hasLast)
			codes.add(last);
	}
}

/*
 * Holds an entry's texts, order, level and time span, storing empty strings as null.
 */
package net.ixletro.android.tasker;

import android.text.TextUtils;

public final class TimedEntry {
	int order;
	String title;
	String subtitle;
	String description;
	long startTime;
	long endTime;
	int level;
	String extra;

	public TimedEntry(String title0, String subtitle0, String description0, int order0, int level0, String extra0) {
		title = TextUtils.isEmpty(title0) ? null : title0;
        subtitle = TextUtils.isEmpty(subtitle0) ? null : subtitle0;
        description = TextUtils.isEmpty(description0) ? null : description0;
		order = order0;
		level = level0;
        // extra0 is dereferenced directly, so it must not be null; only an empty string becomes
        // null.
        extra = extra0.length() == 0 ? null : extra0;
	}

	public final int getDuration() {
		// The long difference is narrowed to int; for example, start 1000 and end 4000 give 3000.
		return (int)(endTime - startTime);
	}
}

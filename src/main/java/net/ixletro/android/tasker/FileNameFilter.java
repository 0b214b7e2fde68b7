/*
 * Accepts file names for directory listings: names starting with a dot are rejected unless
 * includeHidden is set, and with usePattern the name must also match pattern.
 */
package net.ixletro.android.tasker;

import java.io.File;
import java.io.FilenameFilter;

final class FileNameFilter implements FilenameFilter
{
	final ExecuteService service;
	final boolean includeHidden, usePattern;
	final String pattern;
	FileNameFilter(ExecuteService s, boolean ih, boolean up, String p)
	{
		service = s;
		includeHidden = ih;
		usePattern = up;
		pattern = p;
	}
	@Override
	public final boolean accept(File dir, String name)
	{
		boolean accept = true;
		// The hidden check runs first, so a dot name is rejected even when it matches the pattern.
		if (!includeHidden && name.startsWith(".")) {
		    accept = false;
		} else if (usePattern && !StringUtil.matchesPattern(pattern, name)) {
			accept = false;
		}
		return accept;
	}
}

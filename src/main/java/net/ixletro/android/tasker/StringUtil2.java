package net.ixletro.android.tasker;

import android.net.Uri;

/**
 * Builds resource URIs for icons.
 */
public final class StringUtil2
{
	/**
	 * android.resource://pkg/id
	 */
	public static Uri makeIconUri(String pkg, String id)
	{
		// pkg and id are joined as given, with no encoding.
		return Uri.parse("android.resource://" + pkg + "/" + id);
	}
}

package net.ixletro.android.tasker;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public abstract class ClipboardHelper {

	/**
	 * Gets the ClipboardManager from the system.
	 * This call is not checked for success.
	 *
	 * @return the system clipboard manager
	 */
	public static ClipboardManager getClipboardManager(Context context) {
		return (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
	}

	/**
	 * Replaces the clipboard with the specified text, or appends it to the current
	 * clipboard text depending on the mode.
	 *
	 * @return success
	 */
	public static boolean setClipText(Context cxt, String contents, ClipMode mode) {
		ClipboardManager clipMan = getClipboardManager(cxt);

		// Any mode other than None keeps the current text in front, and a missing clip counts as
		// empty. Example: current "ab" plus "cd" gives "abcd" with Append and "ab\ncd" with
		// AppendWithNewline. On an empty clipboard, AppendWithNewline gives "\ncd".
		if (mode != ClipMode.None) {
			String currentContents = getClipText(cxt);
			if (currentContents == null)
				currentContents = "";

			contents = (mode == ClipMode.AppendWithNewline)
				? (currentContents + "\n" + contents)
				: (currentContents + contents);
		}

		clipMan.setPrimaryClip(ClipData.newPlainText(Constants.label, contents));
		// Always returns true. An exception from setPrimaryClip reaches the caller instead.
		return true;
	}

	/**
	 * Attempts to retrieve the text stored on the clipboard.
	 * If the first attempt results in an error, a looper is prepared and the
	 * read is retried.
	 *
	 * @return the clipboard string, or null if there is none
	 */
	public static String getClipText(Context cxt) {
		String clipData;
		try {
			clipData = getPrimaryClipText(cxt);
		} catch (Exception e1) {
			Logger.logDebug("MyClip", "getClip: " + e1.toString());
			TaskerUtils.prepareLooper(); // assume not main thread
			// The retry is not guarded, so a second failure propagates to the caller.
			clipData = getPrimaryClipText(cxt);
		}
		return clipData;
	}

	/**
	 * Reads only the first clip item, coerced to text. Returns null when there is no clip, the
	 * clip has no items, or the item coerces to null.
	 */
	private static String getPrimaryClipText(Context cxt) {
		ClipboardManager clipMan = getClipboardManager(cxt);
		String text = null;

		ClipData clip = clipMan.getPrimaryClip();
		if (clip != null && clip.getItemCount() > 0) {
			CharSequence item = clip.getItemAt(0).coerceToText(cxt);
			if (item != null)
				text = item.toString();
		}
		return text;
	}
}

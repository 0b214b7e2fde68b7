package net.ixletro.android.tasker;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * One-off hints: each message id is shown a limited number of times, counted in the preferences.
 */
public final class LockCounter
{
	/**
	 * Shows the hint the first time only; returns whether it was shown.
	 */
	public static boolean maybeShow(Context c, int msgId)
	{
		return maybeShowCounted(c, 1, msgId, 1);
	}

	/**
	 * Counts a request for the hint; shows it once the count reaches minCount, at most maxShows
	 * times. Returns whether it was shown.
	 */
	public static boolean maybeShowCounted(Context c, int minCount, int msgId, int maxShows)
	{
		SharedPreferences p = TaskerUtils.getPrefs(c);
		// The request count is kept under "lcc"+id and the show count under "lcs"+id; both start
		// at 0.
		int count = p.getInt("lcc" + msgId, 0) + 1;
		int shown = p.getInt("lcs" + msgId, 0);
		// Example: minCount 3 with maxShows 1 shows the hint on the third request only.
		boolean show = count >= minCount && shown < maxShows;
		// The request count is written even when nothing is shown.
		SharedPreferences.Editor e = p.edit().putInt("lcc" + msgId, count);
		if (show)
			e.putInt("lcs" + msgId, shown + 1);
		e.commit();
		// The hint is shown after the commit, so the counts are stored first.
		if (show)
			TaskerUtils.showInfo(c, msgId);
		return show;
	}
}

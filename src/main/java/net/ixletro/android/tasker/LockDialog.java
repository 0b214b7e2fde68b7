package net.ixletro.android.tasker;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * The lock icon of profile and task rows: shown for a locked item once a lock code is set,
 * faded while the session is unlocked.
 */
public final class LockDialog
{
	private static boolean unlocked = false;

	public static void applyLockIcon(Context c, ImageView icon, boolean locked, boolean shared, boolean hasPassword, boolean isUnlocked)
	{
		if (icon == null)
			return;
		if ((locked || shared) && hasPassword)
		{
			icon.setImageResource(android.R.drawable.ic_lock_lock);
			icon.setAlpha(isUnlocked ? 0.4f : 1.0f);
			icon.setVisibility(View.VISIBLE);
		}
		else
			icon.setVisibility(View.GONE);
	}

	public static boolean hasPassword(Context c)
	{
		return TaskerUtils.getPrefs(c).getString("lockCode", "").length() > 0;
	}

	public static boolean isUnlocked()
	{
		return unlocked;
	}
}

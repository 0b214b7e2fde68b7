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
	public static void applyLockIcon(Context c, ImageView icon, boolean locked, boolean shared, boolean hasPassword, boolean isUnlocked)
	{
		// Locked or shared items show the icon only when a lock code exists.
		if ((locked || shared) && hasPassword)
		{
			icon.setImageResource(android.R.drawable.ic_lock_lock);
			// The icon is faded to 0.4 while unlocked and shown at full alpha otherwise.
			icon.setAlpha(isUnlocked ? 0.4f : 1.0f);
			icon.setVisibility(View.VISIBLE);
		}
		else
			icon.setVisibility(View.GONE);
	}

	/**
	 * Nothing in the tree sets a lock code yet, so there is none and no session is unlocked.
	 */
	public static boolean hasPassword(Context c)
	{
		return false;
	}

	public static boolean isUnlocked()
	{
		return false;
	}
}

package net.ixletro.android.tasker;

import android.content.SharedPreferences;
import android.content.res.Resources;

/**
 * The app's preferences. The preference screen comes with a later issue.
 */
public final class Settings {
	/**
	 * Choice labels for the value of a Set Tasker Pref action (133) on pref types 12 to 16. The
	 * tree does not hold them, so there are no fixed choices yet (ActionSpecs reads null so).
	 */
	public static String[] getOptionNames(Resources res) {
		return null;
	}

	/**
	 * Whether beginner mode is on (the preference AppFactoryBuilder reads too).
	 */
	public static boolean isEnabled(SharedPreferences prefs) {
		return prefs.getBoolean("beginnerMode", false);
	}
}

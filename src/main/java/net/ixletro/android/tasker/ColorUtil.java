package net.ixletro.android.tasker;

import android.graphics.Color;
import android.text.TextUtils;

/**
 * Utility class for color-related white magick.
 */
public final class ColorUtil {

	/**
	 * Converts a platform color int into the '#AARRGGBB' string representation.
	 */
	public static String toHexString(int color) {
		// Each channel is 0..255, so each part has one or two hex digits, and single digits get a
		// zero in front. Example: opaque red 0xFFFF0000 gives parts "ff", "ff", "0", "0", which
		// become "#FFFF0000".
		String[] parts = new String[4];
		parts[0] = Integer.toHexString(Color.alpha(color));
		parts[1] = Integer.toHexString(Color.red(color));
		parts[2] = Integer.toHexString(Color.green(color));
		parts[3] = Integer.toHexString(Color.blue(color));

		// pad with leading zeroes
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("#");
		for (String part : parts) {
			if (part.length() == 1)
				stringBuilder.append("0");
			stringBuilder.append(part);
		}
		return stringBuilder.toString().toUpperCase();
	}

	/**
	 * Answers whether the specified string is a valid hexadecimal color specifier
	 * of a format supported by the Android platform.
	 * @see android.graphics.Color#parseColor(java.lang.String)
	 */
	public static boolean isValidColor(String hex) {
		try {
			// A missing leading '#' is added first, so "FF0000" and "#FF0000" are both accepted.
			Color.parseColor(ensureHash(hex));
		} catch (IllegalArgumentException e) {
			return false;
		}
		return true;
	}

	/**
	 * Parses a hex color String in the android supported formats, or returns MIN_VALUE in case that
	 * is malformed.
	 * @see android.graphics.Color#parseColor(java.lang.String)
	 */
	public static int parseColorOrMin(String hex) {
		// MIN_VALUE is the failure marker. It equals 0x80000000, so a parsed "#80000000" cannot be
		// told apart from a failure.
		int color = Integer.MIN_VALUE;
		// Null or empty input returns the marker without logging a warning.
		if (TextUtils.isEmpty(hex))
			return color;
		hex = ensureHash(hex);
		try {
			color = Color.parseColor(hex);
		} catch (IllegalArgumentException e) {
			Logger.logWarn("MC", "bad hex colour: " + hex);
		}
		return color;
	}

	private static String ensureHash(String hex) {
		return (!hex.startsWith("#")) ? "#" + hex : hex;
	}
}

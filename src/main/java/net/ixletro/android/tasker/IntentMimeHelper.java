/*
 * Calls the static Intent.normalizeMimeType(String) through reflection when the platform has it;
 * isAvailable resolves and caches the method and must be called before normalizeMimeType.
 */
package net.ixletro.android.tasker;

import android.app.PendingIntent;
import android.content.Intent;

import java.lang.reflect.Method;

public final class IntentMimeHelper {
	private static Method normalizeMimeTypeMethod = null;
	private static boolean initialized = false;

	public static String normalizeMimeType(String mimeType) {
		// Return class 2 yields an empty string instead of null when the call fails or the method
		// is missing.
		return (String) Reflection.invokeMethod(normalizeMimeTypeMethod,
				Intent.class, 2, mimeType);
	}

	public static boolean isAvailable() {
		if (!initialized) {
			normalizeMimeTypeMethod = Reflection.getMethodWithArgs(
					Intent.class, "normalizeMimeType",
					new Class[] { String.class });
			initialized = true;
		}
		return normalizeMimeTypeMethod != null;
	}
}

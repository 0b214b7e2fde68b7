/*
 * Reads the target and creator package names of a PendingIntent through reflected no-argument
 * getters, cached once by isAvailable, which therefore has to be called before either getter.
 */
package net.ixletro.android.tasker;

import android.app.PendingIntent;

import java.lang.reflect.Method;

public final class PendingIntentHelper {
	private static Method getTargetPackageMethod = null;
	private static Method getCreatorPackageMethod = null;
	private static boolean initialized = false;

	public static String getTargetPackage(PendingIntent pendingIntent) {
		// Return class 2 turns a null or failed result into an empty string.
		return (String) Reflection.invokeMethod(getTargetPackageMethod,
				pendingIntent, 2);
	}

	public static boolean isAvailable() {
		if (!initialized) {
			getTargetPackageMethod = Reflection.getOptionalMethod(PendingIntent.class,
					"getTargetPackage");
			getCreatorPackageMethod = Reflection.getOptionalMethod(PendingIntent.class,
					"getCreatorPackage");
			initialized = true;
		}
		// Only the target getter decides availability; the creator getter may still be missing.
		return getTargetPackageMethod != null;
	}

	public static String getCreatorPackage(PendingIntent pendingIntent) {
		return (String) Reflection.invokeMethod(getCreatorPackageMethod,
				pendingIntent, 2);
	}
}

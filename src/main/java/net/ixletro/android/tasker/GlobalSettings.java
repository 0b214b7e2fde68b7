/*
 * Reaches android.provider.Settings$Global through reflection on SDK 17 and later, caching its
 * static getInt(ContentResolver, String) and getString(ContentResolver, String) methods once in
 * isAvailable; the two getters then call them with the class object as target, so isAvailable must
 * run first.
 */
package net.ixletro.android.tasker;

import android.content.ContentResolver;

import java.lang.reflect.Method;

public final class GlobalSettings {
	private static Method getIntMethod = null;
	private static Method getStringMethod = null;
	private static boolean initialized = false;
	private static Class settingsGlobalClass;

	/**
	 * Return class 1 makes the reflection helper substitute Integer 0 when the call fails, for
	 * instance when Settings.Global.getInt throws because the name has no value.
	 */
	public static Integer getGlobalInt(ContentResolver cr, String name) {
		return (Integer) Reflection.invokeMethod(getIntMethod,
				settingsGlobalClass, 1, cr, name);
	}

	public static boolean isAvailable() {
		if (!initialized) {
			if (TaskerUtils.getSdkVersion() >= 17) {
				settingsGlobalClass = Reflection
						.classForName("android.provider.Settings$Global");
				if (settingsGlobalClass != null) {
					getIntMethod = Reflection.getMethodWithArgs(
							settingsGlobalClass, "getInt", new Class[] { ContentResolver.class, String.class });
					getStringMethod = Reflection.getMethodWithArgs(
							settingsGlobalClass, "getString",
							new Class[] { ContentResolver.class, String.class });
				}
			}
			initialized = true;
		}
		// Availability reflects getInt only; getString may still be null.
		return getIntMethod != null;
	}

	/**
	 * Return class 2 turns a null or failed result into an empty string.
	 */
	public static String getGlobalString(ContentResolver cr, String name) {
		return (String) Reflection.invokeMethod(getStringMethod, settingsGlobalClass, 2, cr, name);
	}
}

/*
 * Reads and writes AudioManager vibrate settings through reflected getVibrateSetting(int) and
 * setVibrateSetting(int, int). Only the has checks run initMethods, so one must be called before
 * the getter or setter, which otherwise see a null method.
 */
package net.ixletro.android.tasker;

import android.media.AudioManager;

import java.lang.reflect.Method;

public final class VibrateSettings {
	private static Method getVibrateMethod = null;
	private static Method setVibrateMethod = null;
	private static boolean initialized = false;

	public static int getVibrateSetting(AudioManager am, int type) {
		// Return class 1 turns a null or failed result into 0, which keeps the Integer unboxing
		// from throwing.
		return (Integer) Reflection.invokeMethod(getVibrateMethod, am,
				1, type);
	}

	public static void setVibrateSetting(AudioManager am, int type, int value) {
		Reflection.invokeMethod(setVibrateMethod, am, -1, type, value);
	}

	public static boolean hasGetVibrateSetting() {
		initMethods();
		return getVibrateMethod != null;
	}

	public static boolean hasSetVibrateSetting() {
		initMethods();
		return setVibrateMethod != null;
	}

	private static void initMethods() {
		if (!initialized) {
			getVibrateMethod = Reflection.getMethodWithArgs(
					AudioManager.class, "getVibrateSetting",
					new Class[] { Integer.TYPE });
			setVibrateMethod = Reflection.getMethodWithArgs(
					AudioManager.class, "setVibrateSetting",
					new Class[] { Integer.TYPE, Integer.TYPE });
			initialized = true;
		}
	}
}

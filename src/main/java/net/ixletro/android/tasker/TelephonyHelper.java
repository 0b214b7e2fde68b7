/*
 * Obtains the ITelephony interface from a TelephonyManager by calling its getITelephony method
 * through reflection, found once with getDeclaredMethod so that a non-public method is reachable.
 */
package net.ixletro.android.tasker;

import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;

public final class TelephonyHelper {
	private static Method getITelephonyMethod = null;
	private static boolean initialized = false;

	public static ITelephony getITelephony(TelephonyManager tm) {
		initMethods();
		// Returns null when the method is missing or the call fails.
		return (ITelephony) Reflection.invokeMethod(getITelephonyMethod, tm);
	}

	public static boolean isAvailable() {
		initMethods();
		return getITelephonyMethod != null;
	}

	private static void initMethods() {
		if (!initialized) {
			getITelephonyMethod = Reflection.getMethod(TelephonyManager.class,
					"getITelephony");
			initialized = true;
		}
	}
}

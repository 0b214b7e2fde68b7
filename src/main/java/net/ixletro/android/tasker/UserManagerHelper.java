/*
 * On SDK 17 and later, resolves UserManager.getSerialNumberForUser with the UserHandle class from
 * UserHandleHelper as its parameter type, and calls it on a user manager from the user system
 * service to get a user's serial number. The method is looked up only when both classes load.
 */
package net.ixletro.android.tasker;

import android.content.Context;

import java.lang.reflect.Method;

public final class UserManagerHelper {
	private static boolean initialized = false;
	private static Method getSerialNumberForUserMethod = null;
	private static Class userManagerClass = null;

	public static long getSerialNumber(Object userManager, Object userHandle) {
		initMethods();
		// Return class 7 substitutes 0L when the method is missing or the call fails, so the Long
		// unboxing does not throw.
		return (Long) Reflection.invokeMethod(getSerialNumberForUserMethod, userManager, 7,
				userHandle);
	}
	
	public static Object getUserService(Context context) {
		return context.getSystemService(Context.USER_SERVICE);
	}

	public static boolean isAvailable() {
		initMethods();
		return getSerialNumberForUserMethod != null;
	}

	private static void initMethods() {
		if (!initialized) {
			if (TaskerUtils.getSdkVersion() >= 17) {
				userManagerClass = Reflection.classForName("android.os.UserManager");
				if (userManagerClass != null && UserHandleHelper.isUserHandleAvailable())
					getSerialNumberForUserMethod = Reflection.getMethodWithArgs(userManagerClass,
							"getSerialNumberForUser", new Class[] { UserHandleHelper.getUserHandleClass() });
			}
			initialized = true;
		}
	}
}

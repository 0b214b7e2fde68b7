/*
 * Loads the android.os.UserHandle class by name once, only on SDK 17 and later, and hands it out;
 * on older platforms or when loading fails it stays null and isUserHandleAvailable returns false.
 */
package net.ixletro.android.tasker;

public final class UserHandleHelper {
	private static boolean initialized = false;
	private static Class userHandleClass = null;

	public static Class getUserHandleClass() {
		initClass();
		return userHandleClass;
	}

	public static boolean isUserHandleAvailable() {
		initClass();
		return userHandleClass != null;
	}

	private static void initClass() {
		if (!initialized) {
			if (TaskerUtils.getSdkVersion() >= 17)
				userHandleClass = Reflection
						.classForName("android.os.UserHandle");
			initialized = true;
		}
	}
}

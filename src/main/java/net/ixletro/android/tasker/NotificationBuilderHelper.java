/*
 * Wraps Notification.Builder calls that only some platform levels offer, resolving build,
 * getNotification, setPriority(int) and addAction(int, CharSequence, PendingIntent) once in
 * initMethods. build and the two availability checks trigger that resolution, but setPriority and
 * addAction do not, so one of the others must have run first or they see a null method, log it and
 * do nothing.
 */
package net.ixletro.android.tasker;

import android.app.Notification;
import android.app.PendingIntent;

import java.lang.reflect.Method;

public final class NotificationBuilderHelper {
	private static Method addActionMethod = null;
	private static Method buildMethod = null;
	private static Method getNotificationMethod = null;
	private static Method setPriorityMethod = null;
	private static boolean initialized = false;

	public static Notification.Builder setPriority(Notification.Builder builder,
			int priority) {
		// Returns the builder handed back by the reflective call, or null if the call failed.
		return (Notification.Builder) Reflection.invokeMethod(setPriorityMethod, builder,
				-1, priority);
	}

	public static Notification build(Notification.Builder builder) {
		initMethods();
		// Prefers build() and falls back to getNotification() when build is missing; both come
		// from no-argument lookups.
		return buildMethod != null ? (Notification) Reflection.invokeMethod(
				buildMethod, builder) : (Notification) Reflection
				.invokeMethod(getNotificationMethod, builder);
	}

	public static void addAction(Notification.Builder builder, int icon,
			CharSequence title, PendingIntent pendingIntent) {
		Reflection.invokeMethod(addActionMethod, builder, -1, icon, title,
				pendingIntent);
	}

	public static boolean isSetPriorityAvailable() {
		initMethods();
		return setPriorityMethod != null;
	}

	public static boolean isAddActionAvailable() {
		initMethods();
		return addActionMethod != null;
	}

	private static void initMethods() {
		if (!initialized) {
			buildMethod = Reflection.getOptionalMethod(Notification.Builder.class,
					"build");
			setPriorityMethod = Reflection.getMethodWithArgs(
					Notification.Builder.class, "setPriority",
					new Class[] { Integer.TYPE });
			getNotificationMethod = Reflection.getOptionalMethod(
					Notification.Builder.class, "getNotification");
			addActionMethod = Reflection.getMethodWithArgs(
					Notification.Builder.class, "addAction", new Class[] {
							Integer.TYPE, CharSequence.class,
							PendingIntent.class });
			initialized = true;
		}
	}
}

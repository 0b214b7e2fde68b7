/*
 * Resolves the static BluetoothAdapter.getDefaultAdapter method by reflection once and calls it to
 * get the default adapter; isAvailable fills the cached method, so it must run before getAdapter.
 */
package net.ixletro.android.tasker;

import android.bluetooth.BluetoothAdapter;

import java.lang.reflect.Method;

public final class BluetoothSupport {
	private static Method getDefaultAdapterMethod = null;
	private static boolean initialized = false;

	public static boolean isAvailable() {
		if (!initialized) {
			getDefaultAdapterMethod = Reflection.getOptionalMethod(BluetoothAdapter.class,
					"getDefaultAdapter");
			initialized = true;
		}
		return getDefaultAdapterMethod != null;
	}

	public static BluetoothAdapter getAdapter() {
		// Passing the class object as the target works because Method.invoke ignores the target of
		// a static method.
		return (BluetoothAdapter) Reflection.invokeMethod(getDefaultAdapterMethod, BluetoothAdapter.class);
	}
}

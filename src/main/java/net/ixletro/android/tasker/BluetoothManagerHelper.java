/*
 * Looks up android.bluetooth.BluetoothManager and its no-argument getAdapter method by reflection
 * once, then uses that cached method to pull a BluetoothAdapter out of a manager object taken from
 * the Bluetooth system service.
 */
package net.ixletro.android.tasker;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import java.lang.reflect.Method;

public final class BluetoothManagerHelper {
	private static Method getAdapterMethod = null;
	private static boolean initialized = false;
	private static Class managerClass = null;

	/**
	 * Call isAvailable first, because until it runs the cached method is null and the reflective
	 * call only logs an error and returns null.
	 */
	public static BluetoothAdapter getAdapter(Object bluetoothManager) {
		return (BluetoothAdapter) Reflection.invokeMethod(getAdapterMethod,
				bluetoothManager);
	}

	public static Object getBluetoothService(Context context) {
		return context.getSystemService(android.content.Context.BLUETOOTH_SERVICE);
	}

	public static boolean isAvailable() {
		if (!initialized) {
			managerClass = Reflection
					.classForName("android.bluetooth.BluetoothManager");
			if (managerClass != null)
				getAdapterMethod = Reflection.getOptionalMethod(
						managerClass, "getAdapter");

			initialized = true;
		}
		return getAdapterMethod != null;
	}
}

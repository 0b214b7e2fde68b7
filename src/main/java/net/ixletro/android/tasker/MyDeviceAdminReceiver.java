package net.ixletro.android.tasker;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

/**
 * The app's device administrator, needed by the actions that lock the device.
 */
public final class MyDeviceAdminReceiver extends DeviceAdminReceiver {
	/** Whether the user has made the app a device administrator. */
	public static boolean isActive(Context context) {
		DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// A missing policy service counts as not active rather than failing.
		return dpm != null && dpm.isAdminActive(new ComponentName(context, MyDeviceAdminReceiver.class));
	}
}

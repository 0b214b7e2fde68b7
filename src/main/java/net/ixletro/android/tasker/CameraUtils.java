package net.ixletro.android.tasker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;

/**
 * Camera probes for the photo and torch actions.
 */
public final class CameraUtils {
	/**
	 * Asks the package manager whether the device declares a camera flash; the camera itself is
	 * not opened.
	 */
	public static boolean isTorchAvailable(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
	}

	/** Opens and releases the default camera; false when that fails. */
	public static boolean isCameraAvailable() {
		try {
			Camera camera = Camera.open();
			// Camera.open returns null when the device has no back-facing camera, which counts as
			// unavailable.
			if (camera == null)
				return false;
			// Released at once, because an open camera is held exclusively and would block every
			// other user.
			camera.release();
			return true;
		} catch (RuntimeException e) {
			// Camera.open throws a RuntimeException when another client holds the camera or the
			// connection fails.
			Logger.logWarn("CameraUtils", "camera: " + e.getMessage());
			return false;
		}
	}
}

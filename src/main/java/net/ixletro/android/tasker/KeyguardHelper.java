package net.ixletro.android.tasker;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public final class KeyguardHelper {
	/**
	 * A label present here means this app holds the keyguard disabled under that label. All map
	 * access happens under the class lock.
	 */
	private static Map keyguardLocks = new HashMap();

	/** Enables or disables the system's keyguard under the given lock label. */
	public static synchronized void setKeyguardEnabledFor(Context cxt, String locker, boolean enable) {

		Logger.logDebug("MyKeyguardManager", "enableDisable: " + locker + ": " + enable);

		KeyguardManager keyguard = (KeyguardManager) cxt.getSystemService(Context.KEYGUARD_SERVICE);
		if (keyguard != null) {
			if (enable) {
				// Enabling an unknown label does nothing, so repeated enable calls are harmless.
				if (keyguardLocks.containsKey(locker)) {
					KeyguardManager.KeyguardLock lock = (KeyguardManager.KeyguardLock) keyguardLocks.get(locker);
					lock.reenableKeyguard();
					keyguardLocks.remove(locker);
				}
			} else {
				// Disabling happens once per label, and a repeated disable creates no second lock.
				if (!keyguardLocks.containsKey(locker)) {
					cxt.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

					KeyguardManager.KeyguardLock lock = keyguard.newKeyguardLock(locker);
					// Stored before disabling, so a later enable can always find and re-enable
					// this lock.
					keyguardLocks.put(locker, lock);
					lock.disableKeyguard();
				}
			}
		}
	}

	/** Dismisses the system's keyguard. */
	public static synchronized void dismissKeyguard(Context cxt, ExitCallback onExit) {
		KeyguardManager keyguard = (KeyguardManager) cxt.getSystemService(Context.KEYGUARD_SERVICE);
		// Only a restricted-input keyguard is exited. Otherwise, including when there is no
		// keyguard service, the callback runs immediately on the calling thread.
		if (keyguard != null && keyguard.inKeyguardRestrictedInputMode()) {
			keyguard.exitKeyguardSecurely(new KeyguardExitListener(onExit));
		} else {
			if (onExit != null) {
				onExit.onExit();
			}
		}
	}

	/** Enables or disables the keyguard under Tasker's own lock label. */
	public static synchronized void setKeyguardEnabled(Context cxt, boolean enable) {
		setKeyguardEnabledFor(cxt, "MyKeyguardManager", enable);
	}

	/** Whether Tasker's own keyguard lock is not currently held. */
	public static synchronized boolean isKeyguardEnabled() {
		// Reflects only this app's own lock label, not the system's actual keyguard state.
		return isLockEnabled("MyKeyguardManager");
	}

	/** Determines whether the device has a Keyguard service. */
	public static boolean hasKeyguardService(Context cxt) {
		return cxt.getSystemService(Context.KEYGUARD_SERVICE) != null;
	}

	private static synchronized boolean isLockEnabled(String lockLabel) {
		return !keyguardLocks.containsKey(lockLabel);
	}

	/** Determines whether the keyguard is restricted or locked. */
	public static synchronized boolean isKeyguardRestricted(Context cxt) {
		KeyguardManager keyguard = (KeyguardManager) cxt.getSystemService(Context.KEYGUARD_SERVICE);

		return keyguard != null && keyguard.inKeyguardRestrictedInputMode();
	}
}

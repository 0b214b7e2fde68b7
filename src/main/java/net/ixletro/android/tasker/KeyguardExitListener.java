/*
 * Forwards a keyguard exit result to an optional ExitCallback; onExit fires whether the exit
 * succeeded or failed.
 */
package net.ixletro.android.tasker;

import android.app.KeyguardManager;

final class KeyguardExitListener implements KeyguardManager.OnKeyguardExitResult {
	final ExitCallback callback;

	KeyguardExitListener(ExitCallback onExit) {
		this.callback = onExit;
	}

	@Override
	public final void onKeyguardExitResult(boolean okay) {
		if (callback != null) {
			callback.onExit();
		}
	}
}

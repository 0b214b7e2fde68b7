/*
 * Receives onExit when keyguard dismissal finishes, whether it succeeded or not.
 */
package net.ixletro.android.tasker;

public interface ExitCallback {
	void onExit();
}

/*
 * Messages posted here are dequeued on its looper and discarded without effect.
 */
package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Message;

/** Handler that does nothing.  */
final class NoOpHandler extends Handler {
	@Override
	public final void handleMessage(Message msg) {}
}

/*
 * Negative-button listener for the task properties dialog. It reports cancellation by sending an
 * empty message with what 1 to the owning dialog's handler, and sends nothing when that handler is
 * null.
 */
package net.ixletro.android.tasker;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	final TaskPropertiesDialog owner;
	CancelClickListener(TaskPropertiesDialog owner) {
		this.owner = owner;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (owner.handler != null) {
			owner.handler.sendEmptyMessage(1);
		}
	}
}

/*
 * Splits the bundled "text" on single spaces and uses the second word. Field 1 gets it appended on
 * a new line; any other field is reset and set to it. Text without a space throws
 * ArrayIndexOutOfBoundsException.
 */
package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Message;

final class StateEditTextHandler extends Handler {
	final StateEdit stateEdit;

	StateEditTextHandler(StateEdit stateEdit) {
		this.stateEdit = stateEdit;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == 1) {

			String[] parts = msg.getData().getString("text").split(" ");
			if (stateEdit.currentIndex == 1) {
				stateEdit.editFields[stateEdit.currentIndex].append("\n" + parts[1]);
			} else {
				stateEdit.resetEditor();
				StateEdit.applyValue(stateEdit, parts[1], 0);
				stateEdit.refreshEditor();
			}
		}
	}
}

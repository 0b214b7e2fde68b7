/*
 * On a message whose what is 1, replaces the selection in the current edit field with the chosen
 * entry from BluetoothUtils' bonded-device data. The mode decides which flag pair builds that
 * list: 475 passes (false, true), 1022 passes (true, false), and any other mode does nothing.
 */
package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Message;

final class StateEditChoiceHandler extends Handler {
	final int mode;
	final StateEdit stateEdit;

	StateEditChoiceHandler(StateEdit stateEdit, int mode) {
		this.stateEdit = stateEdit;
		this.mode = mode;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == 1) {
			int chosenIndex = msg.getData().getInt("index");
			if (mode == 475) {
				TaskerUtils.replaceSelection(stateEdit.editFields[stateEdit.currentIndex], BluetoothUtils.getBondedDeviceData(false, true)[chosenIndex]);
			} else {
				if (mode == 1022) {
					TaskerUtils.replaceSelection(stateEdit.editFields[stateEdit.currentIndex], BluetoothUtils.getBondedDeviceData(true, false)[chosenIndex]);
				}
			}
		}
	}
}

/*
 * On a message whose what is 1, stores the bundled "text" string at the editor's currentIndex,
 * shows it in the EditText at this handler's fixed index, then refreshes that field and the whole
 * screen.
 */
package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Message;

final class ActionEditTextHandler extends Handler {
	final ActionEdit actionEdit;
	final int index;

	ActionEditTextHandler(ActionEdit actionEdit, int index) {
		this.actionEdit = actionEdit;
		this.index = index;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == 1) {
			String text = msg.getData().getString("text");
			actionEdit.actionStore.set(actionEdit.currentIndex, text);
			actionEdit.editTexts[index].setText(text);
			actionEdit.refreshField(index);
			actionEdit.refreshAll();
		}
	}
}

package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Message;

/**
 * Puts a chosen list item (the message's "text") into argument field index. Only what 1 is
 * handled.
 */
final class ItemTextHandler extends Handler {
	final ActionEdit edit;
	final int index;
	ItemTextHandler(ActionEdit edit, int index) {
		this.edit = edit;
		this.index = index;
	}
	@Override
	public final void handleMessage(android.os.Message message) {
		if (message.what == 1) {
			final String selection = message.getData().getString("text");
			// The selection is recorded in the text history for the current code before the field
			// changes.
			edit.textHistory.add(edit.currentCode, selection);
			edit.editTexts[index].setText(selection);
			// setText alone does not notify the edit screen, so the change is reported explicitly.
			edit.onArgTextChanged(index);
		}
	}
}

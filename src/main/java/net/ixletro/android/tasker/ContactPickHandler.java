/*
 * Receives the choice from the three-item contact dialog that ContactPicker.pickContact opens when
 * picking by number. Item 0 launches the system contact picker, item 1 appends C:FAV, and any
 * other index appends C:ANY to the target field.
 */
package net.ixletro.android.tasker;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

final class ContactPickHandler extends Handler {
	final Activity activity;
	final EditText target;

	ContactPickHandler(Activity activity, EditText dataField) {
		this.activity = activity;
		this.target = dataField;
	}

	@Override
	public final void handleMessage(Message message) {
		// Messages with any other what value are ignored.
		if (message.what == 1) {  // this is the list selector result
			Bundle b = message.getData();
			int item = b.getInt("index");
			// The tokens are slash-joined because matchesContactFilter splits on '/' and ORs the
			// parts.
			if (item == 0) // pick a single contact
				ContactPicker.launchContactPicker(activity);
			else if (item == 1) // favorites
				ContactPicker.appendToField(target, "C:FAV", "/");
			else // all contacts
				ContactPicker.appendToField(target, "C:ANY", "/");
		}
	}
}

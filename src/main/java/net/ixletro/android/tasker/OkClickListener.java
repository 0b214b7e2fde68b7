/*
 * Positive-button listener that reports the user's choices to the owning dialog's handler as a
 * message with what 0. It reads the stay-awake checkbox and the collision spinner directly at the
 * moment of the tap.
 */
package net.ixletro.android.tasker;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.widget.CheckBox;
import android.widget.Spinner;

final class OkClickListener implements DialogInterface.OnClickListener {
	final TaskPropertiesDialog owner;
	final Spinner collisionSpinner;
	final CheckBox awakeCheckBox;
	OkClickListener(TaskPropertiesDialog owner, Spinner collisionSpinner, CheckBox awakeCheckBox) {
		this.owner = owner;
		this.collisionSpinner = collisionSpinner;
		this.awakeCheckBox = awakeCheckBox;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// With no handler, the tap only closes the dialog and reports nothing.
		if (owner.handler != null) {
			final Message m = owner.handler.obtainMessage();
			m.what = 0;
			final Bundle b = new Bundle();
			// Key s holds the checkbox state and c the spinner position, the same keys and
			// meanings the dialog's argument bundle uses.
			b.putBoolean("s", awakeCheckBox.isChecked());
			b.putInt("c", collisionSpinner.getSelectedItemPosition());
			m.setData(b);
			owner.handler.sendMessage(m);
		}
	}
}

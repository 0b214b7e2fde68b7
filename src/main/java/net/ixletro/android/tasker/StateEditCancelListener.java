/*
 * When the dialog is cancelled, calls finish on StateEdit if it has no host and otherwise shows
 * the given view again; in both cases it clears activeDialog.
 */
package net.ixletro.android.tasker;

import android.content.DialogInterface;
import android.view.View;

final class StateEditCancelListener implements DialogInterface.OnCancelListener {
	final StateEdit stateEdit;
	final View view;

	StateEditCancelListener(StateEdit stateEdit, View view) {
		this.stateEdit = stateEdit;
		this.view = view;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (stateEdit.host == null) {
			stateEdit.finish();
		} else {
			view.setVisibility(View.VISIBLE);
		}
		stateEdit.activeDialog = null;
	}
}

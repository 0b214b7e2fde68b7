/*
 * On dismissal, shows the given view again and passes the editor panel's current value to
 * StateEdit.applyEditorValue before clearing activeDialog, so the panel's value at close is what
 * gets kept.
 */
package net.ixletro.android.tasker;

import android.content.DialogInterface;
import android.view.View;

final class StateEditDismissListener implements DialogInterface.OnDismissListener {
	final StateEdit stateEdit;
	final View view;
	final ParamEditor editorPanel;

	StateEditDismissListener(StateEdit stateEdit, View view, ParamEditor editor) {
		this.stateEdit = stateEdit;
		this.view = view;
		this.editorPanel = editor;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		this.view.setVisibility(View.VISIBLE);
		StateEdit.applyEditorValue(stateEdit, editorPanel.getValue());
		stateEdit.activeDialog = null;
	}
}

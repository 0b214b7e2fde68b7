/*
 * When the dialog is dismissed, passes the source dialog's index to ActionEdit.handleDismiss
 * unless the edit's keepOpen flag is set. In every case it then clears the edit's dialog
 * reference.
 */
package net.ixletro.android.tasker;

import android.content.DialogInterface;

final class ActionEditDismissListener implements DialogInterface.OnDismissListener {
    final ActionEdit edit;
    final CodeSelectDialog2 source;

    ActionEditDismissListener(ActionEdit edit, CodeSelectDialog2 source) {
        this.edit = edit;
        this.source = source;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        if (!this.edit.keepOpen) {
            ActionEdit.handleDismiss(this.edit, this.source.getIndex());
        }
        this.edit.dialog = null;
    }
}

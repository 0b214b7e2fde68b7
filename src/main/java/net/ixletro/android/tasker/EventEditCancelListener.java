/*
 * Handles cancelling the selection dialog opened from EventEdit: it either closes the screen or
 * shows the hidden view again.
 */
package net.ixletro.android.tasker;

import android.content.DialogInterface;
import android.view.View;

final class EventEditCancelListener implements DialogInterface.OnCancelListener {
    final View view;
    final EventEdit edit;

    EventEditCancelListener(EventEdit edit0, View view0) {
        super();
        edit = edit0;
        view = view0;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // nothing was being edited yet, so cancelling the selection leaves the screen
        if(edit.event == null) {
            edit.finish();
        } else {
            // 0 is View.VISIBLE.
            view.setVisibility(0);
        }
        // Cleared in both branches, so EventEdit no longer holds the closed dialog.
        edit.codeSelectDialog = null;
    }
}

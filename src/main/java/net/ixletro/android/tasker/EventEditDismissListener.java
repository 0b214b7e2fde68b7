/*
 * When the selection dialog is dismissed, passes the picked value to EventEdit and shows the view
 * again only if EventEdit accepts it.
 */
package net.ixletro.android.tasker;

import android.content.DialogInterface;
import android.view.View;

final class EventEditDismissListener implements DialogInterface.OnDismissListener {
    final EventEdit edit;
    final DayPickerDialog selector;
    final View view;

    EventEditDismissListener(EventEdit edit0, DayPickerDialog selector0, View view0) {
        super();
        edit = edit0;
        selector = selector0;
        view = view0;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        int selected = selector.getSelectedDay();
        // If handleCodeSelected returns false, the view keeps its current visibility.
        if(EventEdit.handleCodeSelected(edit, selected)) {
            view.setVisibility(0);
        }
        edit.codeSelectDialog = null;
    }
}

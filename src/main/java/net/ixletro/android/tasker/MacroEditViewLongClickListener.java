package net.ixletro.android.tasker;

import android.view.View;

/**
 * Handles long presses on the associated MacroEditView
 */
final class MacroEditViewLongClickListener implements View.OnLongClickListener {
    final MacroEditView owner;

    MacroEditViewLongClickListener(final MacroEditView owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onLongClick(View v) {
        MacroEditView.access$500(owner, 0);
        MacroEditView.access$1700(owner);
        MacroEditView.access$1800(owner);
        // Returning false lets the view still process the press after these calls.
        return false;
    }
}

/*
 * Begins a drag on a long press by resetting the drop offset to zero, starting the drag, then
 * redrawing; returning false leaves the press unconsumed.
 */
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
        MacroEditView.setDropOffset(owner, 0);
        MacroEditView.startDrag(owner);
        MacroEditView.redrawDrag(owner);
        return false;
    }
}

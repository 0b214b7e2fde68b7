/*
 * Opens the icon list on a long press only when the owner reports ready, and consumes the press
 * either way by returning true.
 */
package net.ixletro.android.tasker;

import android.view.View;

/**
 * Listens for long clicks for the associated MacroEdit
 */
final class MacroEditLongClickListener implements View.OnLongClickListener {
    final MacroEdit owner;

    MacroEditLongClickListener(final MacroEdit owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onLongClick(View v) {
        if (owner.isReady()) {
            MacroEdit.showIconList(owner);
        }
        return true;
    }
}

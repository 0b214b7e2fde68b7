/*
 * Forwards a list click to MacroEditView.tapRow using the row id narrowed to int, not the
 * position, with false as the final argument.
 */
package net.ixletro.android.tasker;

import android.view.View;
import android.widget.AdapterView;

/**
 * Listens for clicks on the associated MacroEditView
 */
final class MacroEditItemClickListener implements AdapterView.OnItemClickListener {
    final MacroEditView owner;

    MacroEditItemClickListener(final MacroEditView owner) {
        this.owner = owner;
    }

    @Override
    public final void onItemClick(AdapterView av, View view, int which, long id) {
        MacroEditView.tapRow(owner, (int)id, false);
    }
}

/*
 * Turns a checkbox toggle on the element at the stored index into an ItemActionListener event:
 * SelectedNowChecked or SelectedNowUnchecked, chosen by the new state.
 */
package net.ixletro.android.tasker;

import android.widget.CompoundButton;

/**
 * Attached to the isChecked checkbox for each element
 */
final class ListCheckListener implements CompoundButton.OnCheckedChangeListener {
    // Members
    final ListAdapter2 owner;
    final int index;

    ListCheckListener(final ListAdapter2 owner, final int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
        // Without an action listener the toggle is dropped rather than reported.
        if (owner.actionListener != null)
            owner.actionListener.onAction(index,
                    isChecked ? ListAction.SelectedNowChecked : ListAction.SelectedNowUnchecked);
    }
}

/*
 * Reports a click on an element's action button to the owning adapter's actionListener as
 * ListAction.Action, using the index fixed at construction.
 */
package net.ixletro.android.tasker;

import android.view.View;

/**
* Attached to the action button of an element
*/
final class ActionClickListener implements View.OnClickListener {
    // Members
    final ListAdapter2 owner;
    final int index;

    ActionClickListener(final ListAdapter2 owner, final int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final void onClick(View v) {
        owner.actionListener.onAction(index, ListAction.Action);
    }
}

/*
 * Forwards a long press on the element at the stored index to the owner's selectionListener, then
 * returns true so Android treats the long click as consumed.
 */
package net.ixletro.android.tasker;

import android.view.View;

/**
 * notifies the owner when an item is long clicked
 */
final class ItemLongClickListener implements View.OnLongClickListener {
    final ListAdapter2 owner;
    final int index;

    ItemLongClickListener(final ListAdapter2 owner, final int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final boolean onLongClick(View v) {
        owner.selectionListener.onItemSelected(index);
        return true;
    }
}

package net.ixletro.android.tasker;

import android.view.View;

/**
 * Attached to the view surrounding an element; highlights it briefly and reports the click
 */
final class ItemClickListener implements View.OnClickListener {
    // fields
    final ListAdapter2 owner;
    final View view;
    final Content element;
    final int index;

    ItemClickListener(final ListAdapter2 owner, final View view, final Content element, final int index) {
        this.owner = owner;
        this.view = view;
        this.element = element;
        this.index = index;
    }

    @Override
    public final void onClick(View v) {
        // The highlight lasts only until the posted reset runs on the view's message queue.
        view.setBackgroundColor(0xffcc8800);
        // Posting defers the reset until after this click is handled, so the colour shows briefly.
        view.post(new HighlightReset(this));
        owner.actionListener.onAction(index, ListAction.Item);
    }
}

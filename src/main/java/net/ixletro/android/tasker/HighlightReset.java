package net.ixletro.android.tasker;

/**
 * Restores the background colour of a clicked element
 */
final class HighlightReset implements Runnable {
    final ItemClickListener parent;

    HighlightReset(final ItemClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        // The restored colour comes from the element's type code for the owner's current mode, not
        // from a saved original.
        parent.view.setBackgroundColor(parent.element.typeCode(parent.owner.mode));
    }
}

/*
 * Applies the item chosen in the dialog as the owner's icon through MacroEdit.setChosenIcon and
 * then dismisses the dialog; highlighting is ignored.
 */
package net.ixletro.android.tasker;

/**
 * Handles item choices on the associated dialog
 */
final class MacroEditDialogListener implements StrokeListener {
    final MacroEdit owner;
    final Dialog2 dialog;

    MacroEditDialogListener(final MacroEdit owner, final Dialog2 dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void onItemHighlighted(int which) {
    }

    @Override
    public final void onItemChosen(int which) {
        MacroEdit.setChosenIcon(owner, which);
        dialog.dismiss();
    }
}

/*
 * Dialog button handler that, for any button, passes the picker's currently selected colour to
 * ColourPicker.applyColour together with the picker itself.
 */
package net.ixletro.android.tasker;

import android.content.DialogInterface;

final class ActionDialogListener implements DialogInterface.OnClickListener
{
    final ColourPicker owner;

    ActionDialogListener(ColourPicker owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i)
    {
        ColourPicker.applyColour(owner, owner.selected);
    }
}

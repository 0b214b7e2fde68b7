/*
 * Dialog button handler that, whatever button is pressed, posts an empty message with code 1 to
 * the picker's handler.
 */
package net.ixletro.android.tasker;

import android.content.DialogInterface;

final class MessageDialogListener implements DialogInterface.OnClickListener
{
    final ColourPicker owner;

    MessageDialogListener(ColourPicker owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i)
    {
        owner.handler.sendEmptyMessage(1);
    }
}

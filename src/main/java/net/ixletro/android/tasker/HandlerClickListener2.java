/*
 * Dialog button callback that posts empty message 1 to the host's handler and leaves the response
 * to that handler.
 */
package net.ixletro.android.tasker;

import android.content.DialogInterface;

final class HandlerClickListener2 implements DialogInterface.OnClickListener
{
    HandlerClickListener2(EditDialogHost _owner)
    {
        owner = _owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        owner.handler.sendEmptyMessage(1);
    }

    final EditDialogHost owner;
}

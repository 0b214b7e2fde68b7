/*
 * Handles clicks in the new-version dialog: only the positive button, whose id is -1, starts
 * Licence.getNewVersion, and any other button just lets the dialog close.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.DialogInterface;

final class LicenceDialogListener implements DialogInterface.OnClickListener
{
    final LicenceCheckTask task;

    LicenceDialogListener(LicenceCheckTask task)
    {
        this.task = task;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        if (which == -1)
        {
            Licence.getNewVersion((Context)task.context);
        }
    }
}

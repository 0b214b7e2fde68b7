/*
 * Hands a click on the dialog button to Licence.getNewVersion, using the Context captured at
 * construction; the dialog and the which-button arguments are ignored.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.DialogInterface;

/**
 * The upgrade dialog's "get new version" button.
 */
final class UpgradeClickListener implements DialogInterface.OnClickListener
{
    private final Context context;

    UpgradeClickListener(Context context)
    {
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        Licence.getNewVersion(context);
    }
}

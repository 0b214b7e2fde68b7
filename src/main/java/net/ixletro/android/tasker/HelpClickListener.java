package net.ixletro.android.tasker;

import android.content.Context;
import android.view.View;

/**
 * An argument's help button: shows the help text under the argument's label.
 */
final class HelpClickListener implements View.OnClickListener
{
    final HasArgsEdit edit;
    final int labelId;
    final int helpId;

    HelpClickListener(HasArgsEdit edit, Context context, int labelId, int helpId)
    {
        this.edit = edit;
        this.labelId = labelId;
        this.helpId = helpId;
    }

    @Override
    public final void onClick(View v)
    {
        // The editor serves as the activity the dialog is shown over.
        HelpLauncher.showHelp(edit, labelId, helpId);
    }
}

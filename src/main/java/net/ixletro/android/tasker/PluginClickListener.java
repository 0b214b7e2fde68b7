/*
 * Opens a radio-list chooser for the dialog's plugin type, with titles and details taken from
 * ConditionRegistry; a fresh PluginHandler created for each click receives the choice and opens
 * the matching URL.
 */
package net.ixletro.android.tasker;

import android.os.Handler;
import android.view.View;

final class PluginClickListener implements View.OnClickListener
{
    final CodeSelectDialog dialog;
    final IconType plugin;

    PluginClickListener(CodeSelectDialog dialog, IconType plugin)
    {
        this.dialog = dialog;
        this.plugin = plugin;
    }

    @Override
    public final void onClick(View v)
    {
        // Created on the click's thread, so the chosen index is delivered back on that same
        // thread.
        Handler pluginHandler = new PluginHandler(this);

        RadioDialogFragment dialogFragment = 
            RadioDialogFragment.newInstance(this.dialog.activity, pluginHandler, 893)
                .setItemTitles(
                    ConditionRegistry.getItemTitles(plugin)
                )
                .setDetails(
                    ConditionRegistry.getDetails(this.dialog.activity.getResources(), 
                    plugin)
                );

        dialogFragment.show3(this.dialog.activity);
    }
}

/*
 * Receives the chooser's result and opens, in a viewing activity, the URL that ConditionRegistry
 * gives for the chosen index of the plugin type.
 */
package net.ixletro.android.tasker;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

final class PluginHandler extends Handler
{
    final PluginClickListener clickListener;

    PluginHandler(PluginClickListener clickListener)
    {
        this.clickListener = clickListener;
    }

    private void onResult(int i)
    {
        String url = ConditionRegistry.getUrl(this.clickListener.plugin, i);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        TaskerUtils.startActivitySafely(
            this.clickListener.dialog.activity, 
            intent
        );
    }

    @Override
    public final void handleMessage(Message msg)
    {
        // Only message code 1 carries a choice, read from the "index" bundle entry; all other
        // codes are ignored.
        if (msg.what == 1)
        {
            int i = msg.getData().getInt("index");
            onResult(i);
        }
    }
}

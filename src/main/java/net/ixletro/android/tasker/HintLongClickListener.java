package net.ixletro.android.tasker;

import android.content.Context;
import android.view.View;

/**
 * A long click on a view shows its hint text near the view.
 */
final class HintLongClickListener implements View.OnLongClickListener
{
    private final Context context;
    private final int msgID;

    HintLongClickListener(Context context, int msgID)
    {
        this.context = context;
        this.msgID = msgID;
    }

    @Override
    public final boolean onLongClick(View view)
    {
        TaskerUtils.showToastAtView(context, view, msgID);
        // Returning true consumes the long click, so no other long-click handling follows.
        return true;
    }
}

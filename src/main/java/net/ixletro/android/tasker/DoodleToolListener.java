/*
 * Click callback that lets the doodle editor switch or choose its drawing tool.
 */
package net.ixletro.android.tasker;

import android.view.View;

final class DoodleToolListener implements View.OnClickListener
{
    DoodleToolListener(DoodleEdit _owner)
    {
        owner = _owner;
    }

    @Override
    public final void onClick(View v)
    {
        owner.selectTool();
    }

    final DoodleEdit owner;
}

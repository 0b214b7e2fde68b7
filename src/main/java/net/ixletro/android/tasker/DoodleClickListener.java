/*
 * Click callback that passes the click to the doodle editor's own handler.
 */
package net.ixletro.android.tasker;

import android.view.View;

final class DoodleClickListener implements View.OnClickListener
{
    DoodleClickListener(DoodleEdit _owner)
    {
        owner = _owner;
    }

    @Override
    public final void onClick(View v)
    {
        owner.handleDoodleClick();
    }

    final DoodleEdit owner;

}

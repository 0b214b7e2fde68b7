/*
 * Click callback that makes the doodle editor undo its last stroke.
 */
package net.ixletro.android.tasker;

import android.view.View;

final class DoodleUndoListener implements View.OnClickListener
{
    DoodleUndoListener(DoodleEdit _owner)
    {
        owner = _owner;
    }

    @Override
    public final void onClick(View v)
    {
        owner.undoStroke();
    }

    final DoodleEdit owner;
}

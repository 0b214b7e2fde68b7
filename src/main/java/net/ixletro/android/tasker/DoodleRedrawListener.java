/*
 * Click callback that asks the editor's doodle view to redraw.
 */
package net.ixletro.android.tasker;

import android.view.View;

final class DoodleRedrawListener implements View.OnClickListener
{
    DoodleRedrawListener(DoodleEdit _owner)
    {
        owner = _owner;
    }

    @Override
    public final void onClick(View v)
    {
        owner.doodleView.redraw();
    }

    final DoodleEdit owner;

}

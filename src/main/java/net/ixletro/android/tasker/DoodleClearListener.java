/*
 * Click callback that tells the doodle editor to clear the drawing.
 */
package net.ixletro.android.tasker;

import android.view.View;

final class DoodleClearListener implements View.OnClickListener
{
    DoodleClearListener(DoodleEdit _owner)
    {
        owner = _owner;
    }

    @Override
    public final void onClick(View v)
    {
        owner.clearDoodle();
    }

    final DoodleEdit owner;

}

/*
 * Long-pressing a colour button opens a colour picker seeded with that slot's current colour, and
 * the picked colour comes back through a ColourPickHandler tied to this listener.
 */
package net.ixletro.android.tasker;

import android.view.View;

final class ColourLongClickListener implements View.OnLongClickListener
{
    ColourLongClickListener(DoodleEdit _owner, int _index)
    {
        owner = _owner;
        index = _index;
    }

    @Override
    public final boolean onLongClick(View view)
    {
        ColourPicker.create(owner, new ColourPickHandler(this), ColorUtil.parseColorOrMin(owner.colours[index])).show(owner);
        return true;
    }

    final DoodleEdit owner;
    final int index;

}

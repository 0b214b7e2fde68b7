/*
 * Shows or hides the doodle editor's controls when visibility changes. It uses INVISIBLE, so the
 * hidden controls keep their layout space.
 */
package net.ixletro.android.tasker;

import android.view.View;

final class VisibilityListenerImpl implements VisibilityListener
{
    VisibilityListenerImpl(DoodleEdit _owner)
    {
        owner = _owner;
    }

    @Override
    public final void onVisibilityChanged(boolean visible)
    {
        owner.controls.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    final DoodleEdit owner;

}

/*
 * Applies the stroke width live as the value changes, to the doodle view's paint and to the
 * on-screen readout. Committing the value does nothing more.
 */
package net.ixletro.android.tasker;

final class StrokeWidthListener implements StrokeListener
{
    StrokeWidthListener(DoodleEdit _owner)
    {
        owner = _owner;
    }

    @Override
    public final void onValueChanged(int strokeWidth)
    {
        owner.doodleView.getPaint().setStrokeWidth(strokeWidth);
        owner.showStrokeWidth(strokeWidth);
    }

    @Override
    public final void onValueCommitted(int arg1)
    {
    }

    final DoodleEdit owner;

}

package net.ixletro.android.tasker;

import android.view.View;

/**
 * Flashes a view: shows it pressed, then posts itself again to release it.
 */
final class HighlightRunnable implements Runnable
{
    private final View view;

    HighlightRunnable(View view)
    {
        this.view = view;
    }

    @Override
    public final void run()
    {
        // The first run presses the view and posts again after 500 ms. The second run releases it
        // and stops.
        view.setPressed(!view.isPressed());
        if (view.isPressed())
            view.postDelayed(this, 500);
    }
}

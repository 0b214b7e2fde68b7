package net.ixletro.android.tasker;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Puts back a view's background after a short flash (wrong code in the lock scene).
 */
final class BackgroundRestorer implements Runnable
{
    final Content scene;
    final View view;
    final Drawable background;

    BackgroundRestorer(Content scene, View view, Drawable background)
    {
        this.scene = scene;
        this.view = view;
        this.background = background;
    }

    @Override
    public void run()
    {
        // The posted restore can run after the scene has finished. It is skipped then, so no view
        // of a closed scene is touched.
        if (!scene.isFinished())
            view.setBackground(background);
    }
}

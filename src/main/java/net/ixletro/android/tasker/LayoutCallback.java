package net.ixletro.android.tasker;

/**
 * Runs once after the off-screen scene of HasArgsEdit.showOffscreenScene is laid out: it takes
 * itself off the scene's layout.
 */
final class LayoutCallback implements Runnable
{
    final Content scene;

    LayoutCallback(HasArgsEdit edit, Content scene, int lengthPx)
    {
        this.scene = scene;
    }

    /**
     * Clearing the callback is what makes this run only once; the next layout of the scene finds
     * no callback.
     */
    @Override
    public final void run()
    {
        ((MyRelativeLayout) scene.getParentLayout()).setOnLayoutCallback(null);
    }
}

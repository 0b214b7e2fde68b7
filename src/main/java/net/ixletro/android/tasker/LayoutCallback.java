package net.ixletro.android.tasker;

/**
 * Runs once after the off-screen scene of HasArgsEdit.showOffscreenScene is laid out, and hands
 * the laid-out scene to the editor.
 */
final class LayoutCallback implements Runnable
{
    final HasArgsEdit edit;
    final Content scene;
    final int lengthPx;

    LayoutCallback(HasArgsEdit edit, Content scene, int lengthPx)
    {
        this.edit = edit;
        this.scene = scene;
        this.lengthPx = lengthPx;
    }

    @Override
    public final void run()
    {
        ((MyRelativeLayout) scene.getParentLayout()).setOnLayoutCallback(null);
        edit.onSceneMeasured(scene, lengthPx);
    }
}

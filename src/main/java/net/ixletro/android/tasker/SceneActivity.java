package net.ixletro.android.tasker;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;

/**
 * Shows a scene of an activity display type: the scene SceneHost created under the name in the
 * intent, with the views SceneHost made for it.
 */
public final class SceneActivity extends MyActivity
{
    static final String EXTRA_NAME = "scene";

    @Override
    protected final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        String name = getIntent().getStringExtra(EXTRA_NAME);
        Content scene = SceneHost.getScene(name);
        // Closes at once when SceneHost has no such scene or the scene has no views yet.
        if (scene == null || scene.getParentLayout() == null) {
            finish();
            return;
        }
        ViewGroup parent = scene.getParentLayout();
        // A view can have only one parent; setContentView would throw IllegalStateException while
        // the layout is still attached elsewhere.
        if (parent.getParent() instanceof ViewGroup)
            ((ViewGroup) parent.getParent()).removeView(parent);
        setContentView(parent);
        SceneHost.attach(name, this);
    }

    /** A key goes to the scene's Key event first. */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event)
    {
        // Looked up on each key, so once SceneHost no longer holds the scene, keys take the normal
        // path.
        Content scene = SceneHost.getScene(getIntent().getStringExtra(EXTRA_NAME));
        // Only ACTION_DOWN goes to the scene; the matching ACTION_UP always takes the normal path.
        if (event.getAction() == KeyEvent.ACTION_DOWN && scene != null && scene.handleKeyEvent(event))
            return true;
        return super.dispatchKeyEvent(event);
    }
}

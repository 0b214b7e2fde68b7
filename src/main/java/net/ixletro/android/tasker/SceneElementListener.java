package net.ixletro.android.tasker;

import java.util.ArrayList;

/**
 * Passes the events of one scene's elements to the scene host, with the scene they come from.
 */
public final class SceneElementListener implements ElementListener2
{
    /**
     * The scene is passed with each event, so one callback can serve many scenes.
     */
    final Content scene;
    final SceneCallback callback;

    public SceneElementListener(Content scene, SceneCallback callback)
    {
        this.scene = scene;
        this.callback = callback;
    }

    @Override
    public void onEvent(EventType eventType, int taskId, TaskAction[] actions, ArrayList params)
    {
        // Without a callback, every event is dropped.
        if (callback != null)
            callback.onSceneEvent(scene, eventType, taskId, actions, params);
    }
}

package net.ixletro.android.tasker;

import java.util.ArrayList;

/**
 * The scene host: receives every event fired by the elements of a shown scene.
 */
public interface SceneCallback
{
    /**
     * Called for every fired event of any element in the scene; params is an untyped list.
     */
    void onSceneEvent(Content scene, EventType eventType, int taskId, TaskAction[] actions, ArrayList params);
}

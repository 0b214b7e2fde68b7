package net.ixletro.android.tasker;

/**
 * Told which scene property a changed variable touches (PropertiesElement.matchAndNotify).
 */
public interface SceneListener
{
    void onPatternMatch();

    void onLabelMatch();

    void onDescriptionMatch();

    void onConditionMatch();
}

package net.ixletro.android.tasker;

/**
 * Kind of thing a search match refers to.
 */
public enum FeatureType
{
    FeatureAction, FeatureEvent, FeatureState, FeatureVar, UserAction, UserActionParam, UserApp, UserContextParam, UserDay, UserEvent, UserListItem, UserLoc, UserProject, UserScene, UserState, UserTask, UserTime
}

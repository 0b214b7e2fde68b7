package net.ixletro.android.tasker;

/**
 * Scene show/hide animation; the ordinal indexes Content's animation tables.
 */
public enum SceneType
{
    /**
     * The ordinal indexes Content's animation tables, so a value added or moved here shifts every
     * entry after it.
     */
    None, System, Fade, FadeVertical, SlideLeft, SlideRight, SlideUp, SlideDown, RollLeft, RollRight, Scale
}

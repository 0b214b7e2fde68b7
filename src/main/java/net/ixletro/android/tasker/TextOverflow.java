package net.ixletro.android.tasker;

/**
 * What a text element does with text that does not fit: scroll it, or squash it (shrink the size).
 */
public enum TextOverflow
{
    /**
     * Element parameter 6 stores these ordinals, so reordering changes saved elements.
     */
    Scroll, Squash
}

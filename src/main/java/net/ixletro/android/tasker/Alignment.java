package net.ixletro.android.tasker;

/**
 * Horizontal text alignment of a scene text element.
 */
public enum Alignment
{
    Left, Centre
}

package net.ixletro.android.tasker;

/**
 * Direction a slider runs in.
 */
public enum SliderOrientation
{
    Horizontal, Vertical
}

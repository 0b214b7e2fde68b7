package net.ixletro.android.tasker;

/**
 * How a frame is drawn: an outline, or filled.
 */
public enum ShapeStyle
{
    Line, Fill
}

/*
 * Nine stroke directions; ordinal order indexes StrokeFilter's label tables.
 */
package net.ixletro.android.tasker;

public enum Direction
{
    Any, Up, Down, Left, Right, UpLeft, UpRight, DownLeft, DownRight
}

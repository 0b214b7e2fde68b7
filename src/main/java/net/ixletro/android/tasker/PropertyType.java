/*
 * The kinds of element property: Position, Size, Value and Visibile.
 */
package net.ixletro.android.tasker;

public enum PropertyType
{
    Position,
    Size,
    Value,
    Visibile;

    private PropertyType()
    {
    }
}

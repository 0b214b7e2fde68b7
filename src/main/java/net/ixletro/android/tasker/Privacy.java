package net.ixletro.android.tasker;

/**
 * Privacy level of a name, description or argument; saved by name.
 */
public enum Privacy
{
    /**
     * Saved by name: renaming a constant loses saved values, while reordering is harmless.
     */
    Unset, Public, Private
}

package net.ixletro.android.tasker;

/**
 * Source of a web element: a URI to load, or the HTML itself.
 */
public enum WebMode
{
    /**
     * Stored by ordinal, so reordering these changes the meaning of saved elements.
     */
    Uri, Direct
}

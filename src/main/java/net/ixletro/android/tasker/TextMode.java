package net.ixletro.android.tasker;

/**
 * How new text is applied to a text element: replacing its text or appended to it.
 */
public enum TextMode
{
    /**
     * The order matches the labels from TextElement.getLabels.
     */
    Replace, Append
}

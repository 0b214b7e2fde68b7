package net.ixletro.android.tasker;

/**
 * How ClipboardHelper.setClipText treats the text already on the clipboard.
 */
public enum ClipMode
{
    None,
    Append,
    AppendWithNewline
}

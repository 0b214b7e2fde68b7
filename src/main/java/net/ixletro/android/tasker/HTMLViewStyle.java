package net.ixletro.android.tasker;

/**
 * How HTMLView shows a page: a plain information page.
 */
public enum HTMLViewStyle
{
    Inform
}

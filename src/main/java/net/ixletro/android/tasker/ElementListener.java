package net.ixletro.android.tasker;

/**
 * Scene display type; the ordinal indexes Content.displayTypeNames.
 */
public enum ElementListener
{
    /**
     * Adding or reordering constants shifts the index into Content.displayTypeNames, so both must
     * change together.
     */
    Overlay, OverlayBlocking, OverlayBlockingFullDisplay, Dialog, DialogBlurBehind, DialogDimBehind, ActivityFullWindow, ActivityFullWindowNoTitle, ActivityFullDisplay, ActivityFullDisplayNoTitle
}

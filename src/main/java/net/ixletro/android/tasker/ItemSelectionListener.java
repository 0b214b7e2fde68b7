/*
 * Callback receiving the position passed on by long-press handlers.
 */
package net.ixletro.android.tasker;

public interface ItemSelectionListener {
    void onItemSelected(int pos);
}

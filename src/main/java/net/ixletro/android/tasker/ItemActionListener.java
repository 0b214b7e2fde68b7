/*
 * Callback receiving a list element's index and which ListAction occurred.
 */
package net.ixletro.android.tasker;

public interface ItemActionListener {
    void onAction(int index, ListAction action);
}

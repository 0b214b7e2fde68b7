/*
 * Kinds of list events reported through ItemActionListener, including checkbox changes.
 */
package net.ixletro.android.tasker;

public enum ListAction {
    Action,
    Icon,
    Item,
    SelectedNowChecked,
    SelectedNowUnchecked
}

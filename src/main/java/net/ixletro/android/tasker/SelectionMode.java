/*
 * List selection modes; ListElement stores the ordinal as parameter 3.
 */
package net.ixletro.android.tasker;

public enum SelectionMode
{
    None, Single, Multiple
}

/*
 * Stored by ordinal in PropertiesElement param 0, where Dialog is the default.
 */
package net.ixletro.android.tasker;

public enum WindowMode {
    Overlay,
    Dialog,
    Activity
}

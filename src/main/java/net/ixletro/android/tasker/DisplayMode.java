/*
 * Three display modes, Build, DisplayEdit and DisplayLive, carrying no data.
 */
package net.ixletro.android.tasker;

public enum DisplayMode {
    Build,
    DisplayEdit,
    DisplayLive
}

/*
 * Stored by ordinal as PropertiesElement param 3, which also indexes themeStyles.
 */
package net.ixletro.android.tasker;

public enum ElementTheme {
    Default,
    Dark,
    Light
}

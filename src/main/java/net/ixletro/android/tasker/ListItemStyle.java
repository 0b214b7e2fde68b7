/*
 * Lists the two list item styles, Standard and IconGrid.
 */
package net.ixletro.android.tasker;

public enum ListItemStyle
{
	Standard, IconGrid;
}

package net.ixletro.android.tasker;

/**
 * Items of the menu on a profile, by ordinal as popup ids.
 */
public enum ProfileMenuAction
{
	/**
	 * Ordinals are the popup ids, so reordering changes the id each item gets.
	 */
	Name, Add, Delete, Clone, Properties
}

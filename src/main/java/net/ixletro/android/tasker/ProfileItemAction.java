package net.ixletro.android.tasker;

/**
 * Items of the menu on a profile's context or task slot, by ordinal as popup ids.
 */
public enum ProfileItemAction
{
	/**
	 * Ordinals are the popup ids, so reordering changes the id each item gets.
	 */
	Name, Reselect, AddEnter, AddExit, MoveToEnter, MoveToExit, Unlink, Add
}

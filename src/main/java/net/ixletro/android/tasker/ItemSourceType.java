/*
 * Where a list's items come from; stored by ordinal, so the order of these values matters.
 */
package net.ixletro.android.tasker;

public enum ItemSourceType
{
	Manual, 
	VarArray, 
	Var
}

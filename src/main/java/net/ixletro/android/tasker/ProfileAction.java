package net.ixletro.android.tasker;

/**
 * What a context picker opened from a profile row does with the choice.
 */
public enum ProfileAction
{
	/**
	 * Each picker caller acts on one of these two values, so a new one needs handling there.
	 */
	ProfileReselect, ProfileAddOfType
}

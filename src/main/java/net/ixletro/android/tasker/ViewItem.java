package net.ixletro.android.tasker;

/**
 * A row of the variable list: a variable name and its stored value.
 */
public final class ViewItem
{
	final String name;
	final String value;

	/**
	 * Keeps n and v as given; neither is checked for null.
	 */
	ViewItem(String n, String v)
	{
		name = n;
		value = v;
	}
}

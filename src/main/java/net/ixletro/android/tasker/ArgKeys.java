package net.ixletro.android.tasker;

/**
 * Keys for the variables a state or action names in its arguments.
 */
public final class ArgKeys
{
	/**
	 * The key of a code's category, such as "Condition1000".
	 */
	public static String categoryKey(CodeCategory category, int code)
	{
		// There is no separator, so a category named Condition and code 1000 give "Condition1000".
		return category.name() + code;
	}

	/**
	 * The variable a name under the category key stands for, or null when the name is not a valid
	 * variable name.
	 */
	public static String argKey(String categoryKey, String name)
	{
		// The category key does not change the result. Only the name's validity decides.
		return TaskerVariables.isValidName(name) ? name : null;
	}
}

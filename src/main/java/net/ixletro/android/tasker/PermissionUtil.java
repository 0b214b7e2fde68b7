package net.ixletro.android.tasker;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * Plugin helpers: the icon of a plugin code, the variables a plugin bundle sets, and quoting of
 * literal text.
 */
public final class PermissionUtil
{
	/**
	 * The icon of the app registered for a plugin code, or null when the code is not registered
	 * or its app is not installed.
	 */
	public static Drawable resolveCodeIcon(CodeCategory category, PackageManager pm, int code)
	{
		// Action codes are looked up as actions; every other category is looked up as a condition.
		String name = ConditionRegistry.getName(category == CodeCategory.Action ? IconType.Action : IconType.Condition, code);
		if (name == null)
			return null;
		try
		{
			// The registered name is used as a package name.
			return pm.getApplicationIcon(name);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return null;
		}
	}

	/**
	 * A bundle key of the named plugin that is itself a variable name sets that variable;
	 * other keys give null.
	 */
	public static String getVariableForKey(String pluginName, String key)
	{
		// pluginName is not read. Any key that matches the variable-name pattern counts.
		if (key != null && TaskerVariables.matchesVarName(key))
			return key;
		return null;
	}

	public static String quoteLiteral(String text)
	{
		// The text goes between double quotes as it is, with no escaping.
		return "\"" + text + "\"";
	}
}

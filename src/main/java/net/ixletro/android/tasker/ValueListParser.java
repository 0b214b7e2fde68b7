package net.ixletro.android.tasker;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a comma-separated value list into its trimmed, non-empty items.
 */
public final class ValueListParser
{
	public static Iterable<String> parse(String value)
	{
		List<String> items = new ArrayList<String>();
		// " a, ,b,," gives a and b; null gives an empty list.
		if (value != null)
			for (String item : value.split(","))
				if (item.trim().length() > 0)
					items.add(item.trim());
		return items;
	}
}

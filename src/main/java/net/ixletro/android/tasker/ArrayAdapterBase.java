package net.ixletro.android.tasker;

import android.content.Context;
import android.graphics.Color;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.HashSet;
import java.util.Set;

/**
 * Base of the main screen's list adapters: the context, and the rows checked for a multiple
 * selection, drawn by bindIndicator.
 */
public abstract class ArrayAdapterBase extends BaseAdapter
{
	protected Context c;
	protected final String logTag;
	/**
	 * Holds boxed row positions. Integers compare by value, so contains and remove match any boxed
	 * copy of a position.
	 */
	private Set checked = new HashSet();

	public ArrayAdapterBase(Context context, String tag)
	{
		c = context;
		logTag = tag;
	}

	public void destroy()
	{
		Logger.logDebug(logTag, "destroy");
		// The context reference and the checked rows are both dropped.
		c = null;
		checked.clear();
	}

	public final int getCheckedCount()
	{
		return checked.size();
	}

	public final boolean isChecked(int pos)
	{
		return checked.contains(pos);
	}

	public final void toggleChecked(int pos)
	{
		// remove returns false when the position was absent, so this single call toggles it.
		if (!checked.remove(pos))
			checked.add(pos);
		notifyDataSetChanged();
	}

	/**
	 * Marks a checked row with a highlight behind its indicator layout.
	 */
	public final void bindIndicator(int pos, LinearLayout row)
	{
		// A translucent highlight with alpha 0x60 lets the row content show through.
		row.setBackgroundColor(isChecked(pos) ? 0x6033B5E5 : Color.TRANSPARENT);
	}
}

/*
 * Builds rows of stored variable names and their values, then narrows them by a case-insensitive
 * substring filter for display. load keeps the names that matchesVarName accepts, sorts them,
 * pairs each with its stored value and then reapplies the filter. setFilter only stores the text,
 * so applyFilter must be called after it before the view changes. The count, item and row methods
 * all read the filtered list, and each item id is simply its position.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the stored global variables with their values; the filter keeps the names that contain
 * its text, ignoring case.
 */
public final class VariableListAdapter extends ArrayAdapterBase
{
	private List all = new ArrayList();
	private List shown = new ArrayList();
	/**
	 * The empty filter matches every name, because any string contains the empty string.
	 */
	private String filter = "";

	public VariableListAdapter(Context context)
	{
		super(context, "VLA");
	}

	public final void load()
	{
		List names = new ArrayList();
		for (Object n : TaskerVariables.getVariableNameSet(c, false, true))
			if (TaskerVariables.matchesVarName((String)n))
				names.add(n);
		TaskerVariables.sortVariableNames(names);
		all = new ArrayList();
		for (Object n : names)
			all.add(new ViewItem((String)n, TaskerVariables.getStoredOrEmpty(c, (String)n)));
		applyFilter();
	}

	public final void setFilter(String f)
	{
		// f must not be null; it is lowercased here to pair with the lowercased names in
		// applyFilter.
		filter = f.toLowerCase();
	}

	public final void applyFilter()
	{
		shown = new ArrayList();
		for (Object o : all)
			if (((ViewItem)o).name.toLowerCase().contains(filter))
				shown.add(o);
		notifyDataSetChanged();
	}

	@Override
	public final int getCount()
	{
		return shown.size();
	}

	@Override
	public final Object getItem(int pos)
	{
		return shown.get(pos);
	}

	@Override
	public final long getItemId(int pos)
	{
		return pos;
	}

	@Override
	public final View getView(int pos, View view, ViewGroup parent)
	{
		if (view == null)
			view = LayoutInflater.from(c).inflate(R.layout.variable_list_item, null);
		ViewItem item = (ViewItem)shown.get(pos);
		((TextView)view.findViewById(R.id.name)).setText(item.name);
		((TextView)view.findViewById(R.id.value)).setText(item.value);
		return view;
	}
}

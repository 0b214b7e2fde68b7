/*
 * Backs a list view with the scenes that TaskerData returns for one project and sort order, and
 * the list stays empty until setSort is first called. Each setSort replaces the whole list and
 * redraws it, and getView fills a new or reused row with the scene's indicator, drag margin and
 * name.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists the scenes of a project by name, in the project's scene sort order. Drag margins show
 * only for the user order.
 */
public final class SceneListAdapter extends ArrayAdapterBase
{
	private ArrayList items = new ArrayList();
	private boolean userList;

	public SceneListAdapter(Context context)
	{
		super(context, "SLA");
	}

	public final void setSort(TaskerData data, int projectIdx, Matcher2 sort)
	{
		items = data.getSceneList(projectIdx, sort, false);
		// Only the user order gets drag margins, so this flag is set again on every sort change.
		userList = sort == Matcher2.User;
		notifyDataSetChanged();
	}

	@Override
	public final int getCount()
	{
		return items.size();
	}

	@Override
	public final Object getItem(int pos)
	{
		return items.get(pos);
	}

	@Override
	public final long getItemId(int pos)
	{
		// The id is only the row position, so it changes whenever a new sort reorders the scenes.
		return pos;
	}

	@Override
	public final View getView(int pos, View view, ViewGroup parent)
	{
		if (view == null)
			view = LayoutInflater.from(c).inflate(R.layout.scene_list_item, null);
		bindIndicator(pos, (LinearLayout)view.findViewById(R.id.list_item));
		LayoutUtils.setDragMargin(c, view.findViewById(R.id.drag_margin), userList, parent.getWidth(), 50, ThemeUtils.isDarkTheme(c));
		((TextView)view.findViewById(R.id.name)).setText(((Content)items.get(pos)).getName());
		return view;
	}
}

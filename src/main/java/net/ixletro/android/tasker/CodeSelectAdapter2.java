/*
 * Grid adapter for the top level of the action picker. Each position maps through ActionSpecs to
 * an action code, and the row shows that code's name and group icon. Item ids are those codes. Row
 * views are recycled, with an ItemViewHolder kept in each view's tag.
 */
package net.ixletro.android.tasker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

final class CodeSelectAdapter2 extends BaseAdapter
{
	final CodeSelectDialog2 owner;
	private LayoutInflater inflater;

	public CodeSelectAdapter2(CodeSelectDialog2 o)
	{
		owner = o;
		inflater = LayoutInflater.from(o.activity);
	}

	@Override
	public final int getCount()
	{
		return ActionSpecs.getMaxGroupIndex(); // all but group 140 (removed), which sortGroups puts last
	}

	@Override
	public final Object getItem(int position)
	{
		int actionCode = ActionSpecs.getActionCodeAt(position);
		return ActionSpecs.getActionName(owner.activity.getResources(),
				actionCode);
	}

	@Override
	public final long getItemId(int position)
	{
		return ActionSpecs.getActionCodeAt(position);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		ItemViewHolder holder;

		// A row is inflated and styled only when no recycled view is passed in. Otherwise the
		// holder stored in the tag is reused, and only the text and icon are set again.
		if (v == null)
		{
			v = inflater.inflate(R.layout.codeselect_item, null);
			holder = new ItemViewHolder(this);

			holder.text = (TextView)v.findViewById(R.id.text);
			holder.icon = (ImageView)v.findViewById(R.id.icon);

			CodeSelectDialog2.styleListItem(false, true,
					holder.text, holder.icon);

			v.setTag(holder);
		}
		else
			holder = (ItemViewHolder)v.getTag();

		// populate view
		int actionCode = ActionSpecs.getActionCodeAt(position);
		holder.text.setText(ActionSpecs.getActionName(owner.activity.getResources(), actionCode));
		// The icon is a theme attribute, resolved against the dialog's activity, so it follows the
		// current theme.
		holder.icon.setBackgroundResource(ThemeUtils.resolveAttr(owner.activity,
					ActionSpecs.getGroupIconAttr(actionCode)));
		return v;
	}
}

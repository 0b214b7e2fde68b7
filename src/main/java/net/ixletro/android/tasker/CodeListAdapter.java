/*
 * Feeds rows of events to the day picker dialog: either every event of one category or a supplied
 * list of event names. While items is null, every lookup goes through EventSpecs with kind as the
 * category. Once setItems supplies a list, positions index that list and event codes are found by
 * name. getView derives the event code through getItemId in both modes, so rows look the same
 * either way.
 */
package net.ixletro.android.tasker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

final class CodeListAdapter extends BaseAdapter {
    /**
     * Category used only while items is null.
     */
    int kind;
	private List items;
	private LayoutInflater mInflater;
    final DayPickerDialog selector;

	public CodeListAdapter(DayPickerDialog selector0) {
        super();
		items = null;
		selector = selector0;
		mInflater = LayoutInflater.from(selector0.activity);
	}

	public final int getKind() {
		return kind;
	}

	/**
	 * Passing null switches back to listing the whole category given by kind.
	 */
	public final void setItems(List list) {
		items = list;
	}

	@Override
	public final int getCount() {
		if(items == null) {
			return EventSpecs.getCategorySize(kind);
		} else {
			return items.size();
		}
	}

	@Override
	public final Object getItem(int position) {
		if(items == null) {
			// In category mode the item is the event's name, looked up from the code that
			// getItemId yields for this position.
			int event = (int)getItemId(position);
			return EventSpecs.getEventName(event);
		} else {
			return items.get(position);
		}
	}

	@Override
	public final long getItemId(int position) {
		if(items == null) {
			return EventSpecs.getCategoryEventCode(kind, position);
		} else {
			// The list must hold strings here; each one is turned back into an event code by its
			// name.
			return EventSpecs.getEventCodeForName((String)items.get(position));
		}
	}

	@Override
	public final View getView(int position, View thisView, ViewGroup parent) {
        CodeListViewHolder holder;
        if(thisView == null) {
            thisView = mInflater.inflate(R.layout.codeselect_item, null);
            holder = new CodeListViewHolder(this);
            holder.label = (TextView)thisView.findViewById(R.id.text);
            holder.icon = (ImageView)thisView.findViewById(R.id.icon);
            DayPickerDialog.styleListItem(true, false, holder.label, null);

            thisView.setTag(holder);
        } else {
            holder = (CodeListViewHolder)thisView.getTag();
        }

		int event = (int)getItemId(position);
		String name = EventSpecs.getEventName(event);
		boolean enabled = EventSpecs.isEventEnabled(event);
		if(enabled) {
			// Enabled events show their own category's icon, also among filtered results;
			// disabled ones show the remove icon.
			int code = EventSpecs.getEventCategory(event);
			holder.icon.setImageResource(ThemeUtils.resolveAttr(selector.activity, EventSpecs.getEventIconAttr(code)));
		} else {
            holder.icon.setImageResource(ThemeUtils.resolveAttr(selector.activity, R.attr.iconRemove));
		}
        selector.tintText(holder.label, enabled);
		holder.label.setText(name);
    	
        return thisView;
	}
}

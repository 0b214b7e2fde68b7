/*
 * Lists the event categories for the day picker dialog, one row per position.
 * EventSpecs.getCategoryAt maps a position to a category code. That code serves as the item id,
 * selects the category name from the activity's resources, and picks the themed icon attribute.
 * Row views are reused through a CodeSelectViewHolder stored as the view's tag.
 */
package net.ixletro.android.tasker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

final class CodeSelectAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
    final DayPickerDialog selector;

    public CodeSelectAdapter(DayPickerDialog selector0) {
        super();
        selector = selector0;
        mInflater = LayoutInflater.from(selector0.activity);
    }

    @Override
    public final int getCount() {
        // Positions from 0 up to this value minus one are mapped through getCategoryAt.
        return EventSpecs.getMaxCategoryIndex();
    }

    @Override
    public final Object getItem(int position) {
        int cat = EventSpecs.getCategoryAt(position);
        return EventSpecs.getCategoryName(selector.activity.getResources(), cat);
    }

    @Override
    public final long getItemId(int position) {
        return (long)EventSpecs.getCategoryAt(position);
    }

    @Override
    public final View getView(int position, View thisView, ViewGroup parent) {
        CodeSelectViewHolder holder;
        if(thisView == null) {
            thisView = mInflater.inflate(R.layout.codeselect_item, null);
            holder = new CodeSelectViewHolder(this);
            holder.label = (TextView)thisView.findViewById(R.id.text);
            holder.icon = (ImageView)thisView.findViewById(R.id.icon);
            DayPickerDialog.styleListItem(false, false, holder.label, holder.icon);

            thisView.setTag(holder);
        } else {
            holder = (CodeSelectViewHolder)thisView.getTag();
        }

        int code = EventSpecs.getCategoryAt(position);
        holder.label.setText(EventSpecs.getCategoryName(selector.activity.getResources(), code));
        // The icon is set as a background here, while CodeListAdapter sets it as the image.
        holder.icon.setBackgroundResource(ThemeUtils.resolveAttr(selector.activity, EventSpecs.getEventIconAttr(code)));

        return thisView;
    }
}

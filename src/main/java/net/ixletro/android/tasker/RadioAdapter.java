/*
 * Builds one row per entry of the fragment's items array, reading its parallel icons, colors and
 * itemDetails arrays by the same position. When the fragment arguments hold "selected", the icon
 * column shows a marker on the selected row only. Without "selected", it shows each item's own
 * icon.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public final class RadioAdapter extends BaseAdapter {
	final RadioDialogFragment df;
	LayoutInflater inflater;

	public RadioAdapter(RadioDialogFragment df) {
		this.df = df;
		inflater = LayoutInflater.from(df.getActivity());
	}

	public final int getCount() { return df.items.length; }
	public final Object getItem(int i) { return df.items[i]; }
	public final long getItemId(int i) { return (long) i; }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView;

		Context ctx = parent.getContext();

		RadioItemHolder h;
		// The row layout is chosen when the row is first inflated: the details layout only when
		// itemDetails is non-null. Recycled rows reuse the holder stored in their tag.
		if (convertView == null) {
			h = new RadioItemHolder(this);
			if (df.itemDetails == null) {
				rowView = inflater.inflate(R.layout.radio_dialog_item, null);
			} else {
				rowView = inflater.inflate(R.layout.radio_dialog_item_details, null);
				h.detail = (TextView) rowView.findViewById(android.R.id.text2);
			}
			h.label = (TextView) rowView.findViewById(android.R.id.text1);
			h.icon = (ImageView) rowView.findViewById(R.id.icon);

			rowView.setTag(h);
		} else {
			rowView = convertView;
			h = (RadioItemHolder) rowView.getTag();
		}
		
		// A missing "selected" argument gives -1, which means no marker and per-item icons
		// instead.
		int opt = df.getArguments().containsKey("selected") ? df.getArguments().getInt("selected") : -1;

		if (opt == position) {
			h.icon.setImageResource(ThemeUtils.resolveAttr(ctx, R.attr.iconPrevious));
			h.icon.setVisibility(View.VISIBLE);
		} else if (opt != -1) {
			// Unselected rows keep an invisible icon so their labels line up with the marked row.
			h.icon.setVisibility(View.INVISIBLE);
		} else {

			if (df.icons == null) {
				h.icon.setVisibility(View.GONE);

			} else {
				if (df.icons[position] == null) { // keep space for alignment in views that have some icons
					h.icon.setVisibility(View.INVISIBLE);
				} else {
					// If loading the drawable throws, the icon is hidden instead of failing the
					// row.
					try {
						h.icon.setImageDrawable(df.icons[position].getDrawable(ctx));
						TaskerUtils.setVisibleOrGone(h.icon, true);
					} catch (Exception e) {
						TaskerUtils.setVisibleOrGone(h.icon, false);
					}
				}
			}
		}

		h.label.setText(df.items[position]);

		if (df.colors != null)
			h.label.setTextColor(df.colors[position]);

		// detail exists only in the details layout. An empty or missing detail string hides the
		// view, so a recycled row never shows stale text.
		if (h.detail != null) {
			boolean hasDetail = false;
			if (df.itemDetails != null) {
				String d = df.itemDetails[position];
				if (!TextUtils.isEmpty(d)) {
					hasDetail = true;
					h.detail.setText(d);
				}
			}
			h.detail.setVisibility(hasDetail ? View.VISIBLE : View.GONE);
		}


		return rowView;

		
		
	}
}

/*
 * Adapter behind ResultEvent's list. It reads the popup's parallel lists (labels, ids, icons,
 * textColors) by position, so all four must keep the same length and order. Rows are inflated once
 * and reused through the ItemViewHolder2 kept in each view's tag. Each bind applies a
 * theme-dependent text style, the label, an optional color and icon, and a check marker on the row
 * whose id equals checkedId.
 */
package net.ixletro.android.tasker;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

final class PopupAdapter extends BaseAdapter
{

    PopupAdapter(ResultEvent resultevent)
    {
        super();
        popup = resultevent;
    }

    @Override
    public final int getCount()
    {
        return popup.labels.size();
    }

    @Override
    public final Object getItem(int i)
    {
        return popup.labels.get(i);
    }

    @Override
    public final long getItemId(int i)
    {
        // The position serves as the adapter id; the caller-chosen item ids live in the popup's
        // ids list.
        return i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        ItemViewHolder2 itemviewholder;
        // A new row caches its child views in a holder; a recycled row takes the holder back from
        // its tag instead of calling findViewById again.
        if(view == null)
        {
            view = LayoutInflater.from(popup.context).inflate(R.layout.popup_list_item, null);
            itemviewholder = new ItemViewHolder2(this);
            itemviewholder.label = (TextView)view.findViewById(R.id.text1);
            itemviewholder.icon = (ImageView)view.findViewById(R.id.icon);
            itemviewholder.marker = (ImageView)view.findViewById(R.id.marker);
            view.setTag(itemviewholder);
        } else
        {
            itemviewholder = (ItemViewHolder2)view.getTag();
        }
        // The text appearance is set on every bind, so a reused row starts from the current
        // theme's style.
        if(ThemeUtils.isLightTheme(popup.context))
        	itemviewholder.label.setTextAppearance(popup.context, android.R.style.TextAppearance_Holo_Widget_PopupMenu_Large);
        else
        	itemviewholder.label.setTextAppearance(popup.context, R.style.TextAppearance_PopupWindowDarkAB);
        itemviewholder.label.setText((CharSequence)popup.labels.get(i));
        if(popup.ellipsize != null)
            itemviewholder.label.setEllipsize(popup.ellipsize);
        int j = ((Integer)popup.textColors.get(i)).intValue();
        // A color of 0 keeps the color that comes from the text appearance.
        if(j != 0)
            itemviewholder.label.setTextColor(j);
        Drawable drawable = (Drawable)popup.icons.get(i);
        if(drawable == null)
        {
            // 4 is View.INVISIBLE, which keeps the icon's space so labels line up; 0 is VISIBLE.
            itemviewholder.icon.setVisibility(4);
        } else
        {
            itemviewholder.icon.setImageDrawable(drawable);
            itemviewholder.icon.setVisibility(0);
        }
        int k;
        // The marker is shown (0) only on the row whose id equals checkedId, and only after
        // setChecked was called with an id that exists. Every other row gets 8 (GONE).
        if(popup.hasChecked && popup.hasCheckedItem())
        {
            if(popup.checkedId == ((Integer)popup.ids.get(i)).intValue())
                k = 0;
            else
                k = 8;
        } else
        {
            k = 8;
        }
        itemviewholder.marker.setVisibility(k);
        return view;
    }

    final ResultEvent popup;
}

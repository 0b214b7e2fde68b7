/*
 * Holds one popup row's label, icon and marker views so PopupAdapter can reuse rows.
 */
package net.ixletro.android.tasker;

import android.widget.ImageView;
import android.widget.TextView;

final class ItemViewHolder2
{

    ItemViewHolder2(PopupAdapter popupadapter)
    {
        super();
        adapter = popupadapter;
    }

    final PopupAdapter adapter;
    ImageView icon;
    TextView label;
    ImageView marker;
}

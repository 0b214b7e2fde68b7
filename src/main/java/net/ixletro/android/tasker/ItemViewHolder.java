package net.ixletro.android.tasker;

import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The looked-up views of a row of the action picker (group grid and action list).
 */
final class ItemViewHolder
{
    final BaseAdapter adapter;
    ImageView icon;
    TextView text;

    ItemViewHolder(BaseAdapter adapter)
    {
        this.adapter = adapter;
    }
}

/*
 * Feeds the owner's loaded application list to a ListView, hiding this app's own entry unless the
 * shared AppSelect.showAll flag is set. Visible positions go through adjustPosition before
 * indexing the list, so getCount, getItem and getView agree. Rows reuse an AppRowHolder stored as
 * the view's tag.
 */
package net.ixletro.android.tasker;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public final class AppListAdapter extends BaseAdapter
{
    final AppSelect owner;
    /**
     * Index of this app's own package in the list, found once at construction; it stays 0 if no
     * entry matches.
     */
    private int selfIndex;

    public AppListAdapter(AppSelect owner)
    {
        this.owner = owner;
        String packageName = owner.getPackageName();
        for (int i = 0; i < owner.applications.size(); ++i)
            if (((AppEntry)owner.applications.get(i)).packageName.equals(packageName))
            {
                selfIndex = i;
                return;
            }

    }

    // Skips this app's own entry unless all apps are shown
    final int adjustPosition(int i)
    {
        // Example: with selfIndex 3 and showAll false, positions 0 to 2 map to themselves and
        // position 3 maps to list index 4.
        return !AppSelect.showAll && i >= selfIndex ? i + 1 : i;
    }

    @Override
    public final int getCount()
    {
        // One row fewer when the own entry is hidden.
        return AppSelect.showAll ? owner.applications.size() : owner.applications.size() - 1;
    }

    @Override
    public final Object getItem(int i)
    {
        return owner.applications.get(adjustPosition(i));
    }

    @Override
    public final long getItemId(int i)
    {
        // The id is the visible position, not the adjusted list index.
        return i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup)
    {
        AppRowHolder holder;
        i = adjustPosition(i);
        if (view == null)
        {
            view = owner.inflater.inflate(R.layout.appselect_item, null);
            holder = new AppRowHolder(this);
            holder.label = (TextView) view.findViewById(R.id.text);
            holder.icon = (ImageView)view.findViewById(R.id.icon);
            holder.root = view.findViewById(R.id.root);
            view.setTag(holder);
        } else
        {
            holder = (AppRowHolder)view.getTag();
        }
        AppEntry appData = (AppEntry)owner.applications.get(i);
        holder.icon.setImageDrawable(appData.getIcon(owner.packageManager));
        holder.label.setText(appData.label);
        // The per-app background is only looked up outside simple mode; the resolver gives an
        // attribute that ThemeUtils turns into a resource.
        if (!owner.simpleMode) {
            holder.root.setBackgroundResource(ThemeUtils.resolveAttr(owner,
                    owner.resolver.getBackgroundAttr(appData.packageName, appData.className)));
        }
        return view;
    }
}

/*
 * Caches one list row's icon, label and root views; it is kept as the row's tag so recycled rows
 * skip the view lookups.
 */
package net.ixletro.android.tasker;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class AppRowHolder
{
    final AppListAdapter owner;

    ImageView icon;
    View root;
    TextView label;

    AppRowHolder(AppListAdapter owner)
    {
        this.owner = owner;
    }
}

/*
 * Caches one task row's child views and the adapter that made it, so getView can refill a recycled
 * row without searching for views again.
 */
package net.ixletro.android.tasker;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class TaskListHolder {
    final TaskListAdapter adapter;
    LinearLayout container;
    TextView name;
    ImageView icon;
    ImageView problemIcon;
    ImageView lockIcon;
    View dragMargin;

    TaskListHolder(TaskListAdapter adapter) {
        this.adapter = adapter;
    }
}

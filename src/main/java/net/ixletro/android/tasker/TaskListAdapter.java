/*
 * Shows tasks in rows, one per Task2 returned by appData.getTasksFor, reusing row views through a
 * TaskListHolder kept in each view's tag. setTasks replaces the list and records whether it is the
 * user list, which drives the drag margin; getView fills each row's name, icon, problem marker and
 * lock icon. destroy releases the inflater, preferences and list, so no other method may run after
 * it.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public final class TaskListAdapter extends ArrayAdapterBase {
    private boolean userList;
    private ArrayList items = new ArrayList();
    private LayoutInflater inflater = LayoutInflater.from(c);
    private SharedPreferences prefs = TaskerUtils.getPrefs(c);

    public TaskListAdapter(Context context) {
        super(context, "TLA");
    }

    @Override
    public final void destroy() {
        super.destroy();
        inflater = null;
        prefs = null;
        items = null;
    }

    public final void setTasks(TaskerData appData, int parentID, ListFilter listFilter) {
        items = appData.getTasksFor(parentID, listFilter);
        userList = listFilter == ListFilter.User;
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int pos) { return(items.get(pos)); }

    /**
     * Uses the task's own id, so ids follow tasks rather than positions.
     */
    @Override
    public final long getItemId(int pos) { return(((Task2)items.get(pos)).getId()); }


    @Override
    public final View getView(int pos, View viewSource, ViewGroup parent) {
        View view = viewSource;
        TaskListHolder holder;

        // Child views are looked up once per inflated row; a recycled row reuses the holder from
        // its tag.
        if (view == null) {
            view = inflater.inflate(R.layout.task_list_item, null);
            holder = new TaskListHolder(this);
            holder.name = (TextView)view.findViewById(R.id.name);
            holder.icon = (ImageView)view.findViewById(R.id.icon);
            holder.container = (LinearLayout)view.findViewById(R.id.list_item);
            holder.problemIcon = (ImageView)view.findViewById(R.id.problem_icon);
            holder.lockIcon = (ImageView)view.findViewById(R.id.icon_lock);
            holder.dragMargin = view.findViewById(R.id.drag_margin);

            view.setTag(holder);
        }
        else
            holder = (TaskListHolder)view.getTag();

        bindIndicator(pos, holder.container);

        LayoutUtils.setDragMargin(c, holder.dragMargin, userList, parent.getWidth(), 50, ThemeUtils.isDarkTheme(c));

        // Starts hidden and is applied at the end, so a recycled row shows no stale icon when this
        // task has none or loading throws.
        int iconVisibility = View.GONE;
        final Task2 task = (Task2)items.get(pos);
        String taskName = task.getName();
        ComponentSpec taskIcon = task.getIcon();

        holder.name.setText(taskName);

        if (!taskIcon.isEmpty()) {
            try {
                Drawable icon = null;
                float revertAlpha = 1.0f;
                // For a built-in icon the resolved name is drawn first, at 0.4 alpha when it
                // differs from the stored name; if that gives no drawable, the stored spec is
                // drawn instead.
                if (taskIcon.isBuiltin()) {
                    String packageToRevertTo = ThemeUtils.resolveIconName(c, taskIcon.getName());
                    ComponentSpec spec = new ComponentSpec(packageToRevertTo);
                    icon = spec.getDrawable(c);
                    boolean isSwatch = packageToRevertTo.equals(taskIcon.getName());
                    if (!isSwatch)
                        revertAlpha = 0.4f;
                }
                if (icon == null)
                    icon = taskIcon.getDrawable(c);
                holder.icon.setImageDrawable(icon);
                holder.icon.setAlpha(revertAlpha);
                iconVisibility = View.VISIBLE;
            }
            catch (Exception e) {
                Logger.logException("TLA", "getView", e);
            }
        }
        holder.problemIcon.setVisibility(task.hasActionMissingRequirements(c) ? View.VISIBLE : View.GONE);

        LockDialog.applyLockIcon(c, holder.lockIcon, task.isLocked(), task.isShared(),
                LockDialog.hasPassword(c), LockDialog.isUnlocked());

        holder.icon.setVisibility(iconVisibility);
        ThemeUtils.applyTextStyle(prefs, holder.name);

        return view;
    }
}

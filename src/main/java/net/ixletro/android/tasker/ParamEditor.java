/*
 * The state picker dialog, built on CodeSelectDialog. It opens on a grid of StateRegistry groups,
 * and tapping a group swaps the grid to that group's states. Tapping a state ends in selectItem,
 * which stores the code and dismisses the dialog. One inner adapter class serves both grids,
 * switching on its groups flag, and reads the dialog's groupIndex and items fields. Back steps out
 * of a group's filter text, then back to the groups, before falling through to the dialog's own
 * handling.
 */
package net.ixletro.android.tasker;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * The state picker: a grid of state groups, then the states of one group, or typed text to
 * filter them by name. getValue() is the chosen state code, or -1.
 */
public final class ParamEditor extends CodeSelectDialog
{
    /**
     * Stays -1 until an available state is chosen, so closing the dialog without a choice reports
     * -1.
     */
    private int value = -1;
    /**
     * Set by a tap in the group grid; the state adapter and the icon lookup read it.
     */
    private int groupIndex = 0;
    /**
     * While not null, the state adapter lists these filtered names instead of the states of group
     * groupIndex.
     */
    private List items = null;

    public ParamEditor(Activity activity)
    {
        super(activity, null);
        // onItemClick tells the two grids apart by which of these adapters the grid currently
        // holds.
        defaultAdapter = new Rows(true);
        filteredAdapter = new Rows(false);
        gridView.setOnItemClickListener(this);
        showGroups();
    }

    public final int getValue()
    {
        return value;
    }

    private void showGroups()
    {
        // The filter is shown only over the group list; onItemClick hides it on entering a group.
        setFilterVisible(true);
        gridView.setAdapter(defaultAdapter);
        resetTitle();
    }

    @Override
    public final List filterItems(String s)
    {
        return StateRegistry.getMatchingNames(s);
    }

    @Override
    public final int indexOfItem(String name)
    {
        return StateRegistry.findStateId(name);
    }

    /**
     * An unavailable state shows a toast and the picker stays open.
     */
    @Override
    public final void selectItem(int code)
    {
        // Both -1 and a state that StateRegistry reports unavailable show toast 1848, leave value
        // unchanged and keep the dialog open.
        if (code != -1 && StateRegistry.isStateAvailable(code))
        {
            value = code;
            dismiss();
        }
        else
            TaskerUtils.showToast(activity, 1848);
    }

    @Override
    public final void setItems(List newItems)
    {
        items = newItems;
    }

    @Override
    public final int getDefaultTitleResId()
    {
        return R.string.state_select;
    }

    @Override
    public final int getTitleResId()
    {
        return R.string.state_select_group;
    }

    @Override
    public final void onItemClick(AdapterView av, View view, int position, long id)
    {
        if (av.getAdapter().equals(defaultAdapter))
        {
            groupIndex = position;
            setFilterVisible(false);
            gridView.setAdapter(filteredAdapter);
            // The group title uses the same state id lookup as Rows.getItem, so it matches the
            // label that was tapped.
            setTitleWithArg(StateRegistry.getLabel(activity.getResources(), StateRegistry.getStateIdAt(position)));
        }
        else
            selectItem(StateRegistry.getParamValueAt(groupIndex, position));
    }

    /**
     * Back in a group clears the filter, then goes back to the groups.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the state view is intercepted; on the group list Back goes to the dialog's default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && !isShowingDefault())
        {
            if (hasFilterText())
                clearFilter();
            else
                showGroups();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The groups, or the states of the chosen group (the filtered names once items is set).
     */
    final class Rows extends BaseAdapter
    {
        final boolean groups;

        Rows(boolean groups)
        {
            this.groups = groups;
        }

        @Override
        public final int getCount()
        {
            if (groups)
                return StateRegistry.getStateCount();
            // For the states view, the count is the filtered list's size once items is set, else
            // the number of states in the chosen group.
            return items != null ? items.size() : StateRegistry.getParamCount(groupIndex);
        }

        @Override
        public final Object getItem(int position)
        {
            if (groups)
                return StateRegistry.getLabel(activity.getResources(), StateRegistry.getStateIdAt(position));
            return items != null ? items.get(position) : StateRegistry.getStateName(StateRegistry.getParamValueAt(groupIndex, position));
        }

        @Override
        public final long getItemId(int position)
        {
            return position;
        }

        @Override
        public final View getView(int position, View v, ViewGroup parent)
        {
            // Styling happens once, when a view is inflated; text and icon are rebound on every
            // call, so recycled views show the current row.
            if (v == null)
            {
                v = activity.getLayoutInflater().inflate(R.layout.codeselect_item, null);
                styleListItem(!groups, false, (TextView)v.findViewById(R.id.text), null);
            }
            ((TextView)v.findViewById(R.id.text)).setText((String)getItem(position));
            // A filtered name shows its own state's group icon.
            int group = groups ? StateRegistry.getStateIdAt(position) : items != null ?
                StateRegistry.getStateDescriptor(StateRegistry.findStateId((String)items.get(position))).group :
                StateRegistry.getStateIdAt(groupIndex);
            ((ImageView)v.findViewById(R.id.icon)).setBackgroundResource(ThemeUtils.resolveAttr(activity, StateRegistry.getIconAttr(group)));
            return v;
        }
    }
}

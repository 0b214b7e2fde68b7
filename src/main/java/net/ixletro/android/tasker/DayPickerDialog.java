/*
 * A two-level picker. The first screen lists categories through a CodeSelectAdapter, and tapping
 * one switches the grid to a CodeListAdapter holding that category's event codes. Picking an
 * enabled code records it as the selected day and dismisses the dialog. A disabled code shows a
 * toast and clears the grid selection. Filter text lists events found by name, and key code 4
 * steps back from the list before the dialog's default key handling applies.
 */
package net.ixletro.android.tasker;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

public final class DayPickerDialog extends CodeSelectDialog
{
    public DayPickerDialog(Activity _activity)
    {
        super(_activity, null);

        defaultAdapter = new CodeSelectAdapter(this);
        filteredAdapter = new CodeListAdapter(this);
        gridView.setOnItemClickListener(this);
        // The dialog opens on the category screen with the filter visible.
        showMode(true, -1);
    }

    @Override
    public final List filterItems(String filterText)
    {
        return EventSpecs.findEventsByName(filterText);
    }

    final public int getSelectedDay()
    {
        return selectedDay;
    }

    @Override
    final public void setItems(List items)
    {
        ((CodeListAdapter) filteredAdapter).setItems(items);
    }

    final public void setSelectedDay(int day)
    {
        selectedDay = day;
    }

    final public void showList(boolean showPrimary)
    {
        showMode(showPrimary, -1);
    }

    /**
     * A detailKind of -1 or 999 keeps the adapter's current kind and derives the category from it.
     * Any other value is a category code, mapped to the adapter's index with indexOfCategory.
     */
    final public void showMode(boolean primary, int detailKind)
    {
        setFilterVisible(primary);
        if (primary)
        {
            gridView.setAdapter(defaultAdapter);
            resetTitle();
        }
        else
        {
            if (detailKind != -1 && detailKind != 999)
                // not self set forward/back detailKind
                ((CodeListAdapter) filteredAdapter).kind = EventSpecs.indexOfCategory(detailKind);
            else
                detailKind = EventSpecs.getCategoryAt(((CodeListAdapter) filteredAdapter).getKind());
            gridView.setAdapter((CodeListAdapter) filteredAdapter);
            setTitleWithArg(EventSpecs.getCategoryName(activity.getResources(), detailKind));
        }
    }

    @Override
    public final int indexOfItem(String name)
    {
        return EventSpecs.getEventCodeForName(name);
    }

    @Override
    public final int getTitleResId()
    {
        return 365;
    }

    @Override
    public final int getDefaultTitleResId()
    {
        return 988;
    }

    /**
     * Returns to the caller only by dismissing, and only for enabled codes. After a disabled pick
     * selectedDay keeps its old value.
     */
    @Override
    public final void selectItem(int eventCode)
    {
        if (EventSpecs.isEventEnabled(eventCode))
        {
            selectedDay = eventCode;
            dismiss();
        }
        else
        {
            TaskerUtils.showToast(activity, 1848);
            View selView = gridView.getSelectedView();
            if (selView != null)
                selView.setSelected(false);
        }
    }

    @Override
    public final void onItemClick(AdapterView av, View view, int position, long id)
    {
        // Which adapter is on the grid tells which screen was tapped. On the category screen the
        // tapped position becomes the list adapter's kind.
        if (av.getAdapter().equals(defaultAdapter))
        {
            int kind = position;
            ((CodeListAdapter) filteredAdapter).kind = kind;
            showList(false);
        }
        else
        {
            // Maps the position within the current kind's list to its event code.
            selectItem(EventSpecs.getCategoryEventCode(((CodeListAdapter) filteredAdapter).getKind(), position));
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean retval;
        // On the list screen, key code 4 first clears any filter text and only on the next press
        // returns to the categories. Both cases consume the key.
        if (keyCode == 4 && !isShowingDefault())
        {
            if (hasFilterText())
                clearFilter();
            else
                showList(true);
            retval = true;
        } else
        {
            retval = super.onKeyDown(keyCode, event);
        }
        return retval;
    }

    /**
     * -1 until an enabled item has been chosen.
     */
    private int selectedDay = -1;
}

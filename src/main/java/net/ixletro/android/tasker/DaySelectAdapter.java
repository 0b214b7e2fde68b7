/*
 * Backs a grid of toggle cells in one of three modes: 0 is days of the month (31 cells), 1 is
 * weekdays (7) and 2 is months (12). Selection is kept as one boolean per position. Sets going in
 * and out use DayEntity's numbering, 1-based for days and weekdays and 0-based for months, so
 * positions shift by one in every mode except 2. getView labels each cell and picks its background
 * from the selected flag.
 */
package net.ixletro.android.tasker;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class DaySelectAdapter extends BaseAdapter
{
    public DaySelectAdapter(DaySelect _owner, int _mode, Set selectedDays)
    {
        owner = _owner;
        mode = _mode;

        if (mode == 1)          // weekdays
            count = 7;
        else if (mode == 0)     // days of the month
            count = 31;
        else                    // months
            count = 12;

        mSelected = new boolean[count];

        if (selectedDays != null)
            for (Iterator i = selectedDays.iterator(); i.hasNext();)
            {
                int day = ((Integer) i.next()).intValue();
                // Values must lie within the mode's range: Monday (2) in weekday mode marks
                // position 1, and March (2) in month mode marks position 2.
                if (mode != 2)
                    day--;  // numbered from 1
                mSelected[day] = true;
            }
    }

    public final Set getSelectedDays()
    {
        Set daySet = new HashSet();
        for (int i = 0; i < count; i++)
            if (mSelected[i])
            {
                // Reverses the constructor's shift. With nothing selected an empty set is
                // returned, not null.
                if (mode == 2)
                    daySet.add(i);
                else
                    daySet.add(i + 1);
            }

        // return null (i.e. all days) if everything selected
        return daySet.size() == count ? null : daySet;
    }

    public final void toggle(int position)
    {
        mSelected[position] = !mSelected[position];
    }

    public final void setSelected(int position, boolean value)
    {
        mSelected[position] = value;
    }

    @Override
    public final int getCount()
    {
        return count;
    }

    /**
     * Returns position plus one in every mode, months included.
     */
    @Override
    public final Object getItem(int position)
    {
        return new Integer(position + 1);
    }

    @Override
    public final long getItemId(int position)
    {
        return position + 1;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        View v;
        DayViewHolder holder;
        // Inflates a new cell and caches its views in a holder only when there is no recycled view
        // to reuse.
        if (convertView == null)
        {
            v = owner.inflater.inflate(R.layout.dayselectitem, null);
            holder = new DayViewHolder(this);
            holder.text = (TextView) v.findViewById(R.id.text);
            holder.root = v.findViewById(R.id.root);
            v.setTag(holder);
        }
        else
        {
            v = convertView;
            holder = (DayViewHolder) v.getTag();
        }

        if (mode == 1)
            holder.text.setText(DayEntity.WEEKDAY_NAME_RES[position]);
        else if (mode == 0)
            holder.text.setText(Integer.toString(position + 1));
        else
            holder.text.setText(DayEntity.MONTH_NAME_RES[position]);

        // The background depends only on the selected flag, so toggling a cell shows once the cell
        // is redrawn.
        holder.text.setBackgroundResource(ThemeUtils.getBackgroundResource(owner, mSelected[position]));

        return v;
    }

    final DaySelect owner;
    int mode;
    boolean[] mSelected;
    int count;

}

/*
 * Caches the text and root views of one inflated day cell so getView can rebind a recycled cell
 * without looking its views up again.
 */
package net.ixletro.android.tasker;

import android.view.View;
import android.widget.TextView;

final class DayViewHolder
{
    DayViewHolder(DaySelectAdapter _adapter)
    {
        adapter = _adapter;
    }

    final DaySelectAdapter adapter;
    TextView text;
    View root;
}

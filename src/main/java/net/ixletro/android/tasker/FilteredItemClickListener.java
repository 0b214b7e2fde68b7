/*
 * Turns a click on the filtered grid into a selection in the full list: the clicked position picks
 * a string from the match list, and indexOfItem converts that string into the index selectItem
 * expects.
 */
package net.ixletro.android.tasker;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;

final class FilteredItemClickListener implements AdapterView.OnItemClickListener
{
    final FilterWatcher outer;
    final List matches;

    FilteredItemClickListener(FilterWatcher outer, List matches)
    {
        this.outer = outer;
        this.matches = matches;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id)
    {
        // A position at or past the end of the list is logged instead of being selected.
        if (matches.size() > 0 && position < matches.size())
        {
            String item = (String)matches.get(position);

            outer.dialog.selectItem(
                outer.dialog.indexOfItem(item)
            );
        }
        else
            Logger.logError("csd", "click pos " + position + ", matchsize " + matches.size());
    }
}

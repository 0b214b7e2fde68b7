/*
 * Re-filters a CodeSelectDialog's grid after each edit of its filter box. Empty text restores the
 * default adapter, the default title and the dialog as click listener. Any other text gets its
 * matches pruned, sorted and handed to setItems, then shown through the filtered adapter with a
 * FilteredItemClickListener bound to that same list.
 */
package net.ixletro.android.tasker;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.AdapterView;

import java.util.Collections;
import java.util.List;

final class FilterWatcher implements TextWatcher
{
    final CodeSelectDialog dialog;

    FilterWatcher(CodeSelectDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void afterTextChanged(Editable s)
    {
        if (s.length() == 0)
        {
            dialog.setItems(null);
            dialog.gridView.setAdapter(dialog.defaultAdapter);
            dialog.resetTitle();
            dialog.gridView.setOnItemClickListener(dialog);
        }
        else
        {
            dialog.setTitleWithArg("");
            String filter = s.toString();
            List fi = dialog.filterItems(filter);

            // drop entries equal to the excluded label
            String filterWord = ResourceUtils.getString(this.dialog.activity, 1057, new Object[0]);
            // Walking backwards keeps the remaining indices valid while entries are removed.
            for (int fp = fi.size() - 1; fp >= 0; --fp)
                if (((String)fi.get(fp)).equals(filterWord))
                    fi.remove(fp);

            // Sorting before both setItems and the listener keeps grid positions and list indices
            // in the same order.
            Collections.sort(fi);
            dialog.setItems(fi);
            dialog.gridView.setAdapter(dialog.filteredAdapter);
            AdapterView.OnItemClickListener filteredItemClickListener = new FilteredItemClickListener(this, fi);
            dialog.gridView.setOnItemClickListener(filteredItemClickListener);
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }
}

package net.ixletro.android.tasker;

import android.widget.AdapterView;

/**
 * Attaches the listener to spinners 0..count-1 after the first layout pass, so the selections
 * made while building the rows are not reported.
 */
final class ItemSelectedPost implements Runnable
{
    final HasArgsEdit edit;
    final int count;
    final AdapterView.OnItemSelectedListener listener;

    ItemSelectedPost(HasArgsEdit edit, int count, AdapterView.OnItemSelectedListener listener)
    {
        this.edit = edit;
        this.count = count;
        this.listener = listener;
    }

    @Override
    public final void run()
    {
        // The editor may be gone (onDestroy nulls the arrays) by the time this runs.
        if (edit.spinners == null)
            return;
        // Expects count to be no larger than spinners.length. Empty slots are skipped.
        for (int i = 0; i < count; i++)
            if (edit.spinners[i] != null)
                edit.spinners[i].setOnItemSelectedListener(listener);
    }
}

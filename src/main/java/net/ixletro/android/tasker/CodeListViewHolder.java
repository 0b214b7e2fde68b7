/*
 * Caches a row's icon and label views so recycled rows in CodeListAdapter skip findViewById.
 */
package net.ixletro.android.tasker;

import android.widget.ImageView;
import android.widget.TextView;

final class CodeListViewHolder {
    ImageView icon;
    TextView label;
    final CodeListAdapter adapter;

    CodeListViewHolder(CodeListAdapter adapter0) {
        super();
        adapter = adapter0;
    }
}

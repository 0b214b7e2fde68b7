/*
 * Caches a category row's icon and label views, stored as the row's tag by CodeSelectAdapter.
 */
package net.ixletro.android.tasker;

import android.widget.ImageView;
import android.widget.TextView;

final class CodeSelectViewHolder {
    ImageView icon;
    TextView label;
    final CodeSelectAdapter adapter;

    CodeSelectViewHolder(CodeSelectAdapter adapter0) {
        super();
        adapter = adapter0;
    }
}

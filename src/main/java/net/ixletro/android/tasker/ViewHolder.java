package net.ixletro.android.tasker;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
* Used by the adapter to quickly reference the views of a list item
*/
final class ViewHolder {
    // fields
    final ListAdapter2 owner;
    /**
     * Each field caches one child view of a row so the adapter can skip repeated lookups.
     */
    View view;
    ImageView imageView;
    LinearLayout layout;
    ImageButton imageButton;
    EditText editText;
    Button button;
    CheckBox checkBox;

    /**
     * Only the owner is fixed; the view fields are filled in after construction.
     */
    ViewHolder(final ListAdapter2 owner) {
        this.owner = owner;
    }
}

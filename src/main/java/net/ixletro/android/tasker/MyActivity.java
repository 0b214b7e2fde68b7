package net.ixletro.android.tasker;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Base of the app's own activities.
 */
public abstract class MyActivity extends Activity
{
    /**
     * Drops what a view tree holds on to (drawable callbacks, images, click listeners) before it
     * is thrown away; removeViews also empties each group.
     */
    public static void unbindReferences(View v, boolean removeViews)
    {
        // A background drawable keeps its view as callback. Clearing it stops a shared drawable
        // from holding this view after it is thrown away.
        if (v.getBackground() != null)
            v.getBackground().setCallback(null);
        if (v instanceof ImageView)
            ((ImageView) v).setImageDrawable(null);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++)
                unbindReferences(g.getChildAt(i), removeViews);
            // AdapterView refuses removeAllViews by throwing, so its children stay in place.
            if (removeViews && !(v instanceof AdapterView))
                g.removeAllViews();
        }
        // AdapterView throws on setOnClickListener, so it keeps its listeners.
        if (!(v instanceof AdapterView)) {
            v.setOnClickListener(null);
            v.setOnLongClickListener(null);
        }
    }
}

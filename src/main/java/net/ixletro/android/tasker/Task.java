package net.ixletro.android.tasker;

import android.app.ActionBar;
import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Screen set-up shared by the editors: the action bar's up button, and the accept item of their
 * menus.
 */
public final class Task
{
    public static void setup(Activity activity, boolean homeAsUp)
    {
        // getActionBar returns null when the theme has no action bar. In that case the up button
        // is not set.
        ActionBar bar = activity.getActionBar();
        if (bar != null)
            bar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    /**
     * Adds the accept item under itemId; the editor saves when it is chosen.
     */
    public static void addMenu(Activity activity, int itemId, Menu menu)
    {
        // SHOW_AS_ACTION_ALWAYS keeps the accept item on the bar itself and out of the overflow
        // menu.
        menu.add(0, itemId, 0, ResourceUtils.getString(activity, R.string.button_label_ok))
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }
}

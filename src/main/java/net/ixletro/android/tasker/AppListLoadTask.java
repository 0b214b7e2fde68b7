/*
 * Loads the app list off the main thread into owner.applications. Back on the main thread it
 * clears the progress and busy state, installs a fresh AppListAdapter and re-enables the all-apps
 * checkbox.
 */
package net.ixletro.android.tasker;

import android.os.AsyncTask;
import android.widget.CheckBox;
import android.widget.ListView;

public final class AppListLoadTask extends AsyncTask<Boolean, Void, Boolean>
{
    final AppSelect owner;

    public AppListLoadTask(AppSelect owner)
    {
        this.owner = owner;
    }

    @Override
    protected final void onPostExecute(Boolean success)
    {
        Logger.logDebug("AS", "app list loaded");
        AppSelect.showProgress(owner, null);
        AppSelect.setBusy(owner, false);
        if (success)
        {
            ListView listView = owner.listView;
            if (listView != null)
                listView.setAdapter(new AppListAdapter(owner));
        }
        CheckBox allAppsCheckBox = owner.allAppsCheckBox;
        if (allAppsCheckBox != null)
            allAppsCheckBox.setClickable(true);
    }

    @Override
    public final Boolean doInBackground(Boolean params[])
    {
        Boolean allApps = params[0];
        owner.applications = AppSelect.loadApps(owner, owner.packageManager, allApps.booleanValue());
        return true;
    }
}

/*
 * Lets the user build an app context by tapping rows in a list of activities. onCreate wraps the
 * item from given(), or a new AppTaskerContext, in a Selection and calls refreshList. refreshList
 * shows a progress line, sets busy, locks the all-apps checkbox and starts an AppListLoadTask with
 * the filter flag. Taps are ignored while busy; otherwise each tap toggles the tapped activity in
 * the shared context and redraws the rows.
 */
package net.ixletro.android.tasker;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Edits an app context: the launchable apps (all activities with "all apps" checked), loaded in
 * the background; a tap adds or removes the app.
 */
public class AppSelect extends ContextSelect implements AdapterView.OnItemClickListener
{
    /**
     * Being static, it is shared by every AppSelect in the process; onCreate copies it into the
     * checkbox and uses it for the first load.
     */
    static boolean showAll = false;

    List applications = new ArrayList();
    LayoutInflater inflater;
    PackageManager packageManager;
    boolean simpleMode = false;
    Selection resolver;
    ListView listView;
    CheckBox allAppsCheckBox;

    private TextView progress;
    private boolean busy = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appselect);
        Task.setup(this, true);
        inflater = LayoutInflater.from(this);
        packageManager = getPackageManager();

        TaskerItem g = given();
        // A null given() starts a fresh context; any other item must be an AppTaskerContext, or
        // the cast throws ClassCastException.
        resolver = new Selection(g == null ? new AppTaskerContext() : (AppTaskerContext)g);

        progress = (TextView)findViewById(R.id.progress);
        listView = (ListView)findViewById(R.id.app_list);
        listView.setOnItemClickListener(this);
        allAppsCheckBox = (CheckBox)findViewById(R.id.all_apps);
        allAppsCheckBox.setChecked(showAll);
        allAppsCheckBox.setOnClickListener(new FilterToggleListener(this));
        refreshList(showAll);
    }

    void refreshList(boolean all)
    {
        showProgress(this, getString(R.string.app_loading));
        setBusy(this, true);
        // Together with busy, this keeps both the filter and the rows from reacting while a load
        // runs.
        allAppsCheckBox.setClickable(false);
        new AppListLoadTask(this).execute(all);
    }

    /**
     * A null text hides the progress line.
     */
    static void showProgress(AppSelect a, String text)
    {
        a.progress.setText(text);
        a.progress.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    static void setBusy(AppSelect a, boolean busy)
    {
        a.busy = busy;
    }

    /**
     * The activities with a launcher entry, or with all set every main activity, by label.
     */
    static List loadApps(AppSelect a, PackageManager pm, boolean all)
    {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // Without the launcher category the query matches every ACTION_MAIN activity, so the all
        // list is a superset of the launcher list.
        if (!all)
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List apps = new ArrayList();
        for (ResolveInfo ri : pm.queryIntentActivities(intent, 0))
            apps.add(new AppEntry(ri.activityInfo.packageName, ri.activityInfo.name, ri.loadLabel(pm)));
        // Comparison is case-insensitive on the label text, so "camera" sorts before "Clock";
        // equal labels keep query order because Collections.sort is stable.
        Collections.sort(apps, new Comparator()
        {
            @Override
            public int compare(Object x, Object y)
            {
                return ((AppEntry)x).label.toString().compareToIgnoreCase(((AppEntry)y).label.toString());
            }
        });
        return apps;
    }

    @Override
    public void onItemClick(AdapterView av, View v, int position, long id)
    {
        // Taps made during a load are dropped, not queued.
        if (busy)
            return;
        AppEntry e = (AppEntry)av.getAdapter().getItem(position);
        AppTaskerContext app = resolver.app;
        // Entries are keyed by package and class name, so two activities of one package are
        // separate entries; the label is passed only when adding.
        if (app.hasApp(e.packageName, e.className))
            app.removeApp(e.packageName, e.className);
        else
            app.addApp(e.packageName, e.className, e.label.toString());
        ((BaseAdapter)av.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Stays while no app is chosen.
     */
    @Override
    TaskerItem accept()
    {
        return resolver.app.getAppCount() > 0 ? resolver.app : null;
    }

    /**
     * The context being edited; a row's background tells whether its app is in it.
     */
    static final class Selection
    {
        final AppTaskerContext app;

        Selection(AppTaskerContext app)
        {
            this.app = app;
        }

        int getBackgroundAttr(String packageName, String className)
        {
            // These are theme attribute ids, not colours; they still have to be resolved against
            // the theme.
            return app.hasApp(packageName, className) ? R.attr.dayBackgroundSelected : R.attr.dayBackground;
        }
    }
}

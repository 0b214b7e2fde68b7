/*
 * Copies the all-apps checkbox state into the shared AppSelect.showAll flag, which AppListAdapter
 * reads, then asks the owner to reload its list.
 */
package net.ixletro.android.tasker;

import android.view.View;

final class FilterToggleListener implements View.OnClickListener
{
    final AppSelect owner;

    FilterToggleListener(AppSelect owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view)
    {
        AppSelect.showAll = owner.allAppsCheckBox.isChecked();
        owner.refreshList(AppSelect.showAll);
    }
}

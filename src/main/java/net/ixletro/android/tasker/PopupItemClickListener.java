/*
 * On a row click, stores the clicked item's id (taken from ids, not the position) as the popup's
 * selection. It then dismisses the popup, which triggers any dismiss callback.
 */
package net.ixletro.android.tasker;

import android.view.View;
import android.widget.AdapterView;

final class PopupItemClickListener
    implements android.widget.AdapterView.OnItemClickListener
{

    PopupItemClickListener(ResultEvent resultevent)
    {
        super();
        popup = resultevent;
    }

    @Override
    public final void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        popup.selectedId = ((Integer)popup.ids.get(i)).intValue();
        popup.dismiss();
    }

    final ResultEvent popup;
}

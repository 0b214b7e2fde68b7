/*
 * Turns a list item tap into an ItemClick event on the host, first toggling that item's selection
 * when the host's selection mode is not None.
 */
package net.ixletro.android.tasker;

final class ItemClickHandler implements ItemActionListener
{
	final ListElement host;
	final ElementListener2 target;

	ItemClickHandler(ListElement host, ElementListener2 target)
	{
		this.host = host;
		this.target = target;
	}

    @Override
    public final void onAction(int position, ListAction action)
    {
    	if (host.getSelectionMode() != SelectionMode.None)
    		host.toggleItem(position, true);
    	host.fireItemEvent(target, EventType.ItemClick, position);
    }

}

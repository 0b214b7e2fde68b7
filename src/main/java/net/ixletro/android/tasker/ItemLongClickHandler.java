/*
 * Relays a long press on a list item to the host, which fires an ItemLongClick event for that
 * position to the stored listener.
 */
package net.ixletro.android.tasker;

final class ItemLongClickHandler implements ItemSelectionListener
{
	final ListElement host;
	final ElementListener2 target;

	ItemLongClickHandler(ListElement host, ElementListener2 target)
	{
		this.host = host;
		this.target = target;
	}

    @Override
    public final void onItemSelected(int position)
    {
    	host.fireItemEvent(target, EventType.ItemLongClick, position);
    }

}

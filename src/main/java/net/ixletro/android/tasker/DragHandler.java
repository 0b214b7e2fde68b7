/*
 * Drag listener for a main-screen list. When a drag starts, it opens the project bar (if the
 * screen is unlocked, data is loaded, more than one project exists and the bar is hidden) and
 * shows the delete zone. Location events move the insertion indicator while reordering. A drop is
 * handed to Main. When the drag ends, it finishes the drag and restores focus.
 */
package net.ixletro.android.tasker;

import android.view.DragEvent;
import android.view.View;
import android.widget.ListView;

final class DragHandler implements View.OnDragListener
{
	final Main main;
	final ListView listView;

	DragHandler(Main m, ListView v)
	{
		main = m;
		listView = v;
	}

	@Override
	public final boolean onDrag(View v, DragEvent e)
	{
		switch (e.getAction())
		{
		case DragEvent.ACTION_DROP:
			return Main.handleDrop(main, listView, e.getX(), e.getY());

		// When the drag leaves the list, the indicator is parked at index 0.
		case DragEvent.ACTION_DRAG_EXITED:
			if (main.dragIndicator != null)
				main.dragIndicator.showAt(listView, 0);
			break;
		case DragEvent.ACTION_DRAG_ENTERED:
			break;

		case DragEvent.ACTION_DRAG_LOCATION:
			if (main.dragIndicator != null && main.isReordering())
			{
				// A child index of -1 means the point is over no child, so the indicator stays
				// where it is.
				int tp = LayoutUtils.childIndexAt(listView, (int)e.getX(), (int)e.getY());
				if (tp != -1)
				{
					int insertion = LayoutUtils.insertionIndex(listView, tp);
					main.dragIndicator.showAt(listView, insertion);
				}
			}
			break;

		case DragEvent.ACTION_DRAG_STARTED:
			if (!main.isLocked() && main.data != null && main.data.getProjectCount() > 1 && !Main.isProjectBarShown(main))
				Main.setProjectBarShown(main, true, true, false);
			LayoutUtils.animateVisibility(main, main.deleteZone, true, true, false);
			// Returning true here is what makes this view receive the later events of this drag.
			return true;

		case DragEvent.ACTION_DRAG_ENDED:
			// The local state is cast to Boolean, so every drag must be started with a Boolean
			// local state.
			Main.endDrag(main, (Boolean)e.getLocalState());
			main.restoreFocus();
			break;

		default:
			break;
		}
		return false;
	}
}

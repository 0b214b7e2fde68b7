package net.ixletro.android.tasker;

import android.view.View;
import android.widget.ListView;

/**
 * The insertion marker shown over a list while a row is dragged to a new place.
 */
public final class DragIndicator
{
	private final View marker;

	public DragIndicator(View v)
	{
		marker = v;
	}

	/**
	 * Puts the marker at the top of the row at the insertion position, or below the last row.
	 */
	public final void showAt(ListView lv, int insertion)
	{
		// The row index is relative to the first visible row. For example, with first visible 10
		// and insertion 12, child is 2. A negative index means the insertion is above the visible
		// rows.
		int child = insertion - lv.getFirstVisiblePosition();
		int y;
		if (lv.getChildCount() == 0)
			y = 0;
		else if (child < 0)
			y = lv.getChildAt(0).getTop();
		else if (child >= lv.getChildCount())
			y = lv.getChildAt(lv.getChildCount() - 1).getBottom();
		else
			y = lv.getChildAt(child).getTop();
		// y is inside the list; adding the list's top places the marker in the coordinates of the
		// list's parent.
		marker.setTranslationY(lv.getTop() + y);
		marker.setVisibility(View.VISIBLE);
	}

	public final void hide()
	{
		marker.setVisibility(View.GONE);
	}
}

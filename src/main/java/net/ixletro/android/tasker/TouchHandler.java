/*
 * Starts item drags from touches on a list, on every tab except the variable tab. Touch down
 * records the point and sets drag state -2. A move while the state is still -2 and inside the drag
 * zone presses the child under the finger and starts a drag. Touch up ends any drag.
 */
package net.ixletro.android.tasker;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

final class TouchHandler implements View.OnTouchListener
{
	final Main main;
	final ListView listView;

	TouchHandler(Main m, ListView v)
	{
		main = m;
		listView = v;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent e)
	{
		boolean handled = false;
		int action = e.getAction();
		
			if (main.getCurrentTab() != EntityType.Variable)
			{
				int x = (int)e.getX();
				int y = (int)e.getY();

				if (action == MotionEvent.ACTION_MOVE)
				{
					if (main.dragState == -2 && LayoutUtils.isInDragZone(main, x, listView.getWidth()))
					{
						int from = LayoutUtils.childIndexAt(listView, x, y);
						if (from != -1)
						{
							listView.getChildAt(from).setPressed(true);
							// The down point is used when it was recorded, so the item first
							// touched is the one dragged. Coordinates of -1 fall back to the
							// current point.
							int ix = LayoutUtils.positionAt(listView,
									main.touchDownX != -1? main.touchDownX : x,
									main.touchDownY != -1? main.touchDownY : y);
							if (ix != -1)
							{
								handled = true;
								Main.startDrag(main, listView, ix);
							}
						}
					}
				}
				else if (action == MotionEvent.ACTION_UP)
					Main.endDrag(main, false);
				else if (action == MotionEvent.ACTION_DOWN)
				{
					main.touchDownX = x;
					main.touchDownY = y;
					Main.setDragState(main, -2);
				}
			}

		// Only a started drag consumes the event. Otherwise the list receives it as usual.
		return handled;
	}
}

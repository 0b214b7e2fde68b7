package net.ixletro.android.tasker;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The actions of the task edited in MacroEdit, one row each: number, label or description and an
 * on/off box. A tap edits the action, the box turns it off and on. A long press
 * starts a drag: the row is dropped where the pointer is lifted, or deleted when lifted off the
 * list.
 */
public final class MacroEditView extends ListView
{
	/**
	 * Follows the pointer while a row is dragged; dragRow is -1 when no drag runs.
	 */
	static final class RowDragger
	{
		final boolean onTouch(MacroEditView v, int dragRow, MotionEvent e)
		{
			// Without a drag the touch is left to the list.
			if (dragRow == -1)
				return false;
			switch (e.getActionMasked())
			{
			case MotionEvent.ACTION_MOVE:
				// The drop row follows the pointer; the redraw marks it.
				v.dropRow = v.rowAt(e.getY());
				v.invalidateViews();
				break;
			case MotionEvent.ACTION_UP:
				// Lifting above or below the list deletes the row. Lifting inside it drops the row
				// on the row under the pointer.
				v.endDrag(e.getY() < 0 || e.getY() > v.getHeight() ? -1 : v.rowAt(e.getY()));
				break;
			case MotionEvent.ACTION_CANCEL:
				// A cancel drops the row where it started, which endDrag treats as no move.
				v.endDrag(dragRow);
				break;
			default:
				break;
			}
			// Every event is consumed while a drag runs, so the list neither scrolls nor clicks.
			return true;
		}
	}

	final RowDragger touchHandler = new RowDragger();
	final MacroEditView touchSource = this;
	/** The dragged row, -1 when none. */
	int touchState = -1;

	private int downRow = -1;
	private int dropRow = -1;
	private long dragStart;
	private MacroEdit owner;
	private Task2 task;
	private final ActionAdapter adapter = new ActionAdapter();

	public MacroEditView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setAdapter(adapter);
		setOnItemClickListener(new MacroEditItemClickListener(this));
		setOnTouchListener(new MacroEditTouchListener(this));
		final MacroEditViewLongClickListener longClick = new MacroEditViewLongClickListener(this);
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> av, View row, int pos, long id)
			{
				// Recorded before the long-click listener runs, because startDrag and
				// setDropOffset read it.
				downRow = pos;
				longClick.onLongClick(row);
				// Returning true keeps the long press from also counting as a click.
				return true;
			}
		});
	}

	final void setTask(MacroEdit m, Task2 t)
	{
		owner = m;
		task = t;
		refresh();
	}

	final void refresh()
	{
		adapter.notifyDataSetChanged();
	}

	/** A drag is running. */
	final boolean isRunning()
	{
		return touchState != -1;
	}

	/** The row under y; below the last row, the last row. */
	private int rowAt(float y)
	{
		int pos = pointToPosition(getWidth() / 2, (int)y);
		// A point outside every row falls to the last row; with no actions that gives -1.
		return pos == INVALID_POSITION ? adapter.getCount() - 1 : pos;
	}

	/** Ends the drag: to -1 deletes the row, another row takes it there. */
	private void endDrag(int to)
	{
		int from = touchState;
		// The drag is cleared before the task changes, so the refresh draws no faded or marked
		// row.
		touchState = -1;
		dropRow = -1;
		// from and to are both positions in the action list.
		if (to == -1)
			task.removeAction(from);
		else if (to != from)
			task.moveAction(from, to);
		refresh();
	}

	/** Row tap: toggle turns the action off or on, else it is edited. */
	static void tapRow(MacroEditView v, int row, boolean toggle)
	{
		if (toggle)
		{
			TaskAction a = v.task.getAction(row);
			a.setOn(!a.isOn());
			v.refresh();
		}
		else
			v.owner.editAction(row);
	}

	/** The drop target starts offset rows from the pressed row. */
	static void setDropOffset(MacroEditView v, int offset)
	{
		// With no pressed row there is no drop target.
		v.dropRow = v.downRow == -1 ? -1 : v.downRow + offset;
	}

	/** Starts dragging the pressed row. */
	static void startDrag(MacroEditView v)
	{
		v.touchState = v.downRow;
		v.dragStart = SystemClock.uptimeMillis();
	}

	/** Redraws the rows with the dragged row faded and the drop row marked. */
	static void redrawDrag(MacroEditView v)
	{
		v.invalidateViews();
	}

	/** The drag's age in ms. */
	static long getDragAge(MacroEditView v)
	{
		return SystemClock.uptimeMillis() - v.dragStart;
	}

	private final class ActionAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			// Until a task is set, the list is empty.
			return task == null ? 0 : task.getActionCount();
		}

		@Override
		public Object getItem(int pos)
		{
			return task.getAction(pos);
		}

		@Override
		public long getItemId(int pos)
		{
			return pos;
		}

		@Override
		public View getView(final int pos, View row, ViewGroup parent)
		{
			// Rows are recycled, so every field is set on each call, alpha and background
			// included. This leaves no stale drag marks.
			if (row == null)
				row = LayoutInflater.from(getContext()).inflate(R.layout.macroedit_item, parent, false);
			TaskAction action = task.getAction(pos);
			((TextView)row.findViewById(R.id.number)).setText(String.valueOf(pos + 1));
			((TextView)row.findViewById(R.id.text)).setText(action.hasLabel() ? action.getLabel() : action.getDescription(getResources()));
			CheckBox toggle = (CheckBox)row.findViewById(R.id.toggle);
			toggle.setChecked(action.isOn());
			// A new listener is made each time so it holds the row's current position.
			toggle.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View b)
				{
					tapRow(MacroEditView.this, pos, true);
				}
			});
			row.setAlpha(pos == touchState ? 0.5f : 1.0f);
			// A background of 0 clears rows that are not the drop target.
			row.setBackgroundColor(touchState != -1 && pos == dropRow ? getContext().getColor(R.color.macroedit_drop) : 0);
			return row;
		}
	}
}

/*
 * Lets the user edit a day context through three grids: weekdays, days of the month and months.
 * Each grid is backed by a DaySelectAdapter that starts from the DayEntity's current selections. A
 * tap toggles one cell of the tapped grid. accept writes all three selections back into the same
 * entity.
 */
package net.ixletro.android.tasker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * Edits a day context: weekdays, days of the month and months, each a grid where a tap selects or
 * deselects.
 */
public class DaySelect extends ContextSelect implements AdapterView.OnItemClickListener
{
	LayoutInflater inflater;

	private DayEntity day;
	/**
	 * Slot 0 holds weekdays, 1 days of the month and 2 months, in the same order as the grids
	 * array in onCreate.
	 */
	private final DaySelectAdapter[] adapters = new DaySelectAdapter[3];

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dayselect);
		Task.setup(this, true);
		inflater = LayoutInflater.from(this);

		TaskerItem given = given();
		// With no item given, a new DayEntity is edited. Otherwise the given item is cast, so it
		// must be a DayEntity.
		day = given == null ? new DayEntity() : (DayEntity)given;

		adapters[0] = new DaySelectAdapter(this, 1, day.getWeekdays());
		adapters[1] = new DaySelectAdapter(this, 0, day.getMonthDays());
		adapters[2] = new DaySelectAdapter(this, 2, day.getMonths());
		int[] grids = { R.id.day_weekdays, R.id.day_monthdays, R.id.day_months };
		for (int i = 0; i < grids.length; i++)
		{
			GridView g = (GridView)findViewById(grids[i]);
			g.setAdapter(adapters[i]);
			g.setOnItemClickListener(this);
		}
	}

	@Override
	public void onItemClick(AdapterView av, View v, int position, long id)
	{
		// One listener serves all three grids. The adapter of the view that was tapped identifies
		// which grid to toggle.
		DaySelectAdapter a = (DaySelectAdapter)av.getAdapter();
		a.toggle(position);
		a.notifyDataSetChanged();
	}

	@Override
	TaskerItem accept()
	{
		// setSelections takes months, weekdays and days of the month in that order, which is why
		// the slots are read as 2, 0, 1.
		day.setSelections(adapters[2].getSelectedDays(), adapters[0].getSelectedDays(), adapters[1].getSelectedDays());
		return day;
	}
}

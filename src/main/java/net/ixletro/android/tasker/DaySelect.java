package net.ixletro.android.tasker;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * Edits a day context: weekdays, days of the month and months, each a grid where a tap selects or
 * deselects. The context comes in the "ctx" extra (as text, absent for a new one); accept (menu
 * item 6) returns RESULT_OK with the edited context in "ctx".
 */
public class DaySelect extends MyActivity implements AdapterView.OnItemClickListener
{
	LayoutInflater inflater;

	private DayEntity day;
	private final DaySelectAdapter[] adapters = new DaySelectAdapter[3];

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dayselect);
		Task.setup(this, true);
		inflater = LayoutInflater.from(this);

		String ctx = getIntent().getStringExtra("ctx");
		day = ctx == null ? new DayEntity() : (DayEntity)Action.unpackContext(new ConfigBundle(ctx));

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
		DaySelectAdapter a = (DaySelectAdapter)av.getAdapter();
		a.toggle(position);
		a.notifyDataSetChanged();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		Task.addMenu(this, 6, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == 6)
		{
			day.setSelections(adapters[2].getSelectedDays(), adapters[0].getSelectedDays(), adapters[1].getSelectedDays());
			setResult(RESULT_OK, new Intent().putExtra("ctx", day.serialize(0).toText(0)));
			finish();
			return true;
		}
		if (item.getItemId() == android.R.id.home)
		{
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

package net.ixletro.android.tasker;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Base of the app, day and location editors. The context comes in the "ctx" extra (as text,
 * absent for a new one); accept (menu item 6) returns RESULT_OK with the edited one in "ctx".
 */
public abstract class ContextSelect extends MyActivity
{
	/**
	 * The edited context, or null to stay on the screen.
	 */
	abstract TaskerItem accept();

	/**
	 * The context of the "ctx" extra, or null.
	 */
	final TaskerItem given()
	{
		String ctx = getIntent().getStringExtra("ctx");
		return ctx == null ? null : Action.unpackContext(new ConfigBundle(ctx));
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
			TaskerItem ctx = accept();
			// A null result keeps the editor open and sets no result.
			if (ctx != null)
			{
				setResult(RESULT_OK, new Intent().putExtra("ctx", Action.packContext(ctx, 0).toText(0)));
				finish();
			}
			// The item counts as handled even when accept refuses.
			return true;
		}
		if (item.getItemId() == android.R.id.home)
		{
			// Leaving by Up sets no result, so the caller gets RESULT_CANCELED.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

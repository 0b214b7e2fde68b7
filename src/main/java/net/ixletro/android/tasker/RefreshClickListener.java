/*
 * Click handler for the refresh button. It passes straight to Main, with no busy check.
 */
package net.ixletro.android.tasker;

import android.view.View;

final class RefreshClickListener implements View.OnClickListener
{
	final Main main;

	RefreshClickListener(Main m)
	{
		main = m;
	}

	@Override
	public final void onClick(View v)
	{
		main.onRefreshButton();
	}
}

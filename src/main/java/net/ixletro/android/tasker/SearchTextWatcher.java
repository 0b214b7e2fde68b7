/*
 * Filters the variable list as the search text changes. After each edit, the whole text becomes
 * the filter and is applied at once. The before-change and on-change callbacks do nothing.
 */
package net.ixletro.android.tasker;

import android.text.Editable;
import android.text.TextWatcher;

final class SearchTextWatcher implements TextWatcher
{
	final Main main;

	SearchTextWatcher(Main m)
	{
		main = m;
	}

	@Override
	public final void afterTextChanged(Editable s)
	{ main.variableAdapter.setFilter(s.toString()); main.variableAdapter.applyFilter(); }

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {}
}

/*
 * Handles the choice of an existing entry of context type 3. Id 9535435 adds a new one to the
 * selected profile. Any other id indexes names, and the entry with that name is linked.
 */
package net.ixletro.android.tasker;

import java.util.List;

final class ListSelectionHandler implements ResultCallback
{
	final Main main;
	final List names;

	ListSelectionHandler(Main m, List n)
	{
		main = m;
		names = n;
	}

	@Override
	public final void onDismissed(ResultEvent pp)
	{
		if (!pp.hasNoSelection())
		{
			int selected = pp.getSelectedId();
			if (selected == 9535435)
				Main.addToProfile(main, main.selectedProfile, 3, true);
			else
				Main.linkTask(main, 
					main.data.getContextByName((String)names.get(selected),
						3));
		}
	}
}

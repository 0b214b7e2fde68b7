/*
 * Handles the chosen context type for a profile. The type is stored in Main. Type 3 with existing
 * names opens the chooser of existing entries. Any other type is added to the selected profile.
 */
package net.ixletro.android.tasker;

import android.view.View;

final class ProfileChoiceHandler implements ResultCallback
{
	final Main main;
	final View view;

	ProfileChoiceHandler(Main m, View v)
	{
		main = m;
		view = v;
	}

	@Override
	public final void onDismissed(ResultEvent pp)
	{
		if (!pp.hasNoSelection())
		{
			main.contextType = pp.getSelectedId();

			if (main.contextType == 3 && main.data.getContextNames(3).size() > 0)
				Main.chooseExistingTask(main, view);
			else
			{
				// A state type is replaced by the first of slots 4 to 6 that the profile lacks. If
				// all three are taken, the chosen type is kept.
				if (main.selectedProfile != null && TaskerItem.isStateType(main.contextType))
				{
					// find the first free state
					for (int i = 4; i <= 6; i++)
						if (!main.selectedProfile.hasContext(i))
						{
							main.contextType = i;
							break;
						}
				}

				Main.addToProfile(main, main.selectedProfile, main.contextType, true);
			}
		}
	}
}

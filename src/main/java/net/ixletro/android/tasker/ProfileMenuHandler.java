/*
 * Applies a choice from a profile's menu. The selected id is read as a ProfileMenuAction ordinal,
 * so ids must follow that enum's order. The choices are rename, add, delete, clone or open
 * properties.
 */
package net.ixletro.android.tasker;

import android.content.Intent;
import android.view.View;

final class ProfileMenuHandler implements ResultCallback
{
	final Main main;
	final View view;
	final Action profile;
	final int position;

	ProfileMenuHandler(Main m, View v, Action p, int pos)
	{
		main = m;
		view = v;
		profile = p;
		position = pos;
	}

	@Override
	public final void onDismissed(ResultEvent pp)
	{
		if (!pp.hasNoSelection())
		{
			Action p;

			switch (ProfileMenuAction.values()[pp.getSelectedId()])
			{
			case Name:
				Main.renameProfile(main, profile, profile.getName(), view);
				break;
			case Add:
				Main.addProfile(main, view);
				break;
			case Delete:
				// Listeners are told of the change only when deletion reports success.
				if (Main.deleteProfile(main))
					Main.onDataChanged(main, new EntityType[]{EntityType.Profile});
				break;
			case Clone:
				// Clone keeps only the current context type's part and clears the name. It then
				// refreshes, and selects, expands and opens the copy for editing. The selection
				// must be set before expandItem reads its id.
				p = main.data.keepOnlyContext(profile, main.contextType);
				p.setName((String)null);
				Main.onDataChanged(main, new EntityType[]{EntityType.Profile});
				main.selectedProfile = p;
				Main.expandItem(main, main.getProfileList(), main.selectedProfile.getId());
				Main.editProfile(main, p, true);
				break;
			case Properties:
				// The properties screen receives the profile id as the extra "pid".
				main.startActivity(new Intent(main, ProfileProperties.class).putExtra("pid", profile.getId()));
				break;
			default:
				break;
			}
		}
	}
}

/*
 * Applies the choice from a profile context's item menu. The selected id indexes
 * ProfileItemAction. Each case works on Main's selected profile and current context type: it opens
 * a picker, renames, unlinks, or moves the linked task between slots 0 and 1.
 */
package net.ixletro.android.tasker;

import android.view.View;

final class ProfileActionHandler implements ResultCallback
{
	final Main main;
	final View view;
	final Action profile;
	final int position, secondPosition;

	ProfileActionHandler(Main m, View v, Action prof, int pos, int secondPos)
	{
		main = m;
		view = v;
		profile = prof;
		position = pos;
		secondPosition = secondPos;
	}

	@Override
	public final void onDismissed(ResultEvent pp)
	{
		if (!pp.hasNoSelection())
		{
			int moveFrom, moveTo;
			// The id is used as an ordinal, so menu ids must match the enum order. An id outside
			// the enum throws.
			switch (ProfileItemAction.values()[pp.getSelectedId()])
			{
			case Name:
				Main.renameContext(main, view, main.data.getTaskFor(profile, position),
						false, secondPosition);
				break;
			case Reselect:
				Main.showContextPicker(main, ProfileAction.ProfileReselect,
						view, main.selectedProfile, main.contextType);
				break;
			case AddEnter:
				Main.showContextPicker(main, ProfileAction.ProfileAddOfType,
						view, main.selectedProfile, 0);
				break;
			case AddExit:
				Main.showContextPicker(main, ProfileAction.ProfileAddOfType,
						view, main.selectedProfile, 1);
				break;
			case MoveToEnter:
			case MoveToExit:
				// Both move cases flip the slot: type 0 goes to 1, and any other type goes to 0.
				// Example: type 0 holding task 7 ends with slot 0 set to -1 and slot 1 set to 7.
				if (main.contextType == 0) moveTo = 1; else moveTo = 0;
				// The task id must be read before its slot is cleared, or it would be lost.
				moveFrom = main.selectedProfile.getTaskId(main.contextType);
				main.selectedProfile.setTaskAt(main.contextType, -1);
				main.selectedProfile.setTaskAt(moveTo, moveFrom);
				// The edit date is reset and the profile tab refreshed, so the move shows right
				// away.
				main.data.resetEditDate((Entity)main.selectedProfile);
				Main.refreshTabs(main, false, new EntityType[]{EntityType.Profile});
				break;
			case Unlink:
				Main.unlinkContext(main, main.selectedProfile, main.contextType);
				break;
			case Add:
				// Add toggles the stored context type the same way and opens the picker for the
				// other slot. The toggled value stays in Main afterwards.
				if (main.contextType == 0)
					main.contextType = 1;
				else
					main.contextType = 0;

				Main.showContextPicker(main, ProfileAction.ProfileAddOfType, view,
						main.selectedProfile, main.contextType);
				break;
			default:
				break;
			}
		}
	}
}

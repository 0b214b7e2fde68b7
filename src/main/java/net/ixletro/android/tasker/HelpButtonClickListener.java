/*
 * Shows help for the tapped help button by finding its view id in the dialog's helpButtonIds and
 * using the same index into helpLabelIds and helpPageIds. A view id not in the array does nothing.
 */
package net.ixletro.android.tasker;

import android.app.Activity;
import android.view.View;

final class HelpButtonClickListener implements View.OnClickListener {
	final TaskPropertiesDialog owner;
	final Activity activity;
	HelpButtonClickListener(TaskPropertiesDialog owner, Activity activity) {
		this.owner = owner;
		this.activity = activity;
	}
	@Override
	public final void onClick(View v) {
		for (int i = 0; i < owner.helpButtonIds.length; i++)
			if (v.getId() == owner.helpButtonIds[i]) {
				HelpLauncher.showHelp(activity, owner.helpLabelIds[i], owner.helpPageIds[i]);
				break;
			}
	}
}

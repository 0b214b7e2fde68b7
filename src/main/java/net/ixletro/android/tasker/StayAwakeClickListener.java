/*
 * Runs only when the user taps the stay-awake checkbox. It copies the new checked state into the
 * dialog arguments under key s so a rebuilt dialog restores it, and when the box is now checked it
 * also calls LockCounter.maybeShowCounted.
 */
package net.ixletro.android.tasker;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

final class StayAwakeClickListener implements View.OnClickListener {
	final TaskPropertiesDialog owner;
	final CheckBox awakeCheckBox;
	final Activity activity;
	StayAwakeClickListener(TaskPropertiesDialog owner, CheckBox awakeCheckBox, Activity activity) {
		this.owner = owner;
		this.awakeCheckBox = awakeCheckBox;
		this.activity = activity;
	}
	@Override
	public final void onClick(View v) {
		owner.getArguments().putBoolean("s", awakeCheckBox.isChecked());
		if (awakeCheckBox.isChecked())
			LockCounter.maybeShowCounted(activity, 1,
					1210, 1);
	}
}

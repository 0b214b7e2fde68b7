/*
 * Keeps the dialog's argument bundle in step with the collision spinner by writing each selected
 * position under key c. onCreateDialog reads that key back to preselect the position when the
 * dialog is rebuilt.
 */
package net.ixletro.android.tasker;

import android.view.View;
import android.widget.AdapterView;

final class CollisionItemSelectedListener implements AdapterView.OnItemSelectedListener {
	final TaskPropertiesDialog owner;
	CollisionItemSelectedListener(TaskPropertiesDialog owner) {
		this.owner = owner;
	}
	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		owner.getArguments().putInt("c", pos);
	}
	@Override
	public final void onNothingSelected(AdapterView<?> parent) {}
}

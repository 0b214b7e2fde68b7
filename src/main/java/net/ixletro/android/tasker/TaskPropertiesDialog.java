/*
 * Dialog fragment that edits two task properties, a stay-awake flag and a collision choice, and
 * reports them to its handler. The values live in the argument bundle under keys s and c:
 * newInstance seeds them, the checkbox and spinner listeners overwrite them on each change, and
 * onCreateDialog reads them back, so a rebuilt dialog shows the latest choices. OK sends a message
 * with what 0 carrying both values, and Cancel sends what 1.
 */
package net.ixletro.android.tasker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.Spinner;

public final class TaskPropertiesDialog extends BaseDialogFragment {
	/**
	 * The fragment framework uses this public no-argument constructor when it recreates the
	 * dialog; it passes no handler to the superclass.
	 */
	public TaskPropertiesDialog() {}
	private TaskPropertiesDialog(Handler parentHandler) {
		super(parentHandler);
	}
	public final void show(Activity parentActivity) {
		showSafely(parentActivity, PROPERTIES);
	}
	private static final String PROPERTIES = "taskproperties";
	/**
	 * These three arrays are parallel. Entry i of helpButtonIds opens help with label
	 * helpLabelIds[i] and page helpPageIds[i], so all three must keep the same length and order.
	 */
	int[] helpButtonIds =
		new int[] {R.id.stay_awake_help, R.id.collision_help} ;
		int[] helpLabelIds =
			new int[] {R.string.stay_awake_label, R.string.collision_label};
			int[]  helpPageIds =
				new int[] {1442, 430};
				private static final String KEY_C = "c";
				private static final String KEY_S = "s";
				/**
				 * Builds a dialog whose arguments hold the starting collision position and
				 * stay-awake flag. These are the values onCreateDialog shows first.
				 */
				public static TaskPropertiesDialog newInstance(final Context c, final Handler parentHandler,
						final int collision, final boolean stayAwake) {
					final TaskPropertiesDialog dialog = new TaskPropertiesDialog(parentHandler);
					final Bundle args = new Bundle();
					args.putInt(KEY_C, collision);
					args.putBoolean(KEY_S, stayAwake);
					dialog.setArguments(args);
					return dialog;
				}
				@Override
				public final Dialog onCreateDialog(Bundle savedInstanceState) {
					hasHandler();
					final Bundle args = getArguments();
					final Activity activity = getActivity();
					final LayoutInflater inflater = LayoutInflater.from(activity);
					final View dialogBody = inflater.inflate(R.layout.taskproperties, null);
					applyDefaultPadding(dialogBody);
					final CheckBox awakeCheckBox = (CheckBox) dialogBody.findViewById(R.id.stay_awake_checkbox);
					awakeCheckBox.setOnClickListener(
										new StayAwakeClickListener(this, awakeCheckBox, activity));
					// setChecked does not fire the click listener, so restoring the saved state
					// does not rerun the LockCounter call.
					awakeCheckBox.setChecked(args.getBoolean(KEY_S));
					for (int i = 0; i < helpButtonIds.length; i++) {
						final ImageButton helpButton = (ImageButton) dialogBody.findViewById(helpButtonIds[i]);
						helpButton.setOnClickListener(new HelpButtonClickListener(this, activity));
					}
					final Spinner collisionSpinner = (Spinner) dialogBody.findViewById(R.id.collision_spinner);
					collisionSpinner.setAdapter(TaskerUtils.createResourceAdapter(activity, 26));
					// Passing false selects the saved position without animation. The listener is
					// attached afterwards and writes each selected position back under c.
					collisionSpinner.setSelection(args.getInt(KEY_C), false);
					collisionSpinner.setOnItemSelectedListener(new CollisionItemSelectedListener(this));
					final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle(ResourceUtils.getText(activity, 1515));
					builder.setView(dialogBody);
					builder.setPositiveButton(ResourceUtils.getText(activity, R.string.button_label_ok),
							new OkClickListener(this, collisionSpinner, awakeCheckBox));
					builder.setNegativeButton(ResourceUtils.getText(
							activity, R.string.button_label_cancel),
							new CancelClickListener(this));
					return builder.create();
				}
}

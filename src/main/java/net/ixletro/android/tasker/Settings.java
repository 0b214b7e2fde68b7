package net.ixletro.android.tasker;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputType;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * The app's preferences: a row for each setting the code reads from TaskerUtils.getPrefs. The
 * values are written when the screen pauses, and the log settings are then taken up again.
 */
public final class Settings extends Activity {
	/** On/off settings, in the order of the settings_switches labels, with their readers' defaults. */
	private static final String[] SWITCHES = {"anm", "pen", "sHapt", "beginnerMode", "fExtCache", "lEnable", "leEnle", "dsd"};
	/**
	 * Parallel to SWITCHES: index i of each array describes the same setting, so both must change
	 * together.
	 */
	private static final boolean[] SWITCH_DEFAULTS = {true, true, true, false, false, false, false, false};

	CheckBox[] switches;
	EditText logSize;
	/** lph: a position in update_check_secs, how long dated backups are kept; 0 makes none. */
	Spinner backupPeriod;

	/**
	 * Choice labels for the value of a Set Tasker Pref action (133) on pref types 12 to 16. The
	 * tree does not hold them, so there are no fixed choices yet (ActionSpecs reads null so).
	 */
	public static String[] getOptionNames(Resources res) {
		return null;
	}

	/**
	 * Whether beginner mode is on (the preference AppFactoryBuilder reads too).
	 */
	public static boolean isEnabled(SharedPreferences prefs) {
		// False when the preference was never written, the same default the switch row uses.
		return prefs.getBoolean("beginnerMode", false);
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences p = TaskerUtils.getPrefs(this);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		int pad = ThemeUtils.dpToPx(16);
		layout.setPadding(pad, pad, pad, pad);

		String[] labels = getResources().getStringArray(R.array.settings_switches);
		switches = new CheckBox[SWITCHES.length];
		for (int i = 0; i < SWITCHES.length; i++) {
			switches[i] = new CheckBox(this);
			// labels must have at least SWITCHES.length entries, in the same order.
			switches[i].setText(labels[i]);
			switches[i].setChecked(p.getBoolean(SWITCHES[i], SWITCH_DEFAULTS[i]));
			layout.addView(switches[i]);
		}

		logSize = new EditText(this);
		logSize.setInputType(InputType.TYPE_CLASS_NUMBER);
		// 2048 is the size shown when "lSize" has never been stored.
		logSize.setText(String.valueOf(p.getInt("lSize", 2048)));
		addRow(layout, R.string.settings_log_size, logSize);

		backupPeriod = new Spinner(this);
		backupPeriod.setAdapter(ArrayAdapter.createFromResource(this, R.array.settings_backup_periods, android.R.layout.simple_spinner_item));
		// The stored value is a position in settings_backup_periods, so reordering that array
		// changes what saved values mean.
		backupPeriod.setSelection(p.getInt("lph", 0));
		addRow(layout, R.string.settings_backups, backupPeriod);

		ScrollView sv = new ScrollView(this);
		sv.addView(layout);
		setContentView(sv);
	}

	private void addRow(LinearLayout layout, int labelId, android.view.View field) {
		TextView label = new TextView(this);
		label.setText(labelId);
		layout.addView(label);
		layout.addView(field);
	}

	@Override
	protected final void onPause() {
		super.onPause();
		// Every switch is written on each pause, even when unchanged.
		SharedPreferences p = TaskerUtils.getPrefs(this);
		SharedPreferences.Editor e = p.edit();
		for (int i = 0; i < SWITCHES.length; i++)
			e.putBoolean(SWITCHES[i], switches[i].isChecked());
		Integer size = TaskerUtils.parseInteger(logSize.getText().toString());
		// Text that does not parse as an integer leaves the stored "lSize" untouched.
		if (size != null)
			e.putInt("lSize", size);
		e.putInt("lph", backupPeriod.getSelectedItemPosition());
		// commit writes before returning, so Logger.loadSettings below reads the new values.
		e.commit();
		Logger.loadSettings(p);
	}
}

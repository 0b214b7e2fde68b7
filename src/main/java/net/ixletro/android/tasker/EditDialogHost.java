package net.ixletro.android.tasker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Switch;

/**
 * The timer dialog: pickers for days, hours, minutes and seconds and a repeat switch. OK sends
 * what 0 to the handler with Bundle "timer" holding the serialized TaskTimer; Cancel sends what 1.
 */
public final class EditDialogHost extends BaseDialogFragment {
	/**
	 * These are the upper bounds for days, hours, minutes and seconds, in the same order as the
	 * "v" array. The pickers start at 0.
	 */
	private static final int[] MAX = { 99, 23, 59, 59 };

	/**
	 * The framework recreates the fragment through this constructor, which sets no handler.
	 */
	public EditDialogHost() {}

	private EditDialogHost(Handler h) {
		super(h);
	}

	/** The pickers start at the initial values of tt, or at zero when tt is null. */
	public static EditDialogHost newInstance(Handler h, TaskTimer tt) {
		EditDialogHost d = new EditDialogHost(h);
		Bundle args = new Bundle();
		// With tt null neither key is set, so the pickers stay at 0 and the switch is off.
		if (tt != null) {
			args.putIntArray("v", new int[] { tt.getInitDays(), tt.getInitHours(), tt.getInitMinutes(), tt.getInitSeconds() });
			args.putBoolean("rp", tt.isRepeat());
		}
		d.setArguments(args);
		return d;
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		hasHandler();
		Bundle args = getArguments();
		int[] values = args.getIntArray("v");
		LinearLayout row = new LinearLayout(getActivity());
		NumberPicker[] picks = new NumberPicker[MAX.length];
		for (int i = 0; i < picks.length; i++) {
			picks[i] = new NumberPicker(getActivity());
			// The maximum is set before the value, because NumberPicker clamps the value to its
			// range. Set the other way round, the value would be cut to the old maximum, and
			// values above MAX are clamped.
			picks[i].setMaxValue(MAX[i]);
			if (values != null)
				picks[i].setValue(values[i]);
			row.addView(picks[i]);
		}
		Switch repeat = new Switch(getActivity());
		repeat.setText(R.string.word_repeat);
		repeat.setChecked(args.getBoolean("rp"));
		row.addView(repeat);
		applyDefaultPadding(row);
		return new AlertDialog.Builder(getActivity())
				.setView(row)
				.setPositiveButton(R.string.button_label_ok, new PickerConfirmListener(this, picks, repeat))
				.setNegativeButton(R.string.button_label_cancel, new HandlerClickListener2(this))
				.create();
	}

	final void deliverResult(int what, TaskTimer tt) {
		ConfigBundle cb = tt.serialize(0);
		Bundle timer = new Bundle();
		// Every key of the serialized timer is copied as a string, so the receiver rebuilds the
		// timer from string values.
		for (Object key : cb.keys())
			timer.putString((String) key, cb.getString((String) key));
		Message m = handler.obtainMessage(what);
		m.getData().putBundle("timer", timer);
		handler.sendMessage(m);
	}
}

package net.ixletro.android.tasker;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.widget.TimePicker;

/**
 * Edits a time context with the platform's time picker: first the start, then the end. Setting
 * the end hands the context to Main.contextEdited; cancelling either hands null.
 */
final class TimeSelect implements TimePickerDialog.OnTimeSetListener, DialogInterface.OnCancelListener
{
	final Main main;
	final ConfigBundle bundle;
	final boolean end;

	private TimeSelect(Main m, ConfigBundle b, boolean isEnd)
	{
		main = m;
		bundle = b;
		end = isEnd;
	}

	/**
	 * cur null starts a new context at 00:00 to 00:00.
	 */
	static void show(Main m, TimeContext cur)
	{
		// Editing works on a serialized copy, so cancelling leaves cur unchanged.
		new TimeSelect(m, cur == null ? new ConfigBundle(TimeContext.getTypeName(), 1) : cur.serialize(0), false).show();
	}

	private void show()
	{
		String key = end ? "t" : "f";
		// Missing keys show 00:00.
		TimePickerDialog d = new TimePickerDialog(main, this, bundle.getInt(key + "h", 0), bundle.getInt(key + "m", 0),
				DateFormat.is24HourFormat(main));
		d.setTitle(end ? R.string.time_to : R.string.time_from);
		d.setOnCancelListener(this);
		d.show();
	}

	@Override
	public final void onTimeSet(TimePicker view, int hour, int minute)
	{
		String key = end ? "t" : "f";
		bundle.putInt(key + "h", hour);
		bundle.putInt(key + "m", minute);
		// One bundle carries the start into the end dialog, and the context is built from both
		// times.
		if (end)
			Main.contextEdited(main, 1, new TimeContext(bundle));
		else
			new TimeSelect(main, bundle, true).show();
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		// Cancelling either dialog discards both times.
		Main.contextEdited(main, 1, null);
	}
}

package net.ixletro.android.tasker;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * The profile properties screen (extra "pid"): the profile's cooldown, shown as a timer text that
 * the timer dialog writes to (TimerHandler) and read back when the screen closes.
 */
public final class ProfileProperties extends Activity
{
	TextView timerText;
	private TaskerData data;
	private Action profile;

	@Override
	protected final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		data = TaskerData.getPassive(this);
		profile = data.getProfile(getIntent().getIntExtra("pid", -1));
		timerText = new TextView(this);
		// This text holds the edited cooldown until the screen closes. TimerHandler writes the
		// dialog's result into it.
		timerText.setText(new TaskTimer(profile.getCooldown()).toString());
		timerText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The dialog starts from the current text, so a second edit continues from the
				// first.
				EditDialogHost.newInstance(new TimerHandler(ProfileProperties.this), new TaskTimer(timerText.getText().toString()))
						.showSafely(ProfileProperties.this, "timer");
			}
		});
		setContentView(timerText);
	}

	@Override
	protected final void onPause()
	{
		super.onPause();
		// Saved only when the screen is finishing, not on every pause, so the final text is what
		// is stored.
		if (isFinishing())
		{
			profile.setCooldown(new TaskTimer(timerText.getText().toString()).getTotalSeconds());
			// The edit date is reset before the backup, so the backup holds the new date.
			data.resetEditDate(profile);
			data.autoBackup(this, TaskerUtils.getPrefs(this), getResources(), -1, false);
		}
	}
}

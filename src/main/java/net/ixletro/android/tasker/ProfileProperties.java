package net.ixletro.android.tasker;

import android.widget.TextView;

/**
 * The part of the profile properties screen that the timer dialog writes to (TimerHandler): the
 * text view showing the chosen timer. The screen itself is not in the tree yet.
 */
final class ProfileProperties {
	TextView timerText;
}

package net.ixletro.android.tasker;

import android.content.res.Resources;

import java.util.Calendar;

/**
 * Time of day context (type 1): from and to, in hours and minutes. A span that ends before it
 * starts runs past midnight; equal times mark one minute.
 */
public class TimeContext extends TaskerItem implements EventMatcher
{
	private int fromHour, fromMinute, toHour, toMinute;

	public TimeContext(int fromHour, int fromMinute, int toHour, int toMinute)
	{
		super(1);
		this.fromHour = fromHour;
		this.fromMinute = fromMinute;
		this.toHour = toHour;
		this.toMinute = toMinute;
	}

	public TimeContext(ConfigBundle bundle)
	{
		super(1);
		bundle.checkTypeVersion(getTypeName(), 1);
		fromHour = bundle.getInt("fh", 0);
		fromMinute = bundle.getInt("fm", 0);
		toHour = bundle.getInt("th", 0);
		toMinute = bundle.getInt("tm", 0);
		restore(bundle);
	}

	public static String getTypeName()
	{
		return "Time";
	}

	private int getFrom()
	{
		// Minutes since midnight, e.g. 22:30 gives 1350.
		return fromHour * 60 + fromMinute;
	}

	private int getTo()
	{
		return toHour * 60 + toMinute;
	}

	/**
	 * True when the time of day of the calendar lies in the span, the end minute excluded.
	 */
	public final boolean matches(Calendar time)
	{
		int now = time.get(Calendar.HOUR_OF_DAY) * 60 + time.get(Calendar.MINUTE);
		int from = getFrom(), to = getTo();

		// Equal times match only that single minute.
		if (from == to)
			return now == from;
		else if (from < to)
			return now >= from && now < to;
		else
			return now >= from || now < to;
	}

	/**
	 * The first start of the from minute, or of the minute after the span, later than time.
	 */
	public final long nextEdge(Calendar time)
	{
		// For a one-minute span the end edge is the minute after it. 10:00 to 10:00 ends at 10:01.
		int end = getFrom() == getTo() ? getTo() + 1 : getTo();
		// Both edges lie later than time; the nearer one is taken.
		return Math.min(nextStart(time, getFrom()), nextStart(time, end));
	}

	/**
	 * The first start of the minute of the day later than time, in milliseconds.
	 */
	public static long nextStart(Calendar time, int minuteOfDay)
	{
		// The calendar is cloned so the caller's is untouched.
		Calendar at = (Calendar) time.clone();
		at.set(Calendar.HOUR_OF_DAY, 0);
		// A lenient Calendar rolls minutes over 59 into hours and days. Minute 1440, the end of a
		// span at 23:59, lands on the next midnight.
		at.set(Calendar.MINUTE, minuteOfDay);
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		// "Later than" is strict: an edge equal to time moves one day on.
		if (!at.after(time))
			at.add(Calendar.DAY_OF_MONTH, 1);
		return at.getTimeInMillis();
	}

	@Override
	public final String describe(Resources r)
	{
		return String.format("%02d:%02d - %02d:%02d", fromHour, fromMinute, toHour, toMinute);
	}

	/**
	 * Named times compare by name, ignoring case; unnamed times by start, then end, in the
	 * reverse order, as the other contexts do. Other item classes compare as 0.
	 */
	@Override
	public int compareTo(Object o)
	{
		int result = 0;
		TaskerItem other = (TaskerItem) o;
		if (other.getClass() == TimeContext.class)
		{
			TimeContext otherTime = (TimeContext) other;
			// An unnamed time sorts before a named one. Names compare other against this, so "Z"
			// sorts before "a". Starts also sort descending, so 09:00 comes before 08:00.
			if (other.hasComponentName())
				result = hasComponentName() ? other.getComponentName().compareToIgnoreCase(getComponentName()) : -1;
			else if (hasComponentName())
				result = 1;
			else if (getFrom() != otherTime.getFrom())
				result = Integer.compare(otherTime.getFrom(), getFrom());
			else
				result = Integer.compare(otherTime.getTo(), getTo());
		}
		return result;
	}

	public final TimeContext copy()
	{
		return new TimeContext(serialize(0));
	}

	@Override
	public final ConfigBundle serialize(int flags)
	{
		// The keys and version here must match what the bundle constructor reads and checks.
		ConfigBundle bundle = new ConfigBundle(getTypeName(), 1);
		bundle.putInt("fh", fromHour);
		bundle.putInt("fm", fromMinute);
		bundle.putInt("th", toHour);
		bundle.putInt("tm", toMinute);
		store(bundle);
		return bundle;
	}
}

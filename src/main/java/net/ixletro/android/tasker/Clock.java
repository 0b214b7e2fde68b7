/*
 * Formats calendar times as fixed-width strings and reads calendar data from the calendar content
 * provider. Every pattern formatter goes through one private helper, which builds a US-locale
 * SimpleDateFormat in the calendar's own time zone. readStats and getTimedEntries query the
 * provider and close the cursor in a finally block. When the query throws or returns no cursor,
 * readStats returns null and getTimedEntries returns an empty list.
 */
package net.ixletro.android.tasker;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Time formatting and calendar provider access. formatDate gives yyyyMMdd and formatTime
 * HH?mm?ss, 8 characters each, which backup folder names rely on.
 */
public final class Clock
{
    /** Authorities of the calendar providers the calendar state can use. */
    private static final String[] PROVIDERS = { "com.android.calendar", "calendar" };

    private Clock() {}

    public static Calendar now()
    {
        return Calendar.getInstance();
    }

    public static Calendar calendarFor(long millis)
    {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c;
    }

    private static String format(String pattern, Calendar c)
    {
        // A new formatter is built on each call, so no SimpleDateFormat is shared. That class is
        // not thread-safe, and Locale.US keeps the digits ASCII so the width stays fixed.
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        // Without this the formatter would use the default zone, so a calendar set to another zone
        // would print the wrong hour and day.
        f.setTimeZone(c.getTimeZone());
        return f.format(c.getTime());
    }

    public static String formatDate(Calendar c)
    {
        return format("yyyyMMdd", c);
    }

    /** The date in the user's date format. */
    public static String formatDate(Context context, Calendar c)
    {
        return android.text.format.DateFormat.getDateFormat(context).format(c.getTime());
    }

    public static String formatTime(Calendar c)
    {
        return formatTime(c, false);
    }

    /** HH:mm:ss, or HH-mm-ss for use in a file name. */
    public static String formatTime(Calendar c, boolean forFileName)
    {
        // A time of 09:05:07 gives 09-05-07 for a file name and 09:05:07 otherwise, 8 characters
        // either way.
        return format(forFileName ? "HH-mm-ss" : "HH:mm:ss", c);
    }

    public static String formatTimestamp(Calendar c)
    {
        // Always 17 characters: 8 for the date, a space, then 8 for the time.
        return formatDate(c) + " " + formatTime(c);
    }

    public static int getProviderCount()
    {
        return PROVIDERS.length;
    }

    public static boolean isProviderInstalled(PackageManager pm, int i)
    {
        // i must be below getProviderCount(). A null resolution means no provider is registered
        // under that authority.
        return pm.resolveContentProvider(PROVIDERS[i], 0) != null;
    }

    /**
     * Calendar names mapped to their ids: calendarId -1 means all calendars; visibleOnly and
     * syncedOnly restrict to those flagged so. Null when the provider can't be read.
     */
    public static Map readStats(ContentResolver cr, int calendarId, boolean visibleOnly, boolean syncedOnly)
    {
        // 1=1 lets each optional filter below start with AND, whichever of them are added.
        StringBuilder sel = new StringBuilder("1=1");
        List<String> args = new ArrayList<String>();
        // With calendarId 5 the selection becomes 1=1 AND _id=? with the single argument 5; -1
        // leaves the id unfiltered.
        if (calendarId != -1)
        {
            sel.append(" AND ").append(CalendarContract.Calendars._ID).append("=?");
            args.add(String.valueOf(calendarId));
        }
        if (visibleOnly)
            sel.append(" AND ").append(CalendarContract.Calendars.VISIBLE).append("=1");
        if (syncedOnly)
            sel.append(" AND ").append(CalendarContract.Calendars.SYNC_EVENTS).append("=1");
        Cursor cur;
        try
        {
            cur = cr.query(CalendarContract.Calendars.CONTENT_URI,
                    new String[] { CalendarContract.Calendars._ID, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME },
                    sel.toString(), args.toArray(new String[0]), null);
        }
        catch (RuntimeException e)
        {
            // A provider failure, for example a denied permission, is reported as null, the same
            // as a missing cursor.
            return null;
        }
        if (cur == null)
            return null;
        Map<String, Integer> out = new LinkedHashMap<String, Integer>();
        try
        {
            // Column 1 is the display name and column 0 the id. A repeated name keeps the later id
            // but stays in the first name's position.
            while (cur.moveToNext())
                out.put(cur.getString(1), cur.getInt(0));
        }
        finally
        {
            cur.close();
        }
        return out;
    }

    /**
     * Calendar entries in progress at the given time (seconds), earliest start first; each one's
     * level is its availability and its extra the name of its calendar.
     */
    public static List<TimedEntry> getTimedEntries(Context context, long sec)
    {
        List<TimedEntry> out = new ArrayList<TimedEntry>();
        // The provider works in milliseconds. The range from ms to ms + 1 selects the instances
        // that overlap that one instant.
        long ms = sec * 1000;
        Uri.Builder b = CalendarContract.Instances.CONTENT_URI.buildUpon();
        ContentUris.appendId(b, ms);
        ContentUris.appendId(b, ms + 1);
        Cursor cur;
        try
        {
            cur = context.getContentResolver().query(b.build(),
                    new String[] { CalendarContract.Instances.TITLE, CalendarContract.Instances.EVENT_LOCATION,
                            CalendarContract.Instances.DESCRIPTION, CalendarContract.Instances.BEGIN,
                            CalendarContract.Instances.END, CalendarContract.Instances.AVAILABILITY,
                            CalendarContract.Instances.CALENDAR_DISPLAY_NAME },
                    null, null, CalendarContract.Instances.BEGIN);
        }
        catch (RuntimeException e)
        {
            // Failures give an empty list, not null as in readStats, so callers can always iterate
            // the result.
            return out;
        }
        if (cur == null)
            return out;
        try
        {
            while (cur.moveToNext())
            {
                // Column order follows the projection: title, location, description, then
                // availability at 5 and calendar name at 6. The fourth argument is the entry's
                // position in the list, and a null calendar name becomes "".
                TimedEntry te = new TimedEntry(cur.getString(0), cur.getString(1), cur.getString(2), out.size(), cur.getInt(5), cur.isNull(6) ? "" : cur.getString(6));
                te.startTime = cur.getLong(3);
                te.endTime = cur.getLong(4);
                out.add(te);
            }
        }
        finally
        {
            cur.close();
        }
        return out;
    }
}

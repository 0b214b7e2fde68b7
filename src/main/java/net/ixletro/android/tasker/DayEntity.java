/*
 * Holds a day condition as three integer sets (months, weekdays and days of the month) and decides
 * whether today matches them. An empty set sets no limit, so updateEnabled sets the updated flag
 * only when every non-empty set contains the matching Calendar field of Clock.now(). The sets
 * round-trip through a ConfigBundle under "mnth", "wday" and "mday". copy builds a new instance by
 * serialising and reading it back. describe turns the sorted sets into a phrase from string
 * resources, and compareTo orders day items, dealing with named ones first.
 */
package net.ixletro.android.tasker;

import android.content.res.Resources;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

public class DayEntity extends TaskerItem implements EventMatcher
{
    /**
     * All three sets start empty, so a new item places no limit on any field.
     */
    DayEntity()
    {
        super(2);
        weekdays = new HashSet();
        monthDays = new HashSet();
        months = new HashSet();
    }

    /**
     * Expects a bundle written by serialize: the type name "Day" and version 1 are checked.
     * restore then reads the inherited fields.
     */
    public DayEntity(ConfigBundle bundle)
    {
        super(2);
        bundle.checkTypeVersion(getTypeName(), 1);

        months = bundle.getIntSet("mnth");
        weekdays = bundle.getIntSet("wday");
        monthDays = bundle.getIntSet("mday");

        restore(bundle);
    }

    public static int getTypeId()
    {
        return 1;
    }

    public static String getTypeName()
    {
        return "Day";
    }

    /**
     * monthIndex uses Calendar's 0-11 numbering, so 0 gives the January resource.
     */
    public static String getMonthName(Resources r, int monthIndex)
    {
        return ResourceUtils.getString(r, MONTH_NAME_RES[monthIndex]);
    }

    /**
     * Takes a zero-based index, not the day itself: describe passes day - 1, so the 1st reads
     * ORDINAL_RES[0].
     */
    public static String getOrdinalName(Resources r, int dayOfMonth)
    {
        return ResourceUtils.getString(r, ORDINAL_RES[dayOfMonth]);
    }

    /**
     * Indexed by Calendar month value, 0 for January through 11 for December, the same numbering
     * the months set uses.
     */
    public static final int[] MONTH_NAME_RES =
    {
        R.string.short_month_name_jan,
        R.string.short_month_name_feb,
        R.string.short_month_name_mar,
        R.string.short_month_name_apr,
        R.string.short_month_name_may,
        R.string.short_month_name_jun,
        R.string.short_month_name_jul,
        R.string.short_month_name_aug,
        R.string.short_month_name_sep,
        R.string.short_month_name_oct,
        R.string.short_month_name_nov,
        R.string.short_month_name_dec
    };

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus Calendar.SUNDAY, so Sunday (1) is index 0 and Saturday
     * (7) is index 6.
     */
    public static final int[] WEEKDAY_NAME_RES =
    {
        R.string.short_weekday_name_sun,
        R.string.short_weekday_name_mon,
        R.string.short_weekday_name_tue,
        R.string.short_weekday_name_wed,
        R.string.short_weekday_name_thu,
        R.string.short_weekday_name_fri,
        R.string.short_weekday_name_sat
    };

    private Set weekdays;   // 1-7, Calendar.SUNDAY = 1
    private Set monthDays;  // 1-31
    private Set months;     // 0-11 (Calendar.JANUARY = 0)

    /**
     * 31 entries: the index is the day of the month minus one.
     */
    private static final int[] ORDINAL_RES = {
        R.string.ordinal_1,
        R.string.ordinal_2,
        R.string.ordinal_3,
        R.string.ordinal_4,
        R.string.ordinal_5,
        R.string.ordinal_6,
        R.string.ordinal_7,
        R.string.ordinal_8,
        R.string.ordinal_9,
        R.string.ordinal_10,
        R.string.ordinal_11,
        R.string.ordinal_12,
        R.string.ordinal_13,
        R.string.ordinal_14,
        R.string.ordinal_15,
        R.string.ordinal_16,
        R.string.ordinal_17,
        R.string.ordinal_18,
        R.string.ordinal_19,
        R.string.ordinal_20,
        R.string.ordinal_21,
        R.string.ordinal_22,
        R.string.ordinal_23,
        R.string.ordinal_24,
        R.string.ordinal_25,
        R.string.ordinal_26,
        R.string.ordinal_27,
        R.string.ordinal_28,
        R.string.ordinal_29,
        R.string.ordinal_30,
        R.string.ordinal_31
    };

    /**
     * Lowercases a resource string and pads it with a space on each side so it can sit between two
     * list items.
     */
    private static String getPaddedWord(Resources r, int stringId)
    {
        return " " + ResourceUtils.getString(r, stringId).toLowerCase() + " ";
    }

    private boolean hasMonths()
    {
        return months.size() > 0;
    }

    private boolean hasWeekdays()
    {
        return weekdays.size() > 0;
    }

    private boolean hasMonthDays()
    {
        return monthDays.size() > 0;
    }

    private int countMonths()
    {
        return months.size();
    }

    private int countWeekdays()
    {
        return weekdays.size();
    }

    private int countMonthDays()
    {
        return monthDays.size();
    }

    /**
     * Each sorted list is joined as "a, b <word> c", with resource 1772 padded as the last
     * separator. For example, weekdays {2, 4, 6} give the Mon, Wed and Fri names with that word
     * before Fri. Weekdays come first, then month days, then months.
     */
    @Override
    public final String describe(Resources r)
    {
        Integer[] emptyArray = new Integer[0];

        String dsc = new String();

        // Sorting makes the output ascending, whatever order the sets iterate in.
        Integer wda[] = ((Integer[]) weekdays.toArray(emptyArray));
        Arrays.sort(wda);

        Integer mda[] = ((Integer[]) monthDays.toArray(emptyArray));
        Arrays.sort(mda);

        Integer ma[] = ((Integer[]) months.toArray(emptyArray));
        Arrays.sort(ma);

        for (int i = 0; i < wda.length; i++)
        {
            int day = wda[i].intValue();
            if (i > 0)
                if (i == wda.length - 1)
                    dsc += getPaddedWord(r, 1772);
                else
                    dsc += ", ";
            // Converts the stored weekday 1-7 to a table index 0-6.
            dsc += r.getString(WEEKDAY_NAME_RES[day - Calendar.SUNDAY]);
        }

        // The word before the month days is padded on both sides only when weekdays precede it.
        // Otherwise it begins the string and only needs a trailing space.
        if (mda.length > 0)
            if (wda.length > 0)
                dsc += getPaddedWord(r, 272);
            else
                dsc += ResourceUtils.getString(r, 272) + " ";

        for (int i = 0; i < mda.length; i++)
        {
            int day = mda[i].intValue();
            if (i > 0)
                if (i == mda.length - 1)
                    dsc += getPaddedWord(r, 1772);
                else
                    dsc += ", ";
            // Converts the stored day 1-31 to an ORDINAL_RES index 0-30.
            dsc += getOrdinalName(r, day - 1);
        }

        // A linking word goes before the months only if something was already written. Resource
        // 1699 is used after month days and 723 after weekdays alone.
        if (dsc.length() > 0 && ma.length > 0)
            if (mda.length > 0)
                dsc += getPaddedWord(r, 1699);
            else
                dsc += getPaddedWord(r, 723);

        for (int i = 0; i < ma.length; i++)
        {
            int m = ma[i].intValue();
            if (i > 0)
                if (i == ma.length - 1)
                    dsc += getPaddedWord(r, 1772);
                else
                    dsc += ", ";
            dsc += getMonthName(r, m);
        }

        return dsc;
    }

    /**
     * Items of another class always compare as 0.
     */
    @Override
    public int compareTo(Object o)
    {
        int result = 0;
        TaskerItem other = (TaskerItem) o;
        if (other.getClass() == DayEntity.class)
        {
            // If both items are named, the other name is compared to this one ignoring case, so
            // names sort in descending order. A named other sorts before an unnamed this (-1), and
            // a named this sorts after an unnamed other (1).
            if (other.hasComponentName())
                result = hasComponentName() ? other.getComponentName().compareToIgnoreCase(getComponentName()) : -1;
            else if (hasComponentName())
                result = 1;
            else
            {
                // For unnamed items, this item's first non-empty set decides, checked in order
                // weekdays, month days, months. Matching kinds compare by count: 2 weekdays
                // against 3 gives -1. When this item has no sets at all, the result stays 0.
                DayEntity otherDay = (DayEntity) other;
                if (hasWeekdays())
                    result = otherDay.hasWeekdays() ? new Integer(countWeekdays()).compareTo(Integer.valueOf(otherDay.countWeekdays())) : 1;
                else if (hasMonthDays())
                    result = otherDay.hasMonthDays() ? new Integer(countMonthDays()).compareTo(Integer.valueOf(otherDay.countMonthDays())) : -1;
                else if (hasMonths())
                {
                    if (otherDay.hasWeekdays())
                        result = -1;
                    else if (otherDay.hasMonthDays())
                        result = -1;
                    else if (otherDay.hasMonths())
                        result = new Integer(countMonths()).compareTo(Integer.valueOf(otherDay.countMonths()));
                }
            }
        }
        return result;
    }

    /**
     * A null argument becomes an empty set, meaning no limit. This pairs with DaySelectAdapter
     * returning null when every cell is selected. Non-null sets are stored as given, not copied.
     */
    public final void setSelections(Set _months, Set _weekdays, Set _monthDays)
    {
        months = _months == null ? new HashSet() : _months;
        weekdays = _weekdays == null ? new HashSet() : _weekdays;
        monthDays = _monthDays == null ? new HashSet() : _monthDays;
    }

    /**
     * Tests run in the order months, weekdays, month days and return at the first set that
     * rejects. Example: months {0} and weekdays {2} give true on a Monday in January and false on
     * any February date, at the first test.
     */
    public final void updateEnabled()
    {
        Calendar now = Clock.now();
        updated = true;

        // first test, fail soonest

        if (months.size() > 0)
        {
            // Calendar.MONTH is 0-based, which matches the months set, so no shift is needed.
            int month = now.get(Calendar.MONTH);
            if (!months.contains(month))
            {
                updated = false;
                return;
            }
        }

        if (weekdays.size() > 0)
        {
            // DAY_OF_WEEK runs 1-7 from Sunday, matching the stored weekday values.
            int weekday = now.get(Calendar.DAY_OF_WEEK);
            if (!weekdays.contains(weekday))
            {
                updated = false;
                return;
            }
        }

        if (monthDays.size() > 0)
        {
            int monthDay = now.get(Calendar.DAY_OF_MONTH);
            if (!monthDays.contains(monthDay))
                updated = false;
        }
    }

    /**
     * These getters return the live sets, so changes made by callers alter this item.
     */
    public final Set getMonthDays()
    {
        return monthDays;
    }

    public final Set getMonths()
    {
        return months;
    }

    public final Set getWeekdays()
    {
        return weekdays;
    }

    public final DayEntity copy()
    {
        return new DayEntity(serialize(0));
    }

    /**
     * Returns a fresh copy rather than this instance.
     */
    @Override
    public final TaskerItem getOwner()
    {
        return copy();
    }

    /**
     * The type name and version written here are what the bundle constructor checks. store adds
     * the inherited fields after the three sets.
     */
    @Override
    public final ConfigBundle serialize(int flags)
    {
        ConfigBundle bundle = new ConfigBundle("Day", 1);
        bundle.putIntSet("mnth", months);
        bundle.putIntSet("wday", weekdays);
        bundle.putIntSet("mday", monthDays);
        store(bundle);
        return bundle;
    }
}

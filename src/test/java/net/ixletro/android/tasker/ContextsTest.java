/*
 * Checks two context types under Robolectric: a day context built from one weekday and read back
 * from its saved form must match today only, and a state condition given the range 20 to 80 is fed
 * readings whose checkMatch results and isUpdated flags show when its match changes. The day test
 * reads Clock.now(), so the day that should and should not match is worked out at run time.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContextsTest
{
    /**
     * Builds a day context that selects only the given Calendar weekday (1 to 7) and leaves the
     * other two selection sets empty. It then calls updateEnabled, after which isUpdated tells
     * whether today is that weekday.
     */
    private static DayEntity dayOn(int weekday)
    {
        DayEntity day = new DayEntity();
        Set weekdays = new HashSet();
        weekdays.add(weekday);
        day.setSelections(new HashSet(), weekdays, new HashSet());
        // through the saved form, as a stored profile holds it
        day = new DayEntity(day.serialize(0));
        day.updateEnabled();
        return day;
    }

    @Test
    public void dayMatchesOnlyItsWeekday()
    {
        int today = Clock.now().get(Calendar.DAY_OF_WEEK);
        assertTrue(dayOn(today).isUpdated());
        // today % 7 + 1 is the next weekday and wraps Saturday (7) round to Sunday (1), for
        // example 3 gives 4, so this context never matches today.
        assertFalse(dayOn(today % 7 + 1).isUpdated());
    }

    @Test(expected = ConfigBundleException.class)
    public void dayRefusesAnotherType()
    {
        // A bundle named for another type must make the constructor throw, not be read as a day.
        new DayEntity(new ConfigBundle("State", 1));
    }

    @Test
    public void batteryStateMatchesInsideItsRangeAndReportsFlips()
    {
        StateCondition state = new StateCondition(140);
        state.setIntArg(0, 20);
        state.setIntArg(1, 80);
        // Traced by the asserts: 50 lies inside 20 to 80, so the state turns matched and
        // checkMatch returns true. 60 leaves it matched, so the call returns false. 90 turns it
        // unmatched, so the call returns true again with isUpdated false.
        assertTrue(state.checkMatch(RuntimeEnvironment.getApplication(), Arrays.asList("50"), null, null));
        assertTrue(state.isUpdated());
        assertFalse(state.checkMatch(RuntimeEnvironment.getApplication(), Arrays.asList("60"), null, null));
        assertTrue(state.checkMatch(RuntimeEnvironment.getApplication(), Arrays.asList("90"), null, null));
        assertFalse(state.isUpdated());
        // a pinned (inverted) state matches outside the range
        state.setPinned(true);
        state.checkMatch(RuntimeEnvironment.getApplication(), Arrays.asList("90"), null, null);
        assertTrue(state.isUpdated());
    }
}

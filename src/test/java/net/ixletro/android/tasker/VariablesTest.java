/*
 * Checks TaskerVariables substitution: a global set with storeVariable and a local stored into a
 * Bundle both resolve, an unset reference is kept or turned into 0 depending on the flag, and a
 * descending range lists array items from high to low joined by commas.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VariablesTest
{
    private final Context c = RuntimeEnvironment.getApplication();

    @Test
    public void substitutesGlobalAndLocalVariables()
    {
        Bundle locals = new Bundle();
        TaskerVariables.storeVariable(c, "%CITY", "Paris");
        TaskerVariables.storeVariableValue(c, "%name", "Ann", true, locals);
        assertEquals("Ann in Paris", TaskerVariables.substituteVariables(c, "%name in %CITY", false, locals));
    }

    @Test
    public void unsetReferenceStaysOrBecomesZero()
    {
        assertEquals("x %NOPE", TaskerVariables.substituteVariables(c, "x %NOPE", false, new Bundle()));
        assertEquals("x 0", TaskerVariables.substituteVariables(c, "x %NOPE", true, new Bundle()));
    }

    @Test
    public void descendingRangeListsBackwards()
    {
        Bundle locals = new Bundle();
        for (int i = 1; i <= 3; i++)
            TaskerVariables.storeVariableValue(c, "%arr" + i, "v" + i, true, locals);
        // %arr(3:1) runs from index 3 down to 1, giving v3, v2, v1.
        assertEquals("v3,v2,v1", TaskerVariables.substituteVariables(c, "%arr(3:1)", false, locals));
    }
}

/*
 * Checks TaskAction's persistence and condition logic. An action written to text and read back
 * keeps code, arguments, label, operator and condition. A bundle in an older layout with code 11
 * loads as code 101 with the spec's argument count, and a condition is evaluated against a given
 * Bundle of locals.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaskActionTest
{
    @Test
    public void actionSavedToXmlAndReadBackKeepsCodeAndArgs()
    {
        // Music Play (445): string, int, bool, and an int left at its spec default 3
        TaskAction a = new TaskAction(445);
        // The path's space and ampersand test escaping in the text form.
        a.setStringArg(0, "/sdcard/a & b.mp3");
        a.setIntArg(1, 42);
        a.setBoolArg(2, true);
        a.setLabel("go");
        a.setOp(3);
        a.setCondition("%x", "5");

        TaskAction b = new TaskAction(new ConfigBundle(a.serialize(0).toText(0)));

        assertEquals(445, b.getCode());
        assertEquals(4, b.getArgCount());
        assertEquals("/sdcard/a & b.mp3", b.getStringArg(0).getValue());
        assertEquals(42, b.getIntArg(1).getValue());
        assertTrue(b.getBoolArg(2).getValue());
        assertEquals(3, b.getIntArg(3).getValue());
        assertEquals("go", b.getLabel());
        assertEquals(3, b.getOp());
        assertEquals("%x", b.getLhs());
        assertEquals("5", b.getRhs());
    }

    @Test
    public void legacyPhotoCodeBecomesTakePhotoWithAllItsArgs()
    {
        // Hand-built bundle: version 2, code 11, with int, command and two bool args in slots 0 to
        // 3.
        ConfigBundle old = new ConfigBundle("Action", 2);
        old.putInt("code", 11);
        old.putBundle(ConfigBundle.argKey("arg", 0), new IntArg(1).serialize(0));
        old.putBundle(ConfigBundle.argKey("arg", 1), new CommandArg("/p.jpg").serialize(0));
        old.putBundle(ConfigBundle.argKey("arg", 2), new BoolArg(true).serialize(0));
        old.putBundle(ConfigBundle.argKey("arg", 3), new BoolArg(false).serialize(0));

        TaskAction a = new TaskAction(old);

        assertEquals(101, a.getCode());
        assertEquals(ActionSpecs.getActionSpec(101).getArgCount(), a.getArgCount());
        assertEquals("/p.jpg", a.getStringArg(1).getValue());
        // The int from slot 0 ends up in slot 2 while the path stays in slot 1.
        assertEquals(1, a.getIntArg(2).getValue());
        // An unmapped code such as 7 has the "[UNKNOWN]" display name.
        assertEquals("[UNKNOWN]", ActionSpecs.getActionDisplayName(7));
    }

    @Test
    public void conditionUsesTheLocalVariablesGiven()
    {
        Context c = RuntimeEnvironment.getApplication();
        TaskAction a = new TaskAction(445);
        a.setOp(3);
        a.setCondition("%xyz", "5");
        Bundle vars = new Bundle();
        vars.putString("%xyz", "5");

        // With op 3 the condition holds when the local %xyz equals "5" and fails once it is
        // changed to "6".
        assertTrue(a.conditionMatches(c, false, vars));
        vars.putString("%xyz", "6");
        assertFalse(a.conditionMatches(c, false, vars));
    }
}

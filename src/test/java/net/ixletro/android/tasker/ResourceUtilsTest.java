/*
 * Checks how resource-backed labels render: direction labels and a task label whose strings have
 * no visible text come back as bracketed numbers, while a project name with a real string id
 * resolves to its text.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceUtilsTest
{
    @Test
    public void hiddenStringsShowOnlyTheirNumber()
    {
        Context c = RuntimeEnvironment.getApplication();
        String[] labels = StrokeFilter.getDirectionLabels(c.getResources());
        assertEquals("[1448]", labels[Direction.Any.ordinal()]);
        // A two-part label joins its bracketed numbers with " & ".
        assertEquals("[398] & [1850]", labels[Direction.UpLeft.ordinal()]);
        assertEquals("[66:1]", Task2.getLabel(c.getResources(), 1));
    }

    @Test
    public void realIdsGiveTheirText()
    {
        assertEquals("Unfiled", Project.getUnfiledName(RuntimeEnvironment.getApplication()));
    }
}

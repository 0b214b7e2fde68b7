package net.ixletro.android.tasker;

import static org.junit.Assert.assertArrayEquals;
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
        String[] labels = StrokeFilter.getDirectionLabels(RuntimeEnvironment.getApplication().getResources());
        assertEquals("[1448]", labels[Direction.Any.ordinal()]);
        assertEquals("[398] & [1850]", labels[Direction.UpLeft.ordinal()]);
        Context c = RuntimeEnvironment.getApplication();
        assertEquals("[1314] Proj", ResourceUtils.getString(c, 1314, "Proj"));
        assertArrayEquals(new String[] { "[66:0]", "[66:1]" }, ResourceUtils.getStringArray(c, 66));
    }

    @Test
    public void realIdsGiveTheirText()
    {
        Context c = RuntimeEnvironment.getApplication();
        assertEquals("OK", ResourceUtils.getString(c, R.string.button_label_ok));
        assertEquals("Switch x", ResourceUtils.getString(c, R.string.bl_switch_x, "x"));
    }
}

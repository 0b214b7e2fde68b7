package net.ixletro.android.tasker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Rules of the saved XML format, through the first commit's AppArg.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigBundleTest
{
    @Test
    public void markupQuotesAndControlCharactersRoundTripThroughText()
    {
        String label = "a<b> & \"c\" 'd'\n\ttab \u0001 end ";
        String text = new AppArg("com.example", "com.example.Main", label).serialize(0).toText(0);

        AppArg back = new AppArg(new ConfigBundle(text));

        assertEquals(label, back.getLabel());
        assertEquals("com.example.Main", back.getActivityClass());
    }

    @Test
    public void wrongTypeOrNewerVersionThrowsWithItsMessageId()
    {
        try
        {
            new AppArg(new ConfigBundle("Scene", 1));
            fail();
        }
        catch (ConfigBundleException e)
        {
            assertEquals(R.string.bundle_wrong_type, e.messageId);
        }
        try
        {
            new AppArg(new ConfigBundle("App", 2));
            fail();
        }
        catch (ConfigBundleException e)
        {
            assertEquals(R.string.bundle_version_too_new, e.messageId);
        }
    }

    @Test
    public void malformedTextIsAnErrorNotAnException()
    {
        assertTrue(new ConfigBundle("<App ver=\"1\"><label>x</App>").hasError());
    }
}

/*
 * Checks Base64 padding: the two bytes AB encode to four characters ending in one "=", a four-byte
 * round trip returns the same bytes, and unpadded input is rejected.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Base64Test
{
    @Test
    public void encodesWithPaddingAndDecodesBack()
    {
        assertEquals("QUI=", Base64.encodeString("AB"));
        assertArrayEquals("ABCD".getBytes(), Base64.decode(new String(Base64.encode("ABCD".getBytes()))));
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsUnpaddedInput()
    {
        Base64.decode("QUI");
    }
}

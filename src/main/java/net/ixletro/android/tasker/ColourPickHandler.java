/*
 * Takes the colour picker's result on the handler's thread and writes it into the owning editor's
 * colour slot, which the listener's index selects.
 */
package net.ixletro.android.tasker;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

final class ColourPickHandler extends Handler
{
    ColourPickHandler(ColourLongClickListener classListener)
    {
        listener = classListener;
    }

    @Override
    public final void handleMessage(Message m)
    {
        // Only message 0 carries a result: its bundle holds the picked colour as an int under
        // "colour", and the slot stores it as a hex string.
        if (m.what == 0)
        {
            Bundle b = m.getData();
            int colour = b.getInt("colour");
            listener.owner.colours[listener.index] = ColorUtil.toHexString(colour);
            // clicking the button applies the new colour
            listener.owner.colourButtons[listener.index].performClick();
        }
    }

    final ColourLongClickListener listener;

}

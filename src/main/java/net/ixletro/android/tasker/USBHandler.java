package net.ixletro.android.tasker;

import android.content.res.Resources;

/**
 * USB connection modes of state 150. An arg holds a mode index; the monitor reports the types it
 * sees. Index 0 (type 8) is any mode. Only type 8 comes from the tree; the other types and
 * their names are a plain choice.
 */
final class USBHandler
{
    /**
     * Parallel with NAME_IDS: the name at an index is for the type at the same index.
     */
    private static final int[] TYPES = { 8, 1, 2, 4 };
    private static final int[] NAME_IDS = { R.string.usb_mode_any, R.string.usb_mode_storage, R.string.usb_mode_mtp, R.string.usb_mode_ptp };

    public static String[] getModeNames(Resources res)
    {
        return ResourceUtils.getStrings(res, NAME_IDS);
    }

    /** -1 for an unknown type. */
    public static int indexOfType(int type)
    {
        return TaskerUtils.indexOf(type, TYPES);
    }

    public static int typeAtIndex(int index)
    {
        // index must be 0 to 3; anything else throws ArrayIndexOutOfBoundsException.
        return TYPES[index];
    }
}

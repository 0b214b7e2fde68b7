/*
 * Snapshot of one Bluetooth device's address, name, device class and selection state, taken when
 * it is constructed. Static helpers build and split string keys that join the address and name
 * with a "?!!?" separator, and BluetoothUtils uses them to list bonded devices.
 */
package net.ixletro.android.tasker;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import java.util.regex.Pattern;

public final class BluetoothDeviceData
{
    private String address;
    private int majorClass;
    private long timestamp;

    public static String extractAddress(String key)
    {
        return splitKey(key)[0];
    }


    // Key format: address and name joined by the "?!!?" separator
    public static String makeKey(String address, String name)
    {
        return (new StringBuilder()).append(address).append("?!!?").append(name).toString();
    }

    public static String extractName(String key)
    {
        // split drops trailing empty parts, so a key with an empty name gives only the address,
        // and an empty string is returned.
        String s[] = splitKey(key);
        if (s.length > 1)
            return s[1];
        else
            return "";
    }

    public static String toDisplayString(String key)
    {
        return (new StringBuilder()).append(extractName(key)).append("/").append(splitKey(key)[0]).toString();
    }

    private static String[] splitKey(String key)
    {
        // The separator is quoted because '?' is a regular expression metacharacter.
        return key.split(Pattern.quote("?!!?"));
    }


    private String name;
    private int deviceClass;
    private boolean selected;

    public BluetoothDeviceData(BluetoothDevice btd, boolean selected)
    {
        // -1 marks the class as unknown until the device reports a BluetoothClass.
        majorClass = -1;
        deviceClass = -1;
        this.selected = selected;
        address = btd.getAddress();
        name = btd.getName();
        BluetoothClass bc = btd.getBluetoothClass();
        if (bc == null)
        {
            Logger.logDebug("BTData", (new StringBuilder()).append(getNameAddress()).append(": couldn't get class").toString());
        } else
        {
            majorClass = bc.getMajorDeviceClass();
            deviceClass = bc.getDeviceClass();
        }
        // Creation time, used by getAgeSeconds.
        timestamp = System.currentTimeMillis();
    }

    public final String getAddress()
    {
        return address;
    }


    public final int getAgeSeconds()
    {
        // Whole seconds since construction, truncated.
        return (int)((System.currentTimeMillis() - timestamp) / 1000L);
    }

    public final void toggleSelected()
    {
        selected = !selected;
    }

    public final boolean isSelected()
    {
        return selected;
    }

    public final boolean isValid()
    {
        return !TextUtils.isEmpty(address) && name != null;
    }

    public final String describe()
    {
        // Example: name Car, address A, major class 4 and class 5 give "Car/A (4/5) "; an unknown
        // class shows "?/?".
        return (new StringBuilder()).append(getNameAddress()).append(" (").append(deviceClass != -1 ? (new StringBuilder()).append(majorClass).append("/").append(deviceClass).toString() : "?/?").append(") ").toString();
    }

    public final String getNameAddress()
    {
        return (new StringBuilder()).append(name).append("/").append(address).toString();
    }

    public final String getKey()
    {
        // A null name appears in the key as the text "null".
        return makeKey(address, name);
    }
}

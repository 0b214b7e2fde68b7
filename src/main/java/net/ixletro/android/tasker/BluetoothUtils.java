/*
 * Helpers for reaching the Bluetooth adapter and listing bonded devices. getAdapter prefers the
 * adapter from BluetoothManagerHelper on SDK 18 and above and falls back to BluetoothSupport,
 * while hasAdapter caches whether one exists. A separate synchronized static slot holds the
 * default adapter between acquireAdapter and clearAdapter.
 */
package net.ixletro.android.tasker;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class BluetoothUtils
{
    private static BluetoothAdapter cachedAdapter = null;
    /**
     * Null until the first hasAdapter call, and never recomputed after that.
     */
    private static Boolean hasBluetooth = null;

    public static boolean isEnabled()
    {
        // Returns whatever TaskerUtils.isBelowJellyBean reports; no adapter state is checked.
        return TaskerUtils.isBelowJellyBean();
    }

    public static boolean isBonded(BluetoothDevice device)
    {
        // 12 is BluetoothDevice.BOND_BONDED.
        return device.getBondState() == 12;
    }

    public static boolean hasAdapter(Context context)
    {
        if (hasBluetooth == null)
            hasBluetooth = Boolean.valueOf(getAdapter(context) != null);
        return hasBluetooth.booleanValue();
    }

    public static String[] getBondedDeviceData(boolean withName, boolean withAddress)
    {
        // Keys are collected first and then reduced to the requested fields; with both flags
        // false, every entry stays null.
        List keys = new ArrayList();
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        if (defaultAdapter == null)
        {
            Logger.logWarn("BTUtils", "getBondedDeviceData: no default adapter");
        } else
        {
            Set bondedDevices = defaultAdapter.getBondedDevices();
            if (bondedDevices != null)
            {
                Iterator iterator = bondedDevices.iterator();
                while (iterator.hasNext())
                {
                    BluetoothDevice device = (BluetoothDevice)iterator.next();
                    keys.add(BluetoothDeviceData.makeKey(device.getAddress(), device.getName()));
                }
            }
        }
        String result[] = new String[keys.size()];
        for (int i = 0; i < result.length; i++)
        {
            String key = (String)keys.get(i);
            if (withName && withAddress)
                result[i] = BluetoothDeviceData.toDisplayString(key);
            else
            if (withName)
                result[i] = BluetoothDeviceData.extractName(key);
            else
            if (withAddress)
                result[i] = BluetoothDeviceData.extractAddress(key);
        }

        return result;
    }

    public static BluetoothAdapter getAdapter(Context context)
    {
        BluetoothAdapter bluetoothAdapter = null;
        if (TaskerUtils.getSdkVersion() >= 18 && BluetoothManagerHelper.isAvailable())
        {
            Object service = BluetoothManagerHelper.getBluetoothService(context);
            if (service != null)
                bluetoothAdapter = BluetoothManagerHelper.getAdapter(service);
        }
        // Falls back when below SDK 18, when the manager helper is unavailable, or when it
        // returned no adapter.
        if (bluetoothAdapter == null && BluetoothSupport.isAvailable())
            return BluetoothSupport.getAdapter();
        return bluetoothAdapter;
    }

    public static synchronized void acquireAdapter()
    {
        // Only the first call after a clear fetches the default adapter.
        if (cachedAdapter == null)
        {
            Logger.logDebug("BTUtils", "acquire adapter");
            cachedAdapter = BluetoothAdapter.getDefaultAdapter();
        }
    }

    public static synchronized BluetoothAdapter getCachedAdapter()
    {
        Logger.logDebug("BTUtils", "get adapter");
        // Null until acquireAdapter runs, and again after clearAdapter.
        return cachedAdapter;
    }

    public static synchronized void clearAdapter()
    {
        Logger.logDebug("BTUtils", "clear adapter");
        cachedAdapter = null;
    }
}

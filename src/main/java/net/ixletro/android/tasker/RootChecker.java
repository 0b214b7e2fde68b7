package net.ixletro.android.tasker;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Device checks for actions that need root or a phone radio.
 */
public final class RootChecker
{
    public static boolean isRooted(Context context)
    {
        // Only asks ServiceChecker about "su"; the context is not used.
        return ServiceChecker.isServiceAvailable("su");
    }

    public static boolean isRadioAvailable(Context context)
    {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // No TelephonyManager counts as no radio, as does PHONE_TYPE_NONE.
        return tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
}

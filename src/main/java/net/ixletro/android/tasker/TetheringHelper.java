/*
 * Gives access to ConnectivityManager tethering and mobile data methods reached through
 * reflection: listing tetherable and tethered interfaces, reading the tethering regex lists,
 * tethering or untethering an interface, and reading or setting mobile data. Every public method
 * first runs initMethods, which resolves all nine methods once and caches them, nulls included for
 * missing ones. Calls go to the ConnectivityManager from the context's connectivity service, and
 * results pass through the reflection helper, which logs failures instead of throwing.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.net.ConnectivityManager;

import java.lang.reflect.Method;

public final class TetheringHelper
{
	private static boolean initialized = false;
    private static Method getTetherableIfacesMethod = null;
    private static Method getTetheredIfacesMethod = null;
    private static Method tetherMethod = null;
    private static Method untetherMethod = null;
    private static Method isTetheringSupportedMethod = null;
    private static Method getTetherableUsbRegexsMethod = null;
    private static Method getTetherableWifiRegexsMethod = null;
    private static Method getMobileDataEnabledMethod = null;
    private static Method setMobileDataEnabledMethod = null;

    public static void setMobileDataEnabled(android.net.ConnectivityManager cm, boolean enable) {
        initMethods();
        Reflection.invokeMethod(setMobileDataEnabledMethod, cm, -1, enable);
    }
    /**
     * Both the getter and the setter must exist for mobile data to count as controllable.
     */
    public static boolean isMobileDataControllable() {
        initMethods();
        return getMobileDataEnabledMethod != null && setMobileDataEnabledMethod != null;
    }
    public static boolean isTetheringAvailable(Context context) {
        initMethods();
        // Tethering counts as available only if FeatureChecks.isSupported passes, the platform
        // reports tethering supported, and the Wi-Fi tetherable regex list is not empty by
        // TaskerUtils.isEmpty.
        return FeatureChecks.isSupported() && isTetheringSupported(context) && !TaskerUtils.isEmpty(getTetherableWifiRegexs(context));
    }
    public static boolean tether(Context context, String iface) {
        initMethods();
        return checkTetherResult(context, iface, tetherMethod);
    }

    /**
     * Shared by tether and untether: calls the given method with the interface name and treats
     * only an Integer result of 0 as success; a null result from a missing method or failed call
     * gives false.
     */
    private static boolean checkTetherResult(Context context, String iface, Method method) {
        initMethods();
        android.net.ConnectivityManager cm = getConnectivityManager(context);
        Integer result = (Integer)Reflection.invokeMethod(method, cm, -1, iface);
        return result != null && result == 0;
    }
    public static boolean getMobileDataEnabled(android.net.ConnectivityManager cm) {
        initMethods();
        // Return class 0 substitutes false for a null result, so the unboxing here does not throw
        // when the method is missing.
        return (Boolean) Reflection.invokeMethod(getMobileDataEnabledMethod, cm, 0);
    }
    private static void initMethods() {
        if (!initialized) {
            getTetherableIfacesMethod = Reflection.getOptionalMethod(android.net.ConnectivityManager.class, "getTetherableIfaces");
            getTetheredIfacesMethod = Reflection.getOptionalMethod(android.net.ConnectivityManager.class, "getTetheredIfaces");
            tetherMethod = Reflection.getMethodWithArgs(android.net.ConnectivityManager.class, "tether", new Class[]{String.class});
            untetherMethod = Reflection.getMethodWithArgs(android.net.ConnectivityManager.class, "untether", new Class[]{String.class});
            isTetheringSupportedMethod = Reflection.getOptionalMethod(android.net.ConnectivityManager.class, "isTetheringSupported");
            getTetherableUsbRegexsMethod = Reflection.getOptionalMethod(android.net.ConnectivityManager.class, "getTetherableUsbRegexs");
            getTetherableWifiRegexsMethod = Reflection.getOptionalMethod(android.net.ConnectivityManager.class, "getTetherableWifiRegexs");
            getMobileDataEnabledMethod = Reflection.getOptionalMethod(android.net.ConnectivityManager.class, "getMobileDataEnabled");
            setMobileDataEnabledMethod = Reflection.getMethodWithArgs(android.net.ConnectivityManager.class, "setMobileDataEnabled", new Class[] {Boolean.TYPE});
            initialized = true;
        }
    }

    public static boolean isUsbTetheringAvailable(Context context) {
        initMethods();
        // USB tethering is offered only below SDK 16, and then only when tethering is supported
        // and the USB regex list is not empty.
        return TaskerUtils.getSdkVersion() < 16 && isTetheringSupported(context) && !TaskerUtils.isEmpty((String[])Reflection.invokeMethod(getTetherableUsbRegexsMethod, getConnectivityManager(context)));
    }
    public static boolean untether(Context context, String iface) {
        initMethods();
        return checkTetherResult(context, iface, untetherMethod);
    }

    public static String[] getTetherableIfaces(Context context) {
        initMethods();
        return (String[]) Reflection.invokeMethod(getTetherableIfacesMethod, getConnectivityManager(context));
    }

    public static String[] getTetheredIfaces(Context context) {
        initMethods();
        return (String[]) Reflection.invokeMethod(getTetheredIfacesMethod, getConnectivityManager(context));
    }

    public static String[] getTetherableWifiRegexs(Context context) {
        initMethods();
        return (String[]) Reflection.invokeMethod(getTetherableWifiRegexsMethod, getConnectivityManager(context));
    }
    public static String getTetherableUsbRegexs(Context context) {
        initMethods();
        String regexs[] = (String[])Reflection.invokeMethod(getTetherableUsbRegexsMethod, getConnectivityManager(context));
        // Returns only the first regex, or null when TaskerUtils.isEmpty judges the array empty.
        return TaskerUtils.isEmpty(regexs) ? null : regexs[0];
    }
    public static boolean isTetheringSupported(Context context) {
        initMethods();
        android.net.ConnectivityManager cm = getConnectivityManager(context);
        // The null checks on the manager and the cached method come first, so the Boolean cast and
        // unboxing run only when a call is possible; a failed call still yields false through
        // return class 0.
        return cm != null && isTetheringSupportedMethod != null ? ((Boolean)Reflection.invokeMethod(isTetheringSupportedMethod, cm, 0)).booleanValue() : false;
    }
    private static android.net.ConnectivityManager getConnectivityManager(Context context) {
        return (android.net.ConnectivityManager)context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
    }
}

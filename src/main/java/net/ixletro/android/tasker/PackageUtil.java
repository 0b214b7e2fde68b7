/*
 * Static helpers over PackageManager that look up packages, activities, receivers, labels, icons,
 * versions and permissions, and that switch this app's own components on or off. Most lookups
 * catch the not-found exception, log it and return a fallback: null for info objects and names, -1
 * for versions and icon resources, false for checks, and "" from getAppLabel. Several helpers
 * build on each other: hasAnyInstalled and isPackageUsable rest on isPackageInstalled and
 * indexOfInstalled, getAppLabelFor chains getAppInfo into getLabel, and setComponentEnabled maps a
 * boolean onto setComponentEnabledIfNeeded.
 */
package net.ixletro.android.tasker;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.net.Uri;

import java.util.Collection;
import java.util.List;

public final class PackageUtil
{

    public PackageUtil()
    {
    }

    /**
     * Returns -1 if the lookup fails, because it goes through getVersionCode.
     */
    public static int getOwnVersionCode(Context context)
    {
        return getVersionCode(context.getPackageManager(), context.getPackageName());
    }

    /**
     * Returns the index of the first installed package in array order, or -1 if none is installed
     * or the array is empty. For example, {"a", "b"} with only "b" installed gives 1.
     */
    public static int indexOfInstalled(PackageManager packagemanager, String as[])
    {
        for(int i = 0; i < as.length; i++)
            if(isPackageInstalled(packagemanager, as[i]))
                return i;

        return -1;
    }

    /**
     * Returns null when the receiver is unknown; flags 0 asks for no extra data.
     */
    public static ActivityInfo getReceiverInfo(PackageManager packagemanager, ComponentName componentname)
    {
        ActivityInfo activityinfo;
        try
        {
            activityinfo = packagemanager.getReceiverInfo(componentname, 0);
        }
        catch(PackageManager.NameNotFoundException exception)
        {
            Logger.logThrowable("MyPM", "getReceiverInfo", exception);
            return null;
        }
        return activityinfo;
    }

    /**
     * Unlike findActivityInfo, this also catches any other exception and logs it at debug level,
     * so every failure returns null.
     */
    public static ActivityInfo getActivityInfo(PackageManager packagemanager, String s, String s1)
    {
        ActivityInfo activityinfo;
        try
        {
            activityinfo = packagemanager.getActivityInfo(new ComponentName(s, s1), 0);
        }
        catch(PackageManager.NameNotFoundException namenotfoundexception)
        {
            Logger.logDebug("MyPM", (new StringBuilder("getActivityInfo: no info for ")).append(s).append(" / ").append(s1).append(": ").append(namenotfoundexception.toString()).toString());
            return null;
        }
        catch(Exception exception)
        {
            Logger.logDebug("MyPM", (new StringBuilder("getActivityInfo: unexpected exception: ")).append(exception.toString()).toString());
            return null;
        }
        return activityinfo;
    }

    /**
     * Taken from the Java package of Main, not from a Context.
     */
    public static String getAppPackage()
    {
        return Main.class.getPackage().getName();
    }

    /**
     * Turns PackageManager enabled-state codes into short log text: 0 is default, 1 enabled and 2
     * disabled. Any other value gives "?".
     */
    private static String stateName(int i)
    {
        String s;
        if(i == 1)
            s = "On";
        else
        if(i == 2)
            s = "Off";
        else
        if(i == 0)
            s = "Def";
        else
            s = "?";
        return s;
    }

    /**
     * Returns null for a null info or a null label.
     */
    public static String getLabel(PackageManager packagemanager, PackageItemInfo packageiteminfo)
    {
        String s = null;
        if(packageiteminfo != null)
        {
            CharSequence charsequence = packageiteminfo.loadLabel(packagemanager);
            s = null;
            if(charsequence != null)
                s = charsequence.toString();
        }
        return s;
    }

    /**
     * Expects a URI such as "package:com.example" and uses its scheme-specific part
     * ("com.example") as the package name. An unknown package is logged and gives "" rather than
     * null.
     */
    public static String getAppLabel(PackageManager packagemanager, String s)
    {
        String s1 = "";
        String s2 = Uri.parse(s).getSchemeSpecificPart();
        if(s2 != null)
        {
            ApplicationInfo applicationinfo = null;
            try
            {
                applicationinfo = packagemanager.getApplicationInfo(s2, 0);
            }
            catch(PackageManager.NameNotFoundException namenotfoundexception)
            {
                Logger.logWarn("MyPM", (new StringBuilder("can't get event package info: ")).append(namenotfoundexception.toString()).toString());
            }
            if(applicationinfo != null)
            {
                CharSequence charsequence = packagemanager.getApplicationLabel(applicationinfo);
                if(charsequence != null)
                    s1 = charsequence.toString();
            }
        }
        return s1;
    }

    /**
     * Lists activities that answer a MAIN intent in the HOME category, that is, the installed home
     * screens.
     */
    public static List getHomeActivities(PackageManager packagemanager)
    {
        Intent intent = new Intent();
        intent.addCategory("android.intent.category.HOME");
        intent.setAction("android.intent.action.MAIN");
        return packagemanager.queryIntentActivities(intent, 0);
    }

    /**
     * Writes only when the current state differs from the one wanted, so repeated calls change
     * nothing. The component class is resolved inside this app's own package. Any exception, such
     * as an unknown class, is logged and swallowed.
     */
    public static void setComponentEnabledIfNeeded(Context context, String s, int i)
    {
        try
        {
            PackageManager packagemanager = context.getPackageManager();
            ComponentName componentname = new ComponentName(context.getPackageName(), s);
            int j = packagemanager.getComponentEnabledSetting(componentname);
            if(j != i)
            {
                Logger.logDebug("MyPM", (new StringBuilder(String.valueOf(s))).append(": ").append(stateName(j)).append(" -> ").append(stateName(i)).toString());
                // The last argument 1 is PackageManager.DONT_KILL_APP, so the app keeps running
                // after the change.
                packagemanager.setComponentEnabledSetting(componentname, i, 1);
            }
            return;
        }
        catch(Exception exception)
        {
            Logger.logDebug("MyPM", (new StringBuilder("setCompIfNeeded: ")).append(exception.getMessage()).toString());
        }
        return;
    }

    /**
     * true maps to 1 (enabled) and false to 2 (disabled); this never restores the default state 0.
     */
    public static void setComponentEnabled(Context context, String s, boolean flag)
    {
        setComponentEnabledIfNeeded(context, s, flag ? 1 : 2);
    }

    /**
     * Usable means installed with a version code of at least 75. Version 74, or -1 from a failed
     * lookup, gives false.
     */
    public static boolean isPackageUsable(PackageManager packagemanager, String s, int i)
    {
        return isPackageInstalled(packagemanager, s) && getVersionCode(packagemanager, s) >= 75;
    }

    /**
     * Catches only NameNotFoundException; any other exception propagates to the caller.
     */
    public static ActivityInfo findActivityInfo(PackageManager packagemanager, ComponentName componentname)
    {
        ActivityInfo activityinfo;
        try
        {
            activityinfo = packagemanager.getActivityInfo(componentname, 0);
        }
        catch(PackageManager.NameNotFoundException exception)
        {
            Logger.logThrowable("MyPM", "getActivityInfo", exception);
            return null;
        }
        return activityinfo;
    }

    public static String getOwnAppLabel(Context context)
    {
        return getAppLabelFor(context.getPackageManager(), context.getPackageName());
    }

    /**
     * True when some installed activity can handle the market details link for that package id;
     * TaskerUtils.isEmpty judges the result list.
     */
    public static boolean isAppFactoryInstalled(PackageManager packagemanager)
    {
        Intent intent = new Intent();
        intent.setData(Uri.parse("market://details?id=net.ixletro.android.appfactory"));
        return !TaskerUtils.isEmpty((Collection)packagemanager.queryIntentActivities(intent, 0));
    }

    /**
     * Bit 2 is ApplicationInfo.FLAG_DEBUGGABLE. An unknown package is logged and gives false.
     */
    public static boolean isDebuggable(PackageManager packagemanager, String s)
    {
        boolean flag;
        try
        {
            flag = (2 & packagemanager.getApplicationInfo(s, 0).flags) != 0;
        }
        catch(android.content.pm.PackageManager.NameNotFoundException namenotfoundexception)
        {
            Logger.logException("MyPM", "packageDebuggable", namenotfoundexception);
            return false;
        }
        return flag;
    }

    public static boolean hasAnyInstalled(PackageManager packagemanager, String as[])
    {
        return indexOfInstalled(packagemanager, as) != -1;
    }

    /**
     * Reads the icon field of this app's ApplicationInfo, which is 0 when no icon is declared.
     */
    public static int getOwnIconRes(Context context)
    {
        return getAppInfo(context.getPackageManager(), context.getPackageName()).icon;
    }

    /**
     * getIconResource falls back to the application icon when the activity declares none. An
     * unknown component gives -1.
     */
    public static int getActivityIconRes(PackageManager packagemanager, ComponentName componentname)
    {
        try
        {
            return packagemanager.getActivityInfo(componentname, 0).getIconResource();
        }
        catch(android.content.pm.PackageManager.NameNotFoundException namenotfoundexception)
        {
            Logger.logException("MyPM", "getActivityIconID", namenotfoundexception);
        }
        return -1;
    }

    /**
     * Walks the package's compiled manifest to the manifest tag and reads its installLocation
     * attribute. Event type 1 is END_DOCUMENT and 2 is START_TAG. The result is false only if the
     * attribute exists with a value other than 1. A missing attribute, or any exception such as an
     * unknown package or an unparsable value, keeps the default true. The parser is closed in
     * finally on every path.
     */
    public static boolean isInstallableOnExternal(PackageManager packagemanager, String s)
    {
        boolean flag = true;
        XmlResourceParser xmlresourceparser = null;
        try
        {
            xmlresourceparser = packagemanager.getResourcesForApplication(s).getAssets().openXmlResourceParser("AndroidManifest.xml");
            for(int i = xmlresourceparser.getEventType(); i != 1; i = xmlresourceparser.nextToken())
            {
                if(i == 2 && xmlresourceparser.getName().matches("manifest"))
                {
                    for(int j = 0; j < xmlresourceparser.getAttributeCount(); j++)
                    {
                        if(xmlresourceparser.getAttributeName(j).matches("installLocation"))
                        {
                            if(Integer.parseInt(xmlresourceparser.getAttributeValue(j)) != 1)
                                flag = false;
                            return flag;
                        }
                    }
                }
            }
        }
        catch(Exception exception)
        {
            Logger.logDebug("MyPM", (new StringBuilder("packageInstalledInternal: ")).append(exception.toString()).toString());
        }
        finally
        {
            if(xmlresourceparser != null)
                xmlresourceparser.close();
        }
        return flag;
    }

    /**
     * Any exception, not only not-found, counts as not installed.
     */
    public static boolean isPackageInstalled(PackageManager packagemanager, String s)
    {
        boolean flag;
        try
        {
            packagemanager.getPackageInfo(s, 0);
            flag = true;
        }
        catch(Exception exception)
        {
            return false;
        }
        return flag;
    }

    /**
     * Returns null for an unknown package after logging it.
     */
    public static ApplicationInfo getAppInfo(PackageManager packagemanager, String s)
    {
        ApplicationInfo applicationinfo;
        try
        {
            applicationinfo = packagemanager.getApplicationInfo(s, 0);
        }
        catch(PackageManager.NameNotFoundException namenotfoundexception)
        {
            Logger.logThrowable("MyPM", "getApplicationInfo", namenotfoundexception);
            applicationinfo = null;
        }
        return applicationinfo;
    }

    public static String getAppLabelFor(PackageManager packagemanager, String s)
    {
        return getLabel(packagemanager, getAppInfo(packagemanager, s));
    }

    /**
     * Returns -1 for a null manager, a null PackageInfo or any exception.
     */
    public static int getVersionCode(PackageManager packagemanager, String s)
    {
        if(packagemanager != null)
            try
            {
                PackageInfo packageinfo = packagemanager.getPackageInfo(s, 0);
                int i;
                if(packageinfo != null)
                    i = packageinfo.versionCode;
                else
                    i = -1;
                return i;
            }
            catch(Exception exception)
            {
                Logger.logError("MyPM", "getVersionCode: exception getting package info");
            }
        return -1;
    }

    /**
     * Returns null on any failure. A null manager also ends here, because the resulting
     * NullPointerException is caught.
     */
    public static String getVersionName(PackageManager packagemanager, String s)
    {
        try
        {
            PackageInfo packageinfo = packagemanager.getPackageInfo(s, 0);
            String s1 = null;
            if(packageinfo != null)
                s1 = packageinfo.versionName;
            return s1;
        }
        catch(Exception exception)
        {
            Logger.logError("MyPM", "getVersionCodeName: exception getting package info");
        }
        return null;
    }

    /**
     * True when the system knows a permission by that name.
     */
    public static boolean isPermissionDefined(PackageManager packagemanager, String s)
    {
        boolean flag;
        try
        {
            packagemanager.getPermissionInfo(s, 0);
            flag = true;
        }
        catch(android.content.pm.PackageManager.NameNotFoundException namenotfoundexception)
        {
            return false;
        }
        return flag;
    }
}

/*
 * Holds a static catalogue of event types, keyed by integer event code, and answers lookups over
 * it: category, label, argument types, option arrays, intent actions, receiver class and flags.
 * Static initializers turn the eventSpecs table into a code-to-spec map, a table-ordered code list
 * and per-category code lists, so those lookups need no setup call. Localized names live in
 * eventNames, which stays null until loadEventNames runs. Availability lives in disabledEvents,
 * which stays null until refreshDisabledEvents runs, and while it is null every event counts as
 * enabled. The XML writers walk the codes in table order and combine these lookups to describe
 * each event and its arguments.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.hardware.Sensor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class EventSpecs
{
    /**
     * Maps exact view class names to the small codes that getViewTypeCode returns; a subclass not
     * listed here gets no code of its own.
     */
    private static Map<String, Integer> widgetClassCodes = new HashMap<String, Integer>();

    static
    {
        // ImageButton and ImageView share code 2, and ToggleButton and CompoundButton share code
        // 3, so callers cannot tell those pairs apart.
        widgetClassCodes.put("android.widget.ImageButton", 2);
        widgetClassCodes.put("android.widget.ImageView", 2);
        widgetClassCodes.put("android.widget.ToggleButton", 3);
        widgetClassCodes.put("android.widget.CompoundButton", 3);
        widgetClassCodes.put("android.widget.CheckBox", 4);
        widgetClassCodes.put("android.widget.Button", 1);
        widgetClassCodes.put("android.widget.TextView", 5);
        widgetClassCodes.put("com.android.launcher2.BubbleTextView", 6);
    }

    /**
     * Null until the first refreshDisabledEvents call; isEventEnabled treats null as "nothing
     * disabled". Guarded by the EventSpecs class lock, which is the same lock the static
     * synchronized isEventEnabled uses.
     */
    private static Set<Integer> disabledEvents = null;

    // each entry: event code, label id, category code, then the event's properties and argument specs
    private static final ActionItem[] eventSpecs =
    {
        new ActionItem(203, 363, 80, "battery_changed", "android.intent.action.BATTERY_CHANGED", null, true, false),
        new ActionItem(205, 1766, 80, null, "android.intent.action.BATTERY_CHANGED", null, true, false),
        new ActionItem(206, 824, 80, null, "android.intent.action.BATTERY_CHANGED", null, true, false),

        new ActionItem(305, 1598, 10, "alarm", null, null, true, true, 1, 994, "t", 0),
        new ActionItem(306, 322, 10, "alarm_done", null, null, true, true),
        new ActionItem(300, 1840, 10, null, "android.intent.action.DATE_CHANGED", null, true, true),
        new ActionItem(302, 1739, 10, "date_set", "android.intent.action.TIME_SET", null, true, false),
        new ActionItem(304, 831, 10, null, "android.intent.action.TIMEZONE_CHANGED", null, true, false),

        new ActionItem(210, 811, 20, null, "android.intent.action.SCREEN_OFF", null, true, false),
        new ActionItem(208, 892, 20, "screen_on", "android.intent.action.SCREEN_ON", null, true, false),
        new ActionItem(1000, 1808, 20, "user_present", "android.intent.action.USER_PRESENT", null, true, false),

        new ActionItem(230, 1137, 30, "file", null, null, false, false, 1, 768, "f", 0),
        new ActionItem(224, 1177, 30, "file", null, null, false, false, 1, 768, "f", 0),
        new ActionItem(228, 496, 30, "file", null, null, false, false, 1, 768, "f", 0),
        new ActionItem(222, 1216, 30, "file", null, null, false, false, 1, 768, "f", 0),
        new ActionItem(220, 1532, 30, "file", null, null, false, false, 1, 768, "f", 0),
        new ActionItem(226, 1849, 30, "file", null, null, false, false, 1, 768, "f", 0),

        new ActionItem(3000, 784, 50, "accelerometer_gesture", null, null, false, false,
            1, 1255, "", 0, 1, 980, "acc", 0),
        new ActionItem(3001, 862, 50, "shake", null, null, false, false,
            0, 1649, "", 0, 0, 1636, "", 0, 0, 1117, "", 0),

        new ActionItem(2003, 172, 70, "missed_call",                "net.ixletro.android.tasker.MCALLMYUM", null, true, false,
            1, 449, "p", 1),
        new ActionItem(4, 574, 70, "phone_idle",                  "android.intent.action.PHONE_STATE", null, true, false),
        new ActionItem(2, 459, 70, "phone_offhook",               "android.intent.action.PHONE_STATE", null, true, false),
        new ActionItem(6, 910, 70, "phone_ringing",               "android.intent.action.PHONE_STATE", null, true, false,
            1, 449, "p", 1),
        new ActionItem(7, 687, 70, "received_sms",                "net.ixletro.android.tasker.SMSUM", null, false, false,
            0, 1790, "", 0, 1, 20, "sms", 1, 1, 59, "t", 0),
        new ActionItem(2010, 1357, 70, "sms_failure",             null, null, false, false, 1, 1366, "sms", 1),
        new ActionItem(2005, 1683, 70, "sms_success",             null, null, false, false, 1, 1366, "sms", 1),

        new ActionItem(215, 143, 40, "camera_button",             "android.intent.action.CAMERA_BUTTON", null, true, true),
        new ActionItem(216, 78, 40, "button_search_long",         "android.intent.action.SEARCH_LONG_PRESS", null, true, false),

        new ActionItem(134, 281, 40, "media_mounted",               "android.intent.action.MEDIA_MOUNTED", "file", true, false,
            1, 1740, "t", 0, 0, 118, "", 0),
        new ActionItem(136, 1694, 40, "media_removed",               "android.intent.action.MEDIA_REMOVED", "file", true, false),
        new ActionItem(135, 258, 40, "media_unmounted",             "android.intent.action.MEDIA_UNMOUNTED", "file", true, false),

        new ActionItem(599, 543, 90, "intent_received", null, null, true, true,
                1, 1758, "t:1:?", 0,
                0, 377, "", 0,
                0, 377, "", 0,
                1, 971, "t:1:?", 0,
                1, 154, "mime:1:?", 0),

        new ActionItem(411, 1384, 90, "boot_completed",           "android.intent.action.BOOT_COMPLETED", null, false, true),
        new ActionItem(413, 581, 90, "shutdown",                 "android.intent.action.ACTION_SHUTDOWN", null, true, true),
        new ActionItem(422, 1109, 90, null,                       "android.intent.action.DEVICE_STORAGE_LOW", null, true, true),
        new ActionItem(429, 486, 90, null,                       "android.intent.action.LOCALE_CHANGED", null, true, false),
        new ActionItem(450, 1802, 90, "new_package",              "android.intent.action.PACKAGE_ADDED", "package", true, false,
            1, 1255, "t", 0),
        new ActionItem(451, 970, 90, "package_removed",           "android.intent.action.PACKAGE_REMOVED", "package", true, false,
            1, 1255, "t", 0),
        new ActionItem(453, 546, 90, "package_updated",           "android.intent.action.PACKAGE_ADDED", "package", true, false,
            1, 1255, "t", 0),

        new ActionItem(307, 1204, 95, null, null, null, false, false),
        new ActionItem(460, 976, 90, null,                       "android.intent.action.WALLPAPER_CHANGED", null, true, false),

        new ActionItem(3060, 1179, 100, "variable_cleared", null, null, false, false,
                1, 1709, "var", 0),

        new ActionItem(3050, 642, 100, "variable_set", null, null, false, false,
                1, 1709, "var", 0,
                1, 856, "t", 0),

        new ActionItem(462, 445, 105, "button_view_clicked",
                "net.ixletro.android.tasker.ACCESSY", null, true, false,
                1, 994, "t", 0,
                0, 395, "", 0,
                0, 855, "", 0,
                0, 1015, "", 0),

        new ActionItem(3071, 550, 105, "zoom_click", "net.ixletro.android.zoom.ACTION_CLICK",
                "widget", true, false, 1, 1069, "t", 0,
                1, 1711, "t", 0),

        new ActionItem(463, 1295, 105, "new_window", "net.ixletro.android.tasker.NWINNY", null, true, false,
                1, 994, "t", 0,
                0, 665, "", 0),

        new ActionItem(461, 1487, 105, "new_notification", "net.ixletro.android.tasker.NNORUM", null, true, false,
                2, 1660, "", 0,
                1, 560, "t", 0),

        new ActionItem(2000, 411, 105, "notification_clicked", "net.ixletro.android.tasker.NOTORUM", null, false, false,
                2, 1660, "", 0,
                1, 560, "t", 0),

        new ActionItem(425, R.string.en_email_received, 110, "received_email", null, "email", true, true,
                1, 1375, "t", 1,
                1, 984, "t", 0,
                1, 1066, "t", 1),

        new ActionItem(446, R.string.en_gentlealarm, 110, "gentle_alarm", null, null, true, false,
                0, 1142, "", 0,
                1, 1255, "t", 0,
                1, 953, "t", 0,
                1, 1822, "t", 0,
                0, 1790, "", 0),

        new ActionItem(428, R.string.en_kaloer_clock, 110, "kaloer_clock", null, null, true, false,
                0, 1142, "", 0,
                1, 1255, "t", 0),

        new ActionItem(448, R.string.en_notifymyandroid, 110, "notifymyandroid",
                "com.usk.app.notifymyandroid.NEW_NOTIFICATION", null, true, false,
                1, 782, "t", 0,
                1, 1142, "t", 0,
                1, 1000, "t", 0,
                1, 1691, "t", 0),

        new ActionItem(444, R.string.en_pomodroido, 110, "pomodroido", null, null, true, false,
                0, 1142, "", 0),

        new ActionItem(445, R.string.en_radardroid, 110, "radardroid", null, null, true, false,
                0, 1142, "", 0),

        new ActionItem(447, R.string.en_redditnotify, 110, "redditnotify", null, null, true, false,
                0, 1142, "", 0,
                0, 769, "", 0,
                1, 953, "t", 0),

        new ActionItem(424, R.string.en_screebl, 110, "screebl", ScreeblApp.ACTION, null, true, false,
                0, 956, "", 0),

        new ActionItem(426, R.string.en_widgetlocker, 110, "widgetlocker", null, null, true, false,
                0, 1142, "", 0),

        new ActionItem(427, R.string.en_openwatch, 110, "openwatch", null, null, true, false,
                0, 1142, "", 0)
    };

    /**
     * Keys are the category codes; values are string resource ids for their display names. Each
     * group value in eventSpecs must be a key here, or the static block below throws a
     * NullPointerException while filling codesByCategory. Code 999 has an entry even though no
     * event in the table uses it, so its category list starts empty.
     */
    public static final Map<Integer, Integer> categoryNameIds = new HashMap<Integer, Integer>();
    static {
        categoryNameIds.put(10, 282);
        categoryNameIds.put(20, 0);
        categoryNameIds.put(30, 1754);
        categoryNameIds.put(40, 1516);
        categoryNameIds.put(50, 1091);
        categoryNameIds.put(70, 273);
        categoryNameIds.put(80, 280);
        categoryNameIds.put(90, 1798);
        categoryNameIds.put(100, 1329);
        categoryNameIds.put(95, 548);
        categoryNameIds.put(105, 256);
        categoryNameIds.put(110, 52);
        categoryNameIds.put(999, R.string.blank);
    }

    /**
     * An unmapped category code reaches ResourceUtils.getString with a null id.
     */
    public static String getCategoryName(Resources r, int categCode)
    {
        // The empty Object array means the string is used without any format arguments.
        return ResourceUtils.getString(r, categoryNameIds.get(categCode), new Object[0]);
    }

    /**
     * Raw map from category code to an icon theme attribute; getEventIconAttr casts the value back
     * to Integer. Code 999 has no entry.
     */
    private static final Map categoryIconAttrs = new HashMap();
    static
    {
        categoryIconAttrs.put(20, R.attr.iconDisplay);
        categoryIconAttrs.put(30, R.attr.iconDir);
        categoryIconAttrs.put(40, R.attr.iconComputer);
        categoryIconAttrs.put(50, R.attr.iconSensor);
        categoryIconAttrs.put(70, R.attr.iconPhone);
        categoryIconAttrs.put(80, R.attr.iconBattery);
        categoryIconAttrs.put(90, R.attr.iconAndroid);
        categoryIconAttrs.put(95, R.attr.iconAction);
        categoryIconAttrs.put(100, R.attr.iconVariable);
        categoryIconAttrs.put(110, R.attr.iconThirdParty);
        categoryIconAttrs.put(10, R.attr.iconContextTime);
        categoryIconAttrs.put(105, R.attr.iconHandy);
    }

    /**
     * Every event code in eventSpecs order; sortEventsInCategories never reorders this list, so
     * the XML writers keep table order.
     */
    private static List<Integer> eventCodes = new ArrayList<Integer>();
    /**
     * Category codes in the index order used by getCategoryAt, indexOfCategory and
     * getCategoryEventCode. Until sortEventsInCategories runs, the order follows HashMap key
     * iteration, which Java does not specify.
     */
    private static List<Integer> categoryCodes = new ArrayList<Integer>();
    /**
     * Filled from eventSpecs; if two entries shared a code, the later one would replace the
     * earlier one here.
     */
    private static Map<Integer, ActionItem> specsByCode = new HashMap<Integer, ActionItem>();
    private static Map<Integer, List<Integer>> codesByCategory = new HashMap<Integer, List<Integer>>();

    /**
     * Localized labels parallel to eventSpecs: eventNames[i] belongs to eventSpecs[i]. Filled only
     * by loadEventNames.
     */
    private static String[] eventNames = null;

    static {
        // build ordered lists of categories with their events
        for (Integer code : categoryNameIds.keySet())
        {
            // This block relies on textual order: eventSpecs and categoryNameIds are initialized
            // above it, so both are populated before it runs.
            categoryCodes.add(code);
            codesByCategory.put(code, new ArrayList<Integer>());
        }

        // Iterating by index keeps eventCodes and each category list in the same order as the
        // table.
        for (int eventIndex = 0; eventIndex < eventSpecs.length; eventIndex++)
        {
            ActionItem spec = eventSpecs[eventIndex];

            specsByCode.put(spec.code, spec);
            eventCodes.add(spec.code);
            // Appends to the list created for the spec's group above; a group missing from
            // categoryNameIds would make get return null here.
            codesByCategory.get(spec.group).add(spec.code);
        }
    }

    /**
     * Converts a category index (0 to getMaxCategoryIndex) into its code; an index out of range
     * throws IndexOutOfBoundsException.
     */
    public static int getCategoryAt(int index)
    {
        return categoryCodes.get(index);
    }

    /**
     * Counts the events filed under the category at this index. Category 999 reports 0.
     */
    public static int getCategorySize(int categIndex)
    {
        return codesByCategory.get(categoryCodes.get(categIndex)).size();
    }

    public static int getMaxCategoryIndex()
    {
        // Gives the last valid category index; it would be -1 only if categoryNameIds were empty.
        return categoryCodes.size() - 1;
    }

    public static int indexOfCategory(int categCode)
    {
        // Returns -1 for a code that is not a category key.
        return categoryCodes.indexOf(categCode);
    }

    /**
     * An unknown event code makes get return null, so reading group throws a NullPointerException;
     * hasEventCode can check first. The other per-code lookups below behave the same way.
     */
    public static int getEventCategory(int eventCode)
    {
        return specsByCode.get(eventCode).group;
    }
    
    public static ActionItem getSpec(int eventCode)
    {
        return specsByCode.get(eventCode);
    }

    public static boolean isPrimaryFlagSet(int eventCode)
    {
        return specsByCode.get(eventCode).isEnabled();
    }

    public static boolean isHiddenEvent(int eventCode)
    {
        return !specsByCode.get(eventCode).isShown();
    }

    /**
     * Must run before any method that reads eventNames (name lookup, name lists, menus,
     * getEventName and the spec XML). Calling it again after a locale change rebuilds the array
     * from the current resources.
     */
    public static void loadEventNames(Context context)
    {
        eventNames = new String[eventSpecs.length];
        for (int i = 0; i < eventSpecs.length; i++)
            eventNames[i] = ResourceUtils.getString(context, eventSpecs[i].getLabelResId(), new Object[0]);
    }

    /**
     * Resolves a localized label back to its code through the shared index of eventNames and
     * eventSpecs. Returns -1 for a null name or a label that is not found.
     */
    public static int getEventCodeForName(String name)
    {
        int code = -1;

        if (name != null)
        {
            int index = TaskerUtils.indexOf(name, eventNames);
            if (index != -1)
                code = eventSpecs[index].code;
        }

        return code;
    }

    /**
     * Unboxing the cast value throws a NullPointerException for a code with no icon, such as 999.
     */
    public static int getEventIconAttr(int categGroupCode)
    {
        return (Integer)categoryIconAttrs.get(categGroupCode);
    }

    /**
     * Uses the index that PackageUtil.indexOfInstalled returns for AlarmApps.PACKAGES to pick from
     * AlarmApps.DONE_ACTIONS, so the two arrays are read as parallel. Returns null when the result
     * is -1.
     */
    public static Intent getAlarmIntent(PackageManager pm)
    {
        Intent i = null;
        int index = -1;
        if ((index = PackageUtil.indexOfInstalled(pm, AlarmApps.PACKAGES)) != -1)
        {
            // something is installed
            i = new Intent(AlarmApps.DONE_ACTIONS[index]);
        }
        return i;
    }

    /**
     * Rebuilds the disabled set from scratch only on the first call or when force is true;
     * otherwise the earlier result stands. A fresh set starts empty, so an event leaves it only
     * when a later forced rebuild no longer adds it.
     */
    public static void refreshDisabledEvents(Context c, boolean force)
    {
        synchronized(EventSpecs.class)
        {
            if (disabledEvents == null || force)
            {
                disabledEvents = new HashSet<Integer>();
                PackageManager pm = c.getPackageManager();

                // Without a PackageManager, every package-based check is skipped, so the alarm,
                // third-party app and SMS events stay enabled. The sensor and accessibility checks
                // below still run.
                if (pm != null)
                {
                    boolean installed = false;
                    // One installed package from AlarmApps.PACKAGES is enough to keep both alarm
                    // events (305 and 306) enabled; the loop stops at the first match.
                    for (String alarmApp : AlarmApps.PACKAGES)
                    {
                        if (PackageUtil.isPackageInstalled(pm, alarmApp))
                        {
                            Logger.logDebug("EventSpecs", "alarm package:" + alarmApp);
                            installed = true;
                            break;
                        }
                    }

                    if (!installed)
                    {
                        Logger.logDebug("EventSpecs", "no known alarm package found");

                        disabledEvents.add(305);
                        disabledEvents.add(306);
                    }

                    // Runs against the set just created, so its remove calls find nothing here.
                    // Its add calls are what take effect.
                    updateDisabledForPackages(pm);

                    if (!TaskerUtils.checkMessagingProviders(pm))
                    {
                        disabledEvents.add(7); // received_sms
                    }
                }

                // Both accelerometer events, the gesture (3000) and the shake (3001), depend on
                // that sensor.
                if (!TaskerUtils.hasSensor(c, Sensor.TYPE_ACCELEROMETER))
                {
                    disabledEvents.add(3000);
                    disabledEvents.add(3001);
                }

                // These three codes are the ones isAccessibilityEvent reports; without the
                // accessibility service they cannot fire.
                if (!MyAccessibilityService.isEnabled(c))
                {
                    disabledEvents.add(461);
                    disabledEvents.add(463);
                    disabledEvents.add(462);
                }
            }
        }
    }

    /**
     * Public and unsynchronized, it works on the current disabledEvents. That set must already
     * exist (for example after refreshDisabledEvents), because add and remove on a null set throw.
     * Unlike a rebuild, it both adds and removes, so it can re-enable an event when its app
     * appears.
     */
    public static void updateDisabledForPackages(PackageManager pm)
    {
        // Any one of the three gentle alarm package variants that PackageUtil.isPackageUsable
        // accepts with the value 75 keeps event 446 enabled.
        if (!(PackageUtil.isPackageUsable(pm, "com.mobitobi.android.gentlealarm", 75) ||
                PackageUtil.isPackageUsable(pm, "com.mobitobi.android.gentlealarmbeta", 75) ||
                PackageUtil.isPackageUsable(pm, "com.mobitobi.android.gentlealarmtrial", 75)))
            // no usable gentle alarm package
            disabledEvents.add(446);
        else
            disabledEvents.remove(446);

        // email receivers
        updateDisabledEvent(pm, EmailApps.PACKAGES, 425);

        // screebl
        updateDisabledEvent(pm, ScreeblApp.PACKAGES, 424);

        // packageNames and codes are parallel: entry i of one pairs with entry i of the other. For
        // example, "com.teslacoilsw.widgetlocker" at position 1 controls code 426. Both arrays
        // hold eight entries, and adding to one without the other breaks the pairing.
        String[] packageNames = {"net.ixletro.android.zoom",
                "com.teslacoilsw.widgetlocker",
                "net.artifix.pomodroido",
                "com.ventel.android.radardroid2",
                "com.smartmadsoft.openwatch",
                "org.kaloersoftware.kaloerclock",
                "com.gray101.redditnotify",
                "com.usk.app.notifymyandroid"};
        int[] codes = {3071, 426, 444, 445, 427, 428, 447, 448};

        int eventIndex = 0;
        for (String pn : packageNames)
        {
            if (!PackageUtil.isPackageInstalled(pm, pn))
                disabledEvents.add(codes[eventIndex]);
            else
                disabledEvents.remove(codes[eventIndex]);
            // Advances the index into codes in step with the for-each position in packageNames.
            eventIndex++;
        }
    }

    /**
     * Enables the event when any package in the list is installed, and disables it when none is.
     */
    private static void updateDisabledEvent(PackageManager pm, String[] packages,
            int eventCode)
    {
        if (PackageUtil.hasAnyInstalled(pm, packages))
            disabledEvents.remove(eventCode);
        else
            disabledEvents.add(eventCode);
    }

    /**
     * Returns true for every code before the first refresh. After that, it returns false only for
     * the codes collected in the set.
     */
    public static synchronized boolean isEventEnabled(int eventCode)
    {
        return disabledEvents == null || !disabledEvents.contains(eventCode);
    }

    /**
     * categIndex selects a category; eventIndex is a position within that category's list. The
     * same index pair names a different event once sortEventsInCategories has reordered the list.
     */
    public static int getCategoryEventCode(int categIndex, int eventIndex)
    {
        return codesByCategory.get(categoryCodes.get(categIndex)).get(eventIndex);
    }

    public static void sortEventsInCategories(Context c)
    {
        // ActionSpecRegistry.sort receives the list of category codes and the name map, so any
        // reordering happens in the shared categoryCodes list that all category-index lookups
        // read.
        ActionSpecRegistry.sort(c, 110, 999,
                categoryCodes, categoryNameIds);

        // This loop variable shadows the static eventCodes field: only the per-category lists are
        // sorted in place, and the table-ordered list is left alone.
        for (List<Integer> eventCodes: codesByCategory.values())
            Collections.sort(eventCodes, new NameComparator());
    }
    
    /**
     * Scans the whole table, so for a duplicated code the last match would win. An unknown code
     * leaves name null, and getEventCategory then throws. Events filed under category 999 get the
     * "[REMOVED] " prefix.
     */
    public static String getEventName(int code)
    {
        String name = null;

        for (int i = 0; i < eventSpecs.length; i++)
        {
            if (eventSpecs[i].code == code)
                name = eventNames[i];
        }

        if (getEventCategory(code) == 999)
            name = "[REMOVED] " + name;

        return name;
    }
    
    /**
     * Delegates to the spec. In appendEventSpecsXml, type 0 asks for an option-array id, and type
     * 1 feeds the optional flag.
     */
    public static int getArgType(int eventCode, int argIndex)
    {
        return specsByCode.get(eventCode).getArgType(argIndex);
    }

    public static String getArgDataType(int eventCode, int argIndex)
    {
        return specsByCode.get(eventCode).getOptionString(argIndex);
    }

    /**
     * Event 3000 counts as a path argument whatever argNumber is. For other events, only an
     * argument whose option string is "f" counts, as in the category 30 file events.
     */
    public static boolean isPathArg(int eventCode, int argNumber)
    {
        return eventCode == 3000 || getArgDataType(eventCode, argNumber).equals("f");
    }

    /**
     * Matching is done by TaskerUtils.filterContaining over the localized names, so loadEventNames
     * must have run.
     */
    public static List findEventsByName(String label)
    {
        return TaskerUtils.filterContaining(eventNames, label);
    }

    /**
     * Walks eventNames and eventSpecs with one shared index, ei, so the two arrays must stay the
     * same length and order.
     */
    public static List getEventNameList()
    {
        List nl = new ArrayList<String>();
        
        int ei = 0;
        for (String name : eventNames)
        {
            // Leaves out category 999 events, which getEventName would otherwise show with the
            // removed prefix.
            if (eventSpecs[ei].group != 999)
                nl.add(name);
            ei++;
        }
        
        // Sorts by natural String order, so the result does not follow table order.
        Collections.sort(nl);
        return nl;
    }

    public static int getArgCount(int eventCode)
    {
        return specsByCode.get(eventCode).getArgCount();
    }

    public static String getEventLabel(int code)
    {
        return specsByCode.get(code).getLabel();
    }

    /*
     * Return options array id for choice argument, or -1 if there is none
     */    
    public static int getArgOptionsId(int code, int arg)
    {
        // Worked cases: code 462 gives 51 for arg 1, 31 for arg 2, and 61 for any other index.
        // Code 599 gives 55 only for args 1 and 2, otherwise -1. Code 447 gives 20 only for arg 0.
        // Several codes, such as 463 and 424, return their id for every argument.
        // appendEventSpecsXml asks only for arguments of type 0.
        int optionsId = -1;

        if (code == 462)
        {
            if (arg == 1)
                optionsId = 51;
            else if (arg == 2)
                optionsId = 31;
            else
                optionsId = 61;
        }
        else if (code == 599)
        {
            // Args 0, 3 and 4 of event 599 fall through with -1.
            if (arg == 1 || arg == 2)
                optionsId = 55;
        }
        else if (code == 463)
            optionsId = 23;
        else if (code == 424)
            optionsId = 53;
        else if (code == 426)
            // widgetlocker events
            optionsId = 2;
        else if (code == 446)
        {
            // gentle alarm
            if (arg == 0)
                optionsId = 89;
            else
                optionsId = 91;
        }
        else if (code == 447 && arg == 0)
            optionsId = 20;
        else if (code == 444)
            optionsId = 4;
        else if (code == 445)
            optionsId = 4;
        else if (code == 427)
            optionsId = 83;
        else if (code == 428)
            optionsId = 69;
        else if (code == 7)
            optionsId = 37;
        else if (code == 3001)
        {
            // shake
            if (arg == 2)
                optionsId = 45;
            else if (arg == 0)
                optionsId = 52;
            else
                optionsId = 81;
        }

        // The id is later passed to ResourceUtils.getStringArray to list the choices.
        return optionsId;
    }

    /**
     * Only the phone-state codes (2, 4, 6) and code 2000 have a receiver class; every other code
     * yields null. The error is logged only when a code is none of the listed ones and not in
     * category 30.
     */
    public static String getReceiverClassName(int code)
    {
        String name = null;

        switch (code)
        {
        case 2:
        case 4:
        case 6:
            name = ReceiverStaticPhoneState.class.getName();
            break;

        case 2000:
            name = ReceiverStaticNotification.class.getName();
            break;

        default:
            // The && chain short-circuits, so getEventCategory (which throws on an unknown code)
            // runs only after all the explicit codes have been ruled out.
            if (code != 2005 && code != 2010 &&
                    code != 3000 && code != 3060 &&
                    code != 3050 && code != 3001 && code != 7 &&
                    getEventCategory(code) != 30)
                Logger.logError("EventSpecs", "eventCodeToReceiverClass: unhandled event code: " + code);
                    
        }

        return name;
    }

    /**
     * Returns the same getLabel() value as getEventLabel; getActionsForEvent also uses that value
     * as its default action.
     */
    public static String getEventIntentAction(int code)
    {
        return specsByCode.get(code).getLabel();
    }

    /**
     * Must match the three codes that refreshDisabledEvents disables when the accessibility
     * service is off.
     */
    public static boolean isAccessibilityEvent(int code)
    {
        return code == 461 || code == 463 || code == 462;
    }

    public static boolean isEmailReceivedAction(String action)
    {
        return getEmailReceivedPackage(action) != null;
    }

    /**
     * Matches the action against each email package name followed by
     * ".intent.action.EMAIL_RECEIVED" and returns the first package that fits, or null. For
     * example, package "a.b" matches "a.b.intent.action.EMAIL_RECEIVED", which is the same string
     * getActionsForEvent builds for event 425. A null action throws on equals.
     */
    public static String getEmailReceivedPackage(String action)
    {
        String result = null;

        for (String pkg : EmailApps.PACKAGES)
            if (action.equals(pkg + ".intent.action.EMAIL_RECEIVED"))
            {
                result = pkg;
                break;
            }
        
        return result;
    }

    // splits comma-separated x,y,z triples into the three lists
    public static boolean parseGestureData(String gestureData, List<Float> x, List<Float> y, List<Float> z)
    {
        // String.split drops trailing empty strings, so "," and ",,," give an empty array and
        // reach the "no items" branch. An empty input gives one empty part, which then fails to
        // parse.
        String[] parts = gestureData.split(",");
        if (parts.length > 0)
        {
            int pi = 0;
            // Example: "1,2,3,4,5,6" gives x=[1,4], y=[2,5], z=[3,6] and returns true. A count of
            // parts that is not a multiple of three runs past the end of parts.
            while (pi < parts.length)
            {
                try
                {
                    // The three adds are not undone on failure. In "1,2,3,4", the 4 is already in
                    // x when parts[4] throws, so the lists stay partly filled when false is
                    // returned.
                    x.add(new Float(parts[pi].trim()));
                    y.add(new Float(parts[pi + 1].trim()));
                    z.add(new Float(parts[pi + 2].trim()));
                    pi += 3;
                }
                catch (ArrayIndexOutOfBoundsException e)
                {
                    Logger.logException("EventSpecs", "parseGestureData", e);
                    return false;
                }
                catch (NumberFormatException e)
                {
                    Logger.logException("EventSpecs", "parseGestureData", e);
                    return false;
                }
            }
            return true;
        }

        Logger.logDebug("EventSpecs", "parseGestureData: no items");
        return false;
    }

    // map returned class into widget dialog code, 99 if unknown
    public static int getViewTypeCode(String className)
    {
        // Example: "android.widget.CheckBox" gives 4. A null name or a name not in the map gives
        // 99.
        int result = 99;
        if (className != null && widgetClassCodes.containsKey(className))
            result = widgetClassCodes.get(className);
        return result;
    }

    public static boolean hasEventCode(int code)
    {
        return specsByCode.containsKey(code);
    }

    /**
     * Collects the codes whose spec isShown() reports true; the HashSet has no order.
     */
    public static Set<Integer> getSelectableEventCodes()
    {
        Set<Integer> codes = new HashSet<Integer>();
        for (Map.Entry<Integer, ActionItem> e : specsByCode.entrySet())
        {
            if (e.getValue().isShown())
                codes.add(e.getKey());
        }

        return codes;
    }

    public static void populateEventMenu(Context context, EditContext cdc, boolean hidden, List menu)
    {
        // Passes eventNames and eventSpecs together, so the menu relies on their shared index;
        // loadEventNames must have run.
        BaseAction.addFeatureActions(context, cdc, FeatureType.FeatureEvent, eventNames,
                           "eh", eventSpecs, hidden, menu);
    }

    public static void appendEventStubsXml(StringBuilder sb)
    {
        // Writes one self-closed stub per event in table order; for example, the first entry gives
        // <event code="203"/>.
        for (int code : eventCodes)
        {
            appendOpenEventTag(sb, "event", code, null);
            sb.append("/>\n");
        }
    }

    /**
     * Leaves the element open, with no ">" or "/>", so the caller can add more attributes and must
     * close it. nameLocal is written only when name is not null.
     */
    public static void appendOpenEventTag(StringBuilder sb, String elemName, int code, String name)
    {
        sb.append("<").append(elemName).append(" code").append("=\"").append(code).append("\"");
        if (name != null)
            sb.append(' ').append("nameLocal=\"").append(name).append("\"");
    }

    public static void appendArgXml(StringBuilder sb, int argNum, String name, String type,
            String contentType, String[] options, boolean optional, Privacy privacy)
    {
        // Example output: <arg num="0" nameLocal="N" dataType="T" optional="false" privacy="p">
        // (before closing). The privacy value is the enum's toString() in lower case.
        sb.append("\n\t<")
            .append("arg ").append("num").append("=\"").append(argNum).append("\"")
            .append(" ").append("nameLocal").append("=\"").append(name).append("\"")
            .append(" ").append("dataType").append("=\"").append(type).append("\"")
            .append(" ").append("optional").append("=\"").append(optional).append("\"")
            .append(" ").append("privacy").append("=\"").append(privacy.toString().toLowerCase()).append("\"");
        if (contentType != null)
            sb.append(" ").append("contentType").append("=\"").append(contentType).append("\"");
        // With no options, the element closes itself. With options, each choice becomes a child
        // element, followed by an explicit closing tag.
        if (options == null)
            sb.append("/>");
        else
        {
            sb.append(">\n");

            // Options are numbered from 0 in array order, so each num is the choice's index in the
            // resource array.
            int optionCode = 0;
            for (String option : options)
            {
                sb.append("\t\t<").append("option").append(" ").append("num").append("=\"").append(optionCode++).append("\"")
                .append(" ").append("labelLocal").append("=\"").append(option).append("\"")
                .append("/>\n");
            }
            sb.append("\t</arg").append(">");
        }
    }

    /**
     * Emits one element per event in table order. Events without arguments close at once, and
     * events with arguments get one arg child per index from 0 to argCount-1. It needs eventNames
     * loaded, because it calls getEventName.
     */
    public static void appendEventSpecsXml(Resources r, StringBuilder sb)
    {
        for (int eventCode : eventCodes)
        {
            int argCount = getArgCount(eventCode);
            int cat = getEventCategory(eventCode);

            appendEventTagHeader(sb, "event", eventCode, getEventName(eventCode),
                argCount, getCategoryName(r, cat));

            if (argCount > 0)
            {
                sb.append(">");
                
                for (int argIndex = 0; argIndex < argCount; argIndex++)
                {
                    int argTypeCode = getArgType(eventCode, argIndex);
                    String type = FilterUtils.getTypeName(argTypeCode);
                    String[] options = null;
                    String contentType;

                    // Type 0 arguments become "option" with their choices when an options array
                    // exists, otherwise "valueOrVariable". Every other type uses its own type name
                    // as the content type.
                    if (argTypeCode == 0)
                    {
                        int optionsId = getArgOptionsId(eventCode, argIndex);
                        if (optionsId != -1)
                        {
                            contentType = "option";
                            options = ResourceUtils.getStringArray(r, optionsId);
                        }
                        else
                            contentType = "valueOrVariable";
                    }
                    else
                        contentType = type;
                    // An argument is written as optional only when its type code is 1 and it is
                    // not a path argument, so file paths and all of event 3000's arguments are
                    // required.
                    appendArgXml(sb, argIndex, getArgName(r, eventCode, argIndex),
                        type, contentType, options,
                        getArgType(eventCode, argIndex) == 1 &&
                        !isPathArg(eventCode, argIndex),
                        getArgPrivacy(eventCode, argIndex));
                }
                sb.append("\n</event>\n");
            }
            else
                sb.append("/>\n");
        }
    }

    /**
     * Leaves the tag open after argCount, as in <event code="203" nameLocal="X" catNameLocal="Y"
     * argCount="0". The caller then appends "/>" or ">" followed by arguments. A null category
     * omits catNameLocal.
     */
    public static void appendEventTagHeader(StringBuilder sb, String elemName,
            int code, String name,
            int args, String category)
    {
        sb.append("<").append(elemName).append(" code").append("=\"").append(code).append("\" nameLocal").append("=\"").append(name).append("\" ");
        if (category != null)
            sb.append("catNameLocal=\"").append(category).append("\" ");
        sb.append("argCount=\"").append(args).append("\"");
    }

    public static String getArgName(Resources r, int eventCode, int argIndex)
    {
        // Reads the argument's name resource id from the spec and resolves it without format
        // arguments.
        return ResourceUtils.getString(r, specsByCode.get(eventCode).getOptionNameRes(argIndex), new Object[0]);
    }

    public static Privacy getArgPrivacy(int eventCode, int argIndex)
    {
        return getSpec(eventCode).getPrivacy(argIndex);
    }

    /**
     * Returns the intent actions for one configured event. Most app codes use the event's first
     * integer argument as an index into that app's ACTIONS array, so an out-of-range value throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String[] getActionsForEvent(TaskEvent event)
    {
        String[] actions = null;
        int eventCode = event.getEventCode();

        switch(eventCode)
        {
            case 425: // email received
            {
                // Builds one EMAIL_RECEIVED action per email package, in package order, so the
                // array length equals EmailApps.PACKAGES.length.
                actions = new String[EmailApps.PACKAGES.length];
                int index = 0;
                for (String pn : EmailApps.PACKAGES)
                    actions[index++] = pn + ".intent.action.EMAIL_RECEIVED";
                break;
            }

            case 428: // clock
                actions = new String[]{ClockApp.ACTIONS[event.getIntArg(0).getValue()]};
                break;

            case 445: // radardroid
                actions = new String[]{"com.ventel.android.radardroid.action.STATUS_CHANGED"};
                break;

            case 446: // gentle alarm
                actions = new String[]{GentleAlarmApp.ACTIONS[event.getIntArg(0).getValue()]};
                break;

            case 447: // reddit notify
                actions = new String[]{RedditNotifyApp.ACTIONS[event.getIntArg(0).getValue()]};
                break;

            case 448: // notifymyandroid
                actions = new String[]{"com.usk.app.notifymyandroid.NEW_NOTIFICATION"};
                break;

            case 444: // pomodroido
                actions = new String[]{PomodroidoApp.ACTIONS[event.getIntArg(0).getValue()]};
                break;

            case 426: // widgetlocker
                actions = new String[]{WidgetLockerApp.ACTIONS[event.getIntArg(0).getValue()]};
                break;

            case 427: // openwatch
                actions = new String[]{OpenWatchApp.ACTIONS[event.getIntArg(0).getValue()]};
                break;

            case 305: // alarms
                // Returns the AlarmApps arrays themselves rather than copies.
                actions = AlarmApps.ALARM_ACTIONS;
                break;

            case 306: // alarms done
                actions = AlarmApps.DONE_ACTIONS;
                break;

            default:
                // Any other code listens for the single action stored as the spec's label.
                actions = new String[] { getSpec(eventCode).getLabel() };
        }
        return actions;
    }

    /**
     * Example: event 462 with a value of 2 in int arg 2 gives 2, while 1 gives 1 and any other
     * value gives 3. Event 461 gives 64, 463 gives 32, 2000 gives 1, and every other code gives 0.
     * Because flags starts at 0, each |= simply sets that value.
     */
    public static int getEventFlags(TaskEvent event)
    {
        int flags = 0;

        int eventCode = event.getEventCode();

        switch(eventCode)
        {
            case 462: // accessibility click
            {
                int returnCode = event.getIntArg(2).getValue();
                if (returnCode == 1)
                    flags |= 1;
                else if (returnCode == 2)
                    flags |= 2;
                else
                    flags |= 3;
                break;
            }
            case 461: // new notification
                flags |= 64;
                break;

            case 463: // new window
                flags |= 32;
                break;

            case 2000:
                flags |= 1;
                break;
        }

        return flags;
    }

}

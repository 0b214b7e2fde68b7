/*
 * Stores, looks up and expands %-prefixed variables. Global variables live in one
 * SharedPreferences file. Local ones, whose names have no upper-case letter, live in a
 * caller-supplied Bundle. A fixed table of built-in names is computed from device state on demand
 * in resolveValue. Text is expanded by substituteVariablesIn: each reference is resolved through
 * getValueOrLocal, or, when it carries a parenthesised part such as %arr(2:3), through
 * getValueList and countIndexed. Arrays are names that share a root followed by an integer suffix,
 * and insertListItem, removeListItem, takeValues and clearIndexed edit them in place. Stores and
 * clears may end in a set or clear broadcast through sendVariableBroadcast. Many entry points are
 * static synchronized, so they share the class lock over the static fields.
 */
package net.ixletro.android.tasker;

import android.app.ActivityManager;
import android.app.UiModeManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.EditText;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TaskerVariables
{
    /**
     * Every stored name must start with this character. storeVariableValue rejects names without
     * it, and doCollectMatches and hasVariable prepend it to matches that lack it.
     */
    public static final char PREFIX = '%';
    /**
     * Indexed by the integer from TelephonyManager.getSimState(), so positions 0 to 5 follow the
     * platform's SIM_STATE constants from UNKNOWN to READY. resolveValue logs a warning for any
     * state past the end of this array.
     */
    private static final String [] simStateNames  = { "unknown", "absent", "pinrequired", "pukrequired", "netlocked", "ready" };
    /**
     * Maps each %VOLx built-in name to its AudioManager stream constant. resolveValue reads stream
     * volumes through it, and getVolumeName searches it in reverse.
     */
    private static final Map volumeStreams = new HashMap();
    static
    {
        volumeStreams.put("%VOLA", AudioManager.STREAM_ALARM);
        volumeStreams.put("%VOLC", AudioManager.STREAM_VOICE_CALL);
        volumeStreams.put("%VOLM", AudioManager.STREAM_MUSIC);
        volumeStreams.put("%VOLN", AudioManager.STREAM_NOTIFICATION);
        volumeStreams.put("%VOLR", AudioManager.STREAM_RING);
        volumeStreams.put("%VOLS", AudioManager.STREAM_SYSTEM);
        volumeStreams.put("%VOLD", AudioManager.STREAM_DTMF);
    }

    // location
    private static Location lastGpsFix = null, lastNetFix = null;
    /**
     * Long.MAX_VALUE means no offset has been received yet, and while it holds, %LOCTMS keeps its
     * default. The field is volatile so that a value set on one thread is seen by resolveValue on
     * another.
     */
    private static volatile long timeOffset = Long.MAX_VALUE;

    private static Pattern varPattern, varArgPattern, escapedVarPattern;
    static
    {
        // A name is % followed by one letter or digit (not underscore), at least one more word
        // character, and a final word character that is not an underscore. So the shortest match
        // has three characters after %: %AIR matches, %AB does not, and in %abc_ only %abc is
        // matched.
        varPattern = Pattern.compile("%[\\w&&[^_]][\\w0-9]+[\\w0-9&&[^_]]", 0);
        // The same name followed by an optional parenthesised part, taken lazily up to the first
        // ), so %arr(2:3) matches whole and %arr(1)(2) stops after (1).
        varArgPattern = Pattern.compile("%[\\w&&[^_]][\\w0-9]+[\\w0-9&&[^_]](\\(.*?\\))?", 0);
        // Allows up to two backslashes before the %, which substituteVariablesIn uses to tell
        // escaped references from real ones.
        escapedVarPattern = Pattern.compile("\\\\{0,2}%[\\w&&[^_]][\\w0-9]+[\\w0-9&&[^_]](\\(.*?\\))?", 0);
    }

    /**
     * Each name's position is its id. getVarName, setVariableByIndex, fireVariableSet, checkedIds,
     * listedIds, varValues and the vi branches of resolveValue all index into this array, so
     * inserting or reordering entries shifts every one of them.
     */
    private static final String [] varNames = new String [] {
        "%AIR",
        "%AIRR",
        "%BATT",
        "%BLUE",
        "%CALS",
        "%CALTITLE",
        "%CALDESCR",
        "%CALLOC",
        "%CDATE",
        "%CNAME",
        "%CNUM",
        "%CTIME",
        "%CODATE",
        "%CODUR",
        "%CONAME",
        "%CONUM",
        "%COTIME",
        "%CELLID",
        "%CELLSIG",
        "%CELLSRV",
        "%CLIP",
        "%CPUFREQ",
        "%CPUGOV",
        "%DATE",
        "%DAYM",
        "%DAYW",
        "%DEVID",
        "%DEVMAN",
        "%DEVMOD",
        "%DEVPROD",
        "%DEVTID",
        "%BRIGHT",
        "%DTOUT",
        "%EFROM",
        "%ECC",
        "%ESUBJ",
        "%EDATE",
        "%ETIME",
        "%MEMF",
        "%GPS",
        "%HTTPR",
        "%HTTPD",
        "%HTTPL",
        "%IMETHOD",
        "%KEYG",
        "%LAPP",
        "%FOTO",
        "%LIGHT",
        "%LOC",
        "%LOCACC",
        "%LOCALT",
        "%LOCSPD",
        "%LOCTMS",
        "%LOCN",
        "%LOCNACC",
        "%LOCNTMS",
        "%MFIELD",
        "%MTRACK",
        "%MUTED",
        "%NIGHT",
        "%NTITLE",
        "%PNUM",
        "%PRESSURE",
        "%PACTIVE",
        "%PENABLED",
        "%ROAM",
        "%ROOT",
        "%SCREEN",
        "%SDK",
        "%SILENT",
        "%SIMNUM",
        "%SIMSTATE",
        "%SPHONE",
        "%SPEECH",
        "%TRUN",
        "%TNET",
        "%SMSRF",
        "%SMSRN",
        "%SMSRB",
        "%SMSRD",
        "%MMSRS",
        "%SMSRT",
        "%TEMP",
        "%TIME",
        "%TIMEMS",
        "%TIMES",
        "%UIMODE",
        "%UPS",
        "%VOICE",
        "%VOLA",
        "%VOLC",
        "%VOLD",
        "%VOLM",
        "%VOLN",
        "%VOLR",
        "%VOLS",
        "%WIFII",
        "%WIFI",
        "%WIMAX",
        "%WIN"};

    /**
     * Cache slots parallel to varNames, written by setCachedValue and read by getCachedValue.
     * Neither method checks bounds, so an id outside 0 to varNames.length-1 throws
     * ArrayIndexOutOfBoundsException.
     */
    private static String [] varValues = new String[varNames.length];  
    /**
     * The reverse of varNames: each name maps to its Integer position, filled once below.
     * getVarIndex looks names up here, case-sensitively.
     */
    public static Map varIndexes;
    static
    {
        varIndexes = new HashMap();
        for(int i=0; i<varNames.length; i++)
            varIndexes.put(varNames[i], i);
    }

    // indexes into varNames
    private static int [] checkedIds = new int [] {
        8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 39, 56, 60, 57, 76, 77, 78, 79, 80, 81, 45, 47,
        62, 75, 82, 86, 99
    };

    /**
     * Built-in ids shown when collectVariableLabels is asked for listed labels only, and tested by
     * isInList. It is filled, in that order, by the static block near the end of the class.
     */
    private static List listedIds;

    /**
     * Holds the Integer ids of built-ins that hasVariable found in scanned text and that also
     * appear in checkedIds. isUsed and the isTimeVar-style helpers read it, and clearUsedIds
     * empties it.
     */
    private static Set usedIds = new HashSet();

    /**
     * Stays null until isSignatureValid first runs, then holds that cached result for the life of
     * the process.
     */
    private static Boolean signatureValid = null;

    /**
     * The title remembered by setReportTitle when it came from a task. updateTaskerPlaying
     * compares it with the stored %MTRACK value or writes it back.
     */
    private static volatile String taskerTitle = null;

    /**
     * Some types are always hidden, and some depend on a setting. Several need a sensor, and the
     * type is unavailable when TaskerUtils.hasSensor reports that sensor missing.
     */
    public static boolean isBuiltInAvailable(Context c, int type)
    {
        // Index 45 (%LAPP) is never offered, and index 88 (%VOICE) follows
        // ActionSpecs.isActionAvailable(903).
        if(type == 45)
            return false;
        else if(type == 88)
            return ActionSpecs.isActionAvailable(903);
        // Indices 47 (%LIGHT), 62 (%PRESSURE), 82 (%TEMP) and 56 (%MFIELD) each depend on a
        // different hasSensor code. Every type not named in this method falls through to true.
        if(type == 47 && !TaskerUtils.hasSensor(c, 5))
            return false;
        if(type == 62 && !TaskerUtils.hasSensor(c, 6))
            return false;
        if(type == 82 && !TaskerUtils.hasSensor(c, 13))
            return false;
        if(type == 56 && !TaskerUtils.hasSensor(c, 2))
            return false;

        return true;
    }

    public static synchronized void clearUsedIds()
    {
        // Also empties the set that getUsedIds callers hold, because that method hands out this
        // same set.
        usedIds.clear();
    }

    public static Set getUsedIds()
    {
        // Returns the set itself, without taking the class lock, so later additions by hasVariable
        // and clears by clearUsedIds show through it.
        return usedIds;
    }

    public static synchronized void setCachedValue(int id, String v)
    {
        varValues[id] = v;                                
    }

    public static void setTimeOffset(long to)
    {
        // Passing Long.MAX_VALUE returns %LOCTMS to its not-yet-known state.
        timeOffset = to;
    }

    public static synchronized void clearVariableByIndex(Context c, int ei)
    {
        // getVarName maps a bad index to %UNKNOWNVAR, so an out-of-range ei clears that name
        // rather than failing. blanksToo true lets a built-in name be removed from storage, and
        // notify true sends the clear broadcast.
        clearVariables(c, getVarName(ei), false, true, true, null);
    }

    public static synchronized void setVariableByIndex(Context c, int ei, String val)
    {
        // Goes through storeVariable, so a set broadcast follows. Built-in names are upper-case,
        // so they always land in the preferences file.
        storeVariable(c, getVarName(ei), val);
    }

    public synchronized static String getResolvedVariable(Context c, String s)
    {
        // No bundle is passed, so local references resolve to null inside getValueOrLocal and stay
        // in the text as written; unset globals stay as written too.
        return substituteVariablesIn(c, s, false, false, null);
    }

    public synchronized static void clearVariable(Context c, String name)
    {
        clearVariables(c, name, false, true, true, null);
    }

    public synchronized static void removeListItem(Context c, String root, int index, String destVar, Bundle vars)
    {
        String setValue = null;
        String lastName = null;

        // Mode -6 gives the highest index present, not the number of entries. With %arr1 and %arr5
        // set, count is 5 and the shift below walks every slot up to 5.
        int count = countIndexed(c, root, -6, vars);

        // An index past the end is pulled back to the last slot, so removing item 9 of a list
        // whose highest index is 5 removes item 5.
        if(index > count)
            index = count;

        String indexedName = root + String.valueOf(index);
        // Worked case: %arr1=a, %arr2=b, %arr3=c and index 2. b is kept as the removed value,
        // %arr2 then takes c, and %arr3, the last name visited, is removed, leaving a and c.
        if(isLocalName(root))
        {
            setValue = vars.getString(indexedName);
            vars.remove(indexedName);
            for(int i=index; i<count; i++)
            {
                String nextName = root + String.valueOf(i+1);
                String nextLastName = root + String.valueOf(i);
                String nextValue = vars.getString(nextName);

                // An empty slot is shifted down as an empty slot, so gaps keep their relative
                // position after the removal.
                if(nextValue == null)
                    vars.remove(nextLastName);
                else
                    vars.putString(nextLastName, nextValue);

                lastName = nextName;
            }
            // lastName stays null when index equals count, because the loop does not run; only the
            // removal above then applies.
            if(lastName != null)
                vars.remove(lastName);
        }
        else
        {
            // The same shift as the local branch, except that all edits go into one editor
            // committed together at the end.
            SharedPreferences prefs = getVariablePrefs(c);
            SharedPreferences.Editor editor = prefs.edit();

            setValue = prefs.getString(indexedName, null);
            editor.remove(indexedName);
            for(int i=index; i<count; i++)
            {
                String nextName = root + String.valueOf(i+1);
                String nextLastName = root + String.valueOf(i);
                String nextValue = prefs.getString(nextName, null);

                if(nextValue == null)
                    editor.remove(nextLastName);
                else
                    editor.putString(nextLastName, nextValue);

                lastName = nextName;
            }
            if(lastName != null)
                editor.remove(lastName);
            editor.commit();
        }

        // destVar must not be null. An empty destVar discards the removed value. Otherwise destVar
        // receives the value, or is cleared without a broadcast when the slot was empty.
        if(destVar.length() > 0)
        {
            if(setValue == null)
                clearVariables(c, destVar, false, false, true, vars);
            else
                storeVariableValue(c, destVar, setValue, true, vars);
        }

        // Sends the set broadcast for the root name. For a local root this only happens when the
        // bundle carries %scene_name.
        notifySetLocal(c, root, vars);
    }

    public synchronized static void insertListItem(Context c, String root, int index, String value, boolean insert, Bundle vars)
    {
        // count is the highest index present, and an index beyond it becomes count + 1, so the
        // value is appended right after the last slot.
        int count = countIndexed(c, root, -6, vars);

        if(index > count)
            index = count + 1;

        String curValue;
        SharedPreferences prefs = null;
        SharedPreferences.Editor editor = null;

        // Local roots are written straight into vars, while global ones batch their edits in one
        // editor committed after the loop.
        boolean local = isLocalName(root); 
        if(!local)
        {
            prefs = getVariablePrefs(c);
            editor = prefs.edit(); 
        }

        int i = index;
        // Each pass writes value into slot i and carries that slot's old content on to the next
        // slot, shifting the list up by one. With insert true the shift stops at the first empty
        // slot: with %arr1=a and %arr2=b, inserting x at 1 gives x, a, b. With insert false it
        // always runs through count + 1, moves gaps up as well, and removes a slot whenever the
        // carried value is null.
        while((insert && value != null) || !insert && (i <= count+1))
        {
            String indexedName = root + String.valueOf(i);
            if(local)
            {
                curValue = vars.getString(indexedName);
                if(value == null)
                    vars.remove(indexedName);
                else
                    vars.putString(indexedName, value);
            }
            else
            {
                curValue = prefs.getString(indexedName, null);
                if(value == null)
                    editor.remove(indexedName);
                else
                    editor.putString(indexedName, value);
            }

            value = curValue;
            i++;
        }

        if(!local)
            editor.commit();

        // Notifies on the first slot written, for example %arr3 for index 3, rather than on the
        // root.
        notifySetLocal(c, root + index, vars);
    }

    public synchronized static void storeVariable(Context c, String name, String value)
    {
        // doInt is true and there is no bundle, so a local name is refused with an error log,
        // while a global one is committed and broadcast.
        storeVariableValue(c, name, value, true, null);
    }

    public synchronized static void storeVariableValue(Context c, String name, String value, boolean doInt, Bundle vars)
    {
        // The checks run in this order and each failure only logs. Nothing is stored for a null or
        // empty name, a null value, or a name not starting with PREFIX; an empty value string is
        // still stored.
        if(name == null)
            Logger.logWarn("Variables", "store: ignoring null key, value " + value);
        else if(name.length() == 0)
            Logger.logError("Variables", "store: ignoring zero-length key, value " + value);
        else if(value == null)
            Logger.logWarn("Variables", "store: ignoring key " + name + " with null value");
        else if(name.charAt(0) != PREFIX)
            Logger.logError("Variables", "store: ignoring bad key name " + name + ", value " + value);
        else
        {
            // A name with no upper-case letter (see isLocalName) goes into vars. Everything else,
            // built-in names included, goes into the preferences file.
            if(isLocalName(name))
            {
                if(vars == null)
                    Logger.logError("Variables", "store: attempt to store local name (" + name + ") with null bundle");
                else
                {
                    Task2.putString(vars, name, value);
                    // With doInt false the value is written silently, with no set broadcast.
                    if(doInt)
                        notifySetLocal(c, name, vars);
                }
            }
            else
            {
                SharedPreferences prefs = getVariablePrefs(c);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(name, value);
                // commit is synchronous and finishes before the set broadcast is sent.
                editor.commit();
                if(doInt)
                    notifySet(c, name);
            }
        }
    }

    public synchronized static void storeList(Context c, String base, List values, Bundle vars)
    {
        // Writes base1, base2 and so on in list order and sends no broadcast. Slots beyond the
        // list's size are not touched, so an older, longer list keeps its tail. Each element must
        // be a String, or the cast throws ClassCastException.
        if(isLocalName(base))
        {
            int i = 1;
            for(Object o: values)
            {
                String name = base + i;
                vars.putString(name, (String)o);
                i++;
            }
        }
        else
        {
            SharedPreferences prefs = getVariablePrefs(c);
            SharedPreferences.Editor e = prefs.edit();
            int i = 1;
            for(Object o: values)
            {
                String name = base + i;
                e.putString(name, (String)o);
                i++;
            }
            e.commit();
        }
    }

    public synchronized static void putAllLocal(List<String> keys, List<String> values, Bundle bundle)
    {
        // Pairs keys with values by position. values must have at least as many entries as keys or
        // values.get throws IndexOutOfBoundsException; surplus values are ignored.
        Iterator<String> ki = keys.iterator();
        int i = 0;
        while(ki.hasNext())
        {
            String key = ki.next();
            String value = values.get(i);
            bundle.putString(key, value);
            i++;
        }
    }

    public static void sortVariableNames(List names)
    {
        // Sorts in place by compareNatural, so %arr2 comes before %arr10.
        Collections.sort(names, new Comparator()
                {
                    public int compare(Object a, Object b)
                    {
                        return compareNatural((String)a, (String)b);
                    }
                }
                );
    }

    private static int compareNatural(String a, String b)
    {
        // Suffixes are compared as numbers only when both names end in digits starting at the same
        // position and the text before them matches. For %arr2 and %arr10 both suffixes start at 4
        // and both prefixes are %arr, so 2 < 10. For %a9 and %ab1 (starts 2 and 3), and for names
        // without a digit suffix, the order is case-insensitive text order.
        int ret;

        try
        {
            int aSuffix = findNumericSuffixStart(a);
            int bSuffix = findNumericSuffixStart(b);
            if(aSuffix == -1 || bSuffix == -1 ||
                aSuffix != bSuffix ||
                !a.substring(0, aSuffix).equals(b.substring(0, bSuffix)))
                ret = a.compareToIgnoreCase(b);
            else
                ret = new Long(a.substring(aSuffix)).compareTo(new Long(b.substring(bSuffix)));
        }
        catch(NumberFormatException e)
        {
            // Reached when a digit suffix is too long for a long, for example twenty digits; the
            // pair is then ordered as text.
            Logger.logErrorWithCause("Variables", "compareNatural: a: " + a + " b: " + b, e);
            ret = a.compareToIgnoreCase(b);
        }

        return ret;
    }

    public synchronized static void clearVariables(Context c, String name, boolean globMatch, boolean blanksToo, boolean notify, Bundle vars)
    {
        // An empty name means clear everything. isLocalName reports an empty string as local, and
        // len == 0 also opens the global branch, so both the bundle and the preferences are swept.
        int len = name.length();
        boolean local = isLocalName(name);

        if(local || len == 0)
        {
            String sceneName = null;
            // Clear broadcasts for local names are only sent when the bundle has a %scene_name.
            // notify is narrowed here, and when name is empty that narrowed value also governs the
            // global sweep below.
            if(notify && vars != null && vars.containsKey("%scene_name"))
                sceneName = vars.getString("%scene_name");
            notify = notify && sceneName != null;

            if(len == 0)
            {
                if(vars != null)
                {
                    String [] keys = null;
                    // The keys are snapshotted and each clear broadcast is sent before
                    // vars.clear(), because sendVariableBroadcast reads %scene_name from this same
                    // bundle.
                    if(notify)
                        keys = vars.keySet().toArray(new String[0]);
                    if(keys != null)
                        for(String s: keys)
                            notifyClearLocal(c, s, vars);
                    vars.clear();
                }
            }
            else
            {
                // named local variable
                if(vars == null)
                {
                    // With no bundle, a preference stored under the local name is removed instead,
                    // if one exists.
                    Logger.logError("Variables", "attempt to clear local variable " + name + " with null bundle");
                    if(getVariablePrefs(c).contains(name))
                        getVariablePrefs(c).edit().remove(name).commit();
                }
                else if(globMatch)
                {
                    // Keys are copied to an array first so that removing from the bundle does not
                    // disturb the iteration. wildcardMatch takes the pattern first and the key
                    // second.
                    Object[] sets = vars.keySet().toArray();
                    for(Object o: sets)
                    {
                        String key = (String)o;
                        if(StringUtil.wildcardMatch(name, key))
                        {
                            vars.remove(key);
                            if(notify)
                                notifyClearLocal(c, key, vars);
                        }

                    }
                }
                else
                {
                    vars.remove(name);
                    if(notify)
                        notifyClearLocal(c, name, vars);
                }
            }
        }

        if(!local || len == 0)
        {
            // Global part. With an empty name it becomes a match-all sweep.
            SharedPreferences prefs = getVariablePrefs(c);
            SharedPreferences.Editor editor = null;
            if(len == 0)
            {
                globMatch = true;
                name = "*";
            }

            if(globMatch)
            {
                // With blanksToo false, names of built-ins are left out of the candidate set, so
                // they survive even a * sweep. indices true keeps array slots such as %arr1 in the
                // set.
                Set varSet = getVariableNameSet(c, blanksToo, true);
                Iterator i = varSet.iterator();
                while(i.hasNext())
                {
                    String key = (String)i.next();
                    if(name.equals("*") || StringUtil.wildcardMatch(name, key))
                    {
                        // The editor is created on the first match only, so a sweep that matches
                        // nothing commits nothing.
                        if(editor == null)        
                            editor = prefs.edit();
                        editor.remove(key);
                        if(notify)
                            notifyClear(c, key); 
                    }
                }
            }
            else if(!blanksToo && isBuiltIn(name))
                Logger.logWarn("Variables", "ignoring attempted clear of built-in variable " + name);
            else if(prefs.contains(name))
            {
                // Reached only for a plain name present in the file. A built-in name gets here
                // only with blanksToo true, since the branch above refuses it otherwise.
                editor = prefs.edit();
                editor.remove(name);
                if(notify)
                    notifyClear(c, name); 
            }

            if(editor != null)
                editor.commit();
        }
    }

    public synchronized static void storeMultiple(Context c, List names, List values)
    {
        // Global only: names are written as given, with no isLocalName check and no broadcast,
        // paired with values by position in one commit.
        SharedPreferences prefs = getVariablePrefs(c);
        SharedPreferences.Editor editor = prefs.edit();
        int i = 0;
        for(Object o: names)
        {
            String name = (String)o;
            editor.putString(name, (String)values.get(i));
            i++;
        }
        editor.commit();
    }

    // inserts the variable labels in sorted order, keeping ids in step
    public static void collectVariableLabels(Context c, List labels, List ids, boolean listedOnly)
    {
        if(labels == null)
            labels = new ArrayList();

        // The label array is indexed like varNames, as addFeatureVars also assumes, so a label's
        // position doubles as its variable id.
        String [] names = ResourceUtils.getStringArray(c, 74);

        // Each label goes after every existing label that compares less than or equal to it, using
        // case-sensitive compareTo, and its id is inserted at the same position, so labels and ids
        // stay parallel. Equal labels keep their arrival order. This insertion sort is quadratic
        // in the label count and merges into any labels the list already holds.
        if(listedOnly)
        {
            for(int i = 0; i < listedIds.size(); i++)
            {
                int id = (Integer)listedIds.get(i);
                String name = names[id];
                int pos = 0;
                while(pos < labels.size() && ((String)labels.get(pos)).compareTo(name) <= 0)
                    pos++;
                labels.add(pos, name);
                ids.add(pos, Integer.valueOf(id));
            }
        }
        else
        {
            for(int i = 0; i < names.length; i++)
            {
                String name = names[i];
                int pos = 0;
                while(pos < labels.size() && ((String)labels.get(pos)).compareTo(name) <= 0)
                    pos++;
                labels.add(pos, name);
                ids.add(pos, Integer.valueOf(i));
            }
        }
    }

    private static String onOff(boolean b)
    {
        return b ? "on" : "off";
    }

    public synchronized static ArrayList getVariableNames(Context c, List extraNames)
    {
        ArrayList values = new ArrayList();

        // Built-in names and names ending in a digit (array slots) are excluded.
        Set names = getVariableNameSet(c, false, false);
        values.addAll(names);

        // An extra name already stored is skipped, so stored names are not duplicated, but
        // duplicates within extraNames are kept. The insertion order does not matter because the
        // list is sorted afterwards.
        if(extraNames != null)
            for(int i = extraNames.size()-1; i >= 0; i--)
            {
                String name = (String)extraNames.get(i);
                if(!names.contains(name))
                    values.add(0, name);
            }

        sortByNumber(values);

        return values;
    }

    private synchronized static ArrayList collectVariableNames(Context c, TaskerDataStore tds, int pathType, Task2 task, Collection extras)
    {
        c.getPackageManager();
        // Starts from the store's id set for -2 and passes that set to tds.addIds and
        // task.updateVariables as their target. Extras are added on top, and the union is sorted
        // naturally.
        Set names = tds.getIdSet(-2, false);    

        if(task != null)
        {
            tds.addIds(task.getId(), -2, names);
            task.updateVariables(false, names, true, false, true);
        }

        if(extras != null)
        {
            Iterator i = extras.iterator();
            while(i.hasNext())
                names.add(i.next());
        }

        ArrayList values = TaskerUtils.toArrayList(names);
        sortByNumber(values);

        return values;
    }

    private static void sortByNumber(List values)
    {
        // Uses the same natural order as sortVariableNames.
        Collections.sort(values, new Comparator()
                {
            public int compare(Object a, Object b)
            {
                return compareNatural((String)a, (String)b);
            }});
    }

    public static boolean isUsed(int varId)
    {
        // varId is autoboxed to Integer, the type hasVariable adds to the set.
        return usedIds.contains(varId);
    }

    public synchronized static Set getVariableNameSet(Context c, boolean blanksToo, boolean indices)
    {
        Set names = new HashSet();
        Map prefsMap = getVariablePrefs(c).getAll();
        Iterator<String> ni = prefsMap.keySet().iterator();
        while(ni.hasNext())
        {
            String key = ni.next();
            if(!blanksToo && isBuiltIn(key))
                continue;
            if(!indices && endsWithDigit(key))
                continue;
            names.add(key);
        }

        return names;
    }

    public synchronized static void putVariableNamesExtra(Context c, TaskerDataStore tds, Task2 task, Intent i, Collection extras)
    {
        ArrayList values = collectVariableNames(c, tds, -2, task, extras);
        i.putStringArrayListExtra("dvn", values);
    }

    public static boolean isTimeVar()
    {
        // True when any of ids 12 to 16 (%CODATE, %CODUR, %CONAME, %CONUM, %COTIME) has been
        // recorded in usedIds by hasVariable.
        return(
                isUsed(12) ||
                isUsed(13) ||
                isUsed(14) ||
                isUsed(15) ||
                isUsed(16)
              );
    }

    public static boolean isLocationUsed()
    {
        // Checks id 20, which is %CLIP in varNames.
        return(
                isUsed(20)
              );
    }

    public static boolean isSensorVar()
    {
        // True when any of ids 76 to 81 (%SMSRF through %SMSRT) has been recorded.
        return(
                isUsed(76) ||
                isUsed(77) ||
                isUsed(78) ||
                isUsed(79) ||
                isUsed(80) ||
                isUsed(81)
               );
    }

    public static boolean isPhoneVar(int varId)
    {
       // Ids 8 to 11: %CDATE, %CNAME, %CNUM and %CTIME.
       return varId == 10 ||
              varId == 8 ||
              varId == 11 ||
              varId == 9;
    }

    public static String getVarName(int index)
    {
        String s;

        // An out-of-range index never throws. It logs and returns %UNKNOWNVAR, which is not in
        // varNames, so later lookups treat it as an ordinary global name.
        if(index >= varNames.length)
        {
            Logger.logError("Variables", "variable index " + index + " too large");
            s = "%UNKNOWNVAR";
        }
        else if(index < 0)
        {
            Logger.logError("Variables", "variable index " + index + " < 0");
            s = "%UNKNOWNVAR";
        }
        else
            s = varNames[index];

        return s;
    }

    public synchronized static String getVariableValue(Context context, String s, Bundle scratch)
    {
        // blanksInt0 is false, so unresolved references stay in the result as written.
        return substituteVariables(context, s, false, scratch);
    }

    public synchronized static String getValueOrDefault(Context context, String vars, String def, Bundle scratch)
    {
        // For a global name, resolveValue returns def when nothing is stored and the name is not a
        // built-in computed from device state.
        String s = def;

        // A local name is read only from scratch, and def is returned when it is absent there.
        if(isLocalName(vars))
        {
            // scratch must not be null for a local name.
            if(scratch.containsKey(vars))
                s = scratch.getString(vars);
        }
        else
            s = resolveValue(context, vars, def);

        return s;
    }

    public synchronized static String substituteVariables(Context context, String s, boolean blanksInt0, Bundle scratch)
    {
        return substituteVariablesIn(context, s, blanksInt0, false, scratch);
    }

    public synchronized static String substituteVariablesIn(Context context, String s, boolean blanksInt0, boolean justLocal, Bundle scratch)
    {
        // Null or empty input is returned unchanged.
        if(!TextUtils.isEmpty(s))
        {
            String keep = null;

            // Text between matches is copied as is. prevEnd tracks where the previous match ended,
            // so the tail after the last match can be appended at the end.
            Matcher m = escapedVarPattern.matcher(s);

            int start, end;
            int prevEnd = 0;
            StringBuilder resultSb = new StringBuilder();
            while(m.find())
            {
                start = m.start();
                end = m.end();
                String splat = s.substring(prevEnd, start);
                resultSb.append(splat);
                prevEnd = end;

                String varSpec = m.group();
                String repString = null;

                // Two backslashes before %abc collapse to one backslash followed by the value of
                // %abc. A single backslash is dropped, and %abc is kept as literal text.
                if(varSpec.charAt(0) == '\\')
                {
                    if(varSpec.charAt(1) == '\\')
                    {
                        // leave a single backslash
                        resultSb.append("\\");
                        varSpec = varSpec.substring(2);
                    }
                    else
                        // otherwise just strip leading
                        repString = varSpec.substring(1);
                }

                if(repString == null)
                {
                    boolean ok = true;

                    // With justLocal set, global and built-in references are left untouched and
                    // only local ones are replaced.
                    if(justLocal && !isLocalName(varSpec))
                        ok = false;

                    if(ok)
                    {
                        // A reference with parentheses is a list reference, and the values from
                        // getValueList are joined with commas: %arr(1:2) with %arr1=a and %arr2=b
                        // becomes a,b.
                        if(varSpec.contains("("))
                        {
                            List values = getValueList(context, varSpec, scratch);
                            repString = TaskerUtils.join(",", values);
                        }
                        else
                        {
                            // An empty or missing value becomes 0 when blanksInt0 is set.
                            // Otherwise repString becomes keep, which is null, and the reference
                            // text is put back. With %abc unset, x=%abc stays x=%abc, or becomes
                            // x=0 in numeric mode.
                            repString = getValueOrLocal(context, varSpec, scratch);
                            if(TextUtils.isEmpty(repString) || repString.equals(""))
                                repString = blanksInt0 ? "0" : keep;
                        }
                    }
                }

                // null here means keep the matched text, which covers unresolved references,
                // references skipped by justLocal, and the single-backslash case.
                if(repString == null)
                    repString = varSpec;

                resultSb.append(repString);
            }
            resultSb.append(s.substring(prevEnd, s.length()));

            s = resultSb.toString();
        }

        return s;
    }

    // mode -5: lowest index, -6: highest index, otherwise the number of indexed entries
    public synchronized static int countIndexed(Context c, String baseName, int mode, Bundle scratch)
    {
        boolean local = isLocalName(baseName);
        // Mode -5 starts from Integer.MAX_VALUE so that any index lowers it; it is reset to 0
        // below when nothing matched.
        int result = (mode == -5) ? Integer.MAX_VALUE : 0;

        // A local base with no bundle returns 0 without scanning.
        if(!local || scratch != null)
        {
            Set<String> names = null;

            int lnl = baseName.length();
            if(local)
            {
                names = scratch.keySet();
            }
            else
            {
                SharedPreferences prefs = getVariablePrefs(c);
                Map<String, ?> prefsMap = prefs.getAll();
                names = prefsMap.keySet();
            }

            for(String key: names)
            {
                // A key counts only when it is longer than the base, starts with it, and its
                // remainder parses as an integer. For base %arr, the keys %arr1, %arr3 and %arr7
                // give a lowest index of 1, a highest of 7 and a count of 3, while %arr itself is
                // ignored.
                if(key.length() > lnl && key.startsWith(baseName))
                {
                    String nn = key.substring(lnl);
                    Integer n = TaskerUtils.parseInteger(nn);

                    if(n != null)
                    {
                        if(mode == -5)
                        {
                            if(n < result)
                                result = n;
                        }
                        else if(mode == -6)
                        {
                            if(n > result)
                                result = n;
                        }
                        else
                            result++;
                    }

                }
            }

            if(mode == -5 && result == Integer.MAX_VALUE)
                result = 0;
        }

        return result;
    }

    public synchronized static List getValueList(Context context, String variable, Bundle scratch)
    {
        // The spec is everything after the last ( up to the final character, which the reference
        // pattern makes a ). variable is cut back to its bare root, so %arr(2:3) gives root %arr
        // and spec 2:3.
        int param = variable.lastIndexOf("(");
        String index = variable.substring(param+1, variable.length()-1).trim();
        // endIndex starts at -6 so that the #< case, which sets only startIndex, still has a valid
        // end. The values -5, -6 and -7 are countIndexed modes, and -1 stands for the highest
        // index.
        int startIndex, endIndex = -6;
        variable = variable.substring(0, param);

        List list = new ArrayList();

        // Spec forms: empty or : means 1 to the highest index. # gives the entry count, #< the
        // highest index and #> the lowest. < and > give the value at the highest and lowest index.
        // #?pattern gives matching indices. :n, n: and a:b are ranges, and anything else is a
        // single index. Each bound may be digits or a variable reference resolved by
        // getIndexValue.
        if(index.length() == 0 || index.equals(":"))
        {
            startIndex = 1;
            endIndex = -1;
        }
        else if(index.equals("#"))
            startIndex = endIndex = -7;
        else if(index.equals("#<"))
            startIndex = -6;
        else if(index.equals("#>"))
            startIndex = endIndex = -5;
        else if(index.equals("<"))
            startIndex = endIndex = countIndexed(context, variable, -6, scratch);
        else if(index.equals(">"))
            startIndex = endIndex = countIndexed(context, variable, -5, scratch);
        else if(index.startsWith("#?"))
        {
            // #? followed by a pattern returns indices, not values. The pattern is expanded first,
            // then every slot whose value wildcard-matches it is listed in ascending order, or the
            // single string 0 when none matches. With %arr1=a and %arr2=b, %arr(#?b) gives 2.
            if(index.length() != 2)
            {
                String test = index.substring(2);
                String value = getVariableValue(context, test, scratch);
                List indices = findMatchingIndices(context, variable, value, scratch);
                if(indices.isEmpty())
                    list.add("0");
                else
                {
                    for(Object o: indices)
                    {
                        list.add(String.valueOf(((Integer)o).intValue()));
                    }
                }
                return list;
            }
            Logger.logWarn("Variables", "empty content specifier");
            startIndex = endIndex = -1;
        }
        else if(index.startsWith(":"))
        {
            // :n takes slots 1 to n.
            index = index.substring(1);
            if(TextUtils.isDigitsOnly(index))
                endIndex = Integer.parseInt(index);
            else
                endIndex = getIndexValue(context, index, scratch);
            startIndex = 1;
        }
        else if(index.endsWith(":"))
        {
            // n: takes slots n to the highest index.
            index = index.substring(0, index.length()-1);
            if(TextUtils.isDigitsOnly(index))
                startIndex = Integer.parseInt(index);
            else
                startIndex = getIndexValue(context, index, scratch);

            endIndex = -1;
        }
        else
        {
            // a:b, where either bound may be a variable. When a > b the loop below walks downward,
            // so 3:1 yields slots 3, 2 and 1.
            int colon = index.indexOf(":");
            if(colon != -1)
            {
                String start = index.substring(0, colon);
                String end = index.substring(colon+1);

                if(TextUtils.isDigitsOnly(start))
                    startIndex = Integer.parseInt(start);
                else
                    startIndex = getIndexValue(context, start, scratch);
                
                if(TextUtils.isDigitsOnly(end))
                    endIndex = Integer.parseInt(end);
                else
                    endIndex = getIndexValue(context, end, scratch);
            }
            else if(TextUtils.isDigitsOnly(index))
            {
                startIndex = endIndex = Integer.parseInt(index);
            }
            else
            {
                startIndex = endIndex = getIndexValue(context, index, scratch);
            }
        }

        // -1 is turned into the highest index only now, after every spec form has set its bounds.
        if(endIndex == -1)
            endIndex = countIndexed(context, variable, -6, scratch);

        if(startIndex != Integer.MAX_VALUE)
        {
            // The codes below -1 (-5, -6, -7) ask countIndexed for a single number instead of
            // element values.
            if(startIndex < -1)
                list.add(String.valueOf(countIndexed(context, variable, startIndex, scratch)));
            else
            {
                // The step is chosen from the bounds, so the loop includes both ends in either
                // direction.
                int stepInt = startIndex > endIndex ? -1 : 1;
                for(int i=startIndex; stepInt > 0 ? i<=endIndex : i>=endIndex; i+=stepInt)
                {
                    String name = variable + String.valueOf(i); 
                    String value = getValueOrLocal(context, name, scratch);

                    // An empty slot yields its own name: with %arr1=a, %arr3=c and %arr2 unset,
                    // %arr(1:3) gives a,%arr2,c.
                    if(TextUtils.isEmpty(value) || value.equals(""))
                        value = name;

                    list.add(value);
                }
            }
        }

        return list;
    }

    public synchronized static List listVariableNames(Context c, String root, boolean sort, Bundle scratch)
    {
        // Collects root-plus-integer names from the bundle for a local root, or from the
        // preferences for a global one. A local root needs a non-null scratch.
        List names = new LinkedList();
        int lnl = root.length();
        Set<String> varNames;

        if(isLocalName(root))
            varNames = scratch.keySet();
        else
        {
            SharedPreferences prefs = getVariablePrefs(c);
            Map<String, ?> prefsMap = prefs.getAll();
            varNames = prefsMap.keySet();
        }

        for(String varName: varNames)
        {
            // Uses the same key rule as countIndexed: longer than root, starting with it, and with
            // a remainder that parses as an integer.
            if(varName.length() > lnl && varName.startsWith(root))
            {
                String numPart = varName.substring(lnl);
                Integer n = TaskerUtils.parseInteger(numPart);
                if(n != null)
                    names.add(varName);
            }
        }

        // Without sort, the order is the key order of the bundle or map, which is unspecified.
        if(sort)
            sortVariableNames(names);

        return names;
    }

    public synchronized static List takeValues(Context c, String baseName, boolean sort, boolean remove, Bundle scratch)
    {
        List vals = new LinkedList();
        // Values come in the order listVariableNames gives, which is natural order when sort is
        // set, so %arr2 comes before %arr10.
        List names = listVariableNames(c, baseName, sort, scratch);
        SharedPreferences prefs = null; 
        SharedPreferences.Editor editor = null;

        boolean local = isLocalName(baseName);
        if(!local)
            prefs = getVariablePrefs(c);

        // For a global base the removals are batched and committed once, after every value has
        // been read.
        if(prefs != null && remove)
            editor = prefs.edit();

        for(Object o:names)
        {
            String name = (String)o;
            if(local)
            {
                vals.add(scratch.getString(name));
                if(remove)
                    scratch.remove(name);
            }
            else
            {
                vals.add(prefs.getString(name, null));

                if(remove)
                    editor.remove(name);
            }
        }
        if(editor != null)
            editor.commit();
        return vals;

    }


    private static void sendVariableBroadcast(Context context, String base, String suffix, Bundle scratch)
    {
        // suffix holds the full variable name, and base is the broadcast action.
        String varName = suffix;

        boolean local = isLocalName(varName);
        // A local name is announced only when the bundle carries %scene_name, whose value then
        // travels in the sc extra. Global names are always announced.
        if(!local || (scratch != null && scratch.containsKey("%scene_name")))
        {
            Intent intent = new Intent(base);
            intent.putExtra("vname", varName);
            if(local)
            {
                String sn = scratch.getString("%scene_name");
                if(sn != null)
                    intent.putExtra("sc", sn);
            }
            // The first intent goes to MonitorService.dispatch for every announced name, built-in
            // or not.
            MonitorService.dispatch(context, intent, -1);

            // Names that are not built-ins also get a second broadcast, limited by setPackage to
            // this app's own package; built-in names skip it.
            if(!isBuiltIn(varName))
            {
                intent = new Intent(base);
                intent.setPackage(context.getPackageName());
                intent.putExtra("vname", varName);
                context.sendBroadcast(intent);
            }
        }
    }

    public static boolean isSignatureValid(Context c)
    {
        // Computed once and cached. It starts as true and becomes false only when the package has
        // exactly one signature whose hashCode differs from the fixed constant. Apps for which
        // Kid.isKidApp is true skip the check, and an exception during the package lookup leaves
        // the value true.
        if(signatureValid == null)
        {
            signatureValid = new Boolean(true);
            if(!Kid.isKidApp(c))
            {
                PackageManager pm = c.getPackageManager();
                try
                {
                    PackageInfo info = pm.getPackageInfo(c.getPackageName(), PackageManager.GET_SIGNATURES);
                    if(info != null && info.signatures != null && info.signatures.length == 1
                            && info.signatures[0].hashCode() != 362962616)
                        signatureValid = new Boolean(false);
                }
                catch(Exception e)
                {
                }
            }
        }
        return signatureValid;
    }

    public synchronized static void setReportTitle(Context c, String newTitle, boolean task)
    {
        Logger.logDebug("Variables", "rpt: got title " + newTitle);

        // Id 57 is %MTRACK, stored with a set broadcast.
        setVariableByIndex(c, 57, newTitle);

        // Only a title that came from a task is remembered for updateTaskerPlaying.
        if(task)
            taskerTitle = newTitle;
    }

    public synchronized static void updateTaskerPlaying(Context c, boolean taskerPlays)
    {
        Logger.logDebug("Variables", "cpt: Tasker ? " + taskerPlays + ", taskerPlaying: " + taskerTitle);
        // When taskerPlays is true, a stored %MTRACK is cleared only if it still equals the
        // remembered task title, so a title set from elsewhere is kept. Either way the remembered
        // title is then dropped.
        if(taskerPlays)
        {
            if(isPlayingTasker(c, 57) && taskerTitle != null && taskerTitle.equals(getTaskerTitle(c, 57)))
            {
                Logger.logDebug("Variables", "playing t currently, clear");
                clearVariableByIndex(c, 57);
            }  
            taskerTitle = null;
        }
        else
        {
            // Otherwise a remembered task title is written back to %MTRACK, which keeps it
            // remembered; with none remembered, %MTRACK is cleared.
            if(taskerTitle != null)
            {
                Logger.logDebug("Variables", "not tasker, have TT, record it");
                setReportTitle(c, taskerTitle, true);
            }
            else
            {
                clearVariableByIndex(c, 57);
            }
        }
    }

    public synchronized static String getVariableByIndex(Context c, int varIndex)
    {
        // Resolves through resolveValue with an empty default, so built-ins are computed live
        // rather than read from storage.
        return getResolvedOrEmpty(c, getVarName(varIndex));
    }

    public static void ensureFocus(EditText dest)
    {
        // Focus is requested only when the field lacks it, and only then is the cursor moved to
        // the end, so an existing cursor position is kept.
        if(!dest.hasFocus())
        {
            dest.requestFocus();
            TaskerUtils.moveCursorToEnd(dest);
        }
    }

    public static void insertVariable(String varName, EditText dest)
    {
        Editable e = dest.getText();

        String es = e.toString();

        // A field holding just % is taken as the start of a reference the user typed, so it is
        // replaced by the full name instead of producing %%NAME. Otherwise the name replaces the
        // current selection.
        if(es.length() == 1 && es.startsWith("%"))
        {
            e.replace(0, 1, "");
            dest.append(varName);
            TaskerUtils.moveCursorToEnd(dest);
        }
        else
            TaskerUtils.replaceSelection(dest, varName);
    }

    public static void collectVariables(String varSpec, Set<String>varSet, boolean local, boolean global)
    {
        // Uses varPattern, so a list reference such as %arr(2) contributes only %arr.
        doCollectMatches(varPattern, varSpec, varSet, local, global);
    }

    public static synchronized void collectOrClear(String s, boolean justTest, Set<String> varSet, boolean local, boolean global)
    {
        // In test mode hasVariable runs without collecting and its result is discarded, so varSet
        // stays unchanged.
        if(justTest)
            hasVariable(s, false);
        else
            collectVariables(s, varSet, local, global);
    }

    public static void doCollectMatches(Pattern pattern, String varSpec, Set<String>varSet, boolean local, boolean global)
    {
        Matcher m = pattern.matcher(varSpec);
        while(m.find())
        {
            String matched = m.group();

            // The patterns in this class always start with %, so this only matters for other
            // patterns passed in.
            if(matched.charAt(0) != PREFIX)
                matched = "%" + matched;
            // global false drops built-in names and local false drops local names; with both true,
            // every match is kept. The set removes repeated names.
            if(global || !isBuiltIn(matched))
            {
                if(local || !isLocalName(matched))
                    varSet.add(matched);
            }
        }
    }

    public synchronized static void collectFromParams(ElementOwner params, Set<String> varSet, boolean local, boolean global)
    {
        for(int i=0; i<params.getArgCount(); i++)
        {
            // Type 1 args are strings. Type 0 args are ints that only count when they hold a
            // variable reference instead of a number. Other types are skipped.
            if(params.getArgType(i) == 1)
            {
                collectVariables(params.getStringArg(i).getValue(), varSet, local, global);
            }
            else if(params.getArgType(i) == 0)
            {
                IntArg intArg = params.getIntArg(i);
                if(intArg.isVariable())
                    collectVariables(intArg.getText(), varSet, local, global);

            }
        }
    }

    public synchronized static void collectOrClearFromParams(ElementOwner params, boolean justTest, Set<String> varSet, boolean local, boolean global)
    {
        if(justTest)
            hasVariableInParams(params, false);
        else
            collectFromParams(params, varSet, local, global);
    }


    // including optional (data)
    public static boolean matchesVariable(String label, String varName, boolean strict)
    {
        boolean match = false;

        if(label != null)
        {
            Matcher m;
            // Strict mode uses the bare-name pattern. Loose mode matches names together with their
            // parenthesised part, so varName must then equal the whole reference, for example
            // %arr(1).
            if(strict)
                m = varPattern.matcher(label);
            else
                m = varArgPattern.matcher(label);

            while(m.find())
            {
                String matched = m.group();
                if(matched.equals(varName))
                {
                    match = true;
                    break;
                }
                else if(strict && matched.startsWith(varName))
                {
                    // In strict mode an array slot also counts: varName %arr matches %arr12
                    // because a digit follows, while %arrow does not because o follows.
                    char nh = matched.charAt(varName.length());
                    if(nh == '(' || Character.isDigit(nh))
                    {
                        match = true;
                        break;
                    }
                    // else - false match on a %NUM
                }

            }
        }
            
        return match;
    }

    public static boolean hasVariable(String s, boolean justTest)
    {
        return hasVariable(varPattern, s, justTest);
    }

    public static boolean hasVariable(Pattern pattern, String s, boolean justTest)
    {
        boolean used = false;

        // Only built-in names listed in checkedIds count as used; user names and other built-ins
        // never set used.
        Matcher m = pattern.matcher(s);
        while(m.find())
        {
            String varName = m.group();
            if(varName.charAt(0) != PREFIX)
                varName = "%" + varName;
            if(isBuiltIn(varName))
            {
                if(!usedIds.contains(varName))
                {
                    int varIndex = getVarIndex(varName);
                    int arrIndex = TaskerUtils.indexOf(varIndex, checkedIds);
                    if(arrIndex != -1)
                    {
                        used = true;
                        // justTest stops at the first hit without touching usedIds. Otherwise
                        // every hit is recorded by its varNames index.
                        if(justTest)
                            break;
                        else
                            usedIds.add(varIndex);
                    }
                }
            }
        }

        return used;
    }

    public synchronized static boolean hasVariableInParams(ElementOwner params, boolean justTest)
    {
        boolean used = false;

        for(int i=0; i<params.getArgCount(); i++)
        {
            // Only string args are scanned here, unlike collectFromParams, which also reads int
            // args holding a variable.
            if(params.getArgType(i) == 1)
            {
                String s = params.getStringArg(i).getValue();
                if(s == null)
                    Logger.logWarn("Variables", "scanForVars: ignoring null string arg");
                else
                {
                    if(hasVariable(s, justTest))
                    {
                        used = true;
                        if(justTest)
                            break;
                    }
                }
            }
        } 
        return used;
    }

    public synchronized static String getCachedValue(int which)
    {
        // which is a varNames index, used without a bounds check.
        return varValues[which];
    }

    public synchronized static String getValueOrLocal(Context c, String varName, Bundle scratch)
    {
        // A local name with no bundle resolves to null, and an unset global resolves to an empty
        // string.
        return isLocalName(varName) ? (scratch == null ? null : scratch.getString(varName)) : getResolvedOrEmpty(c, varName);
    }


    public synchronized static String resolveValue(Context c, String varName, String defaultValue)
    {
        // val starts as defaultValue, and each branch overwrites it only once it has a result. Any
        // failure, including an exception caught at the bottom, therefore returns defaultValue or
        // whatever a branch had already set.
        String val = defaultValue;
        int vi = getVarIndex(varName);

        try
        {
            // %LOCPRV is not in varNames, yet it resolves here to the fixed value gps.
            if(varName.equals("%LOCPRV"))
            {
                val = "gps";
            }
            else if(vi == 38) // %MEMF
            {
                ActivityManager am = (ActivityManager)c.getSystemService(Context.ACTIVITY_SERVICE);
                if(am == null)
                    Logger.logError("Variables", ResourceUtils.getString(c, 1776, new Object[0]));
                else
                {
                    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                    am.getMemoryInfo(memoryInfo);
                    // Available memory in whole megabytes: 1,610,612,736 bytes divided by
                    // 1,048,576 gives 1536MB, with any remainder dropped.
                    val = Long.toString(memoryInfo.availMem/1048576) + "MB";
                }
            }
            else if(vi == 46) // %FOTO
            {
                String photo = findLatestPhoto();
                if(photo != null)
                    val = photo;
            }
            else if(volumeStreams.containsKey(varName))
            {
                AudioManager am = (AudioManager)c.getSystemService(Context.AUDIO_SERVICE);
                if(am == null)
                    Logger.logWarn("Variables", ResourceUtils.getString(c, 435, new Object[0]));
                else
                {
                    try
                    {
                        // An IllegalArgumentException from getStreamVolume is logged and leaves
                        // the default.
                        val = Integer.toString(am.getStreamVolume((Integer)volumeStreams.get(varName)));
                    }
                    catch(IllegalArgumentException e)
                    {
                        Logger.logWarn("Variables", "audio stream not present on device: " + varName);
                    }
                }
            }
            else if(vi == 43) // %IMETHOD
            {
                // Builds label,sublabel,mode,locale, showing each blank piece as ?. A null subtype
                // throws inside this block, and the outer catch then returns the default.
                InputMethodInfo im = TaskerUtils.currentInputMethod(c);
                if(im != null)
                {
                   PackageManager pm = c.getPackageManager();
                   String pkg = im.getPackageName();

                   InputMethodManager imm = (InputMethodManager)c.getSystemService(Context.INPUT_METHOD_SERVICE);
                   InputMethodSubtype imsub = imm.getCurrentInputMethodSubtype();
 
                   CharSequence label = im.loadLabel(pm);
                   String labelText = label == null ? im.getPackageName() : label.toString(); 
     
                   String mode = imsub.getMode();
                   if(TextUtils.isEmpty(mode))
                       mode = "?";

                   String locale = imsub.getLocale();
                   if(TextUtils.isEmpty(locale))
                       locale = "?";

                   CharSequence sublabel = imsub.getDisplayName(c, pkg, pm.getApplicationInfo(pkg, 0));
                   String sublabelText = sublabel == null ? "?" : sublabel.toString();
                   if(TextUtils.isEmpty(sublabelText))
                       sublabelText = "?";

                   val = labelText + "," + sublabelText + "," + mode + "," + locale; 
                }
            }
            else if(vi == 23) // %DATE
            {
                val = Clock.formatDate(c, Clock.now());
            }
            else if(vi == 25) // %DAYW
            {
                // EEEE is the full weekday name in the default locale, such as Monday.
                SimpleDateFormat df1 = (SimpleDateFormat)SimpleDateFormat.getDateInstance();
                df1.applyPattern("EEEE");
                CharSequence dow = df1.format(new Date(System.currentTimeMillis()));
                if(dow != null)
                    val =  dow.toString();
            }
            else if(vi == 24) // %DAYM
            {
                val = String.valueOf(Clock.now().get(Calendar.DAY_OF_MONTH));
            }
            else if(vi == 1) // %AIRR
            {
                ContentResolver cr = c.getContentResolver();
                if(cr != null)
                {
                    // GlobalSettings.isAvailable chooses between the global settings table and
                    // Settings.System for the same key.
                    if(GlobalSettings.isAvailable())
                        val = GlobalSettings.getGlobalString(cr, "airplane_mode_radios");
                    else
                        val =  android.provider.Settings.System.getString(cr, "airplane_mode_radios");

                }
            }
            else if(vi == 0) // %AIR
            {
                ContentResolver cr = c.getContentResolver();
                if(cr != null)
                    val = onOff(TaskerUtils.getSystemSetting(cr, 333) != 0);
            }
            else if(vi == 31) // %BRIGHT
            {
                ContentResolver cr = c.getContentResolver();
                if(cr != null)
                    val = String.valueOf(TaskerUtils.getIntSetting(cr, android.provider.Settings.System.SCREEN_BRIGHTNESS));
            }
            else if(vi == 32) // %DTOUT
            {
                ContentResolver cr = c.getContentResolver();
                if(cr != null)
                {
                    int timeoutMs = TaskerUtils.getIntSetting(cr, android.provider.Settings.System.SCREEN_OFF_TIMEOUT);
                    // The screen timeout is stored in milliseconds and reported in whole seconds:
                    // 30000 gives 30.
                    val = String.valueOf(timeoutMs/1000); 
                }
            }
            else if(vi == 39) // %GPS
            {
                LocationManager lm = (LocationManager)c.getSystemService(Context.LOCATION_SERVICE);
                if(lm == null)
                    Logger.logError("Variables", ResourceUtils.getString(c, 1355, new Object[0]));
                else
                    val = onOff(lm.isProviderEnabled("gps"));
            }
            else if(vi == 67) // %SCREEN
            {
                val = onOff(MonitorService.isScreenOn());
            }
            else if(vi == 69) // %SILENT
            {
                AudioManager am = (AudioManager)c.getSystemService(Context.AUDIO_SERVICE);
                if(am == null)
                    Logger.logWarn("Variables", ResourceUtils.getString(c, 435, new Object[0]));
                else
                {
                    // Silent maps to on and vibrate to vibrate; normal and any other mode give
                    // off.
                    switch(am.getRingerMode())
                    {
                        case AudioManager.RINGER_MODE_SILENT: val = "on"; break;
                        case AudioManager.RINGER_MODE_VIBRATE: val = "vibrate"; break;
                        default: val = "off"; break;
                    }
                }
            }
            else if(vi == 68) // %SDK
            {
                val = String.valueOf(TaskerUtils.getSdkVersion());
            }
            else if(vi == 26) // %DEVID
            {
                val = android.os.Build.ID;
            }
            else if(vi == 30) // %DEVTID
            {
                TelephonyManager tm = (TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);
                if(tm != null)
                    val = tm.getDeviceId();
            }
            else if(vi == 27) // %DEVMAN
            {
                val = android.os.Build.MANUFACTURER;
            }
            else if(vi == 28) // %DEVMOD
            {
                val = android.os.Build.MODEL;
            }
            else if(vi == 29) // %DEVPROD
            {
                val = android.os.Build.PRODUCT;
            }
            else if(vi == 66) // %ROOT
            {
                val = RootChecker.isRooted(c) ? "yes" : "no";
            }
            else if(vi == 87) // %UPS
            {
                val = Long.toString(SystemClock.elapsedRealtime()/1000);
            }
            else if(vi == 85) // %TIMES
            {
                val = Long.toString(System.currentTimeMillis()/1000);
            }
            else if(vi == 84) // %TIMEMS
            {
                val = Long.toString(System.currentTimeMillis());
            }
            else if(vi == 45) // %LAPP
            {
                String appName = null;

                PackageManager pm = c.getPackageManager();

                if(pm != null)
                {
                    ComponentName appComp = MonitorService.getLastApp();
                    if(appComp == null)
                        Logger.logDebug("Variables", "no last app");
                    else
                    {
                        String pkgName = appComp.getPackageName(), activityName = appComp.getClassName();

                        // Launcher activities and the contacts package get fixed names without a
                        // package lookup.
                        if(activityName.startsWith("com.android.launcher"))
                            appName = "Launcher";
                        else if(pkgName.equals("com.android.contacts"))
                            appName = "Contacts";
                        else
                        {
                            String realPkg = pkgName;
                            // A process suffix after a colon is cut off before the lookup, so
                            // com.example.app:remote becomes com.example.app.
                            int colon = realPkg.indexOf(":");
                            if(colon != -1)
                                realPkg = pkgName.substring(0, colon);

                            ComponentName compName = new ComponentName(realPkg, activityName);

                            ActivityInfo ainfo = null;
                            try
                            {
                                // A failed lookup is logged and leaves the default value.
                                ainfo = pm.getActivityInfo(compName, 0);
                            }
                            catch(Exception e)
                            {
                                Logger.logWarn("Variables", e.toString());
                            }

                            if(ainfo == null)
                            {
                                Logger.logDebug("Variables", "no activity info for " + compName.toShortString());
                            }
                            else
                            {
                                String label = ainfo.loadLabel(pm).toString();
                                if(label != null)
                                    appName = label;
                            }
                        }
                    }
                }

                if(appName != null)
                    val = appName;
            }
            else if(vi == 18) // %CELLSIG
            {
                val = String.valueOf(MonitorService.getSignalStrength());
            }
            else if(vi == 19) // %CELLSRV
            {
                String [] states = ResourceUtils.getStringArray(c, 54);
                // The state-name array is offset by one, so a service state of -1 reads entry 0.
                val = states[MonitorService.getServiceState()+1];
            }
            else if(vi == 17) // %CELLID
            {
                String s = MonitorService.getCellId();
                if(s != null)
                    val = s;
            }
            else if(vi == 97) // %WIFI
            {
                WifiManager wm = (WifiManager)c.getSystemService(Context.WIFI_SERVICE);
                if(wm == null)
                {
                    Logger.logError("Variables", ResourceUtils.getString(c, 952, new Object[0]));
                }
                else
                {
                    // Only WIFI_STATE_ENABLED counts as on; the enabling and disabling states give
                    // off.
                    val = onOff(wm.getWifiState() == WifiManager.WIFI_STATE_ENABLED);
                }
            }
            else if(vi == 98) // %WIMAX
            {
                if(TelephonyCheck.isSupported(c))
                {
                    val = onOff(TelephonyCheck.getState(c) == 3);
                }
            }
            else if(vi == 96) // %WIFII
            {
                WifiManager wm = (WifiManager)c.getSystemService(Context.WIFI_SERVICE);
                if(wm == null)
                {
                    // With no WifiManager, the value is the resource message itself, not the
                    // default.
                    val = ResourceUtils.getString(c, 952, new Object[0]);
                }
                else
                {
                    ConnectivityManager cm = (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
                    boolean connected = false;
                    // The connected test comes from ConnectivityManager. When it is true the
                    // current connection is described; otherwise the last scan results are listed.
                    if(cm != null)
                    {
                        NetworkInfo wi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        connected = wi != null && wi.isConnected();
                    }

                    if(connected)
                    {
                        WifiInfo info = wm.getConnectionInfo();
                        if(info == null)
                        {
                            Logger.logWarn("Variables", "CM reports Wifi connection, but no info");
                        }
                        else
                        {
                            StringBuilder sb = new StringBuilder();
                            sb.append(">>> CONNECTION <<<\n\n");
                            sb.append(info.getSSID());
                            sb.append("\n\n");
                            sb.append("Mac: ");
                            sb.append(info.getBSSID());
                            sb.append("\n");
                            sb.append("IP : ");
                            sb.append(TaskerUtils.ipv4String(info.getIpAddress()));
                            sb.append("\n");
                            sb.append("Sig: ");
                            // calculateSignalLevel with 10 levels reports 0 to 9.
                            sb.append(WifiManager.calculateSignalLevel(info.getRssi(), 10));
                            sb.append("\n");
                            sb.append("Spd: ");
                            sb.append(info.getLinkSpeed());
                            sb.append("Mbps");
                            val = sb.toString();
                        }
                    }
                    else
                    {
                        List<ScanResult> scanList = wm.getScanResults();
                        if(scanList != null)
                        {
                            StringBuilder sb = new StringBuilder();
                            int res = 0;
                            sb.append(">>> SCAN <<<\n\n");
                            for(ScanResult si:scanList)
                            {
                                // A blank line separates entries; it is written before every entry
                                // except the first.
                                if(res > 0)
                                    sb.append("\n\n");
                                sb.append(si.SSID);
                                sb.append("\n");
                                sb.append("Mac: ");
                                sb.append(si.BSSID);
                                sb.append("\n");
                                sb.append("Cap: ");
                                sb.append(si.capabilities);
                                sb.append("\n");
                                sb.append("Sig: ");
                                sb.append(WifiManager.calculateSignalLevel(si.level, 10));
                                sb.append("\n");
                                sb.append("Chl: ");
                                sb.append(Integer.toString(TaskerUtils.channelFromFrequency(si.frequency)));
                                res++;
                            }

                            val = sb.toString();
                        }
                    }
                }
            }
            else if(vi == 3) // %BLUE
            {
                BluetoothAdapter ba;

                // Off the main thread a cached adapter is preferred. When there is none, a Looper
                // is prepared for this thread before getAdapter, but only if the thread has none,
                // since Looper.prepare throws when one already exists.
                if(BluetoothUtils.isEnabled() && !TaskerUtils.isMainThread())
                {
                    ba = BluetoothUtils.getCachedAdapter();
                    Logger.logDebug("Variables", "have adapter: " + (ba != null));
                    if(ba == null)
                    {
                        Logger.logDebug("Variables", "bt: prepare looper, Android bug workaround");
                        if(Looper.myLooper() == null)
                            Looper.prepare();

                        ba = BluetoothUtils.getAdapter(c);
                    }
                }
                else
                    ba = BluetoothUtils.getAdapter(c);

                if(ba == null)
                {
                    Logger.logError("Variables", ResourceUtils.getString(c, 145, new Object[0]));
                }
                else
                {
                    // An adapter that is still turning off counts as off.
                    val = onOff(ba.isEnabled() && ba.getState() != BluetoothAdapter.STATE_TURNING_OFF);
                }
            }
            else if(vi == 44) // %KEYG
            {
                if(KeyguardHelper.hasKeyguardService(c))
                {
                    boolean enabled = KeyguardHelper.isKeyguardEnabled();
                    val = onOff(enabled);
                }
                else
                    Logger.logError("Variables", ResourceUtils.getString(c, 1879, new Object[0]));
            }
            else if(vi == 74) // %TRUN
            {
                String sr = ExecuteService.getLastResult();
                if(sr != null)
                    val = sr;
            }
            else if(vi == 83) // %TIME
            {
                val = Clock.formatTime(Clock.now());
            }
            else if(vi == 20) // %CLIP
            {
                val = ClipboardHelper.getClipText(c);
            }
            else if(vi == 48 || vi == 53) // %LOC, %LOCN
            {
                String p = vi == 48 ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
                Location loc = LocationElement.getLastFix(c, p);
                if(loc != null)
                    val = LocationElement.formatLocation(loc);
            }
            else if(vi == 49 || vi == 54) // %LOCACC, %LOCNACC
            {
                String p = vi == 49 ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
                Location loc = LocationElement.getLastFix(c, p);
                if(loc != null)
                    val = Integer.toString((int)loc.getAccuracy());
            }
            else if(vi == 50) // %LOCALT
            {
                Location loc = LocationElement.getLastFix(c, LocationManager.GPS_PROVIDER);
                if(loc != null)
                    val = String.valueOf(loc.getAltitude());
            }
            else if(vi == 51) // %LOCSPD
            {
                Location loc = LocationElement.getLastFix(c, LocationManager.GPS_PROVIDER);
                if(loc != null)
                    val = String.valueOf(loc.getSpeed());
            }
            else if(vi == 65) // %ROAM
            {
                TelephonyManager tm = (TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);
                val = onOff(tm != null && tm.isNetworkRoaming());
            }
            else if(vi == 72) // %SPHONE
            {
                AudioManager am = (AudioManager)c.getSystemService(Context.AUDIO_SERVICE);
                val = onOff(am != null && am.isSpeakerphoneOn());
            }
            else if(vi == 58) // %MUTED
            {
                AudioManager am = (AudioManager)c.getSystemService(Context.AUDIO_SERVICE);
                val = onOff(am != null && am.isMicrophoneMute());
            }
            else if(vi == 61) // %PNUM
            {
                TelephonyManager tm = (TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);
                if(tm != null)
                    val = tm.getLine1Number();
            }
            else if(vi == 22) // %CPUGOV
            {
                String governor = CpuFreq.getGovernor(0);
                if(!TextUtils.isEmpty(governor))
                    val = governor;
            }
            else if(vi == 71) // %SIMSTATE
            {
                TelephonyManager tm = (TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);
                if(tm != null)
                {
                    int simState = tm.getSimState();
                    if(simState >= 0 && simState < simStateNames.length)
                        val = simStateNames[simState];
                    else
                        Logger.logWarn("Variables", "bad sim state: " + simState);
                }
            }
            else if(vi == 70) // %SIMNUM
            {
                TelephonyManager tm = (TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);
                if(tm != null)
                {
                    String ss = tm.getSimSerialNumber();
                    if(ss != null)
                        val = ss;
                }
            }
            else if(vi == 59) // %NIGHT
            {
                int nightMode = ((UiModeManager)c.getSystemService(Context.UI_MODE_SERVICE)).getNightMode();
                if(nightMode == UiModeManager.MODE_NIGHT_YES)
                    val = onOff(true);
                else if(nightMode == UiModeManager.MODE_NIGHT_NO)
                    val = onOff(false);
                else
                    val = "auto";
            }
            else if(vi == 86) // %UIMODE
            {
                int modeType = ((UiModeManager)c.getSystemService(Context.UI_MODE_SERVICE)).getCurrentModeType();
                switch(modeType)
                {
                    case Configuration.UI_MODE_TYPE_UNDEFINED:  val = "undef"; break;
                    case Configuration.UI_MODE_TYPE_DESK: val = "desk"; break;
                    case Configuration.UI_MODE_TYPE_CAR: val = "car"; break;
                    case Configuration.UI_MODE_TYPE_TELEVISION:  val = "tv"; break;
                    case Configuration.UI_MODE_TYPE_APPLIANCE: val = "appliance"; break;
                    default: val = "normal"; break;
                }
            }
            else if(vi == 21) // %CPUFREQ
            {
                val = String.valueOf(CpuFreq.getCurCpuFreq(0));
            }
            else if(vi == 52) // %LOCTMS
            {
                Location loc = LocationElement.getLastFix(c, LocationManager.GPS_PROVIDER);
                if(loc != null)
                {
                    // The offset is read once into a local, so the check and the sum use the same
                    // value even if setTimeOffset runs meanwhile.
                    long offset = timeOffset;

                    // stop setting %LOCTMS until offset received
                    if(offset == Long.MAX_VALUE)
                    {
                        Logger.logDebug("Variables", "not setting %LOCTMS, offset not yet known");
                    }
                    else
                    {
                        long locTime = loc.getTime();
                        // The reading's time plus the offset, in whole seconds: a time of
                        // 1,000,000 ms and an offset of 2,000 ms give 1002.
                        long adjustedTime = locTime + offset;
                        Logger.logDebug("Variables", "curtime: " + System.currentTimeMillis() + " loctime " + locTime + " offset " + offset + " adjusted " + adjustedTime); 
                        val = String.valueOf(adjustedTime/1000);
                    }
                }
            }
            else if(vi == 55) // %LOCNTMS
            {
                // The network provider's time is reported without the offset.
                Location loc = LocationElement.getLastFix(c, LocationManager.NETWORK_PROVIDER);
                if(loc != null)
                    val = String.valueOf(loc.getTime()/1000);
            }
            else if(vi == 4) // %CALS
            {
                // Newline-separated keys of the map that Clock.readStats returns.
                Map cal = Clock.readStats(c.getContentResolver(), -1, true, true); 
                if(cal != null)
                    val = TaskerUtils.joinChars(TaskerUtils.toArrayList(cal.keySet()), '\n');
            }
            else if(vi == 5 || vi == 6 || vi == 7) // %CALTITLE, %CALDESCR, %CALLOC
            {
                List entries = Clock.getTimedEntries(c, System.currentTimeMillis()/1000);
                if(!TaskerUtils.isEmpty((Collection)entries))
                {
                    // Only the first entry is used, and a null field gives an empty string rather
                    // than the default.
                    TimedEntry te = (TimedEntry)entries.get(0);
                    if(vi == 5)
                        val = te.title;
                    else if(vi == 6)
                        val = te.description;
                    else 
                        val = te.subtitle;
                    if(val == null)
                        val = "";
                }
            }
            else if(vi == 2) // %BATT
            {
                IntentFilter ifilt = new IntentFilter();
                ifilt.addAction(Intent.ACTION_BATTERY_CHANGED);
                // Registering a null receiver for ACTION_BATTERY_CHANGED returns the last sticky
                // battery intent without keeping a registration.
                Intent battery = c.registerReceiver(null, ifilt, null, null);
                if(battery == null)
                    Logger.logError("Variables", "null intent from register battery changed receiver"); 
                else
                    val = Integer.toString(TaskerUtils.batteryPercent(battery.getExtras()));
            }
            else 
            {
                // Every name without a branch above, user name or built-in, is read from the
                // preferences file, with the default as fallback.
                val = getPrefValue(c, varName, val);
            }

        }
        catch(Exception e)
        {
            // Any failure is logged with its cause and never thrown to the caller.
            Logger.logErrorWithCause("Variables", "getValue: variable: " + varName, e);
        }

        return val;
    }

    private static String findLatestPhoto()
    {
        String latestPhoto = null;

        // Searches one level of DCIM subfolders on external storage, skipping hidden folders whose
        // names start with a dot, for the .jpg file with the newest modification time.
        File rootDir = TaskerUtils.getSdCardDir();
        if(rootDir != null)
        {
            File dcimDir = new File(rootDir, "DCIM");
            if(dcimDir.exists())
            {
                File [] subDirs = dcimDir.listFiles();
                if(subDirs != null)
                {
                    long latest = 0;

                    for(int i = 0; i<subDirs.length; i++)
                    {
                        if(subDirs[i].isDirectory())
                        {
                            String subDir = subDirs[i].getName();
                            if(subDir.charAt(0) == '.')
                                continue;
                            File subDirF = new File(dcimDir, subDir);
                            File [] images = subDirF.listFiles();
                            if(images != null)
                            {
                                for(int im = 0; im < images.length; im++)
                                {
                                    File imFile = images[im];
                                    String fName = imFile.getName();

                                    // The extension test is case-sensitive, so .JPG files are
                                    // ignored. A file is chosen only if its time beats latest,
                                    // which starts at 0.
                                    if(imFile.isFile() && fName.endsWith(".jpg"))
                                    {
                                        if(imFile.lastModified() > latest)
                                        {
                                            latest = imFile.lastModified();

                                            File sdRoot = TaskerUtils.toSdFile(subDirs[i]);
                                            // The returned path is rebuilt from
                                            // TaskerUtils.toSdFile of the subfolder plus the file
                                            // name.
                                            latestPhoto = (new File(sdRoot, fName)).toString();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return latestPhoto;
    }

    private synchronized static List findMatchingIndices(Context c, String root, String pattern, Bundle scratch)
    {
        Set<String> names = null;
        List indices = new ArrayList();
        SharedPreferences prefs = getVariablePrefs(c);
        int lnl = root.length();
        boolean local = isLocalName(root);

        // A local root with no bundle, or a root with no matching keys, gives an empty list.
        if(local)
        {
            if(scratch != null)
                names = scratch.keySet();
        }
        else
            names = prefs.getAll().keySet();

        if(names != null)
        {
            for(String name: names)
            {
                if(name.length() > lnl && name.startsWith(root))
                {
                    Integer n = TaskerUtils.parseInteger(name.substring(lnl));
                    // The pattern is matched against each slot's value, not its name, with
                    // StringUtil.wildcardMatch taking the pattern first.
                    if(n != null && StringUtil.wildcardMatch(pattern, local ? scratch.getString(name) : prefs.getString(name, null)))
                        indices.add(n);
                }
            }
            // Indices come back in ascending order whatever the key order was.
            Collections.sort(indices);
        }

        return indices;
    }
 
    private synchronized static String getPrefValue(Context c, String name, String def)
    {
        return getVariablePrefs(c).getString(name, def);
    }

    public static SharedPreferences getVariablePrefs(Context c)
    {
        // All global variables share one preferences file, opened in mode 0, which is
        // MODE_PRIVATE.
        return c.getSharedPreferences(Constants.PREFS_NAME, 0);
    }

    public synchronized static String getStoredOrEmpty(Context c, String varName)
    {
        // Reads storage only, unlike getResolvedOrEmpty, which computes built-ins.
        return getPrefValue(c, varName, "");
    }

    public synchronized static String getResolvedOrEmpty(Context c, String varName)
    {
        return resolveValue(c, varName, "");
    }

    public synchronized static boolean isVariableSet(Context c, String name)
    {
        // Checks storage only, so a computed built-in that was never stored reports false.
        return getVariablePrefs(c).contains(name);
    }

    public synchronized static String getStoredValue(Context c, String name, Bundle vars)
    {
        // A local name missing from vars gives null, while a missing global gives an empty string.
        // vars must not be null for a local name.
        return isLocalName(name) ? vars.getString(name) : getStoredOrEmpty(c, name);
    }

    public synchronized static void updateGpsFix(Context c)
    {
        // The first non-null GPS location after start, or after a null one, announces %LOC and
        // %LOCACC, plus %LOCALT and %LOCSPD when the location has them.
        Location loc = LocationElement.getLastFix(c, "gps");
        if(loc == null)
            Logger.logDebug("Variables", "got null fix from location manager for GPS");
        else if(lastGpsFix == null)
        {
            fireVariableSet(c, 48);
            fireVariableSet(c, 49);
            if(loc.hasAltitude())
                fireVariableSet(c, 50);
            if(loc.hasSpeed())
                fireVariableSet(c, 51);
        }
        else if(loc.getTime() != lastGpsFix.getTime())
        {
            // A later location counts as new only when its time differs. %LOCTMS is then always
            // announced, and the other four only when their values changed.
            fireVariableSet(c, 52);
            if(lastGpsFix.getAccuracy() != loc.getAccuracy())
                fireVariableSet(c, 49);
            if(lastGpsFix.getLatitude() != loc.getLatitude() || lastGpsFix.getLongitude() != loc.getLongitude())
                fireVariableSet(c, 48);
            if(loc.getAltitude() != lastGpsFix.getAltitude())
                fireVariableSet(c, 50);
            if(loc.getSpeed() != lastGpsFix.getSpeed())
                fireVariableSet(c, 51);
        }
        // Stored even when null, so the next real location is treated as a first one again.
        lastGpsFix = loc;
    }

    public synchronized static void updateNetFix(Context c)
    {
        Location loc = LocationElement.getLastFix(c, "network");
        if(loc == null)
            Logger.logDebug("Variables", "got null fix from location manager for net");
        else if(lastNetFix != null)
        {
            // The same scheme for the network provider. A new time announces %LOCNTMS, plus
            // %LOCNACC and %LOCN when accuracy or position changed; a first location announces
            // only %LOCN.
            if(loc.getTime() != lastNetFix.getTime())
            {
                fireVariableSet(c, 55);
                if(lastNetFix.getAccuracy() != loc.getAccuracy())
                    fireVariableSet(c, 54);
                if(lastNetFix.getLatitude() != loc.getLatitude() || lastNetFix.getLongitude() != loc.getLongitude())
                    fireVariableSet(c, 53);
            }
        }
        else
            fireVariableSet(c, 53);
        lastNetFix = loc;
    }

    public static void clearVarByIndex(Context c, int varIndex)
    {
        // Only broadcasts a clear; nothing is removed from storage.
        notifyClear(c, getVarName(varIndex));
    }

    private static void notifyClear(Context context, String varName)
    {
        // No bundle is passed, so a local name is never announced through this path.
        sendVariableBroadcast(context, "net.ixletro.android.tasker.VCLEARUM", varName, null);
    }

    public static void notifyClearLocal(Context c, String s, Bundle vars)
    {
        sendVariableBroadcast(c, "net.ixletro.android.tasker.VCLEARUM", s, vars);
    }

    public static void fireVariableSet(Context context, int varId)
    {
        sendVariableBroadcast(context, "net.ixletro.android.tasker.VSETUM", getVarName(varId), null);
    }

    public static void notifySet(Context c, String varName)
    {
        sendVariableBroadcast(c, "net.ixletro.android.tasker.VSETUM", varName, null);
    }

    public static void notifySetLocal(Context c, String s, Bundle vars)
    {
        sendVariableBroadcast(c, "net.ixletro.android.tasker.VSETUM", s, vars);
    }

    // %WIN and %NTITLE need the accessibility service
    public static void warnIfNeedsAccessibility(Context c, int varIndex)
    {
        if((varIndex == 99 || varIndex == 60) && !MyAccessibilityService.isRunning())
            TaskerUtils.showInfo(c, 882, new Object[0]);
    }

    public static boolean matchesVarName(String label)
    {
        Matcher m = varPattern.matcher(label);
        // A whole-string match with the bare-name pattern, so %abc(1), or a name with text around
        // it, is rejected.
        return m.matches();
    }

    public static boolean isValidName(String varSpec)
    {
        Matcher m = varArgPattern.matcher(varSpec);
        // A whole-string match that allows the optional parenthesised part.
        return m.matches();
    }

    public static boolean isValidListRef(String ref)
    {
        boolean ok = true;

        // Accepted index forms are #, #<, #>, <, >, #? followed by anything, digits only, or a
        // bare variable name. Ranges fail this test, so %arr(1:3) is not valid here, while %arr(2)
        // and %arr(%i) are. Empty parentheses fail, and a name without parentheses passes.
        if(isValidName(ref))
        {
            int param = ref.lastIndexOf("(");
            if(param != -1)
            {
                String index = ref.substring(param+1, ref.length()-1);
                if(TextUtils.isEmpty(index))
                    ok = false;
                else if(
                        index.equals("#") ||
                        index.equals("#<") ||
                        index.equals("#>") ||
                        index.equals("<") ||
                        index.equals(">") ||
                        index.startsWith("#?") ||
                        TextUtils.isDigitsOnly(index) ||
                        matchesVarName(index)
                       )
                {}
                else
                    ok = false;
            }
        }
        else
            ok = false;

        return ok;
    }

    private static int getIndexValue(Context c, String name, Bundle scratch)
    {
        // Expands the reference with blanks as 0, so an unset %idx gives index 0, and text that
        // does not parse as an integer also gives 0.
        String taskIndexValue = substituteVariables(c, name, true, scratch);
        Integer ti = TaskerUtils.parseInteger(taskIndexValue);
        int pos = (ti == null) ? 0 : ti; 

        return pos;
    }

    public static boolean isInList(String name)
    {
        // A name that is not a built-in gives -1, which is never in listedIds, so the result is
        // false.
        return listedIds.contains(getVarIndex(name));
    }

    static
    {
        // The ids listed here, in this order, are what collectVariableLabels shows in listed-only
        // mode, before sorting them by label.
        listedIds = new ArrayList();

        listedIds.add(0);
        listedIds.add(3);
        listedIds.add(8);
        listedIds.add(9);
        listedIds.add(10);
        listedIds.add(11);
        listedIds.add(12);
        listedIds.add(13);
        listedIds.add(14);
        listedIds.add(15);
        listedIds.add(16);
        listedIds.add(17);
        listedIds.add(18);
        listedIds.add(19);
        listedIds.add(20);
        listedIds.add(39);
        listedIds.add(33);
        listedIds.add(34);
        listedIds.add(35);
        listedIds.add(36);
        listedIds.add(37);
        listedIds.add(40);
        listedIds.add(41);
        listedIds.add(42);
        listedIds.add(47);
        listedIds.add(48);
        listedIds.add(49);
        listedIds.add(50);
        listedIds.add(51);
        listedIds.add(52);
        listedIds.add(53);
        listedIds.add(54);
        listedIds.add(55);
        listedIds.add(56);
        listedIds.add(57);
        listedIds.add(60);
        listedIds.add(62);
        listedIds.add(63);
        listedIds.add(64);
        listedIds.add(67);
        listedIds.add(69);
        listedIds.add(73);
        listedIds.add(74);
        listedIds.add(75);
        listedIds.add(82);
        listedIds.add(76);
        listedIds.add(77);
        listedIds.add(78);
        listedIds.add(79);
        listedIds.add(80);
        listedIds.add(81);
        listedIds.add(86);
        listedIds.add(97);
        listedIds.add(88);
        listedIds.add(89);
        listedIds.add(90);
        listedIds.add(91);
        listedIds.add(92);
        listedIds.add(93);
        listedIds.add(94);
        listedIds.add(95);
        listedIds.add(99);
    }

    public static String stripPrefix(String s)
    {
        // Drops the first character without checking that it is PREFIX; an empty string throws.
        return s.substring(1);
    }


    public static boolean isBuiltIn(String name)
    {
        // An exact, case-sensitive lookup in varIndexes, so %batt is not a built-in while %BATT
        // is.
        return getVarIndex(name) != -1; 
    }

    public static int getVarIndex(String name)
    {
        Integer ei = (Integer)varIndexes.get(name);
        return ei == null ? -1 : ei;
    }

    public static synchronized int getUsedCount()
    {
        return usedIds == null ? 0 : usedIds.size();
    }

    public static String getVolumeName(int streamId)
    {
        // A linear reverse lookup over volumeStreams that returns null for a stream with no %VOL
        // name.
        Iterator i = volumeStreams.keySet().iterator();
        while(i.hasNext())
        {
            String name = (String)i.next();
            int value = (Integer)volumeStreams.get(name);
            if(value == streamId)
                return name;
        }

        return null;
    }

    public static void addFeatureVars(Context c, EditContext ec, List fmrs)
    {
        // Pairs each built-in with its display label by position. It is offered when the edit
        // context matches the full name, the name without %, or the label, and each result reads
        // label [%NAME].
        String [] names = ResourceUtils.getStringArray(c.getResources(), 74);
        for(int i=0; i<varNames.length; i++)        
        {
            String vname = varNames[i], noPrefix = vname.substring(1), feat = names[i];
            if(ec.matches(vname) || ec.matches(feat) || ec.matches(noPrefix))
                fmrs.add(new MatchResult(FeatureType.FeatureVar, feat + " [" + vname + "]", true, null));
        }
    }

    public static boolean containsVar(String s)
    {
        // null gives false; otherwise any bare-name reference anywhere in s counts.
        return s != null && varPattern.matcher(s).find();
    }

    public static boolean isIndexedRef(String ref)
    {
        // A valid name with a ( in it, as in %arr(2).
        return isValidName(ref) && ref.contains("(");
    }

    // local or global
    public synchronized static boolean isVariableDefined(Context c, String var, Bundle scratch)
    {
        boolean def = true;

        // An array reference is first reduced to a plain slot name. A reference that cannot be
        // reduced, such as a range, counts as not defined.
        var = resolveArrayRef(c, var, scratch);
        if(var != null)
        {
            boolean inUse = false;
 
            // Without a bundle only the preferences file is consulted, even for a local name.
            if(scratch == null)
                inUse = isVariableSet(c, var);                    
            else
                inUse = existsVariable(c, var, scratch);

            if(!inUse)
            {
                // A built-in that is not stored counts as defined when resolveValue can compute a
                // value for it; the null default shows when it could not.
                if(isBuiltIn(var))
                {
                    String value = resolveValue(c, var, null);
                    if(value == null)
                        def = false;  
                }
                else
                    def = false;  
            }
        }
        else
            def = false;
        return def;
    }

    public static boolean isLocalVar(String s)
    {
        boolean local = false;
        Matcher m = varPattern.matcher(s);
        // Only the first reference in s is checked.
        if(m.find() && isLocalName(m.group()))
            local = true;
        return local;
    }

    public synchronized static boolean existsVariable(Context c, String vn, Bundle scratch)
    {
        // A local name with no bundle never exists. A global one exists once stored, even with an
        // empty value.
        return isLocalName(vn) ? (scratch == null ? false : scratch.containsKey(vn)) : isVariableSet(c, vn);
    }

    public synchronized static int clearIndexed(Context c, String root, Bundle vars)
    {
        // Removes every root-plus-integer slot in one pass, without broadcasts, and returns how
        // many there were, or 0 when there were none.
        List names = listVariableNames(c, root, false, vars);
        if(names.size() > 0)
        {
            if(isLocalName(root))
            {
                for(Object o: names)
                    vars.remove((String)o);
            }
            else
            {
                SharedPreferences.Editor editor = getVariablePrefs(c).edit();
                for(Object o: names)
                    editor.remove((String)o);
                editor.commit();
            }
        }
        return names.size();
    }

    private synchronized static boolean isPlayingTasker(Context c, int varIndex)
    {
        // Reads the stored %MTRACK (id 57).
        return isVariableSet(c, getVarName(57));
    }

    private synchronized static String getTaskerTitle(Context c, int varIndex)
    {
        return getStoredOrEmpty(c, getVarName(57));
    }

    public static String resolveArrayRef(Context c, String baseName, Bundle localPars)
    {
        // A single-index reference collapses to root plus index: %arr(2) becomes %arr2, and
        // %arr(%i) with %i=3 becomes %arr3.
        if(TaskerVariables.isIndexedRef(baseName))
        {
            int param = baseName.lastIndexOf("(");
            if(param != -1)
            {
                String index = baseName.substring(param+1, baseName.length()-1);
                String root = baseName.substring(0, param);
                Integer indexConstant = null;
                if(TextUtils.isDigitsOnly(index))
                {
                    indexConstant = TaskerUtils.parseInteger(index);
                }
                else if(matchesVarName(index))
                {
                    indexConstant = getIndexValue(c, index, localPars);
                }

                // A negative index from a variable leaves the reference indexed, and the check
                // below turns that into null.
                if(indexConstant != null && indexConstant >= 0)
                    baseName = root + indexConstant;
            }
        }

        // Anything still indexed, such as a range or a #-form, is logged and reported as null.
        if(TaskerVariables.isIndexedRef(baseName))
        {
            Logger.logWarn("Variables", "rsir: complex array reference: " + baseName);
            baseName = null;
        }

        return baseName;
    }


    public static boolean isLocalName(String name)
    {
        // A name is local when it has no upper-case letter and is not made of digits except for
        // one character. %abc and %a1 are local, and %Abc and %ABC are global. %123 is global
        // because its three digits equal its length minus one, the % itself counting toward the
        // length.
        boolean local = true;
        if(name == null)
        {
            Logger.logWarn("Variables", "ilvn: null name");
            local = false;
        }
        else
        {
            final int len = name.length();
            int numCount = 0;
            for(int i=0; i<len; i++)
            {
                char c = name.charAt(i);
                if(Character.isUpperCase(c))
                {
                    local = false;
                    break;
                }
                else if(Character.isDigit(c))
                    numCount++;
            }

            if(local && numCount == name.length()-1)
                local = false;

        }

        return local;
    }

    public static boolean endsWithDigit(String s)
    {
        // Checks ASCII digits only; an empty string throws.
        char c = s.charAt(s.length()-1);
        return c >= '0' && c <= '9';
    }

    public static String trimNumericSuffix(String s)
    {
        // Removes one trailing run of ASCII digits: %arr12 becomes %arr, and %123 becomes %.
        return s.replaceFirst("[0-9]+$", "");
    }

    public static String stripNumericSuffix(String s)
    {
        // The same replacement as trimNumericSuffix.
        return s.replaceFirst("[0-9]+$", "");
    }

    private static int findNumericSuffixStart(String s)
    {
        // Returns the index where the trailing digit run begins, or -1 when the last character is
        // not a digit: %arr12 gives 4, and an all-digit string gives 0. Character.isDigit also
        // accepts non-ASCII digits, unlike the regex-based suffix helpers.
        int textEnd = s.length();
        while(textEnd > 0 && Character.isDigit(s.charAt(textEnd-1)))
            textEnd--;

        return textEnd == s.length() ? -1 : textEnd;
    }

    public static final String sanitizeName(String name)
    {
        // Every character other than an ASCII letter, digit or underscore becomes _. Then an a is
        // added in front of a leading _ or digit, and after a trailing _. So my var! becomes
        // my_var_ and then my_var_a, and 1x becomes a1x. An empty name throws at charAt(0).
        String s = name.replaceAll("[^\\w0-9_]", "_");
        char c = s.charAt(0);
        if(c == '_' || Character.isDigit(c))
            s = "a" + s;
        c = s.charAt(s.length()-1);
        if(c == '_')
            s = s + "a";
        return s;
    }
    
    // capitalizes the first lower case letter of each local variable name
    public static String capitalizeLocalNames(String expr)
    {
        if(!TextUtils.isEmpty(expr))
        {
            // Uses the pattern with the optional parenthesised part, so each whole reference is
            // copied through in one piece.
            Matcher m = varArgPattern.matcher(expr);

            int start, end;
            int prevEnd = 0;
            StringBuilder resultSb = new StringBuilder();
            while(m.find())
            {
                start = m.start();
                end = m.end();
                String splat = expr.substring(prevEnd, start);
                resultSb.append(splat);
                prevEnd = end;

                String varSpec = m.group();

                // The result has an upper-case letter, so isLocalName will then treat it as a
                // global name: %abc + %Def becomes %Abc + %Def. A lower-case letter inside the
                // parentheses is capitalized only when the name part has none.
                if(isLocalName(varSpec))
                {
                    StringBuilder capFixSb = new StringBuilder();
                    boolean capped = false; 
                    for(int i=0; i<varSpec.length(); i++)
                    {
                        char c = varSpec.charAt(i);

                        // capitalize the first lower case found
                        if(!capped && Character.isLowerCase(c))
                        {
                            c = Character.toUpperCase(c);
                            capped = true;
                        }

                        capFixSb.append(c);
                    }
                    
                    resultSb.append(capFixSb.toString());
                }
                else
                    resultSb.append(varSpec);
            }
            // Appends the text after the last match.
            resultSb.append(expr.substring(prevEnd, expr.length()));

            expr = resultSb.toString();
        }

        return expr;
    }
}

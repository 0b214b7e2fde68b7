/*
 * Reads CPU frequency and governor settings from the Linux cpufreq sysfs files and writes changes
 * back through shell echo commands. Reads go through readCpuFreqValue and readWordsFromFile, which
 * turn a missing or unreadable file into 0 or an empty array instead of an exception.
 * applyCpuSettings compares the requested values with the current ones and issues commands only
 * for those that differ. When both bounds change, it orders the commands so that a minimum above
 * the old maximum is written after the new maximum. Saved maximums live in SharedPreferences under
 * "cpum" plus the core number, and the core count is cached after its first scan.
 */
package net.ixletro.android.tasker;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.File;
import java.util.Arrays;

public final class CpuFreq
{
    /**
     * -1 means not yet counted; getCpuCount replaces it with the scan result, even when that
     * result is 0, and never scans again.
     */
    private static int cachedCpuCount = -1;

    /**
     * Covers cores 0 to getCpuCount()-1, and each core is saved only if it has no positive stored
     * value yet.
     */
    public static void saveCpuMaxFreqs(SharedPreferences prefs)
    {
        int cores = getCpuCount();
        for (int i=0; i < cores; i++)
            saveCpuMaxFreq(prefs, i);
    }

    public static void saveCpuMaxFreq(SharedPreferences prefs, int core)
    {
        String key = "cpum" + core;
        // A missing key reads as -1, so it is filled in, and a stored 0 or less is retried; a
        // stored positive value is kept, so the first successful read wins.
        if (prefs.getInt(key, -1) <= 0)
        {
            int freq = readCpuFreqValue(core, "scaling_max_freq");
            if (freq > 0)
            {
                prefs.edit().putInt(key, freq).commit();
            }
            else
                Logger.logDebug("CPU", "cpu" + core + ": couldn't get max freq");
        }
    }

    public static int getSavedMaxFreq(SharedPreferences prefs, int core)
    {
        return prefs.getInt("cpum" + core, 0);
    }

    /////////////////////////////////////////////////////////

    public static boolean applyCpuSettings(int core, String gov, int minFreq, int maxFreq)
    {
        // Returns true when nothing needs to change or the commands succeed, and false only when
        // runCommands reports a nonzero result. An empty gov, or a frequency of 0 or less, means
        // that setting is left as it is.
        boolean ok = true;

        int cmds = 0;

        String curGov = getGovernor(core);
        int curMinFreq = readCpuFreqValue(core, "scaling_min_freq");
        int curMaxFreq = readCpuFreqValue(core, "scaling_max_freq");

        Logger.logDebug("CPU", 
                curGov + "/" + curMinFreq + "/" + curMaxFreq + 
                " -> " + 
                gov + "/" + minFreq + "/" + maxFreq
        );

        // A requested value equal to the current one is cleared to "" or 0, so cmds counts only
        // the settings that actually change and sizes the array below; getGovernor returns ""
        // rather than null, so curGov.equals cannot throw.
        if (TextUtils.isEmpty(gov) || curGov.equals(gov)) gov = ""; else cmds++;
        if (minFreq <= 0 || curMinFreq == minFreq) minFreq = 0; else cmds++;
        if (maxFreq <= 0 || curMaxFreq == maxFreq) maxFreq = 0; else cmds++;

        if (cmds > 0)
        {
            String[] cs = new String[cmds];
            // The array is filled from the end backwards, which gives the default order min, max,
            // governor; with all three changing, the governor goes to index 2, max to index 1 and
            // min to index 0.
            int ci = cs.length;
            if (!TextUtils.isEmpty(gov))
            {
                String cmd = "echo '" + gov + "' > " + cpuSysfsPath(core, "scaling_governor");
                cs[--ci] = cmd;
            }

            if (maxFreq > 0)
            {
                String cmd = "echo '" + maxFreq + "' > " + cpuSysfsPath(core, "scaling_max_freq");
                cs[--ci] = cmd;
            }

            if (minFreq > 0)
            {
                String cmd = "echo '" + minFreq + "' > " + cpuSysfsPath(core, "scaling_min_freq");

                // a new min above the current max has to be written after the new max
                if (minFreq > curMaxFreq && maxFreq > 0)
                {
                    Logger.logDebug("CPU", "newMin " + minFreq + " > curMax " + curMaxFreq + ", do newMax " + maxFreq + " first");
                    // Example: current max 1000000, new min 1200000, new max 1500000 and the
                    // governor unchanged. cmds is 2 and max lands in index 1; this swap then moves
                    // it to index 0 and puts min in index 1, so max comes first.
                    String temp = cs[ci];
                    cs[ci] = cmd;
                    cs[--ci] = temp;
                }
                else
                    cs[--ci] = cmd;
            }

            if (ServiceChecker.runCommands(true, 5000L, cs, null, null) != 0)
                ok = false;
        }
        else
            Logger.logDebug("CPU", "no changes needed");

        return ok;
    }

    /////////////////////////////////////////////////////////

    private static String cpuSysfsPath(int core, String suffix)
    {
        // For example, core 2 with scaling_max_freq gives
        // /sys/devices/system/cpu/cpu2/cpufreq/scaling_max_freq.
        return "/sys/devices/system/cpu/cpu" + core + "/cpufreq/" + suffix;
    }

    private static String[] getFileContentsAsStrings(File f)
    {
        String[] texts;
        if (f.exists())
        {
            String contents = null;
            contents = TaskerUtils.readFileText(f);
            if (contents != null)
            {
                // Splits on runs of whitespace, so spaces and newlines both separate words;
                // leading whitespace yields an empty first element, and trailing whitespace yields
                // none.
                texts = contents.split("\\s+");
                if (texts != null)
                    for (int i=0; i<texts.length; i++)
                        texts[i] = texts[i].trim();
            }
            else
                texts = new String[0];
        }
        else
            texts = new String[0];

        return texts;
    }

    private static String[] readWordsFromFile(String filename)
    {
        return getFileContentsAsStrings(new File(filename));
    }

    public static boolean isCpuAvailable()
    {
        // Only core 0 is tested; a count of 0 means that no cpu0 directory exists.
        boolean ok = true;

        int count = getCpuCount();
        if (count == 0)
        {
            ok = false;
            Logger.logWarn("CPU", "avail: no CPUs");
        }
        else
            ok = isCpuUsable(0); // only check first

        Logger.logDebug("CPU", "found " + count + " CPUs, 0 valid: " + ok);

        return ok;
    }

    private static boolean isCpuUsable(int core)
    {
        // The checks run inside a do-while(false), so any failed check can break out with ok still
        // false; ok becomes true only after every check passes.
        boolean ok = false;

        try
        {
            int minFreq = readCpuFreqValue(0, "cpuinfo_min_freq");
            int maxFreq = readCpuFreqValue(0, "cpuinfo_max_freq");

            do
            {
                // readCpuFreqValue returns 0 for a missing or unparsable file, so 0 here means the
                // bound is unknown.
                if (minFreq == 0)
                {
                    Logger.logDebug("CPU", "avail: couldn't get min freq");
                    break;
                }

                if (maxFreq == 0)
                {
                    Logger.logDebug("CPU", "avail: couldn't get max freq");
                    break;
                }

                try
                {
                    String[] freqs = getAvailableFreqs(0);
                    // An empty frequency list passes this check, while any listed value outside
                    // the min to max range returns false at once; a null from parseInteger would
                    // throw on unboxing and end in the catch below.
                    for (String freq : freqs)
                    {
                        int freqVal = TaskerUtils.parseInteger(freq);
                        if (freqVal < minFreq || freqVal > maxFreq)
                        {
                            Logger.logDebug("CPU", "avail: freq " + freqVal + " out of CPU range");
                            return ok;
                        }
                    }
                }
                catch (Exception e)
                {
                    Logger.logErrorWithCause("CPU", "available(int),freqs", e);
                    break;
                }

                try
                {
                    File f = new File(cpuSysfsPath(0, "scaling_governor"));
                    if (!f.exists())
                    {
                        Logger.logDebug("CPU", "avail: no governor file");
                        break;
                    }
                }
                catch (Exception e)
                {
                    Logger.logErrorWithCause("CPU", "available(int),gov", e);
                    break;
                }

                try
                {
                    String ts = "avail/" + core;
                    String[] govs = getAvailableGovernors(0);
                    if (TaskerUtils.isEmpty(govs))
                    {
                        Logger.logDebug("CPU", "avail: no governors");
                        break;
                    }
                }
                catch (Exception e)
                {
                    Logger.logErrorWithCause("CPU", "available(int),govs", e);
                    break;
                }
                ok = true;
            } while (false);
        }
        catch (Exception e)
        {
            Logger.logErrorWithCause("CPU", "available(int),maxmin", e);
        }

        return ok;
    }

    /////////////////////////////////////////////////////////

    public static String[] getAvailableGovernors(int cpu)
    {
        // Sorts the list alphabetically and drops "userspace", so isGovernorAvailable always
        // reports that governor as unavailable; an empty list is returned exactly as it was read.
        String[] govs = readWordsFromFile(cpuSysfsPath(cpu, "scaling_available_governors"));

        String[] ss;

        if (!TaskerUtils.isEmpty(govs))
        {
            Arrays.sort(govs);

            if (TaskerUtils.indexOf("userspace", govs) != -1)
            {
                ss = new String[govs.length - 1];
                int i=0;
                for (String g : govs)
                    if (!g.equals("userspace"))
                        ss[i++] = g;
            }
            else
                ss = govs;
        }
        else
            ss = govs;

        return ss;
    }

    public static String[] getAvailableFreqs(int core)
    {
        // Falls back in this order: the scaling_available_frequencies list, then the first column
        // of stats/time_in_state, then, for core 0 only, a system-wide list under /system/etc.
        String[] freqs = readWordsFromFile(cpuSysfsPath(core, "scaling_available_frequencies"));

        if (TaskerUtils.isEmpty(freqs))
        {
            Logger.logDebug("CPU", "cpu " + core + ": no scaling_available_frequencies, try stats");
            freqs = readStateTableFreqs(cpuSysfsPath(core, "stats/time_in_state"));
        }

        if (core == 0 && TaskerUtils.isEmpty(freqs))
        {
            Logger.logDebug("CPU", "still no freqs, try /system/etc/scaling_available_frequencies");
            freqs = readWordsFromFile("/system/etc/scaling_available_frequencies");
        }

        return freqs;
    }

    private static String[] readStateTableFreqs(String filename)
    {
        String[] fields = readWordsFromFile(filename);
        String[] freqs = new String[0];
        if (!TaskerUtils.isEmpty(fields))
        {
            // time_in_state holds frequency and time pairs, and only the first word of each pair
            // is kept; the words 300000 120 600000 45 give 300000 and 600000, while an odd word
            // count returns an empty array.
            if (fields.length % 2 != 0)
                Logger.logWarn("CPU", "odd number of freq entries in state table: " + fields.length);
            else
            {
                freqs = new String[fields.length / 2];
                for (int i=0; i < fields.length; i += 2)
                    freqs[i/2] = fields[i];
            }
        }
        return freqs;
    }

    public static int getCurCpuFreq(int core)
    {
        return readCpuFreqValue(core, "scaling_cur_freq");
    }

    public static int getMaxCpuFreq(int core)
    {
        return readCpuFreqValue(core, "scaling_max_freq");
    }

    public static int getMinCpuFreq(int core)
    {
        return readCpuFreqValue(core, "scaling_min_freq");
    }

    private static int readCpuFreqValue(int core, String fileName)
    {
        // 0 stands for a missing file, a failed read, or text that does not parse as an integer.
        int value = 0;
        File f = new File(cpuSysfsPath(core, fileName));
        if (f.exists())
        {
            String s = TaskerUtils.readFileText(f, false);
            if (s != null)
            {
                Integer iv = TaskerUtils.parseInteger(s.trim());
                if (iv != null)
                    value = iv;
            }
        }
        else
            Logger.logDebug("CPU", "cpu" + core + ": missing file " + f.toString());
        return value;
    }

    public static boolean isFreqAvailable(int core, int hz)
    {
        boolean ok = true;

        String[] freqs = getAvailableFreqs(core);

        // Matching is on the decimal text, so hz must equal a listed entry exactly; for example,
        // 1200000 matches only the word "1200000".
        if (TaskerUtils.indexOf(String.valueOf(hz), freqs) == -1)
        {
            ok = false;
            Logger.logError("CPU", "unavailable freq: " + hz);
        }

        return ok;
    }

    public static boolean isGovernorAvailable(int core, String gov)
    {
        boolean ok = true;

        String ts = "testGov/" + core + "/" + gov;
        String[] govs = getAvailableGovernors(core);
        if (govs == null || TaskerUtils.indexOf(gov, govs) == -1)
        {
            ok = false;
            Logger.logError("CPU", "unavailable governor: *" + gov + "*");
        }

        return ok;
    }

    public static int getCpuCount()
    {
        if (cachedCpuCount == -1)
        {
            int ci;
            // Counts cpu0, cpu1 and so on up to the first missing directory, so cpu0 and cpu2
            // without cpu1 give a count of 1.
            for (ci = 0; (new File("/sys/devices/system/cpu/cpu" + ci)).exists(); ci++);

            cachedCpuCount = ci;

            Logger.logDebug("CPU", "found " + cachedCpuCount + " CPUs");
        }
        return cachedCpuCount;
    }

    public static String getGovernor(int core)
    {
        String gov = TaskerUtils.readFileText(new File(cpuSysfsPath(core, "scaling_governor")));
        // An unreadable file gives "", which applyCpuSettings treats as different from any
        // non-empty requested governor.
        return (gov == null) ? "" : gov.trim();
    }

}

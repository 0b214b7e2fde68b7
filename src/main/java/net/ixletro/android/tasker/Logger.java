/*
 * Static logger that stamps each message with time and source and sends it to up to three sinks:
 * Android's log, a size-capped private file for warnings and errors, and log.txt in
 * TaskerUtils.getTaskerDir(), written through a memory buffer. init must run first; until then
 * both file sinks do nothing and readLog returns an empty string. Debug output is gated by
 * isLogging, while warnings and errors always reach the Android log. File and buffer work is
 * serialized on one lock, and loadSettings can switch sinks at runtime.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.io.File;

/**
 * A crude logging tool
 */
public final class Logger {
    // fields
    private static String logFileName = null;
    private static String tag = "";
    /**
     * Size cap in bytes for the private log file; 0 turns writeToFile off.
     */
    private static int maxBytes = 0;
    private static Context appContext = null;
    /**
     * Lines waiting for the external log; null when nothing is buffered.
     */
    private static StringBuilder buffer;
    /**
     * Guards the buffer and file access in writeLog, writeToFile, readLog and clearLog.
     */
    private static final Object lock = new Object();
    private static boolean initialized = false;
    private static boolean logEnabled = false;
    private static boolean sdLogging = false;

    private static String formatMessage(String src, String prefix, String msg) {
        return Clock.formatTime(Clock.now()) + "#" + src + ": " + prefix + msg;
    }

    /**
     * Takes at most six frames of each throwable, then repeats for its cause after a "Caused by:"
     * line.
     */
    public static String stackTraceOf(Throwable t) {
        StringBuilder sb = new StringBuilder();
        StackTraceElement elements[] = t.getStackTrace();
        int limit = 6;
        for (int i = 0; i < elements.length && i < limit; i++)
            sb.append(elements[i].toString()).append("\n");

        Throwable parent = t.getCause();
        if (parent != null)
            sb.append("Caused by:\n").append(stackTraceOf(parent));
        return sb.toString();
    }

    public static void logDeviceInfo(int apiLevel) {
        logDebug("Log", TaskerUtils.userAgent(false) + " SDK: " + apiLevel + " REL: " + android.os.Build.VERSION.RELEASE + " PRD: " + android.os.Build.PRODUCT + " DEV: " + android.os.Build.DEVICE + " MOD: " + android.os.Build.MODEL);
    }

    /**
     * Runs once; later calls return at once, so settings changes must go through loadSettings.
     */
    public static synchronized void init(Context c) {
        if (initialized)
            return;
        appContext = c.getApplicationContext();
        tag = PackageUtil.getOwnAppLabel(c);
        logFileName = "log.txt";
        loadSettings(TaskerUtils.getPrefs(c));
        initialized = true;
    }

    /**
     * maxBytes stays 0, disabling the private file, unless "lEnable" is set, in which case it
     * defaults to 2048 bytes.
     */
    public static synchronized void loadSettings(SharedPreferences tp) {
        if (tp.getBoolean("lEnable", false))
            maxBytes = tp.getInt("lSize", 2048);
        else
            maxBytes = 0;
        logEnabled = tp.getBoolean("leEnle", false);
        sdLogging = tp.getBoolean("dsd", false);
    }

    /**
     * A file larger than maxSize is renamed with a ".1" suffix, and deleted if the rename fails; a
     * smaller or missing file is left alone.
     */
    public static void rotateFile(File file, long maxSize) {
        if (file.exists() && file.length() > maxSize) {
            File newFile = new File(file.getParentFile(), file.getName() + ".1");
            if (!file.renameTo(newFile)) {
                Log.w("Log", "failed to rotate log " + file + " -> " + newFile + ", deleting instead");
                if (!file.delete())
                    Log.w("Log", "sugar, failed to delete it too");
            }
        }
    }

    /**
     * Walks to the innermost cause, logging one "Caused by:" line per link at the chosen level (0
     * debug, 1 warning, otherwise error), then logs at most six frames of that root cause only.
     */
    private static void logChain(String src, int logType, Throwable t) {
        while (true) {
            Throwable parent = t.getCause();
            if (parent == null)
                break;
            switch (logType) {
                case 0:
                    logDebug("", "Caused by:");
                    break;

                case 1:
                    logWarning("", "Caused by:", true);
                    break;

                default:
                    logError("", "Caused by:");
                    break;
            }
            t = parent;
        }
        StackTraceElement elements[] = t.getStackTrace();
        int limit = 6;
        for (int i = 0; i < elements.length && i < limit; i++) {
            String msg = elements[i].toString();
            switch (logType) {
                case 0:
                    logDebug("", msg);
                    break;

                case 1:
                    logWarning("", msg, true);
                    break;

                default:
                    logError("", msg);
                    break;
            }
        }

    }

    public static void logIntent(String src, Intent intent) {
        if (intent == null)
            logDebug(src, "null intent");
        else
            dumpBundle(src, intent.getExtras(), 1);
    }

    public static void logBundle(String label, Bundle bundle) {
        logDebug("Log", label);
        dumpBundle(label, bundle, 1);
    }

    /**
     * Each nesting level adds one tab; nested Bundles recurse, and other values print as "key /
     * value (class)", e.g. "\tcount / 5 (java.lang.Integer)".
     */
    private static void dumpBundle(String label, Bundle bundle, int indent) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < indent; i++)
            sb.append('\t');

        String prefix = sb.toString();
        if (bundle == null) {
            logDebug(label, prefix + "no keys");
        } else {
            for (String key: bundle.keySet()) {
                Object o = bundle.get(key);
                if (o == null)
                    logDebug("", prefix + key + ": null");
                else
                if (o.getClass() == android.os.Bundle.class) {
                    logDebug("", prefix + key + " (Bundle)");
                    dumpBundle("", (Bundle)o, indent + 1);
                } else {
                    sb = new StringBuilder();
                    sb.append(prefix).append(key).append(" / ");
                    sb.append(o.toString()).append(" (");
                    sb.append(o.getClass().getName()).append(")");
                    logDebug("", sb.toString());
                }
            }

        }
    }

    /**
     * The two sinks are checked separately, so a message may reach logcat, the buffered file, both
     * or neither.
     */
    public static void logDebug(String src, String msg) {
        if (!isLogging())
            return;
        String txt = formatMessage(src, "", msg);
        if (logEnabled)
            Log.d(tag, txt);
        if (sdLogging)
            writeLog(src, txt, false);
    }

    /**
     * Exceptions are logged at warning level, always including the private file, followed by their
     * cause chain.
     */
    public static void logException(String src, String msg, Exception e) {
        logWarning(src, msg + ": " + e.toString(), true);
        logChain(src, 1, e);
    }

    public static void logThrowable(String src, String msg, Throwable t) {
        logDebug(src, msg + ": " + t.toString());
        logChain(src, 0, t);
    }

    /**
     * Warnings skip the isLogging check and always reach logcat.
     */
    public static void logWarning(String src, String msg, boolean writeToFile) {
        String txt = formatMessage(src, "warning: ", msg);
        Log.w(tag, txt);
        if (writeToFile)
            writeToFile(src, txt);
        if (sdLogging)
            writeLog(src, txt, false);
    }

    public static void logConditional(String src, boolean prio, String msg) {
        if (prio)
            logWarning(src, msg, true);
        else
            logDebug(src, msg);
    }

    public static boolean isEnabled() {
        return initialized;
    }

    /**
     * Returns an empty string when uninitialized or when the private file is missing or empty;
     * otherwise the whole file, read under the lock.
     */
    public static String readLog() {
        String contents;
        synchronized (lock) {
            if (!initialized || logFileName == null)
                contents = "";
            else
            if (!(new File(appContext.getFilesDir(), logFileName)).exists() ||
                    ((new File(appContext.getFilesDir(), logFileName)).length() <= 0L)) {
                contents = "";
            } else {
                contents = TaskerUtils.readPrivateFile(appContext, logFileName);
            }
        }
        return contents;
    }

    public static void logError(String src, String msg) {
        String txt = formatMessage(src, "error: ", msg);
        Log.e(tag, txt);
        writeToFile(src, txt);
        if (sdLogging) writeLog(src, txt, false);
    }

    public static void logErrorWithCause(String src, String msg, Throwable cause) {
        logError(src, msg + ": " + cause.toString());
        logChain(src, 2, cause);
    }

    /**
     * The buffer is created on the first line; once it passes 1024 characters, or on a flush, it
     * is appended to the external log.txt and dropped. A flush with nothing buffered does nothing,
     * and without an SD card directory the buffered text is discarded.
     */
    private static void writeLog(String src, String txt, boolean closeChannel) {
        synchronized (lock) {
            if (!initialized || appContext == null)
                return;
            if (buffer == null) {
                if (closeChannel)
                    return;
                buffer = new StringBuilder(1152);
            }
            if (!closeChannel)
                buffer.append(Clock.formatTimestamp(Clock.now())).append(' ')
                .append(src).append(": ").append(txt).append('\n');
            if (closeChannel || buffer.length() > 1024) {
                if (TaskerUtils.getSdCardDir() != null) {
                    File dir = TaskerUtils.getTaskerDir();
                    if (!dir.exists())
                        dir.mkdirs();
                    if (dir.exists()) {
                        File logFile = new File(dir, "log.txt");
                        // Rotation happens once the existing file exceeds 1,500,000 bytes plus the
                        // pending text, e.g. 1,501,100 for an 1100-character buffer.
                        rotateFile(logFile, buffer.length() + 1500000L);
                        TaskerUtils.writeText(buffer.toString(), logFile, true);
                    }
                }
                buffer = null;
            }
        }
    }


    public static void logErrorConditional(String src, boolean prio, String msg) {
        if (prio)
            logError(src, msg);
        else
            logDebug(src, msg);
    }

    /**
     * Removes only the private log file; the external log and its buffer are untouched.
     */
    public static void clearLog() {
        synchronized (lock) {
            if (initialized && logFileName != null)
                appContext.deleteFile(logFileName);
        }
    }

    public static void logWarn(String src, String msg) {
        logWarning(src, msg, true);
    }

    /**
     * Pushes out lines still held in memory, since writeLog alone writes only after 1024
     * characters.
     */
    public static void flushLog() {
        if (sdLogging)
            writeLog(null, null, true);
    }

    private static void writeToFile(String src, String txt) {
        synchronized (lock) {
            if (initialized && appContext != null && maxBytes > 0) {
                String line = src + ": " + txt + "\n";
                File file = new File(appContext.getFilesDir(), logFileName);
                // 0 is Context.MODE_PRIVATE, which overwrites; adding 0x8000, Context.MODE_APPEND,
                // appends. With maxBytes 2048, a 1900-byte file and a 200-byte line, 2100 exceeds
                // the cap and the file restarts with that line alone.
                int fileMode = 0;
                // append while the file exists and stays within the size limit, else start afresh
                if (file.exists() && file.length() + (long)line.length() <= (long)maxBytes)
                    fileMode |= 0x8000;
                TaskerUtils.writeFile(appContext, line, logFileName, fileMode);
            }
        }
    }


    /**
     * Gates debug output only; warnings and errors do not consult it.
     */
    public static boolean isLogging() {
        return logEnabled || sdLogging;

    }

    /**
     * The Throwable is created here, so the first frame listed is this method.
     */
    public static String currentStackTrace() {
        return stackTraceOf(new Throwable());
    }
}

/*
 * Static helpers shared across an Android automation app: screen and density metrics, reads of
 * system settings and content providers, text formatting, toasts and dialogs, file reading,
 * writing, copying and deletion, file encryption, and control of components and services. Display
 * state lives in static fields that start at -1. initDensity must run before scaleToDensity
 * returns scaled values, and initScreenMetrics fills the width, height and dpi values that the
 * getters return. The file helpers build on one another: readFileText and readPrivateFile feed
 * readAll, copyFile and copyRecursive rely on copyStream, and the closeQuietly overloads absorb
 * close errors. cryptFile combines StreamCrypt with shred and file timestamps, and sendFileRequest
 * builds a temporary task of actions and runs it.
 */
package net.ixletro.android.tasker;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.telephony.ITelephony;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Final class with only static members, used without instances; its display fields are global to
 * the process.
 */
public final class TaskerUtils
{
    /**
     * Tag passed to the log calls throughout the class.
     */
    private static final String TASKER_TAG = "Utils";

    /**
     * Multiplies by the cached density and truncates toward zero, so density 1.5 and 5 give 7.
     * Until initDensity has run, density holds the -1 sentinel, so the input is logged and
     * returned unscaled.
     */
    public static int scaleToDensity(int scaleMe)
    {
        int ret = scaleMe;

        if (density == -1)
            Logger.logError(TASKER_TAG, "scaleToDensity: density not initialized");
        else
            ret = (int)(density * (float)scaleMe);

        return ret;
    }

    /**
     * Inverse of scaleToDensity: divides by the cached density and truncates, so at density 2.0
     * the value 32 gives 16. It relies on initDensity having set density.
     */
    public static int unscaleFromDensity(int scaled)
    {
        return (int)(scaled / density);
    }

    /**
     * Linear search that returns the first index whose element, unboxed as an Integer, equals v,
     * or -1 for a null list or no match. Every element must be an Integer, or the cast throws
     * ClassCastException; a null element throws NullPointerException when unboxed.
     */
    public static int indexOf(int v, List list)
    {
        if (list != null)
            for (int i = 0; i < list.size(); i++)
                if (v == ((Integer)list.get(i)).intValue())
                    return i;

        return -1;
    }

    /**
     * First matching index, or -1 when array is null or holds no match.
     */
    public static int indexOf(int v, int[] array)
    {
        if (array != null)
            for (int i = 0; i < array.length; i++)
                if (v == array[i])
                    return i;

        return -1;
    }

    /**
     * Calls s.equals, so s must be non-null while array entries may be null. Gives -1 when array
     * is null or nothing matches; fileExists uses this to search the private file list.
     */
    public static int indexOf(String s, String[] array)
    {
        if (array != null)
            for (int i = 0; i < array.length; i++)
                if (s.equals(array[i]))
                    return i;

        return -1;
    }

    /**
     * Maps an integer code to a setting key through ActionSpecs.getSettingKeyName and reads it
     * with getIntSetting, so it shares that method's -1 result for a missing setting.
     */
    public static int getSystemSetting(ContentResolver cr, int name)
    {
        return getIntSetting(cr, ActionSpecs.getSettingKeyName(name));
    }

    /**
     * Reads an integer setting and returns -1 both when the key is absent and on any other
     * exception, so a stored -1 cannot be told apart from a missing one. The brightness-mode
     * fallback recurses only one level, because the fallback key does not match the
     * brightness-mode name.
     */
    public static int getIntSetting(ContentResolver cr, String name)
    {
        int value;

        try
        {
            // The airplane-mode key is read from the global table when GlobalSettings reports that
            // table as available, otherwise from the system table; every other key always comes
            // from the system table.
            if (name.equals("airplane_mode_on") && GlobalSettings.isAvailable())
                value = GlobalSettings.getGlobalInt(cr, name);
            else
                value = Settings.System.getInt(cr, name);
        }
        catch (Settings.SettingNotFoundException e)
        {
            Logger.logWarn(TASKER_TAG, "getIntSetting: setting not found: " + name);
            value = -1;
        }
        catch (Exception e)
        {
            // Any other failure, including one from the global-table read, also yields -1.
            Logger.logWarn(TASKER_TAG, "getIntSetting: global setting not found: " + name);
            value = -1;
        }

        // fall back to the older brightness mode key
        if (value == -1 && name.equals("screen_brightness_mode"))
            value = getIntSetting(cr, "screen_auto");

        return value;
    }

    /**
     * Reads the default display size into a Point and picks the width or the height. A zero
     * result, including the case where no WindowManager is available, is replaced by defaultMe.
     * Unlike initScreenMetrics, it reads the display on every call and caches nothing.
     */
    private static int screenDimension(Context context, boolean width,
                                                        int defaultMe)
    {
        int ret = 0;
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null)
        {
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);
            ret = width ? size.x : size.y;
        }
        if (ret == 0)
            ret = defaultMe;
        return ret;
    }

    /**
     * Converts battery broadcast extras to a percentage by integer division, so level 45 and scale
     * 50 give 90. A missing level, or a missing or zero scale, returns -1, so the division never
     * runs with a zero divisor.
     */
    public static int batteryPercent(Bundle extras)
    {
        int ret = -1;

        int level = extras.getInt("level", -1);
        int scale = extras.getInt("scale", -1);
        if (level >= 0 && scale > 0)
            ret = (level * 100) / scale;

        return ret;
    }

    // change edittext field type while trying to keep the selection
    public static int setInputTypeKeepSelection(EditText view, int type)
    {
        // The selection is captured before setInputType because changing the input type can reset
        // it; the saved range is reapplied afterwards. The previous type is returned so a caller
        // can restore it with a second call.
        int oldtype;
        int selectionStart = view.getSelectionStart();
        int selectionEnd = view.getSelectionEnd();

        oldtype = view.getInputType();

        view.setInputType(type);
        view.setSelection(selectionStart, selectionEnd);

        return oldtype;
    }

    /**
     * equals is called on obj, so obj must not be null; list elements may be null. Returns the
     * first match or -1.
     */
    public static int indexOf(Object obj, List list)
    {
        if (list != null)
            for (int i = 0; i < list.size(); i++)
                if (obj.equals(list.get(i)))
                    return i;

        return -1;
    }

    /**
     * Sums the per-character widths filled in by Paint.getTextWidths. Because width is an int,
     * each += truncates the running total: widths 2.6 and 2.6 give 2 after the first step and 4
     * after the second, not 5.
     */
    public static int measureTextWidth(String text, Paint paint)
    {
        float[] floatArray = new float[text.length()];

        paint.getTextWidths(text, floatArray);

        int width = 0;
        for (float charWidth : floatArray)
            width += charWidth;

        return width;
    }

    /**
     * Builds a new bitmap from the whole source through a matrix rotated by 180 degrees, with
     * filtering on; a half turn keeps the width and height unchanged.
     */
    public static Bitmap rotateBitmap(Bitmap original, int rotateBy)
    {
        Matrix m = new Matrix();
        m.postRotate(180);
        return Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(),
                m, true);
    }

    /**
     * Returns a new bundle holding only String values, lowering a per-value length cutoff until
     * the kept values total under 100000 characters. Non-String values make getString return null
     * and are left out. Example: values of 40000, 40000 and 30000 characters total 110000 under
     * cutoff 50000, so the cutoff drops to 25000; all three exceed it and are removed, the total
     * becomes 0 and the result is empty. With 60000, 30000 and 30000, the first pass drops the
     * 60000 value, totals 60000 and stops.
     */
    public static final Bundle trimBundle(Bundle bundle, String context)
    {
        Bundle result = new Bundle();

        int maxString = 50000;
        int maxTotal = 100000;
        // totalSent starts at maxTotal so the loop body runs at least once.
        int totalSent = maxTotal;

        // halve the per-value cutoff until the total size is below the limit
        while (totalSent >= maxTotal)
        {
            // The total is recounted from zero on each pass, since the smaller cutoff may have
            // removed entries kept earlier.
            totalSent = 0;

            for (String key : bundle.keySet())
            {
                String value = bundle.getString(key);

                if (value != null)
                {
                    if (value.length() > maxString)
                    {
                        Logger.logWarn(TASKER_TAG, context+": dropping var " + key + " length " + value.length() + " cutoff " + maxString);
                        // A value kept under a larger cutoff in an earlier pass must be taken out
                        // again once the smaller cutoff excludes it.
                        if (result.containsKey(key))
                            result.remove(key);
                    }
                    else
                    {
                        if (!result.containsKey(key))
                            result.putString(key, value);

                        // Only values within the cutoff count toward the total. Once maxString
                        // halves down to zero, only empty strings qualify, so the total falls
                        // below the limit and the loop ends.
                        totalSent += value.length();
                    }
                }
            }

            maxString /= 2;
        }

        return result;
    }


	/**
	 * Wraps the strings in an ArrayAdapter that uses the platform's simple spinner layouts for the
	 * closed item and for the dropdown rows.
	 */
	public static ArrayAdapter createSpinnerAdapter(Context context, String [] items)
	{
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        return adapter;
	}

    /**
     * Concatenates the parent path text and child directly, with no separator inserted: "/a" and
     * "/b" give "/a/b", while "/a" and "b" give "/ab".
     */
    public static File resolveChild(File parent, String child)
    {
        return new File(parent.toString() + child);
    }

    /**
     * Runs a query with no projection or selection and reads columnName from the first row only,
     * as a String or a Long. Any other classType, an empty cursor or a null cursor gives null. An
     * IllegalStateException is logged and also gives null.
     */
    public static Object queryColumn(ContentResolver cr, Uri uri,
                                            String columnName, Class classType)
    {
        Object value = null;

        try
        {
            Cursor c = cr.query(uri, null, null, null, null);

            if (c != null)
            {
                if (c.moveToFirst())
                {
                    if (classType.equals(String.class))
                        value = c.getString(c.getColumnIndex(columnName));
                    else if (classType.equals(Long.class))
                        value = c.getLong(c.getColumnIndex(columnName));
                }

                c.close();
            }
        }
        catch (IllegalStateException e)
        {
            Logger.logException(TASKER_TAG, "getFirstCursorColumn: " + uri, e);
        }

        return value;
    }

    // retrieve an extra of the given class from a bundle
    public static Object getExtra(String context, Bundle data, String name,
                                        Class c, boolean required)
    {
        // Returns the extra only when its runtime class is exactly c. A subclass or any other type
        // is logged and rejected, and so are a present null value and an absent key. required only
        // decides whether an absent key is logged.
        Object ex = null;

        if (data.containsKey(name))
        {
            ex = data.get(name);
            if (ex == null)
                Logger.logWarn(context, "extra " + name + ": null");
            else if (!ex.getClass().equals(c))
            {
                Logger.logWarn(context, "extra " + name +
                        ": class mismatch, exected " + c.getName()
                        + " got " + ex.getClass().getName());

                ex = null;
            }
        }
        else if (required)
            Logger.logWarn(context, "extra " + name + ": absent and required");

        return ex;

    }

    /**
     * floor equals d only for whole numbers, which are printed without a fraction: 3.0 gives "3"
     * and 2.5 gives "2.5".
     */
    public static String formatNumber(double d)
    {
        double fraction = Math.floor(d);
        return (fraction == d) ? Long.toString((long)d) : Double.toString(d);
    }

    /**
     * Keeps at most two characters after the decimal point of Float.toString, without rounding:
     * 3.14159 gives "3.14" and 2.999 gives "2.99". 2.5 stays "2.5" because its text is shorter
     * than the dot index plus three.
     */
    public static String formatFloat(float f, int places)
    {
        String floatString = Float.toString(f);
        int dotAt = floatString.indexOf(".");
        int wantLength = 2 + 1 + dotAt;
        if (wantLength <= floatString.length())
            floatString = floatString.substring(0, wantLength);

        return floatString;
    }

    /**
     * Joins two ints with 'x', so 640 and 480 give "640x480".
     */
    public static String formatPair(int l, int r)
    {
        return formatPair(l, r, 'x');
    }

    private static String formatPair(int l, int r, char joinChar)
    {
        return "" + l + joinChar + r;
    }

    /**
     * Builds a cell id text from GSM parts, where -1 means unknown. A known psc wins outright, so
     * psc 300 gives "PSC:300". Otherwise lac comes first with cid appended after a dot: lac 56 and
     * cid 1234 give "GSM:56.1234". An unknown lac gives "GSM:1234", and when both are unknown the
     * result is null.
     */
    private static String gsmCellId(int cid, int lac, int psc)
    {
        String s = null;

        if (psc == -1)
        {
            if (lac != -1)
            {
                s = "GSM:" + String.valueOf(lac);
                if (cid != -1)
                    s += "." + cid;
            }
            else if (cid != -1)
                s = "GSM:" + String.valueOf(cid);
        }
        else
            s = "PSC:" + String.valueOf(psc);

        // The exact text "GSM:65535" is discarded and returned as null.
        if (s != null && s.equals("GSM:65535"))
            s = null;

        return s;
    }

    /**
     * Typed shortcut to queryColumn for a String column of the first row.
     */
    public static String queryStringColumn(ContentResolver cr, Uri uri,
                                                            String column)
    {
        return (String)queryColumn(cr, uri, column, String.class);
    }

    /**
     * Scans the rows in cursor order and returns valueColumn from the first row whose cmpColumn
     * text equals cmpValue. Gives null when there is no match or no cursor. cmpValue must be
     * non-null because equals is called on it.
     */
    public static String queryRowValue(ContentResolver cr, Uri uri,
                                        String cmpColumn, String cmpValue,
                                        String valueColumn)
    {
        String result = null;
        Cursor c = null;
        try
        {
            c = cr.query(uri, null, null, null, null);
            if (c != null)
            {
                int valueColumnIndex = c.getColumnIndex(valueColumn);
                int cmpColumnIndex = c.getColumnIndex(cmpColumn);

                while (c.moveToNext())
                {
                    if (cmpValue.equals(c.getString(cmpColumnIndex)))
                    {
                        result = c.getString(valueColumnIndex);
                        break;
                    }
                }

                c.close();
            }
        }
        catch (IllegalStateException e)
        {
            // An IllegalStateException from the cursor is dropped and leaves result null.
            ;
        }
        finally
        {
            // The finally block also closes the cursor on the exception path.
            if (c != null)
                c.close();
        }

        return result;
    }

    /**
     * Formats the position, then the size: a Rect from (10,20) to (110,70) gives "10,20 100x50".
     */
    public static String formatRect(Rect r)
    {
        return formatPair(r.left, r.top, ',') + " " +
                formatPair(r.width(), r.height(), 'x');
    }

    /**
     * Chooses by exact runtime class, so subclasses of the two location types fall into the
     * unknown branch and give null. GSM locations go through gsmCellId with psc forced to -1, so
     * they always take the lac/cid form. CDMA locations give "CDMA:" followed by the base station
     * id.
     */
    public static String cellIdOf(CellLocation location)
    {
        String id = null;

        if (location == null)
            Logger.logWarn(TASKER_TAG, "getCellID(Cell): null location");
        else
        {
            if (location.getClass().equals(GsmCellLocation.class))
            {
                GsmCellLocation gcl = (GsmCellLocation)location;
                id = gsmCellId(gcl.getCid(),
                                        gcl.getLac(),
                                        -1);
            }
            else if (location.getClass().equals(CdmaCellLocation.class))
            {
                CdmaCellLocation ccl = (CdmaCellLocation)location;
                id = "CDMA:" + String.valueOf(ccl.getBaseStationId());
            }
            else
                Logger.logWarn(TASKER_TAG, "unknown cell type: " + location.getClass().getName());
        }

        return id;
    }

    /**
     * Passes the neighbour's psc along, so a neighbour with a known psc is identified by "PSC:"
     * rather than by lac and cid. A null input is logged and gives null.
     */
    public static String neighbourCellId(NeighboringCellInfo nci)
    {
        String id = null;

        if (nci == null)
        {
            Logger.logWarn(TASKER_TAG, "getCellID(Neighbour): null location");
            id = null;
        }
        else
            id = gsmCellId(nci.getCid(),
                                    nci.getLac(),
                                    nci.getPsc());

        return id;
    }

    public static String getTrimmedText(TextView tv)
    {
        return tv.getText().toString().trim();
    }

    /**
     * Passes expected as true to the missing-file log call.
     */
    public static String readFileText(File file)
    {
        return readFileText(file, true);
    }

    /**
     * Reads the whole file through readAll with the platform default charset. A missing file
     * returns null after a log call whose behaviour depends on expected; other read errors come
     * back from readAll as "".
     */
    public static String readFileText(File f, boolean expected)
    {
        String result = null;

        try
        {
            result = readAll(new InputStreamReader(new FileInputStream(f)));
        }
        catch (FileNotFoundException e)
        {
            Logger.logConditional(TASKER_TAG, expected, f.toString() + " doesn't exist");
        }

        return result;
    }

    // read from a stream until eof, return contents as string
    public static String readAll(InputStreamReader isr)
    {
        StringBuffer sb = new StringBuffer(8193);
        BufferedReader br = null;
        int len;
        int bufLen = 8192;
        char[] cbuf = new char[bufLen];
        // result stays empty on an IOException, so content read before the error is not returned.
        String result = "";

        try
        {
            br = new BufferedReader(isr, bufLen);
            while ((len = br.read(cbuf)) != -1)
                sb.append(cbuf, 0, len);
            result = sb.toString();
        }
        catch (IOException e)
        {
            Logger.logError(TASKER_TAG, e.getMessage());
        }
        finally
        {
            // Closing the BufferedReader also closes the wrapped reader and its stream, so the
            // caller hands ownership of isr to this method.
            closeQuietly(br);
        }

        return result;
    }

    /**
     * Opens a file in the app's private storage and reads it with readAll. Returns null when the
     * file does not exist, and also on any other exception, which is dropped without logging.
     */
    public static String readPrivateFile(Context context, String name)
    {
        String result = null;

        try
        {
            result = readAll(new InputStreamReader(context.openFileInput(name)));
        }
        catch (FileNotFoundException e)
        {
            Logger.logDebug(TASKER_TAG, "fisToString, fnf " + name);
        }
        catch (Exception e)
        {
            ;
        }

        return result;
    }

    /**
     * Used by logBundle to print values; null gives the marker "<null>".
     */
    public static String stringOrNull(Object obj)
    {
        return (obj == null) ? "<null>" : obj.toString();
    }

    // Capitalize string
    public static String capitalize(String s)
    {
        // Uppercases only the first character, using the default locale: "hello" gives "Hello". An
        // empty string is returned unchanged, and null throws NullPointerException at length().
        // The one-character branch gives the same result as the substring branch.
        String res = s;

        if (s.length() != 0)
        {
            if (s.length() == 1)
                res = s.toUpperCase();
            else
                res = s.substring(0, 1).toUpperCase() + s.substring(1);
        }

        return res;
    }

    // return the name, without end, of the first file in the directory path
    // whose name ends with end
    public static String findFileStem(String path, String end)
    {
        // Returns "" when the path does not parse, the directory cannot be listed, or nothing
        // matches. The URI's encoded path serves as the directory, so percent escapes stay
        // encoded. Matching follows listFiles order, which is not sorted, so with end ".cfg" and
        // files "a.cfg" and "b.cfg" either stem may come back.
        String result = "";

        Uri fileURI = Uri.parse(path);
        if (fileURI != null)
        {
            String fpath = fileURI.getEncodedPath();
            if (fpath != null)
            {
                File extDir = new File(fpath);
                File [] filesInExtDir = extDir.listFiles();

                if (filesInExtDir != null)
                {
                    for (int i = 0; i < filesInExtDir.length; i++)
                    {
                        String filename = filesInExtDir[i].getName();
                        if (filename.endsWith(end))
                        {
                            result = filename.substring(0, filename.length() - end.length());
                            break;
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * A separator goes in only after the builder has content, so leading empty strings add none:
     * "" and "a" joined by "," give "a".
     */
    public static String join(String sep, List<String> strings)
    {
        StringBuilder sb = new StringBuilder();

        for (String s : strings)
        {
            if (sb.length() > 0)
                sb.append(sep);
            sb.append(s);
        }

        return sb.toString();
    }

    /**
     * Returns the text after the last dot when it is one to four characters long and the dot is
     * not at index 0. "song.mp3" gives "mp3", or ".mp3" when dot is true. ".profile", "name." and
     * "archive.backup" (six characters after the dot) all give "".
     */
    public static String fileExtension(String full, boolean dot)
    {
        int max = 4;
        String result = "";
        int length = full.length();
        int lastDot = full.lastIndexOf(".");

        if (lastDot > 0 &&  // fails for no dot or leading dot
                lastDot != full.length() - 1 && // name ending with dot
                (length-lastDot-1)<=max) // very long extension
            result = full.substring(lastDot + (dot?0:1));

        return result;
    }

    /**
     * Returns s unformatted when String.format throws, for example on text ending with a lone "%",
     * so callers always get printable text.
     */
    public static String formatSafe(String s, Object... args)
    {
        String res = s;

        try
        {
            res = String.format(s, args);
        }
        catch (Exception e)
        {
            ;
        }

        return res;
    }

    /**
     * A null list gives the text "null". Elements are joined with c using toString, so a null
     * element throws NullPointerException.
     */
    public static String joinChars(List list, char c)
    {
        String result;

        if (list == null)
            result = "null";
        else
        {
            StringBuilder sb = new StringBuilder();
            Iterator i = list.iterator();
            while (i.hasNext())
            {
                if (sb.length() != 0)
                    sb.append(c);
                sb.append(i.next().toString());
            }
            result = sb.toString();
        }

        return result;
    }

    /**
     * Builds a fixed product and version token, optionally followed by the Android release in
     * parentheses after "Android/".
     */
    public static String userAgent(boolean comment)
    {
        StringBuilder sb = new StringBuilder();

        sb.append("Tasker/");
        sb.append("4.2u3");
        if (comment)
            sb.append(" (Android/").append(Build.VERSION.RELEASE).append(')');

        return sb.toString();
    }

    /**
     * Comma-separated; a null array gives "<null>".
     */
    public static String join(String[] array)
    {
        return join(array, ",");
    }

    /**
     * A null array gives "<null>". As in the List form, leading empty strings add no separator.
     */
    public static String join(String[] array, String sep)
    {
        StringBuilder result = new StringBuilder();

        if (array == null)
            result.append("<null>");
        else
        {
            for (String s : array)
            {
                if (result.length() > 0)
                    result.append(sep);
                result.append(s);
            }
        }

        return result.toString();
    }

    /**
     * Unlike join(array, sep), a null items array throws NullPointerException here.
     */
    public static String joinWith(String sep, String[] items)
    {
        StringBuilder result = new StringBuilder();

        for (String s : items)
        {
            if (result.length() > 0)
                result.append(sep);
            result.append(s);
        }

        return result.toString();
    }

    /**
     * Joins condition strings: {"a=1","b=2"} gives "a=1 AND b=2".
     */
    public static String joinWithAnd(String[] items)
    {
        return joinWith(" AND ", items);
    }

    /**
     * Retries Thread.getState up to four times when it throws ArrayIndexOutOfBoundsException,
     * sleeping 100 ms between tries, and returns null after four failures. An interrupt during the
     * sleep is swallowed and the next try follows at once. Other exceptions propagate.
     */
    public static Thread.State getThreadStateSafe(Thread thread)
    {
        int maxTries = 4;
        int tries = 0;
        Thread.State ret = null;

        while (ret==null && tries<maxTries)
        {
            try
            {
                ret = thread.getState();
            }
            catch (ArrayIndexOutOfBoundsException e)
            {
                Logger.logThrowable(TASKER_TAG, "failed to get thread state", e);
                try
                {
                    Thread.sleep(100);
                }
                catch (InterruptedException ie)
                {
                    ;
                }
            }
            // tries counts every attempt, including the successful one, so "succeeded on try 2"
            // means one failure came first.
            tries++;
        }

        if (ret == null)
            Logger.logDebug(TASKER_TAG, "getThreadState: bail out after " + tries + " tries");
        else if (tries > 1)
            Logger.logDebug(TASKER_TAG, "getThreadState: succeeded on try " + tries);
        return ret;
    }

    /**
     * Collects files from dir, optionally only those with media extensions, then from its
     * subdirectories when recursive is set, stopping at max. haveAlready counts files the caller
     * already holds. The files of this level are sorted by File's natural path order before the
     * subdirectory results are appended, so a directory's own files come ahead of its
     * descendants'.
     */
    public static List listMusicFiles(File dir, boolean recursive,
                                           boolean mediaOnly, int max,
                                           int haveAlready)
    {
        List result = new ArrayList();
        List subdirs = new ArrayList();

        if (dir != null)
        {
            try
            {
                File dirs[] = dir.listFiles();

                if (dirs != null)
                {
                    // add up matching subdirs, add up files
                    for (int i = 0; i < dirs.length; i++)
                    {
                        File f = dirs[i];

                        if (f.isDirectory())
                        {
                            if (recursive)
                                subdirs.add(f);
                        }
                        else
                        {
                            // The extension is taken without its dot and compared case-sensitively
                            // with a lowercase set, so "SONG.MP3" is not treated as media.
                            if (!mediaOnly ||
                                mediaExtensions.contains(
                                    fileExtension(f.getName(), false)))
                            {
                                result.add(f);

                                // Reaching the limit breaks out of the whole listing loop, so
                                // entries after that point are not examined, directories included.
                                if (result.size() + haveAlready >= max)
                                    break; // stop looking for files
                            }
                        }
                    }
                }
            }
            catch (NullPointerException e)
            {
                Logger.logThrowable(TASKER_TAG, "listMusicFilesRec: " + dir, e);
            }
        }

        Collections.sort(result);

        // now process any directories
        Iterator i = subdirs.iterator();
        // Subdirectories are visited in listFiles order, each receiving this level's count as its
        // haveAlready, and the loop stops once result reaches max.
        while (i.hasNext() && result.size() < max)
        {
            File f = (File)i.next();
            result.addAll(listMusicFiles(f, true, mediaOnly, max, result.size()));
        }

        return result;
    }


    /**
     * Lowercase extensions without dots, matched against fileExtension output.
     */
    private static final Set mediaExtensions = new HashSet();
    static
    {
        mediaExtensions.add("mp3");
        mediaExtensions.add("wma");
        mediaExtensions.add("au");
        mediaExtensions.add("mid");
        mediaExtensions.add("midi");
        mediaExtensions.add("mp2");
        mediaExtensions.add("ogg");
        mediaExtensions.add("wav");
        mediaExtensions.add("3gp");
    }

    private static Pattern pattern = null;

    /**
     * Sets the text only when the view exists in the activity; a missing ID is ignored.
     */
    public static void setTextFromResource(Activity activity, int itemID, int resourceID)
    {
        TextView tv = (TextView)activity.findViewById(itemID);
        if (tv != null)
            tv.setText(ResourceUtils.getText(activity, resourceID));
    }

    /**
     * Inflates a custom toast layout and fills in the text, the title and the icon. The icon comes
     * from PackageUtil.getOwnIconRes when Kid.isKidApp is true, otherwise from a theme attribute
     * resolved by ThemeUtils. duration goes straight to Toast.setDuration.
     */
    public static void showToastWithImage(Context context, String title, String text, int duration)
    {
        Toast toast = new Toast(context);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.toastwithimage, null);

        TextView tv = (TextView)view.findViewById(R.id.text);
        tv.setText(text);

        ImageView iv = (ImageView) view.findViewById(R.id.icon);
        int resource;
        if(Kid.isKidApp(context)) {
        	resource = PackageUtil.getOwnIconRes(context);
        } else {
        	resource = ThemeUtils.resolveAttr(context, R.attr.iconTaskerHome);
        }
        iv.setImageResource(resource);
        
        tv = (TextView)view.findViewById(R.id.title);
        tv.setText(title);
        
        toast.setView(view);
        toast.setDuration(duration);
        toast.show();
    }

        
    /**
     * Caches the display density used by scaleToDensity, unscaleFromDensity and setListHeight;
     * until this runs, density holds -1.
     */
    public static void initDensity(Context context)
    {
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Prefers the metrics of the default display and falls back to the resource metrics. It fills
     * the four statics read by getScreenWidth, getScreenHeight, getXDpi, getYDpi, hasScreenSize
     * and getScreenSizeString.
     */
    public static void initScreenMetrics(Context context)
    {
        DisplayMetrics metrics = null;

        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null)
        {
            Display display = wm.getDefaultDisplay();
            if (display != null)
            {
                metrics = new DisplayMetrics();
                display.getMetrics(metrics);
            }
        }

        if (metrics == null)
            metrics = context.getResources().getDisplayMetrics();

        if (metrics != null)
        {
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
            xDpi = metrics.xdpi;
            yDpi = metrics.ydpi;
        }
    }

    /**
     * Resolves both string resources and shows the image toast; visible is used as the toast
     * duration.
     */
    public static void showAlert(Context context, int titleIndex, int textIndex, int visible)
    {
        showToastWithImage(context, ResourceUtils.getString(context, titleIndex),
                                    ResourceUtils.getString(context, textIndex),
                                    visible);
    }
		
	/**
	 * The resource text is capitalized, then showToastText appends "." and formats it with args;
	 * the duration is short.
	 */
	public static void showToast(Context context, int msgID, Object... args)
	{
        showToastText(context, capitalize(ResourceUtils.getString(context, msgID)), Toast.LENGTH_SHORT, args);
	}

    public static void vibrate(Context context, long mSec)
    {
        vibrate(context, mSec, false);
    }

    /**
     * With onlyIfEnabled set, it vibrates only when the "sHapt" preference is true, with an absent
     * key counting as true. Any running vibration is cancelled first, so the new one lasts mSec
     * from now.
     */
    public static void vibrate(Context context, long mSec, boolean onlyIfEnabled)
    {
        boolean doIt = true;

        if (onlyIfEnabled)
        {
            SharedPreferences prefs = getPrefs(context);
            doIt = prefs.getBoolean("sHapt", true);
        }

        if (doIt)
        {
            Vibrator v = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
            if (v != null)
            {
                v.cancel();
                v.vibrate(mSec);
            }
        }
    }

	
	/**
	 * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
	 * that case is ignored, so this can be called more than once.
	 */
	public static void unregisterSafely(Context context, BroadcastReceiver receiver)
	{
		try
		{
			context.unregisterReceiver(receiver);
		}
		catch (IllegalArgumentException e)
		{
			;
		}
	}			
	
	/**
	 * Adds two items under caller-chosen IDs, with no group and no order, titled from two fixed
	 * string resources.
	 */
	public static void addMenuItems(Context context, Menu menu, int editID, int optionsID)
	{
		menu.add(Menu.NONE, editID, Menu.NONE, ResourceUtils.getString(context, 1273));
		menu.add(Menu.NONE, optionsID, Menu.NONE, ResourceUtils.getString(context, 288));		
	}		

    // show a toast near the bottom of the screen, horizontally under the view
    public static void showToastAtView(Context context, View view, int msgID)
    {
        // xOffset shifts the bottom-centred toast sideways to line up with the view. A root right
        // edge of 1080 gives centre 540; a view spanning 100 to 300 has centre 200, so xOffset is
        // -340. If the view is not visible, xOffset stays 0 and the toast is centred. The toast
        // sits 40 dp above the bottom, converted by ThemeUtils.dpToPx.
        int xOffset = 0;
        Rect rect = new Rect();

        if (view.getGlobalVisibleRect(rect))
        {
            int rootCentre = view.getRootView().getRight() / 2;
            int viewCentre = (rect.right - rect.left) / 2 + rect.left;
            xOffset = viewCentre - rootCentre;
        }

        int yOffset = ThemeUtils.dpToPx(40);
        Toast toast = Toast.makeText(context, ResourceUtils.getString(context, msgID), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, xOffset, yOffset);
        toast.show();
    }

    /**
     * The same string serves as the long-press hint and as the accessibility content description.
     */
    public static void setLongClickHint(Context context, View view, int msgID, boolean flag)
    {
        view.setOnLongClickListener(new HintLongClickListener(context, msgID));
        view.setContentDescription(ResourceUtils.getString(context, msgID));
    }

    // delay -1: show now, 0: show when the view is ready, else after delay ms
    public static void setSoftKeyboardVisible(Context context, EditText et, boolean show, long delay)
    {
        // The delayed paths post a ShowSoftInputRunnable to the view's message queue. Hiding uses
        // the view's window token with HIDE_IMPLICIT_ONLY. Without an InputMethodManager nothing
        // happens.
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null)
        {
            if (show)
            {
                if (delay == -1)
                    imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
                else
                {
                    ShowSoftInputRunnable runnable = new ShowSoftInputRunnable(imm, et);
                    if (delay == 0)
                        et.post(runnable);
                    else
                        et.postDelayed(runnable, delay);
                }
            }
            else
                imm.hideSoftInputFromWindow(et.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    /**
     * Checks whether the service runs in this process before asking to stop it. A warning toast
     * appears only when stopService reports that nothing was stopped although the service was seen
     * running.
     */
    public static void stopServiceIfRunning(Context context, Class serviceClass)
    {
        boolean running = isServiceRunning(context, serviceClass.getName());

        if (!context.stopService(new Intent(context, serviceClass)) && running)
        {
            Logger.logError(TASKER_TAG, "failed to stop service when running");
            showWarning(context, ResourceUtils.getString(context, 853) + serviceClass.getSimpleName());
        }
    }

	/**
	 * Appends a full stop before formatting and always uses the plain layout from Toast.makeText.
	 */
	private static void showToastText(Context context, String sourceString, int duration, Object... args)
	{
        // use format because text strings may contain % escapes
        Toast.makeText(context, formatSafe(sourceString + ".", args), duration).show();
	}

	/**
	 * Queues a temporary task that downloads url to a randomly named file in the cache folder,
	 * then runs a second action on that download and dataFile. A third action is added when
	 * fileName ends in "zip", and another when saySource is given. A missing cache folder, or a
	 * url containing "%20", shows a notice and queues nothing. Paths handed to the actions go
	 * through toSdFile, so they are relative to external storage.
	 */
	public static void sendFileRequest(Context context, String taskName,
										Uri url, File dataFile, String fileName,
										String saySource)
	{
		Random r = new Random();
		
		File cacheDir = getCacheFile("cache/tmp");

		if (cacheDir == null)
			showNotice(context, 1316);
		else
		{	
			if (url.toString().contains("%20"))
				showNotice(context, 27);
			else
			{
				if (saySource != null)
					showToastWithImage(context, taskName, url.getLastPathSegment(), Toast.LENGTH_SHORT);
				
				String host = url.getHost();
				// A random int, possibly negative such as "-42", names the download file, which
				// keeps separate requests from sharing a file in most cases.
				String subPath = Integer.toString(r.nextInt());
				File subFile = new File(cacheDir, subPath);
				
				// The download action's arguments are positional: host, path, two empty strings,
				// 30, the target file name and the storage-relative destination.
				TaskAction download = new TaskAction(118);		
				download.setStringArg(0, host);		
				download.setStringArg(1, url.getPath());		
				download.setStringArg(2, "");		
				download.setStringArg(3, "");		
				download.setIntArg(4, 30);
				download.setStringArg(5, fileName);		
				download.setStringArg(6, toSdFile(subFile).toString());		
				
				TaskAction action = new TaskAction(400);
				action.setStringArg(0, toSdFile(subFile).toString());
				action.setStringArg(1, toSdFile(dataFile).toString());
				action.setBoolArg(2, false);
	
					// do these operations in a temporary task
				Task2 t = TaskerData.newTempTask();
				t.setName(taskName);
				t.setPriority(11);
					
				t.addAction(download);
				t.addAction(action);
	
				if (fileName.endsWith("zip"))
				{
					action = new TaskAction(422);
					action.setStringArg(0, toSdFile(dataFile).toString());
					action.setBoolArg(1, true);
					t.addAction(action);
				}
				
				if (saySource != null)
				{
					action = new TaskAction(548);				
					action.setStringArg(0, saySource);
					action.setBoolArg(1, true);
					t.addAction(action);
				}
					
				// Runs the task through ExecuteService; the actions execute in the order they were
				// added.
				ExecuteService.runTask(context, t, true);									
			}			
		}
	}		

    /**
     * Switches the two call receivers on or off based on the call-filter preferences. When
     * isEnabledState is true, both end up disabled. Otherwise any entry whose value is "block"
     * enables the blocker and any entry with another value enables the rewriter, so one preference
     * file can enable both. Below SDK 16 the receivers' static flags are set; newer versions
     * change the package component state through PackageUtil.
     */
    public static void updateComponentStates(Context context, boolean isEnabledState)
    {
        boolean rewriter = false;
        boolean blocker = false;

        SharedPreferences prefs = context.getSharedPreferences(Constants.CALL_FILTER_PREFS, Context.MODE_PRIVATE);

        if (!isEnabledState)
        {
            Map<String, ?> keys = prefs.getAll();

            for (Map.Entry<String, ?> entry : keys.entrySet())
            {
                if (entry.getValue().equals("block"))
                    blocker = true;
                else
                    rewriter = true;
            }
        }


        if (isBelowJellyBean()) {
            ReceiverStaticCallRewriter.setEnabled(rewriter);
            ReceiverStaticCallBlocker.setEnabled(blocker);
        } else {
            PackageUtil.setComponentEnabledIfNeeded(context, ReceiverStaticCallRewriter.class.getName(),
                    rewriter ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
            PackageUtil.setComponentEnabledIfNeeded(context, ReceiverStaticCallBlocker.class.getName(),
                    blocker ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
        }
    }				
	
	/**
	 * Flags for starting an activity from outside an activity: a new task, marked as started from
	 * the background, kept out of recents and history, and not counted as a user action.
	 */
	public static void addNoHistoryFlags(Intent intent)
	{
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_FROM_BACKGROUND);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
	}

	/**
	 * Posts a HighlightRunnable for the view after 1000 ms.
	 */
	public static void postDelayedHighlight(View v, long delay)
	{
		v.postDelayed(new HighlightRunnable(v), 1000);
	}

    public static void setVisibleOrGone(View v, boolean doIt)
    {
        v.setVisibility(doIt ? View.VISIBLE : View.GONE);
    }

    /**
     * removeViewInLayout takes the child out without requesting a new layout pass.
     */
    public static void removeChildView(ViewGroup parent, int id)
    {
        View child = parent.findViewById(id);
        parent.removeViewInLayout(child);
    }

    /**
     * Only non-empty text is handled, and an IndexOutOfBoundsException from setSelection is
     * ignored.
     */
    public static void moveCursorToEnd(EditText et)
    {
        if (et.length() > 0)
            try
            {
                et.setSelection(et.length());
            }
        catch (IndexOutOfBoundsException e)
        {
                ;
        }
    }

    /**
     * Adds "/" before seg unless the text is empty or already ends with "/" followed by optional
     * whitespace; (?s) lets the match run across newlines. "dir" plus "a" gives "dir/a", and "dir/
     * " plus "a" gives "dir/ a".
     */
    public static void appendPathSegment(EditText et, String seg)
    {
        // make an intelligent guess as to whether a / needs appending to existing text
        if (et.length() > 0 &&
            ! et.getText().toString().matches("(?s).*" + Pattern.quote("/") + "\\s*$"))
            et.append("/");
        et.append(seg);
    }

    // true removes all input filters, false installs the numeric filter
    public static void setFilterEnabled(EditText et, boolean enabled)
    {
        if (enabled)
            et.setFilters(new InputFilter[] {});
        else
            et.setFilters(new InputFilter[] { new NumericInputFilter() } );
    }

    /**
     * Places the item so its top sits half the list height minus one row height from the top: a
     * list height of 800 and a row height of 100 give an offset of 300. Does nothing while no rows
     * are laid out.
     */
    public static void scrollToPosition(ListView lv, int position)
    {
        if (lv.getChildCount() > 0)
            lv.setSelectionFromTop(position, lv.getHeight() / 2 -
                                       lv.getChildAt(0).getHeight());
    }


    /**
     * Logs every key with tab indentation; nested bundles are printed recursively, one tab deeper.
     */
    public static void logBundle(String label, Bundle b)
    {
        logBundle(label, b, "\t");
    }

    /**
     * Does nothing unless logging is on. A null bundle logs the label with ": null" and an empty
     * one with ": empty". Nested calls pass a null label, so no header line is printed for them. A
     * failure on one key is logged and the loop moves on to the next key.
     */
    private static void logBundle(String label, Bundle b, String indent)
    {
        if (Logger.isLogging())
        {
            if (b == null)
            {
                if (label != null)
                    Logger.logDebug(TASKER_TAG, label + ": null");
            }
            else if (b.size() > 0)
            {
                if (label != null)
                    Logger.logDebug(TASKER_TAG, label);

                Iterator i = b.keySet().iterator();
                while (i.hasNext())
                {
                    try
                    {
                        String key = (String) i.next();
                        Object o = b.get(key);
                        String log = indent + key + " / ";

                        if (o == null)
                            Logger.logDebug(TASKER_TAG, log + "null");
                        else
                        {
                            log += o.getClass().getSimpleName();

                            // Exact class match, so only plain Bundle values are expanded.
                            if (o.getClass().equals(Bundle.class))
                            {
                                Logger.logDebug(TASKER_TAG, log + ":");
                                logBundle(null, (Bundle) o, indent + "\t");
                            }
                            else
                                Logger.logDebug(TASKER_TAG, log + " / " + stringOrNull(o));
                        }
                    }
                    catch (Exception e)
                    {
                        Logger.logDebug(TASKER_TAG, e.toString());
                    }
                }
            }
            else if (label != null)
                Logger.logDebug(TASKER_TAG, label + ": empty");
        }
    }

    /**
     * True once initScreenMetrics has stored at least one dimension.
     */
    public static boolean hasScreenSize()
    {
        return ! (screenWidth == -1 && screenHeight == -1);
    }

    /**
     * Reads the value as an int only to learn whether the key exists; the value itself is
     * discarded.
     */
    public static boolean settingExists(ContentResolver cr, String key)
    {
        boolean result = true;
        try
        {
            Settings.System.getInt(cr, key);
        }
        catch (Settings.SettingNotFoundException e)
        {
            result = false;
        }
        return result;
    }

    /**
     * A type of -1 accepts any network type; otherwise only that type counts. Returns true at the
     * first connected match.
     */
    public static boolean haveNetwork(Context context, int type)
    {
        boolean haveNetwork = false;
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null)
            Logger.logWarn(TASKER_TAG, "no connectivity manager");
        else
        {
            NetworkInfo[] network = connectivityManager.getAllNetworkInfo();

            if (network == null)
            {
                Logger.logDebug(TASKER_TAG, "haveNetwork: no network info");
            }
            else
            {
                for (int i = 0; i < network.length; i++)
                {
                    NetworkInfo ni = network[i];
                    int thisType = ni.getType();

                    if ((type == -1 || type == thisType) && ni.isConnected())
                    {
                        haveNetwork = true;
                        break;
                    }
                }
            }
        }

       return haveNetwork;
    }


    /**
     * Returns false without logging when no activity handles the intent; other exceptions, such as
     * a SecurityException, are logged and also return false.
     */
    public static boolean startActivitySafely(Context context, Intent intent)
    {
        boolean isOK = false;

        try
        {
            context.startActivity(intent);
            isOK = true;
        }
        catch (ActivityNotFoundException e)
        {
            ;
        }
        catch (Exception e)
        {
            Logger.logException(TASKER_TAG, "startActivityWrapper: unexpected exception", e);
        }

        return isOK;
    }

    /**
     * Looks the name up in the private file list. If listing throws, it falls back to opening the
     * file and treats any failure as absent.
     */
    public static boolean fileExists(Context context, String file)
    {
        boolean result = true;
        try
        {
            String[] files = context.fileList();
            int index = indexOf(file, files);
            if (index == -1)
                result = false;
        }
        catch (Exception e)
        {
            FileInputStream fin = null;
            try
            {
                fin = context.openFileInput(file);
                if (fin == null)
                    result = false;
            }
            catch (Exception ee)
            {
                result = false;
            }
            finally
            {
                closeQuietly(fin);
            }
        }
        return result;
    }

    /**
     * Writes with the platform default charset, and closing the writer flushes its buffer into fos
     * before fos closes. mode goes to openFileOutput, so MODE_APPEND appends. A failure is logged
     * and returns false.
     */
    public static boolean writeFile(Context context, String string, String file, int mode)
    {
        boolean result = true;

        try
        {
            FileOutputStream fos = context.openFileOutput(file, mode);
            OutputStreamWriter osw = new OutputStreamWriter(fos);
            osw.write(string);
            closeQuietly(osw);
            closeQuietly(fos);
        }
        catch (Exception e)
        {
            Log.e(TASKER_TAG, e.getMessage());
            result = false;
        }

        return result;
    }

    /**
     * Prefixes a fixed resource string and ": ", shows a long toast and returns false, so a caller
     * can return the result directly.
     */
    public static boolean showError(Context context, String msg, Object... args)
    {
        showToastText(context, ResourceUtils.getString(context, 1199) + ": " + msg, Toast.LENGTH_LONG, args);
        return false;
    }

    /**
     * Checks all three provider authorities without stopping early, so each missing one is logged;
     * returns true only when all three resolve.
     */
    public static boolean checkMessagingProviders(PackageManager pm)
    {
        boolean result = true;

        if (!hasProvider(pm, "sms"))
        {
            Logger.logDebug(TASKER_TAG,"no SMS provider");
            result = false;
        }
        if (!hasProvider(pm, "mms"))
        {
            Logger.logDebug(TASKER_TAG, "no MMS provider");
            result = false;
        }
        if (!hasProvider(pm, "mms-sms"))
        {
            Logger.logDebug(TASKER_TAG, "no MMS-SMS provider");
            result = false;
        }

        return result;
    }

    public static boolean isEmpty(Collection c)
    {
        return c == null || c.size() == 0;
    }

    public static boolean isEmpty(Object[] array)
    {
        return array == null || array.length == 0;
    }

    public static boolean hasReceivers(PackageManager pm, Intent intent)
    {
        List l = pm.queryBroadcastReceivers(intent, 0);
        return !isEmpty(l);
    }

    /**
     * True when some installed package declares a content provider for the authority.
     */
    public static final boolean hasProvider(PackageManager pm, String authority)
    {
        ProviderInfo info = pm.resolveContentProvider(authority, 0);
        return info != null;
    }

    public static boolean isLandscape(Resources r)
    {
        return r.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Compares the scheme case-sensitively; a null uri or a null scheme gives false.
     */
    public static boolean hasScheme(Uri uri, String scheme)
    {
        boolean ok = false;
        if (uri != null)
        {
            String uriScheme = uri.getScheme();
            if (uriScheme != null && uriScheme.equals(scheme))
                ok = true;
        }
        return ok;
    }

    /**
     * Overwrites the file in place with random bytes, times times, through a read-write memory
     * mapping of its full length, so its size stays the same; a zero-length file maps zero bytes.
     * Any exception ends the loop and returns false.
     */
    public static boolean shred(File file, int times)
    {
        boolean result = true;

        for (int i=0; i<times && result; i++)
        {
            try
            {
                RandomAccessFile rf = new RandomAccessFile(file, "rw");
                try
                {
                    FileChannel channelFs = rf.getChannel();
                    int length = (int)channelFs.size();
                    ByteBuffer buf = channelFs.map(FileChannel.MapMode.READ_WRITE, 0, length); //from zero to the end of the file

                    // clear resets the position to 0, so put writes from the start of the mapping.
                    buf.clear();
                    byte[] data = new byte[length];
                    new Random().nextBytes(data);
                    buf.put(data);

                    channelFs.write(buf);
                }
                finally
                {
                    // Closing in finally releases the file even when mapping or writing throws.
                    rf.close();
                }
            }
            catch (Exception e)
            {
                Logger.logErrorWithCause(TASKER_TAG, "wipe", e);
                result = false;
            }
        }

        Logger.logDebug(TASKER_TAG, "shred: " + file + "/" + times + " times: " + result);
        return result;
    }

    /**
     * Copies files with copyFile, and directories by creating dst and recursing over each child.
     * The first failing child stops the copy and returns false, leaving earlier copies in place. A
     * dst that already exists counts as usable.
     */
    public static boolean copyRecursive(File src, File dst)
    {
        boolean result = false;

        if (src.isDirectory())
        {
            if (dst.exists() || dst.mkdirs())
            {
                String[] children = src.list();
                for (int i=0; i<children.length; i++)
                    if (!copyRecursive(new File(src, children[i]),
                                        new File(dst, children[i])))
                        return result; // bail out
            }
            else
            {
                Logger.logWarn(TASKER_TAG, "copyFiles: " + src + " -> " + dst + ": couldn't make dest");
                return result;
            }
        }
        else
            return copyFile(src, dst);

        return true;
    }

    /**
     * Encrypts a file into a ".tec" sibling, or decrypts a ".tec" file back to its name without
     * the suffix, using StreamCrypt with password. Afterwards it removes leftover cleartext or a
     * partial encrypted file. test only asks whether encryption has work to do and never writes or
     * deletes. Fails at once when external storage is not mounted.
     */
    public static boolean cryptFile(File file, String password, boolean isEncrypt,
        boolean shredOriginal, boolean test)
    {
        boolean success = true;
        boolean deleteCleartext = false;
        boolean deleteEncrypt = false;

        File cleartext;
        File encrypted;

        if (getSdCardDir() == null)
        {
            Logger.logWarn(TASKER_TAG, "SD card not present");
            success = false;
        }
        else
        {
            if (isEncrypt)
            {
                cleartext = file;
                encrypted = new File(file.toString() + ".tec");
            }
            else
            {
                encrypted = file;
                // Only a trailing ".tec" is removed: "notes.txt.tec" gives "notes.txt".
                cleartext = new File(file.toString().replaceFirst("\\.tec" + "$", ""));
            }

            if (isEncrypt)
            {
                try
                {
                    // Successful decryption stamps both files with the same time, so equal
                    // timestamps mean the cleartext has not changed since it was decrypted.
                    if (encrypted.exists() &&
                        cleartext.exists() &&
                        encrypted.lastModified() ==
                        cleartext.lastModified())
                    {
                        // In test mode an up-to-date encrypted copy means there is nothing to do,
                        // reported as false.
                        if (test)
                            return false;

                        // same timestamps: the encrypted copy is current
                        deleteCleartext = true;
                    }
                    else if (!test && StreamCrypt.encryptStream(password, new FileInputStream(cleartext), new FileOutputStream(encrypted)))
                    {
                        deleteCleartext = true;
                    }
                    else
                    {
                        // Reached when encryptStream returns false and also in test mode; the test
                        // case returns true below before anything is deleted.
                        success = false;
                        deleteEncrypt = true;
                    }
                }
                catch (FileNotFoundException e)
                {
                    Logger.logError(TASKER_TAG, "encrypt: " + e.toString());
                    // Arguments are evaluated left to right, so a missing cleartext throws before
                    // the output stream is created and leaves no partial encrypted file to remove.
                    success = false;
                }
                catch (Exception e)
                {
                    Logger.logError(TASKER_TAG, "encrypt: " + e.toString());
                    success = false; // failed part way through
                    // Any other failure may have left part of the encrypted file written, so that
                    // file is deleted below.
                    deleteEncrypt = true;
                }

                // Test mode returns here with true in every encrypt case except an up-to-date
                // copy, skipping the deletion steps.
                if (test)
                    return true;
            }
            else
            {
                if (test)
                    success = true;
                else
                {
                    try
                    {
                        if (StreamCrypt.decryptStream(password, new FileInputStream(encrypted), new FileOutputStream(cleartext)))
                        {
                            // Giving both files the same time lets a later encrypt see that they
                            // match and just delete the cleartext instead of encrypting again.
                            final long now = System.currentTimeMillis();
                            encrypted.setLastModified(now);
                            cleartext.setLastModified(now);
                        }
                        else
                        {
                            success = false;
                            // A failed decryption may have left partial cleartext, which is
                            // removed below.
                            deleteCleartext = true;
                        }
                    }
                    catch (FileNotFoundException e)
                    {
                        Logger.logError(TASKER_TAG, "decrypt: " + e.toString());
                        success = false;
                    }
                    catch (Exception e)
                    {
                        Logger.logError(TASKER_TAG, "decrypt: " + e.toString());
                        success = false;
                        deleteCleartext = true;
                    }
                }
            }

            // The cleartext is shredded twice before deletion after any decrypt failure, and after
            // encryption only when shredOriginal is set. A failed shred is only logged, while a
            // failed delete makes the result false.
            if (deleteCleartext &&
                    cleartext.exists())
            {
                // delete clear text
                if ((!isEncrypt || isEncrypt && shredOriginal) &&
                    !shred(cleartext, 2))
                    Logger.logWarn(TASKER_TAG, "failed to shred cleartext after en/(partial)decrypt");

                if (!cleartext.delete())
                {
                    Logger.logWarn(TASKER_TAG, "failed delete cleartext file after en/(partial)decrypt: " + cleartext.toString());
                    success = false;
                }
            }

            // Removes a partly written encrypted file; a failed delete makes the result false.
            if (deleteEncrypt &&
                    encrypted.exists())
            {
                // delete encrypted if partial
                if (!encrypted.delete())
                {
                    Logger.logWarn(TASKER_TAG, "failed delete encrypted file after en/decrypt: " + encrypted.toString());
                    success = false;
                }
            }
        }


        return success;
    }

    /**
     * Reads line by line and stops at the first line containing any target. An empty target string
     * matches any line, while a target holding a line break never matches because readLine strips
     * line ends. On a read error the result found so far is returned.
     */
    public static boolean fileContainsAny(File file, String[] targets)
    {
        boolean found = false;
        BufferedReader reader = null;

        try
        {
            reader = new BufferedReader(new FileReader(file));
            String line;

            do
            {
                line = reader.readLine();
                if (line != null)
                {
                    for (int i=0; i<targets.length; i++)
                        if (line.contains(targets[i]))
                        {
                            found = true;
                            break;
                        }
                }
            } while (line != null && !found);
        }
        catch (FileNotFoundException e)
        {
            Logger.logThrowable(TASKER_TAG, "fileContainsString: " + file, e);
        }
        catch (IOException e)
        {
            Logger.logException(TASKER_TAG, "fileContainsString: " + file, e);
        }
        finally
        {
            closeQuietly(reader);
        }

        return found;
    }

    /**
     * A null stream is accepted; returns false only when close throws.
     */
    public static boolean closeQuietly(InputStream is)
    {
        boolean result = true;

        if (is != null)
        {
            try
            {
                is.close();
            }
            catch (IOException e)
            {
                Logger.logErrorWithCause(TASKER_TAG, "failed to close input stream", e);
                result = false;
            }
        }

        return result;
    }

    /**
     * Copies in 8192-byte chunks until read returns -1 or 0, then closes both streams through
     * closeQuietly, whose failures are logged without changing the true result. An exception
     * during the copy is logged and gives false.
     */
    public static boolean copyStream(InputStream src, OutputStream dst)
    {
        boolean result = false;

        try
        {
            byte[] buf = new byte[8192];
            int len;
            while ((len = src.read(buf)) > 0)
                dst.write(buf, 0, len);
            closeQuietly(src);
            closeQuietly(dst);
            result = true;
        }
        catch (Exception e)
        {
            Logger.logException(TASKER_TAG, "copyStreams", e);
        }

        return result;
    }

    /**
     * Same contract as the input-stream overload.
     */
    public static boolean closeQuietly(OutputStream os)
    {
        boolean result = true;

        if (os != null)
        {
            try
            {
                os.close();
            }
            catch (IOException e)
            {
                Logger.logErrorWithCause(TASKER_TAG, "failed to close output stream", e);
                result = false;
            }
        }

        return result;
    }

    /**
     * Same contract as the stream overloads.
     */
    public static boolean closeQuietly(Reader reader)
    {
        boolean result = true;
        if (reader != null)
        {
            try
            {
                reader.close();
            }
            catch (IOException e)
            {
                Logger.logErrorWithCause(TASKER_TAG, "failed to close reader", e);
                result = false;
            }
        }
        return result;
    }

    /**
     * Flushes before closing so buffered text is written out; a failure is logged through Log
     * rather than Logger.
     */
    public static boolean closeQuietly(Writer writer)
    {
        boolean result = true;
        if (writer != null)
        {
            try
            {
                writer.flush();
                writer.close();
            }
            catch (IOException e)
            {
                Log.e(TASKER_TAG, "failed to close output stream" + e.toString());
                result = false;
            }
        }
        return result;
    }

    /**
     * Two nulls count as equal; otherwise obj1.equals decides.
     */
    public static boolean equalsNullSafe(Object obj1, Object obj2)
    {
        return (obj1 == null) ? (obj2 == null) : obj1.equals(obj2);
    }

    // return true if OK
    public static boolean writeText(String content, File file, boolean append)
    {
        BufferedWriter writer = null;
        boolean ok = false;

        try
        {
            // append chooses between adding to the end of the file and replacing it; closeQuietly
            // in finally flushes the 8192-character buffer.
            writer = new BufferedWriter(new FileWriter(file, append), 8192);
            writer.write(content);
            ok = true;
        }
        catch (IOException e)
        {
            Log.w(TASKER_TAG, e.toString());
        }
        finally
        {
            closeQuietly(writer);
        }

        return ok;
    }

    /**
     * Replaces any existing content of the file.
     */
    public static boolean writeBytes(byte[] data, File file)
    {
        boolean result = false;

        try
        {
            FileOutputStream fos = new FileOutputStream(file, false);
            fos.write(data);
            fos.flush();
            fos.close();
            result = true;
        }
        catch (Exception e)
        {
            Logger.logErrorWithCause(TASKER_TAG, e.getMessage(), e);
        }

        return result;
    }

    /**
     * The set must hold only Integer values; the array is returned in ascending order.
     */
    public static Integer[] sortedIntegers(Set set)
    {
        Integer[] result = new Integer[set.size()];
        set.toArray(result);
        Arrays.sort(result);
        return result;
    }

    /**
     * Sorts with a LongComparator constructed with true.
     */
    public static Long[] sortedLongs(Set set, boolean sortFlag)
    {
        Long[] result = new Long[set.size()];
        set.toArray(result);
        Arrays.sort(result, new LongComparator(true));
        return result;
    }

    /**
     * Every element must be a String or the cast throws; toStringArray below calls toString on
     * each element instead.
     */
    public static String[] castToStringArray(ArrayList list)
    {
        int size = list.size();
        String[] result = new String[size];
        for (int i=0; i<size; i++)
            result[i] = (String)list.get(i);
        return result;
    }

    public static String[] toStringArray(List list)
    {
        int size = list.size();
        String[] result = new String[size];
        for (int i=0; i<size; i++)
            result[i] = list.get(i).toString();
        return result;
    }

    /**
     * Sorts the given array in place with a StringComparator built from first and second, and
     * returns that same array.
     */
    public static String[] sortStrings(String[] array, String first, String second)
    {
        Arrays.sort(array, new StringComparator(first, second));
        return array;
    }

    public static boolean[] copyBooleans(boolean[] src)
    {
        boolean[] result = new boolean[src.length];
        for (int i=0; i<src.length; i++)
            result[i] = src[i];
        return result;
    }

    /**
     * Stays -1 until initScreenMetrics has run.
     */
    public static float getXDpi()
    {
        return xDpi;
    }

    /**
     * Returns false when the file already exists, as well as on an IOException.
     */
    public static boolean createFileIfAbsent(File file)
    {
        boolean result = false;
        try
        {
            if (file.createNewFile())
                result = true;
        }
        catch (IOException e)
        {
            Logger.logWarn(TASKER_TAG, "failed to create " + file.toString());
        }
        return result;
    }

    /**
     * -1 is the not-initialised sentinel. initDensity sets density and initScreenMetrics sets the
     * other four; they are shared static state read by the getters and by scaleToDensity.
     */
    private static float density = -1;
    private static float screenWidth = -1, screenHeight = -1;
    private static float xDpi = -1, yDpi = -1;

    public static boolean hasVibrator(Context context)
    {
        boolean result = false;
        Vibrator v = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        if (v != null)
            result = v.hasVibrator();
        return result;
    }

    /**
     * Sets the list height so every item shows without scrolling: item count times childH, plus
     * the vertical padding, plus the divider heights scaled by density. Five items of 100, padding
     * of 10 and 10, and a divider of 1 at density 2 give 500 + 20 + 8 = 528.
     */
    public static void setListHeight(ListView lv, int childH)
    {
        ListAdapter la = lv.getAdapter();

        if (la == null)
            Logger.logWarn(TASKER_TAG, "setListHeightBasedOnChildHeight: no adapter");
        else
        {
            int totalHeight = la.getCount() * childH;

            ViewGroup.LayoutParams params = lv.getLayoutParams();
            int nDividers = lv.getCount() - 1;
            params.height =
                totalHeight +
                    (lv.getPaddingBottom() + lv.getPaddingTop()) +
                    scaleToDensity(nDividers * lv.getDividerHeight());
            lv.setLayoutParams(params);
            lv.requestLayout();
        }
    }

	/**
	 * Same pattern as showError with a different prefix resource; always returns false.
	 */
	public static boolean showWarning(Context context, String msg, Object... args)
	{
        showToastText(context, ResourceUtils.getString(context, 217) + ": " + msg, Toast.LENGTH_LONG, args);
		return false;
	}


    /**
     * Opens both files and copies them with copyStream; a missing source or an unwritable
     * destination is logged and gives false.
     */
    public static boolean copyFile(File src, File dst)
    {
        boolean result = false;

        try
        {
            result = copyStream(new FileInputStream(src),
                                 new FileOutputStream(dst));
        }
        catch (FileNotFoundException e)
        {
            Logger.logWarn(TASKER_TAG, "copyFile: " + e.getMessage());
        }

        return result;
    }	

    /**
     * An existing path counts as success even when it is a file; ".nomedia" is added only when the
     * directory is newly created.
     */
    public static boolean mkdirIfNeeded(File file, boolean addNoMedia)
    {
        boolean result = false;

        if (file == null)
            Logger.logWarn(TASKER_TAG, "mkdirIfNeeded: null file");
        else if (file.exists())
            result = true;
        else
        {
            if (file.mkdirs())
            {
                result = true;
                if (addNoMedia)
                    createFileIfAbsent(new File(file, ".nomedia"));
            }
            else
                Logger.logWarn(TASKER_TAG, "mkdirIfNeeded: failed to create dir: " + file);
        }

        return result;
    }

    /**
     * Each element must be an Integer.
     */
    public static int[] toIntArray(List list)
    {
        int[] a = new int[list.size()];
        for (int i=0; i<a.length; i++)
            a[i] =((Integer)list.get(i)).intValue();
        return a;
    }

    public static float getYDpi()
    {
        return yDpi;
    }

    /**
     * Gives -1 for a missing key; other exceptions propagate.
     */
    public static int getSecureIntSetting(ContentResolver cr, String name)
    {
        int value = -1; // unknown, maybe not implemented
        try
        {
            value = Settings.Secure.getInt(cr, name);
        }
        catch (Settings.SettingNotFoundException e)
        {
            Logger.logWarn(TASKER_TAG, "getSecureIntSetting: setting not found: " + name);
        }
        return value;
    }

    /**
     * Renames src into destdir keeping its name, and returns the new File or null when renameTo
     * fails.
     */
    public static final File moveFile(File src, File destdir)
    {
        String fileName = src.getName();
        File dst = new File(destdir, fileName);

        if (src.renameTo(dst))
            return dst;
        else
            return null;
    }

    /**
     * Gives null for null or non-numeric input.
     */
    public static Integer parseInteger(String s)
    {
        Integer result = null;
        if (s != null)
            try
            {
                result = new Integer(s);
            }
        catch (NumberFormatException e)
            {
                ;
            }
        return result;
    }
	
    /**
     * Pads 0 to 9 with a leading zero: 7 gives "07" and 12 gives "12".
     */
    public static String twoDigits(int n)
    {
        String result;

        if (n > 9)
            result = Integer.toString(n);
        else
            result = "0" + Integer.toString(n);

        return result;
    }

    public static String joinWithSpaces(List list)
    {
        return joinChars(list, ' ');
    }
    
	/**
	 * Capitalizes the text, appends "." and formats it with args; the duration is long.
	 */
	public static void showToastMessage(Context context, String msg, Object... args)
	{
        showToastText(context, capitalize(msg), Toast.LENGTH_LONG, args);
	}

	public static void showToastMessage(Context context, int msgID, Object... args)
	{
        showToastMessage(context, ResourceUtils.getString(context, msgID), args);
	}

    public static int screenWidth(Context context, int defaultMe)
    {
        return screenDimension(context, true, defaultMe);
    }

    /**
     * Uses min and max because start can exceed end when the text was selected backwards; a
     * collapsed selection inserts at the cursor.
     */
    public static void replaceSelection(EditText et, String text)
    {
        int start = et.getSelectionStart();
        int end = et.getSelectionEnd();
        Editable e = et.getText();

        e.replace(Math.min(start, end), Math.max(start, end), 
                text, 0, text.length());
    }

    // select the given (1-based) line of the text
    public static void selectLine(EditText et, int lineNumber)
    {
        String text = et.getText().toString();
        int start = -1;
        int end = -1;
        int line = 1;

        while (line <= lineNumber)
        {
            int newline = text.indexOf('\n', end + 1);
            start = end;
            end = newline;
            if (newline == -1)
                break;
            line++;
        }

        int stop = (end == -1) ? text.length() : end;
        start++;
        et.setSelection(start, stop);
    }

    /**
     * Clearing and then appending leaves the cursor after the new text.
     */
    public static void setTextAndMoveCursor(EditText et, String text)
    {
        et.setText("");
        et.append(text);
    }

    /**
     * Reads the "dscl" flag from the secondary preferences; false when absent.
     */
    public static boolean isDsclEnabled(Context context)
    {
        SharedPreferences prefs = getSecondaryPrefs(context);
        return prefs.getBoolean("dscl", false);
    }

    /**
     * Shows the resource text through showWarning, so it carries the warning prefix and returns
     * false.
     */
    public static boolean showInfo(Context context, int msgIndex, Object... args)
    {
        return showWarning(context, ResourceUtils.getString(context, msgIndex), args);
    }
	
	/**
	 * True only when a service with this class name and this app's package runs in the current
	 * process; an instance in another process is logged and ignored. Up to 9999 running services
	 * are examined.
	 */
	public static boolean isServiceRunning(Context context, String service)
    {		
    	boolean result = false;
    	
    	ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
    	String packageName = context.getPackageName();
    	
    	if (am == null)
    		Logger.logWarn(TASKER_TAG, ResourceUtils.getString(context, 1776));
    	else
    	{
	    	List<ActivityManager.RunningServiceInfo> l = am.getRunningServices(9999);	    	
	    	for (int i=0; i<l.size(); i++)
	    	{
	    		ActivityManager.RunningServiceInfo rsi = l.get(i);	    		    		
	    		if (rsi.service.getClassName().equals(service) &&
	    			rsi.service.getPackageName().equals(packageName))
	    		{
                    if (rsi.pid == android.os.Process.myPid())
                    {
    					result = true;
		    			break;
                    }
                    else
                        Logger.logDebug(TASKER_TAG, "found service " + service + " in another process!");
                }
	    	}
    	}

    	return result;
    }

    /**
     * Deletes children depth-first and the directory last, stopping at the first failure with
     * false; earlier deletions are not undone. When listFiles returns null, as for a plain file or
     * a missing path, nothing is deleted and true is returned.
     */
    public static boolean deleteRecursive(File dir)
    {
        boolean result = true;
        File[] children = dir.listFiles();

        if (children != null)
        {
            for (int i=0; i<children.length && result; i++)
            {
                File f = children[i];
                if (f.isDirectory())
                    result = deleteRecursive(f);
                else
                    result = f.delete();

                if (!result)
                    break;
            }

            if (result && !dir.delete())
                result = false;
        }

        return result;
    }

    /**
     * {"b","c"} with "a" gives {"a","b","c"}; a null array throws.
     */
    public static String[] prependString(String init, String[] a)
    {
        String[] result = new String[a.length+1];

        for (int i=0; i<a.length; i++)
            result[i+1] = a[i];

        result[0] = init;

        return result;
    }

    public static float getScreenWidth()
    {
        return screenWidth;
    }

    public static int screenHeight(Context context, int defaultMe)
    {
        return screenDimension(context, false, defaultMe);
    }

    /**
     * Main preferences file; getSecondaryPrefs uses a second file.
     */
    public static SharedPreferences getPrefs(Context context)
    {
        return context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Turns an absolute path under external storage into a relative one by removing the storage
     * prefix.
     */
    public static File toSdFile(File in)
    {
        return new File(stripExternalStorage(in.toString(), false));
    }

    public static String stripExternalStorage(String path)
    {
        return stripExternalStorage(path, false);
    }

    // remove the external storage prefix; the trailing separator is optional unless exact is set
    public static String stripExternalStorage(String path, boolean exact)
    {
        // The prefix is a regular expression anchored at the start and built from the storage
        // path. With storage "/sdcard", "/sdcard/music/a.mp3" becomes "music/a.mp3" in either
        // mode, while "/sdcard" alone becomes "" only in non-exact mode.
        String prefix = "^" + Environment.getExternalStorageDirectory().toString() + File.separator;
        return path.replaceFirst(!exact ? prefix + "?" : prefix, "");
    }

    /**
     * Parses base 16: "ff" gives 255, and values beyond int range such as "100000000" give null.
     */
    public static Integer parseHex(String s)
    {
        Integer result = null;
        if (s != null)
            try
            {
                result = Integer.parseInt(s, 16);
            }
        catch (NumberFormatException e)
            {
                ;
            }
        return result;
    }

    public static String ipv4String(int ip)
    {
        return
            ((ip >> 0)  & 0xFF) + "." +
            ((ip >> 8)  & 0xFF) + "." +
            ((ip >> 16) & 0xFF) + "." +
            ((ip >> 24) & 0xFF);
    }

    /**
     * Sorts the given list in place with FileComparator and returns it.
     */
    public static List sortList(List list)
    {
        Collections.sort(list, new FileComparator());
        return list;
    }

    /**
     * Copies in the set's iteration order; a null set gives an empty list.
     */
    public static ArrayList toArrayList(Set set)
    {
        ArrayList result = new ArrayList();
        if (set != null)
        {
            for (Object o : set)
                result.add(o);
        }
        return result;
    }

    /**
     * Case-insensitive substring match that keeps the items' order: "Al" matches both "ALPHA" and
     * "salt".
     */
    public static List filterContaining(String[] items, String text)
    {
        List result = new LinkedList();
        String lower = text.toLowerCase();
        for (String item : items)
        {
            if (item.toLowerCase().contains(lower))
                result.add(item);
        }
        return result;
    }

    public static void showErrorToast(Context ctx, String msg, Object... args) {
        showToastWithImage(ctx, ResourceUtils.getString(ctx, 1199),
                formatSafe(msg, args), Toast.LENGTH_LONG);
    }

    public static boolean showErrorResource(Context ctx, int msgID, Object... args) {
        return showError(ctx, ResourceUtils.getString(ctx, msgID), args);
    }

    public static float getScreenHeight() {
        return screenHeight;
    }

    public static SharedPreferences getSecondaryPrefs(Context context)
    {
        return context.getSharedPreferences(Constants.STATE_PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The smaller of the two dimensions, each falling back to 500 when it reads as zero.
     */
    public static int minScreenDimension(Context context, int defaultMe)
    {
        return Math.min(screenWidth(context, 500),
                        screenHeight(context, 500));
    }

    public static String getFormattedString(Context ctx, int resourceID, Object... args)
    {
        return formatSafe(ResourceUtils.getString(ctx, resourceID), args);
    }

    public static boolean mkdirIfNeeded(File file)
    {
        return mkdirIfNeeded(file, false);
    }

    /**
     * Gives null on unparsable input, including a null s, since Long.parseLong throws
     * NumberFormatException for null.
     */
    public static Long parseLong(String s)
    {
        Long l = null;
        try
        {
            l = Long.parseLong(s);
        }
        catch (NumberFormatException e)
        {
            ;
        }
        return l;
    }

    /**
     * Counts channels in 5 MHz steps from 2412: 2412 gives 1 and 2437 gives 6. Lower frequencies
     * give 0.
     */
    public static int channelFromFrequency(int freq)
    {
        int result = 0;

        if (freq >= 2412)
            result = ((freq - 2412) / 5) + 1;

        return result;
    }

    /**
     * Clamps a 0 to 255 component to the range 0 to 1; 128 gives about 0.502.
     */
    public static float toUnitFloat(int i) {
        if (i < 0)
            return 0;

        if (i > 255)
            return 1;

        return i/255f;
    }

    /**
     * Gives null on unparsable text.
     */
    public static Double parseDouble(String s)
    {
        Double d = null;
        try
        {
            d = new Double(s);
        }
        catch (NumberFormatException e)
        {
            ;
        }
        return d;
    }

    /**
     * Prints the floats, so the text looks like "1080.0,1920.0", and "-1.0,-1.0" before
     * initialisation.
     */
    public static String getScreenSizeString() {
        return String.valueOf(screenWidth) + "," + String.valueOf(screenHeight);
    }

    public static void showNotice(Context ctx, int msgID, Object... args) {
        showErrorToast(ctx, ResourceUtils.getString(ctx, msgID), args);
    }

    /**
     * True only when a sensor manager exists and has a default sensor of the given type.
     */
    public static boolean hasSensor(Context context, int type)
    {
        SensorManager sman = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        return sman != null && sman.getDefaultSensor(type) != null;
    }

	/**
	 * Form-style encoding, in which spaces become "+"; the input comes back unchanged only if
	 * UTF-8 is unsupported.
	 */
	public static String urlEncode(String s)
	{
		try
		{
			s = URLEncoder.encode(s, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			Logger.logErrorWithCause(TASKER_TAG, "encodingWrapper", e);
		}

		return s;
	}

	/**
	 * Three buttons: update and info run their listeners, while the negative button has a null
	 * listener and just closes the dialog.
	 */
	public static void showUpgradeDialog(Context context)
    {
        new AlertDialog.Builder(context)
                                .setMessage(ResourceUtils.getString(context, 712))
                                .setTitle(ResourceUtils.getString(context, 1612))
                                .setPositiveButton(
                                    ResourceUtils.getString(context, R.string.button_label_get_new_version),
                                    new UpgradeClickListener(context))
                                .setNeutralButton(
                                    ResourceUtils.getString(context, R.string.bl_info),
                                    new InfoClickListener(context))
                                .setNegativeButton(
                                    ResourceUtils.getString(context, R.string.button_label_ok),
                                    null)
                            .show();
    }

	/**
	 * "+" decodes to a space; a malformed "%" escape makes URLDecoder throw
	 * IllegalArgumentException, which is not caught here.
	 */
	public static String urlDecode(String s)
	{
		try
		{
            s = URLDecoder.decode(s, "UTF-8");
        }
		catch (UnsupportedEncodingException e)
		{
			Logger.logErrorWithCause(TASKER_TAG, "decodingWrapper", e);
		}

        return s;
	}

    public static boolean isExternalMounted()
    {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Toggles only when a hardware keyboard is not exposed, which includes the undefined state.
     * Returns false only when no InputMethodManager is available.
     */
    public static boolean toggleKeyboard(Context context)
    {
        boolean result = true;
        if (context.getResources().getConfiguration().hardKeyboardHidden != Configuration.HARDKEYBOARDHIDDEN_NO)
        {
            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null)
                result = false;
            else
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }

        return result;
    }

    public static ArrayAdapter createResourceAdapter(Context context, int arrayID)
    {
        return createSpinnerAdapter(context, ResourceUtils.getStringArray(context, arrayID));
    }

    /**
     * Returns the named folder under the app folder on external storage. It creates both folders
     * and gives the cache folder a ".nomedia" file. Returns null when storage is not mounted or
     * the folder could not be made.
     */
    public static File getCacheFile(String cacheFolder)
    {
        File cache = null;

        if (getSdCardDir() != null)
        {
            // create the Tasker folder, then the cache folder with a .nomedia file
            File tasker = getTaskerDir();
            mkdirIfNeeded(tasker, false);
            cache = new File(tasker, cacheFolder);
            mkdirIfNeeded(cache, true);
            if (!cache.exists())
                cache = null;
        }
        return cache;
    }

    /**
     * Counts the lines returned by readLine, so a final line without a newline still counts and an
     * empty file gives 0. On errors the count so far is returned.
     */
    public static int countLines(File file)
    {
        int lineCount = 0;
        BufferedReader reader = null;

        try
        {
            reader = new BufferedReader(new FileReader(file));
            while (reader.readLine() != null)
                lineCount++;
        }
        catch (FileNotFoundException e)
        {
            Logger.logThrowable(TASKER_TAG, "countFileLines " + file, e);
        }
        catch (IOException e)
        {
            Logger.logException(TASKER_TAG, "countFileLines " + file, e);
        }
        finally
        {
            if (reader != null)
                closeQuietly(reader);
        }

        return lineCount;
    }

    public static File getSdCardDir()
    {
        return isExternalMounted() ? Environment.getExternalStorageDirectory() : null;
    }

    /**
     * Reads "enabled" from the secondary preferences; true when absent.
     */
    public static boolean isEnabled(Context context)
    {
        return getSecondaryPrefs(context).getBoolean("enabled", true);
    }

    /**
     * Keeps letters, digits and dots and turns every other character into "_": "my file-1.txt"
     * gives "my_file_1.txt".
     */
    public static String sanitizeFileName(String fileName)
    {
        StringBuilder result = new StringBuilder(fileName.length());
        for (int i = 0; i < fileName.length(); i++)
        {
            char c = fileName.charAt(i);

            if (Character.isLetterOrDigit(c) || c == '.')
                result.append(c);
            else
                result.append("_");
        }
        return result.toString();
    }

    /**
     * Sum of character codes weighted by position, wrapping on overflow: "ab" gives 97*0 + 98*1 =
     * 98, so the first character never affects the hash.
     */
    public static int hashString(String s)
    {
        int hash = 0;

        for (int i=0; i<s.length(); i++)
            hash += (int)(s.charAt(i)) * i;

        return hash;
    }

    /**
     * Only below SDK 16, enables the six static receivers by class name through PackageUtil; newer
     * versions are left untouched.
     */
    public static void enableReceivers(Context context)
    {
        if (isBelowJellyBean()) {
        	Class[] componentClasses = { ReceiverStaticInternal.class, ReceiverStaticNotification.class,
                    ReceiverStaticPhoneState.class, ReceiverStaticMediaButton.class, ReceiverStaticCallRewriter.class,
                    ReceiverStaticCallBlocker.class };
            for (int i = 0; i < componentClasses.length; i++) {
				PackageUtil.setComponentEnabled(context, componentClasses[i].getName(), true);
			}
        }
	}

    /**
     * Unregisters first, so the receiver is never registered twice and a release always clears it.
     * Then sets the component state the same way updateComponentStates does.
     */
    public static void setMediaButtonReceiver(Context context, boolean grab)
    {
        Logger.logDebug(TASKER_TAG, "grab release media: " + grab);

        String name = ReceiverStaticMediaButton.class.getName();
        ComponentName component = new ComponentName(context.getPackageName(), name);
        AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

        am.unregisterMediaButtonEventReceiver(component);
        if (grab)
            am.registerMediaButtonEventReceiver(component);

        if (isBelowJellyBean())
            ReceiverStaticMediaButton.setEnabled(grab);
        else
            PackageUtil.setComponentEnabled(context, name, grab);
    }

    /**
     * Broadcasts a volume-update action carrying the stream type as an extra.
     */
    public static void sendVolumeUpdate(Context context, int streamType)
    {
        Intent intent = new Intent("org.openintents.audio.action_volume_update");
        intent.putExtra("org.openintents.audio.extra_stream_type", streamType);
        context.sendBroadcast(intent);
    }

    /**
     * An empty or null mimeType is replaced by getMimeType, whose result may still be null.
     */
    public static Intent buildViewIntent(File file, String mimeType)
    {
        String type = TextUtils.isEmpty(mimeType) ? getMimeType(file) : mimeType;

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), type);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * Takes the extension from the file URL, falling back to fileExtension when none is found.
     * html, csv and txt map directly; other extensions are looked up as given, then in lowercase.
     * Can return null.
     */
    public static String getMimeType(File file)
    {
        String url = "file://" + file.toString();
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);

        if (TextUtils.isEmpty(extension))
            extension = fileExtension(url, false);

        String mimeType;

        if (extension.equals("html"))
            mimeType = "text/html";
        else if (extension.equals("csv"))
            mimeType = "text/csv";
        else if (extension.equals("txt"))
            mimeType = "text/*";
        else
        {
            MimeTypeMap map = MimeTypeMap.getSingleton();
            String found = map.getMimeTypeFromExtension(extension);
            mimeType = TextUtils.isEmpty(found) ? map.getMimeTypeFromExtension(extension.toLowerCase()) : found;
        }

        return mimeType;
    }
    
    /**
     * Gives null when the helper reports itself unavailable, when there is no telephony manager,
     * or when any exception occurs while getting the interface.
     */
    @SuppressWarnings("deprecation")
	public static ITelephony getTelephonyService(Context context)
    {
        ITelephony iTelephony = null;

        try
        {
            if (TelephonyHelper.isAvailable())
            {
                TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager == null)
                    Logger.logDebug(TASKER_TAG, "no telephony manager");
                else
                   iTelephony = TelephonyHelper.getITelephony(telephonyManager); 
            }
            else
                Logger.logWarn(TASKER_TAG, "can't access telephony service");

        }
        catch (Exception e)
        {
            Logger.logDebug(TASKER_TAG, "getTelephonyService: " + e.toString());
        }

        return iTelephony;
    }
     
	/**
	 * Does not check whether storage is mounted; getCacheFile checks that before using this.
	 */
	public static File getTaskerDir()
	{
		File sdCard = Environment.getExternalStorageDirectory(); 
		return new File(sdCard, Constants.TASKER_DIR_NAME);		
	}
	
    public static int getSdkVersion()
    {
    	return android.os.Build.VERSION.SDK_INT; 
    }
	
    /**
     * Shuts down the monitor service, stops ExecuteService if it is running, runs cleanup, resets
     * ExecuteService state and flushes the log, in that order.
     */
    public static void initServices(Context context)
    {
        MonitorService.shutdown(context, true);
        stopServiceIfRunning(context, ExecuteService.class);
        CleanupHelper.cleanup(context);
        ExecuteService.reset(context);
        Logger.flushLog();            
    }   

    /**
     * Always returns false.
     */
    public static boolean isDisabled()
    {   
        return false;
    }


    public static int getOrientation(Context context)
    {
        return context.getResources().getConfiguration().orientation;
    }

    public static boolean isPortrait(Resources resources)
    {
        return resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Maps any of the three listed package names to PackageUtil.getAppPackage; other names and
     * null are returned unchanged.
     */
    public static String canonicalPackage(String packageName)
    {
        String result = packageName;

        if (packageName != null)
        {
            if (packageName.equals("net.ixletro.android.tasker") ||
                packageName.equals("net.ixletro.android.taskercupcake") ||
                packageName.equals("net.ixletro.android.taskerm"))
                result = PackageUtil.getAppPackage();
        }

        return result;
    }

    /**
     * True only when the fixed version text begins with 'X'.
     */
    public static boolean isExpired()
    {     
        return "4.2u3".charAt(0) == 'X';
    }

    /**
     * Targets the widget provider component of the platform settings app, with the alternative
     * category.
     */
    public static Intent buildSettingsIntent() {
        Intent intent = new Intent();
        String[] mComponent = { "com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider" };
        intent.setComponent(new ComponentName(mComponent[0], mComponent[1]));
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        return intent;
    }

    /**
     * Paths not starting with the separator are resolved against the external storage root, so
     * "music" becomes the root followed by "/music".
     */
    public static String absolutePath(String path)
    {
        if (!path.startsWith(File.separator))
        {
            File root = Environment.getExternalStorageDirectory();
            if (root != null)
                path = new File(root, path).toString();
        }

        return path;
	}

    public static boolean isLandscapeContext(Context context) {
        return isLandscape(context.getResources());
    }

    /**
     * The data is a file URI of the storage root when that root is known.
     */
    public static Intent mediaMountedIntent() {
        Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED);
        File sdcard   = Environment.getExternalStorageDirectory();
        if (sdcard != null)
            intent.setData(Uri.parse("file://" + sdcard));
        return intent;
    }

    /**
     * Finds the enabled input method that owns the current subtype by comparing each of its
     * subtypes with equals. The first match in the enabled list wins; gives null when nothing
     * matches or there is no current subtype.
     */
    public static InputMethodInfo currentInputMethod(Context context)
    {
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        InputMethodSubtype subType = imm.getCurrentInputMethodSubtype();
        Logger.logDebug(TASKER_TAG, "have subtypes have cur " + (subType != null));

        // imm.getCurrentInputMethodSubtype() may return null
        if (subType != null)
        {
            List<InputMethodInfo> imis = imm.getEnabledInputMethodList();
            for (InputMethodInfo imi: imis)
                for (int i=0; i<imi.getSubtypeCount(); i++)
                   if (imi.getSubtypeAt(i).equals(subType))
                       return imi;
        }
        else
            Logger.logWarn(TASKER_TAG, "getCurInputMethod: null");

        return null;
    }

    /**
     * Doubles single quotes and wraps the text in quotes: it's becomes 'it''s'.
     */
    public static String quoteSql(String s)
    {
        return "'" + s.replace("'", "''") + "'";
    }

    public static boolean isBelowJellyBean() {
        return Build.VERSION.SDK_INT < 16;
    }

    public static void prepareLooper()
    {
        // give the calling thread a looper if it has none yet
        if (Looper.myLooper() == null)
            Looper.prepare();
    }

    /**
     * Returns true when the serial number stays 0: the helpers are unavailable, there is no user
     * service, or the serial returned is 0.
     */
    public static boolean hasNoSignal(Context ctx)
    {
        long serialNumber = 0;
        Object userHandle;

        if (ProcessUserHelper.isAvailable())
        {
            userHandle = ProcessUserHelper.getMyUserHandle();

            Object userManager;
            if (UserManagerHelper.isAvailable() && (userManager = UserManagerHelper.getUserService(ctx)) != null)
                serialNumber = UserManagerHelper.getSerialNumber(userManager, userHandle);
        }

        return serialNumber == 0;
    }

    /**
     * False when there is no main looper. Otherwise compares it with the calling thread's looper,
     * which is null on a thread that never prepared one.
     */
    public static boolean isMainThread()
    {
    	Looper mainLooper = Looper.getMainLooper();
        return mainLooper != null && mainLooper.equals(Looper.myLooper());
    }
}

package net.ixletro.android.tasker;

import android.content.Context;
import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * String lookup for both kinds of id the code passes: an id with a package byte is a real
 * resource; a bare number is one of the app's hidden strings, shown as a placeholder that holds
 * only its number ("[1566]"), followed by any format arguments.
 */
public final class ResourceUtils
{
    /**
     * Lengths of the hidden string arrays whose callers index fixed positions: 13 contact pick
     * modes, 27 InputType values, 54 service states + 1, 60 context types, 66 task slots,
     * 74 built-in variables, 84 condition ops (StringUtil).
     */
    private static final int[][] ARRAY_LENGTHS = {
        { 13, 3 }, { 27, 8 }, { 54, 5 }, { 60, 8 }, { 66, 2 }, { 74, 100 }, { 84, 11 },
    };

    /** Option label arrays, indexed by stored option values (73 is also read at [1]). */
    private static final int DEFAULT_ARRAY_LENGTH = 3;

    private ResourceUtils() {}

    /**
     * A resource id carries its package in the top byte (0x7f0a0012 gives 0x7f); a hidden string's
     * id is a small number whose top byte is 0.
     */
    private static boolean isReal(int id)
    {
        return (id >>> 24) != 0;
    }

    private static String placeholder(int id, Object[] args)
    {
        // For id 1566 and arguments ("a", 3) this gives "[1566] a 3"; null arguments add nothing.
        StringBuilder sb = new StringBuilder().append('[').append(id).append(']');
        if (args != null)
            for (Object a : args)
                sb.append(' ').append(a);
        return sb.toString();
    }

    public static String getString(Resources res, int id, Object... args)
    {
        if (!isReal(id))
            return placeholder(id, args);
        // Without arguments res.getString(id) is used, so a '%' in the text is not taken as a
        // format.
        return (args == null || args.length == 0) ? res.getString(id) : res.getString(id, args);
    }

    public static String getString(Context context, int id, Object... args)
    {
        return getString(context.getResources(), id, args);
    }

    /** Used where no Context is at hand: a hidden string gives the caller's fallback text. */
    public static String getString(int id, String fallback)
    {
        // Always the fallback, even for a real resource id; the id is not looked at.
        return fallback;
    }

    public static CharSequence getText(Context context, int id)
    {
        // The same placeholder as getString gives, with no arguments.
        return isReal(id) ? context.getText(id) : placeholder(id, null);
    }

    public static String[] getStrings(Resources res, int[] ids)
    {
        // One string per id, in order; hidden ids give placeholders.
        String[] out = new String[ids.length];
        for (int i = 0; i < ids.length; i++)
            out[i] = getString(res, ids[i]);
        return out;
    }

    public static String[] getStringArray(Resources res, int id)
    {
        if (isReal(id))
            return res.getStringArray(id);
        // An id not in ARRAY_LENGTHS gets 3 entries; were an id listed twice, its last entry would
        // win.
        int n = DEFAULT_ARRAY_LENGTH;
        for (int[] e : ARRAY_LENGTHS)
            if (e[0] == id)
                n = e[1];
        String[] out = new String[n];
        // Each entry names id and position, so id 27 gives "[27:0]" to "[27:7]", and callers
        // reading fixed positions stay inside the array.
        for (int i = 0; i < n; i++)
            out[i] = "[" + id + ":" + i + "]";
        return out;
    }

    public static String[] getStringArray(Context context, int id)
    {
        return getStringArray(context.getResources(), id);
    }

    /** Text of an asset; empty when it cannot be read. */
    public static String readAsset(Resources res, String name)
    {
        // The stream is closed even when reading fails; a missing asset also ends in the catch and
        // gives "".
        try (InputStream in = res.getAssets().open(name))
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1)
                out.write(buf, 0, n);
            // Decoded only after every byte is read, so a character split across two 4096-byte
            // reads stays whole.
            return out.toString("UTF-8");
        }
        catch (IOException e)
        {
            return "";
        }
    }
}

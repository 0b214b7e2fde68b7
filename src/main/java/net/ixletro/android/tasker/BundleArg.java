package net.ixletro.android.tasker;

import android.os.Bundle;

/**
 * An argument holding an android Bundle (a plugin's settings). Each value is stored as text with
 * a "type" attribute naming its class, so it reads back with the same type.
 */
public class BundleArg extends BaseArg
{
    private static final String TYPE = "BundleArg";
    private static final int VERSION = 1;

    private Bundle bundle = new Bundle();

    public BundleArg()
    {
    }

    public BundleArg(ConfigBundle data)
    {
        super(data, TYPE, VERSION);
        ConfigBundle vals = data.getBundle("val");
        if (vals != null)
            bundle = toBundle(vals);
    }

    public final ConfigBundle serialize(int flags)
    {
        ConfigBundle data = new ConfigBundle(TYPE, VERSION);
        writeBase(data);
        data.putBundle("val", fromBundle(bundle));
        return data;
    }

    private static ConfigBundle fromBundle(Bundle b)
    {
        ConfigBundle cb = new ConfigBundle(TYPE, VERSION);
        for (String key : b.keySet())
        {
            Object v = b.get(key);
            // Nested bundles are stored recursively. Null values are dropped, so their keys are
            // absent after a round trip.
            if (v instanceof Bundle)
                cb.putBundle(key, fromBundle((Bundle) v));
            else if (v != null)
            {
                cb.putString(key, v.toString());
                // Only Integer, Long, Boolean, Double and Float read back with their type. Any
                // other class comes back as a String of its toString text.
                cb.putAttribute(key, "type", v.getClass().getSimpleName());
            }
        }
        return cb;
    }

    private static Bundle toBundle(ConfigBundle cb)
    {
        Bundle b = new Bundle();
        for (Object k : cb.keys())
        {
            String key = (String) k;
            ConfigBundle child = cb.getBundle(key);
            // Nested bundles are checked first, so a bundle key is never read as a string.
            if (child != null)
            {
                b.putBundle(key, toBundle(child));
                continue;
            }
            String s = cb.getString(key);
            String type = cb.getAttribute(key, "type");
            if ("Integer".equals(type))
                b.putInt(key, Integer.parseInt(s));
            else if ("Long".equals(type))
                b.putLong(key, Long.parseLong(s));
            else if ("Boolean".equals(type))
                b.putBoolean(key, Boolean.parseBoolean(s));
            else if ("Double".equals(type))
                b.putDouble(key, Double.parseDouble(s));
            else if ("Float".equals(type))
                b.putFloat(key, Float.parseFloat(s));
            else
                b.putString(key, s);
        }
        return b;
    }

    public final Bundle getBundle()
    {
        return bundle;
    }

    /**
     * The string values, keys sorted, joined by commas (TaskerData lists the variables they name).
     */
    public final String getValue()
    {
        StringBuilder sb = new StringBuilder();
        // TreeSet sorts the keys, so the output does not depend on Bundle order. For example,
        // {b="x", a="y", n=3} gives "y,x".
        for (String key : new java.util.TreeSet<String>(bundle.keySet()))
        {
            Object v = bundle.get(key);
            if (v instanceof String)
                sb.append(sb.length() > 0 ? "," : "").append(v);
        }
        return sb.toString();
    }

    public final void setBundle(Bundle newBundle)
    {
        // Null becomes an empty bundle, so getBundle never returns null.
        bundle = (newBundle == null) ? new Bundle() : newBundle;
    }

    /**
     * The values as "key=value" lines, keys sorted.
     */
    public final String toText()
    {
        StringBuilder sb = new StringBuilder();
        for (String key : new java.util.TreeSet<String>(bundle.keySet()))
        {
            if (sb.length() > 0)
                sb.append('\n');
            // Null values print as "null".
            sb.append(key).append('=').append(bundle.get(key));
        }
        return sb.toString();
    }
}

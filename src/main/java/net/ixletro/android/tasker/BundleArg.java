/*
 * Converts an android Bundle to and from ConfigBundle form for saving. fromBundle recurses into
 * nested Bundles and passes arrays and ArrayLists to fromItems. Every other value is saved as its
 * toString text, with the class's simple name in a "type" attribute. toBundle reverses this,
 * parsing each text by that attribute and rebuilding item bundles through toItems. Null values are
 * skipped when saving, so their keys are gone after a round trip.
 */
package net.ixletro.android.tasker;

import android.os.Bundle;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * An argument holding an android Bundle (a plugin's settings). Each value is stored as text with
 * a "type" attribute naming its class, so it reads back with the same type; an array or list is a
 * child bundle of its items.
 */
public class BundleArg extends BaseArg
{
    private static final String TYPE = "BundleArg";
    private static final int VERSION = 1;
    private static final String LIST = "ArrayList";
    private static final String COUNT = "n";
    private static final Class[] PRIMITIVES = { int.class, long.class, boolean.class, double.class, float.class, short.class, byte.class, char.class };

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
            if (v instanceof Bundle)
                cb.putBundle(key, fromBundle((Bundle) v));
            else if (v != null && (v.getClass().isArray() || v instanceof ArrayList))
                cb.putBundle(key, fromItems(v));
            else if (v != null)
            {
                // An Integer 5 is saved as "5" with type "Integer"; a class toBundle does not list
                // comes back as its toString text in a String.
                cb.putString(key, v.toString());
                cb.putAttribute(key, "type", v.getClass().getSimpleName());
            }
        }
        return cb;
    }

    /**
     * An array or list as a bundle typed by its item class ("ArrayList" for a list): the count
     * under COUNT, and each item under its index, typed as a single value is.
     */
    private static ConfigBundle fromItems(Object v)
    {
        Object array = (v instanceof ArrayList) ? ((ArrayList) v).toArray() : v;
        // The bundle type records the item class: "int" for an int[], "java.lang.String" for a
        // String[], "ArrayList" for a list.
        ConfigBundle cb = new ConfigBundle((v instanceof ArrayList) ? LIST : v.getClass().getComponentType().getName(), VERSION);
        // The full length is stored even though null items are skipped, so the positions of later
        // items survive.
        cb.putInt(COUNT, Array.getLength(array));
        for (int i = 0; i < Array.getLength(array); i++)
        {
            Object item = Array.get(array, i);
            if (item != null)
            {
                cb.putString(Integer.toString(i), item.toString());
                cb.putAttribute(Integer.toString(i), "type", item.getClass().getSimpleName());
            }
        }
        return cb;
    }

    private static Serializable toItems(ConfigBundle cb)
    {
        Bundle items = toBundle(cb);
        int count = cb.getInt(COUNT);
        // Primitive arrays are rebuilt as their primitive type and Array.set unboxes each parsed
        // value. For example, int[]{3,7} is saved as n=2 with "0"="3" and "1"="7", both typed
        // "Integer", and read back into a new int[2].
        Object array = LIST.equals(cb.getType()) ? new Object[count] : Array.newInstance(itemClass(cb.getType()), count);
        for (int i = 0; i < count; i++)
            Array.set(array, i, items.get(Integer.toString(i)));
        // A list comes back as a new ArrayList holding the Object array's items.
        return LIST.equals(cb.getType()) ? new ArrayList(Arrays.asList((Object[]) array)) : (Serializable) array;
    }

    /**
     * The primitive item class an array was saved with, or else String.
     */
    private static Class itemClass(String name)
    {
        // Class.getName gives the bare keyword for primitives, such as "long", which matches what
        // fromItems saved.
        for (Class c : PRIMITIVES)
            if (c.getName().equals(name))
                return c;
        return String.class;
    }

    private static Bundle toBundle(ConfigBundle cb)
    {
        Bundle b = new Bundle();
        for (Object k : cb.keys())
        {
            String key = (String) k;
            ConfigBundle child = cb.getBundle(key);
            if (child != null)
            {
                // Nested Bundles were saved with type TYPE; any other type marks an array or list
                // made by fromItems.
                if (child.isType(TYPE))
                    b.putBundle(key, toBundle(child));
                else
                    b.putSerializable(key, toItems(child));
                continue;
            }
            String s = cb.getString(key);
            String type = cb.getAttribute(key, "type");
            // With no type attribute, getAttribute presumably returns null, which matches no
            // branch, so the text is kept as a String.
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
            else if ("Short".equals(type))
                b.putShort(key, Short.parseShort(s));
            else if ("Byte".equals(type))
                b.putByte(key, Byte.parseByte(s));
            else if ("Character".equals(type))
                b.putChar(key, s.charAt(0));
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
        // The TreeSet sorts the keys and non-String values are skipped, so {b:"x", a:"y", n:3}
        // gives "y,x".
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
        // A null argument is replaced by an empty Bundle, so getBundle never returns null.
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
            sb.append(key).append('=').append(bundle.get(key));
        }
        return sb.toString();
    }
}

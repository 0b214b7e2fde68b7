package net.ixletro.android.tasker;

/**
 * Reads argument option specs: "code:lines[:?]" for text ("w:1", "s:3:?"), "min:max[:default]"
 * for numbers ("0:500", "6:160:16"), and the spec tuples of BaseAction.getArg
 * (type, label id, option spec, privacy, required).
 */
public final class FilterUtils
{
    private static final String[] TYPE_NAMES = { "Int", "String", "App", "Bool", "Icon", "Bundle", "Scene" };

    private FilterUtils() {}

    private static String part(String spec, int i)
    {
        // split drops trailing empty parts. "s:3:?" gives ["s","3","?"], and a missing index reads
        // as "".
        String[] p = spec.split(":");
        return i < p.length ? p[i] : "";
    }

    private static int intPart(String spec, int i, int def)
    {
        try
        {
            // An empty or non-numeric part falls back to def, e.g. "w" at index 0.
            return Integer.parseInt(part(spec, i));
        }
        catch (NumberFormatException e)
        {
            return def;
        }
    }

    /** The line count of a text spec, -1 if none. */
    public static int getFilterId(String spec)
    {
        // "w:1" gives 1, and "w" alone gives -1.
        return intPart(spec, 1, -1);
    }

    /** The part before the first ':' ("sname", "m", "b", ...). */
    public static String getFilterValue(String spec)
    {
        return part(spec, 0);
    }

    /** Minimum of a numeric spec; Integer.MAX_VALUE for a spec that is not numeric. */
    public static int getFilterMin(String spec)
    {
        return intPart(spec, 0, Integer.MAX_VALUE);
    }

    /** Maximum of a numeric spec; Integer.MAX_VALUE for a spec that is not numeric. */
    public static int getFilterMax(String spec)
    {
        // A non-numeric first part means no range. "6:160:16" gives 160, and "5" gives
        // Integer.MAX_VALUE.
        return intPart(spec, 0, Integer.MAX_VALUE) == Integer.MAX_VALUE ? Integer.MAX_VALUE : intPart(spec, 1, Integer.MAX_VALUE);
    }

    public static int getFilterStep(String spec)
    {
        // Every spec steps by 1.
        return 1;
    }

    public static boolean isFilterOptional(String spec)
    {
        // "s:3:?" is optional, while "s:3" is not.
        return spec.endsWith(":?");
    }

    public static String getTypeName(int type)
    {
        // An index outside the table gives the number as text, e.g. 9 gives "9".
        return type >= 0 && type < TYPE_NAMES.length ? TYPE_NAMES[type] : String.valueOf(type);
    }

    public static int getType(Object[] arg)
    {
        // The casts throw ClassCastException when a tuple slot holds the wrong type.
        return (Integer) arg[0];
    }

    public static String getSpec(Object[] arg)
    {
        return (String) arg[2];
    }

    public static int getFlags(Object[] arg)
    {
        return (Integer) arg[3];
    }

    public static boolean isRequired(Object[] arg)
    {
        // Only exactly 1 counts as required.
        return (Integer) arg[4] == 1;
    }

    /** The maximum of the arg's numeric spec. */
    public static int getKind(Object[] arg)
    {
        return getFilterMax(getSpec(arg));
    }
}

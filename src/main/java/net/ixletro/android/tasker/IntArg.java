package net.ixletro.android.tasker;

/**
 * An integer argument. It is unset (a wildcard for matching), a number, or a variable name
 * whose value gives the number at run time.
 */
public class IntArg extends BaseArg
{
    private static final String TYPE = "Int";
    private static final int VERSION = 1;

    private int value = 0;
    private boolean set = false;
    private String variable = null;

    public IntArg()
    {
    }

    public IntArg(int value)
    {
        setValue(value);
    }

    public IntArg(ConfigBundle bundle)
    {
        super(bundle, TYPE, VERSION);
        // "var" wins over "val", and a bundle with neither leaves the argument unset.
        if (bundle.hasKey("var"))
            variable = bundle.getString("var");
        else if (bundle.hasKey("val"))
            setValue(bundle.getInt("val"));
    }

    public final ConfigBundle serialize(int flags)
    {
        ConfigBundle bundle = new ConfigBundle(TYPE, VERSION);
        writeBase(bundle);
        // An unset argument writes neither key, so reading it back gives unset again.
        if (variable != null)
            bundle.putString("var", variable);
        else if (set)
            bundle.putInt("val", value);
        return bundle;
    }

    public final void setValue(int newValue)
    {
        value = newValue;
        set = true;
        // Setting a number drops any variable, so the two never hold together.
        variable = null;
    }

    /**
     * The number, or 0 when unset or given as a variable.
     */
    public final int getValue()
    {
        return value;
    }

    public final boolean isSet()
    {
        return set;
    }

    public final boolean isVariable()
    {
        return variable != null;
    }

    /**
     * The variable name, or the number as text, or "" when unset.
     */
    public final String getText()
    {
        if (variable != null)
            return variable;
        // A variable never counts as set, because isSet stays false while variable holds a name.
        return set ? String.valueOf(value) : "";
    }
}

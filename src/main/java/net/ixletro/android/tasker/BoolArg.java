/*
 * A boolean argument, saved as a ConfigBundle of type "Bool", version 1, holding the base fields
 * from writeBase and the value under "val".
 */
package net.ixletro.android.tasker;

import android.content.res.Resources;

/**
 * A true/false argument.
 */
public class BoolArg extends BaseArg
{
    private static final String TYPE = "Bool";
    private static final int VERSION = 1;

    private boolean value;

    /**
     * Non-zero is true.
     */
    public BoolArg(int value)
    {
        setIntValue(value);
    }

    public BoolArg(boolean value)
    {
        this.value = value;
    }

    public BoolArg(ConfigBundle bundle)
    {
        super(bundle, TYPE, VERSION);
        // A bundle without "val" reads as false.
        value = bundle.getBoolean("val", false);
    }

    public final ConfigBundle serialize(int flags)
    {
        ConfigBundle bundle = new ConfigBundle(TYPE, VERSION);
        writeBase(bundle);
        bundle.putBoolean("val", value);
        return bundle;
    }

    public final boolean getValue()
    {
        return value;
    }

    public final void setValue(boolean newValue)
    {
        value = newValue;
    }

    public final void setIntValue(int newValue)
    {
        // Zero maps to false, and any other value, negatives included, maps to true.
        value = newValue != 0;
    }

    /**
     * "Yes" or "No" from the platform's strings.
     */
    public final String getDescription(Resources r)
    {
        return r.getString(value ? android.R.string.yes : android.R.string.no);
    }
}

package net.ixletro.android.tasker;

/**
 * A string argument; unset until a value is given.
 */
public class CommandArg extends BaseArg
{
    private static final String TYPE = "Str";
    private static final int VERSION = 1;
    // The key TaskerData.hasCryptKey makes, under which legacy values were encrypted.
    private static final String CRYPT_KEY = "!(%)(DJJJ!!";

    /**
     * Null means unset. getValue reports "" for both unset and empty, and only isSet tells them
     * apart.
     */
    private String value = null;

    public CommandArg()
    {
    }

    public CommandArg(String value)
    {
        this.value = value;
    }

    /**
     * With encrypted, the stored value was written encrypted under the store's key and is
     * decrypted here; it stays as stored when that key is not loaded or decryption fails.
     */
    public CommandArg(ConfigBundle bundle, boolean encrypted)
    {
        super(bundle, TYPE, VERSION);
        value = bundle.getString("val");
        // Decryption is tried only when the bundle is flagged and the key is loaded; otherwise the
        // stored text is kept as it is.
        if (encrypted && value != null && StreamCrypt.hasKey(CRYPT_KEY))
        {
            String plain = StreamCrypt.decryptString(CRYPT_KEY, value);
            if (plain != null)
                value = plain;
        }
    }

    public final ConfigBundle serialize(int flags)
    {
        ConfigBundle bundle = new ConfigBundle(TYPE, VERSION);
        writeBase(bundle);
        // putString with null removes the key, so an unset value is not written and reads back as
        // null.
        bundle.putString("val", value);
        return bundle;
    }

    /**
     * The value, or "" when unset.
     */
    public final String getValue()
    {
        return value == null ? "" : value;
    }

    public final void setValue(String newValue)
    {
        value = newValue;
    }

    public final boolean isSet()
    {
        return value != null;
    }

    /**
     * Replaces every occurrence of target in a set value.
     */
    public final void replace(String target, String replacement)
    {
        // An unset value stays unset rather than becoming "".
        if (value != null)
            value = value.replace(target, replacement);
    }
}

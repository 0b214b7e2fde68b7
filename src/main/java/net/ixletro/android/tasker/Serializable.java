package net.ixletro.android.tasker;

/**
 * An object that packs itself into a ConfigBundle.
 */
public interface Serializable
{
    /**
     * flags is passed through to the implementer, which decides what it selects.
     */
    ConfigBundle toXml(int flags);
}

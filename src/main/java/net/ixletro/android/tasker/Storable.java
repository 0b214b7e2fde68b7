package net.ixletro.android.tasker;

/**
 * An object that packs itself into a ConfigBundle.
 */
public interface Storable
{
    /**
     * flags is passed through to the implementer, which decides what it selects.
     */
    ConfigBundle toData(int flags);
}

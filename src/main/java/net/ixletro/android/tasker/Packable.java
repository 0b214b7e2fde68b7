package net.ixletro.android.tasker;

/**
 * An object that packs itself into a ConfigBundle.
 */
public interface Packable
{
    /**
     * Implementations decide what the flags change in the packed content.
     */
    ConfigBundle toPacked(int flags);
}

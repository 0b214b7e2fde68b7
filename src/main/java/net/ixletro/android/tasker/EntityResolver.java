package net.ixletro.android.tasker;

/**
 * A data store that packs all it holds into one ConfigBundle.
 */
public interface EntityResolver
{
    ConfigBundle buildXmlData(int ioStyle);
}

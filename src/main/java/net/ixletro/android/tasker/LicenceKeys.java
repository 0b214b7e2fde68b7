package net.ixletro.android.tasker;

/**
 * Preference keys of the licence state.
 */
final class LicenceKeys
{
    /** When the server last confirmed the key (a long, ms); absent until then. */
    public static final String VALIDATED_TIME = "lvt";
}

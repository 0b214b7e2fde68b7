package net.ixletro.android.tasker;

/**
 * Names of the app's preference files, its folder on external storage and its clip label.
 */
public final class Constants
{
    public static final String PREFS_NAME = "net.ixletro.android.tasker_preferences";
    public static final String STATE_PREFS_NAME = "state";
    public static final String CALL_FILTER_PREFS = "callfilter";
    public static final String TASKER_DIR_NAME = "Tasker";
    public static final String label = "Tasker";

    /**
     * Only holds constants; the private constructor stops instances being made.
     */
    private Constants() {}
}

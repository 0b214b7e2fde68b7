package net.ixletro.android.tasker;

/**
 * The Screebl app (event 424): its packages and the action it broadcasts.
 * Stand-in values: the app's package and action names are not in the tree.
 */
final class ScreeblApp
{
    /**
     * Two package names share one ACTION.
     */
    public static final String[] PACKAGES = { "com.keyes.screebl", "com.keyes.screebl.lite" };
    public static final String ACTION = "com.keyes.screebl.EVENT";
}

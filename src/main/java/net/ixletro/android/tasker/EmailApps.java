package net.ixletro.android.tasker;

/**
 * Mail apps that broadcast "<package>.intent.action.EMAIL_RECEIVED" (event 425).
 */
final class EmailApps
{
    /**
     * These are package names only; each broadcast action is built from one of them as the class
     * comment shows.
     */
    public static final String[] PACKAGES = { "com.fsck.k9" };
}

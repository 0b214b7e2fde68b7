package net.ixletro.android.tasker;

import android.os.Bundle;

/**
 * Helpers for android.os.Bundle.
 */
public final class BundleHelper {
	/** The keys of b; none for a null bundle. */
	public static String[] getKeys(Bundle b) {
		// Never returns null. Keys come in the bundle's key-set order, not sorted.
		return b == null ? new String[0] : b.keySet().toArray(new String[0]);
	}
}

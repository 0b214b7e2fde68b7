package net.ixletro.android.tasker;

import android.content.Context;

import java.io.File;

/**
 * Removes what a previous run left in the temporary cache folder (downloads in progress).
 */
final class CleanupHelper
{
    public static void cleanup(Context context)
    {
        // Without external storage there is no tasker folder, so there is nothing to remove.
        if (TaskerUtils.getSdCardDir() != null)
        {
            File tmp = new File(TaskerUtils.getTaskerDir(), "cache/tmp");
            if (tmp.exists())
                TaskerUtils.deleteRecursive(tmp);
        }
    }
}

/*
 * Starts at most one media-scanner connection per file and tracks it in pendingScans, keyed by
 * File. MediaScanClient performs the scan and removes the entry when it finishes. An optional
 * handler gets HANDLER_TIMEOUT after the given delay, and HANDLER_COMPLETE if the scan ends first.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Handler;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class MediaScanner
{

    public MediaScanner()
    {
    }

    public static void scanMedia(Context context, File file)
    {
        scanMediaDelayed(context, file, 0L, null);
    }

    public static void scanMediaDelayed(Context context, File file, long l, Handler handler)
    {
        // The check and the insert must happen together so that two threads cannot both start a
        // scan of the same file.
        synchronized(pendingScans)
        {
            // A request for a file whose scan is still pending is ignored, and its handler gets no
            // messages.
            if(!pendingScans.containsKey(file))
            {
                if(handler != null)
                    handler.sendEmptyMessageDelayed(HANDLER_TIMEOUT, l);
                MediaScannerConnection mediascannerconnection = new MediaScannerConnection(context, new MediaScanClient(file, handler));
                pendingScans.put(file, mediascannerconnection);
                mediascannerconnection.connect();
            }
        }
    }

    // message codes sent to the caller's handler
    static final int HANDLER_COMPLETE = 0;
    static final int HANDLER_TIMEOUT = 1;
    /**
     * Maps each File to its live connection, from connect until the scan completes.
     */
    static Map pendingScans = new HashMap();
}

/*
 * Connection client for scanning a single file. Once the scanner connects, it scans the file. When
 * the scan completes, it disconnects, removes the file from MediaScanner's shared pending map and
 * notifies the optional handler.
 */
package net.ixletro.android.tasker;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;

import java.io.File;

final class MediaScanClient
    implements MediaScannerConnection.MediaScannerConnectionClient
{

    MediaScanClient(File file1, Handler handler1)
    {
        super();
        file = file1;
        handler = handler1;
    }

    @Override
    public final void onMediaScannerConnected()
    {
        ((MediaScannerConnection)MediaScanner.pendingScans.get(file)).scanFile(file.toString(), null);
    }

    @Override
    public final void onScanCompleted(String s, Uri uri)
    {
        Logger.logDebug("MMS", (new StringBuilder("scan complete: ")).append(file).toString());
        ((MediaScannerConnection)MediaScanner.pendingScans.get(file)).disconnect();
        // Removing the entry lets a later request for the same file start a new scan.
        MediaScanner.pendingScans.remove(file);
        if(handler != null)
        {
            // Cancels the queued timeout so the caller sees only the completion message.
            handler.removeMessages(MediaScanner.HANDLER_TIMEOUT);
            handler.sendEmptyMessage(MediaScanner.HANDLER_COMPLETE);
        }
    }

    final File file;
    final Handler handler;
}

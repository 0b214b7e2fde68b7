/*
 * Three static helpers that make a blank bitmap, decode and scale an image file, or compress a
 * bitmap to a file. Each catches its own failure and logs a warning under the BitmapUtils tag.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap making, loading and saving; failures give null or false.
 */
public final class BitmapUtils
{
    private BitmapUtils()
    {
    }

    public static Bitmap createBitmap(int width, int height)
    {
        try {
            // ARGB_8888 uses 4 bytes per pixel, so 1000x1000 needs about 4 MB; a failed allocation
            // is caught below.
            return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        catch (OutOfMemoryError e) {
            Logger.logWarn("BitmapUtils", "createBitmap: oom " + width + "x" + height);
            return null;
        }
    }

    /**
     * Loads the image file scaled to width x height; tag names the caller in the log.
     */
    public static Bitmap createBitmap(Context context, String path, int width, int height, String tag)
    {
        // createScaledBitmap throws for a zero or negative size, so such sizes return null first.
        if ((width <= 0) || (height <= 0))
            return null;
        try {
            // decodeFile gives null for a missing or undecodable file; the image is decoded at
            // full size before scaling, so a large file can exhaust memory even for a small
            // target.
            Bitmap b = BitmapFactory.decodeFile(path);
            return (b == null) ? null : Bitmap.createScaledBitmap(b, width, height, true);
        }
        catch (OutOfMemoryError e) {
            Logger.logWarn("BitmapUtils", tag + ": oom loading " + path);
            return null;
        }
    }

    public static boolean saveBitmap(Bitmap bitmap, File file, ImageFormat format, int quality)
    {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // A false from compress is passed back unchanged.
            return bitmap.compress(format.compressFormat, quality, out);
        }
        catch (IOException e) {
            Logger.logWarn("BitmapUtils", "saveBitmap: " + file + ": " + e);
            return false;
        }
        finally {
            // A failure while closing is ignored, and the result already chosen stands.
            if (out != null)
                try {
                    out.close();
                }
                catch (IOException e) {
                }
        }
    }
}

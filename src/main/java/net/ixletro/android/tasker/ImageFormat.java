package net.ixletro.android.tasker;

import android.graphics.Bitmap;

/**
 * Image file formats a bitmap is written in.
 */
public enum ImageFormat
{
    PNG(Bitmap.CompressFormat.PNG);

    final Bitmap.CompressFormat compressFormat;

    ImageFormat(Bitmap.CompressFormat f)
    {
        compressFormat = f;
    }
}

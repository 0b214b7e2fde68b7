/*
 * Draws an oval that fills a new bitmap of the requested width and height, inset on every side by
 * the border width. When a border is set, the border paint is drawn first and the fill is drawn
 * over it with the same bounds.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Bundle;

public final class OvalIcon extends BaseIcon
{

    public OvalIcon()
    {
    }

    public final Bitmap getBitmap(Context context, int i, int j, Bundle bundle)
    {
        Bitmap bitmap = BitmapUtils.createBitmap(i, j);
        // A null bitmap from BitmapUtils is returned unchanged, so callers must handle null.
        if(bitmap != null)
        {
            Canvas canvas = new Canvas(bitmap);
            if(borderWidth > 0)
                canvas.drawOval(new RectF(borderWidth, borderWidth, i - borderWidth, j - borderWidth), getBorderPaint(context, true, bundle));
            canvas.drawOval(new RectF(borderWidth, borderWidth, i - borderWidth, j - borderWidth), getFillPaint(context, i, j, bundle));
        }
        return bitmap;
    }
}

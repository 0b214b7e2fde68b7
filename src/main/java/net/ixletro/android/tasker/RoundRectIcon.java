/*
 * Draws a rectangular icon into a new bitmap of the requested size, with optional rounded corners
 * and a border. radius is the corner radius in pixels and corners picks which corners round: 0
 * all, 1 top, 2 bottom, 3 left, 4 right; any other value rounds none. With radius 0 it draws plain
 * rectangles; otherwise it uses RoundRectShape drawables, with a ring shape for the border.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;

public final class RoundRectIcon extends BaseIcon
{

    public RoundRectIcon()
    {
        radius = 0;
        corners = 0;
    }

    /**
     * Copies the given paint into the drawable's own paint and sizes the drawable to cover the
     * whole i-by-j bitmap.
     */
    private static void applyShapeBounds(ShapeDrawable shapedrawable, int i, int j, Paint paint)
    {
        Paint paint1 = shapedrawable.getPaint();
        paint1.set(paint);
        shapedrawable.setIntrinsicHeight(j);
        shapedrawable.setIntrinsicWidth(i);
        shapedrawable.setBounds(0, 0, i, j);
    }

    /**
     * Converts each id in resourceIds to a string through ResourceUtils, in array order.
     */
    public static String[] resolveNames(Resources resources)
    {
        return ResourceUtils.getStrings(resources, resourceIds);
    }

    public final int getCorners()
    {
        return corners;
    }

    public final Bitmap getBitmap(Context context, int i, int j, Bundle bundle)
    {
        Bitmap bitmap = null;
        // Sizes of zero or below are rejected before any allocation, and the method returns null.
        if(i <= 0 || j <= 0)
        {
            Logger.logWarn("MyRect", (new StringBuilder("getBitmap: bad dims: ")).append(i).append("x").append(j).toString());
            return null;
        }
        try
        {
            bitmap = BitmapUtils.createBitmap(i, j);
            if(bitmap == null)
            {
                Logger.logWarn("MyRect", "getBitmap: oom");
                return null;
            }
            Canvas canvas = new Canvas(bitmap);
            if(radius == 0)
            {
                canvas.drawRect(0.0F, 0.0F, i, j, getFillPaint(context, i, j, bundle));
                if(borderWidth > 0)
                    canvas.drawRect(0.0F, 0.0F, i - 1, j - 1, getBorderPaint(context, true, bundle));
                return bitmap;
            }
            // k is the top-left radius, l top-right, i1 bottom-left and j1 bottom-right. For
            // example, corners 3 gives k and i1 the radius and leaves l and j1 at 0.
            int k = 0;
            if(corners == 0 || corners == 3 || corners == 1)
                k = radius;
            int l = 0;
            if(corners == 0 || corners == 1 || corners == 4)
                l = radius;
            int i1 = 0;
            if(corners == 0 || corners == 3 || corners == 2)
                i1 = radius;
            int j1 = 0;
            if(corners == 0 || corners == 4 || corners == 2)
                j1 = radius;
            // RoundRectShape reads x/y radius pairs clockwise from top-left: top-left, top-right,
            // bottom-right, bottom-left.
            float af[] = {
                k, k, l, l, j1, j1, i1, i1
            };
            ShapeDrawable shapedrawable = new ShapeDrawable(new RoundRectShape(af, null, null));
            applyShapeBounds(shapedrawable, i, j, getFillPaint(context, i, j, bundle));
            shapedrawable.draw(canvas);
            if(borderWidth > 0)
            {
                // Builds a ring whose inner edge is inset by borderWidth on every side and uses
                // the same corner radii, then draws it over the fill. For example, with
                // borderWidth 2, a 2-pixel band is drawn inside the edge.
                ShapeDrawable shapedrawable1 = new ShapeDrawable(new RoundRectShape(af, new RectF(borderWidth, borderWidth, borderWidth, borderWidth), af));
                applyShapeBounds(shapedrawable1, i, j, getBorderPaint(context, false, bundle));
                shapedrawable1.draw(canvas);
            }
            return bitmap;
        }
        catch(OutOfMemoryError outofmemoryerror)
        {
            // On running out of memory, the error is logged and the method returns whatever bitmap
            // was allocated, which may be null or only partly drawn.
            Logger.logErrorWithCause("MyRect", "fromDrawable", outofmemoryerror);
        }
        return bitmap;
    }

    public final void setCorners(int i)
    {
        corners = i;
    }

    public final int getRadius()
    {
        return radius;
    }

    public final void setRadius(int i)
    {
        radius = i;
    }

    private static int resourceIds[] = {
        95, 727, 1480, 1617, 865
    };
    int radius;
    /**
     * Corner selector; see the overview for its values.
     */
    int corners;

}

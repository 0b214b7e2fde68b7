/*
 * Composes a bitmap of fixed size from an optional background image plus strokes, each stroke
 * stored with a copy of the paint it was drawn with. Every change rebuilds the whole bitmap, and
 * onDraw only scales it onto the view. Touch coordinates are scaled from the view to the bitmap,
 * and a listener is told when a stroke starts and ends.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawing surface of DoodleEdit: a picture of the doodle's size, made of the doodle's image
 * (unless cleared) and the strokes drawn since, each with the paint as it was. The picture is
 * stretched over the view. While a finger is down the visibility listener hears false.
 */
final class DoodleView extends View
{
    /**
     * This is the live pen. Each stroke gets its own copy, so changing colour, width or eraser
     * mode never alters strokes already drawn.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * paths and paints are parallel lists: index i of each describes the same stroke, so they must
     * always be added to and removed from together.
     */
    private final List<Path> paths = new ArrayList<Path>();
    private final List<Paint> paints = new ArrayList<Paint>();
    /**
     * The picture is sized once in the constructor and drawn through canvas. Its size never
     * follows the view's size.
     */
    private final Bitmap picture;
    private final Canvas canvas;
    private Bitmap image;
    /**
     * When true, refresh leaves out the image until redraw resets the flag.
     */
    private boolean cleared = false;
    private Path current;
    private VisibilityListener visibilityListener;

    DoodleView(Context context, int width, int height)
    {
        super(context);
        picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(picture);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(8);
        paint.setColor(Color.WHITE);
    }

    Paint getPaint()
    {
        return paint;
    }

    Bitmap getPicture()
    {
        return picture;
    }

    void setImage(Bitmap b)
    {
        image = b;
    }

    void setVisibilityListener(VisibilityListener l)
    {
        visibilityListener = l;
    }

    void setEraser(boolean on)
    {
        // CLEAR mode makes a stroke wipe pixels to transparent. Because refresh replays strokes
        // over the image, an eraser stroke also removes the image beneath it. Null restores normal
        // drawing.
        paint.setXfermode(on ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
    }

    /** Draws the picture again from the image and the strokes. */
    void refresh()
    {
        // The picture is rebuilt from scratch, so the work grows with the number of strokes.
        picture.eraseColor(Color.TRANSPARENT);
        if (image != null && !cleared)
            canvas.drawBitmap(image, null, new Rect(0, 0, picture.getWidth(), picture.getHeight()), null);
        for (int i = 0; i < paths.size(); i++)
            canvas.drawPath(paths.get(i), paints.get(i));
        invalidate();
    }

    /** Drops the strokes: back to the doodle's image. */
    void redraw()
    {
        paths.clear();
        paints.clear();
        cleared = false;
        refresh();
    }

    /** An empty picture. */
    void clear()
    {
        paths.clear();
        paints.clear();
        cleared = true;
        refresh();
    }

    void undo()
    {
        // Undo with no strokes does nothing and skips the refresh.
        if (paths.size() > 0) {
            paths.remove(paths.size() - 1);
            paints.remove(paints.size() - 1);
            refresh();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e)
    {
        // Before layout the view size is 0, and the scaling below would divide by zero.
        if (getWidth() == 0 || getHeight() == 0)
            return false;
        // This scales view coordinates to picture coordinates. For example, with a view 400 wide
        // and a picture 200 wide, a touch at x 100 becomes 50.
        float x = e.getX() * picture.getWidth() / getWidth(), y = e.getY() * picture.getHeight() / getHeight();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                current = new Path();
                current.moveTo(x, y);
                paths.add(current);
                // The paint is copied here, at stroke start, so this stroke keeps the settings it
                // began with.
                paints.add(new Paint(paint));
                if (visibilityListener != null)
                    visibilityListener.onVisibilityChanged(false);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // A move or up without a preceding down is ignored.
                if (current == null)
                    return false;
                current.lineTo(x, y);
                if (e.getAction() == MotionEvent.ACTION_UP) {
                    // Once the finger lifts, later moves have no stroke to extend until the next
                    // down.
                    current = null;
                    if (visibilityListener != null)
                        visibilityListener.onVisibilityChanged(true);
                }
                break;
            default:
                // Other actions are not consumed and trigger no refresh.
                return false;
        }
        refresh();
        return true;
    }

    @Override
    protected void onDraw(Canvas c)
    {
        c.drawColor(Color.DKGRAY);
        // The picture is stretched over the whole view without keeping its aspect ratio. The dark
        // gray shows through transparent pixels.
        c.drawBitmap(picture, null, new Rect(0, 0, getWidth(), getHeight()), null);
    }
}

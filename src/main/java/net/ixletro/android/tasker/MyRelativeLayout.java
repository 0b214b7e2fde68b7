/*
 * Lays out a scene's views as a RelativeLayout and runs an optional callback after every layout
 * pass. It can also draw a rectangular frame in its own onDraw, which comes before the children
 * are drawn. One Paint holds the frame's colour, fill style and stroke width, and each setter
 * changes it and asks for a redraw.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The parent layout of a shown scene; runs a callback after each layout pass. It can draw a frame
 * around its content (arglayout's icon frames).
 */
public class MyRelativeLayout extends RelativeLayout
{
    private Runnable layoutCallback = null;
    private boolean frame = false;
    private final Paint framePaint = new Paint();

    public MyRelativeLayout(Context context)
    {
        super(context);
    }

    /** For layout XML (arglayout's icon frames). */
    public MyRelativeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setOnLayoutCallback(Runnable callback)
    {
        layoutCallback = callback;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        // The callback runs after super.onLayout, so the children already have their final
        // positions when it reads them.
        if (layoutCallback != null)
            layoutCallback.run();
    }

    public void setFrame(boolean on)
    {
        frame = on;
        // A ViewGroup normally skips onDraw, so clearing this flag is what makes the frame appear;
        // turning the frame off lets drawing be skipped again.
        setWillNotDraw(!on);
        invalidate();
    }

    public void setFrameColour(int colour)
    {
        framePaint.setColor(colour);
        invalidate();
    }

    public void setFrameStyle(ShapeStyle style)
    {
        // Line draws only the outline; any other style fills the whole rectangle.
        framePaint.setStyle(style == ShapeStyle.Line ? Paint.Style.STROKE : Paint.Style.FILL);
        invalidate();
    }

    public void setFrameWidth(int px)
    {
        framePaint.setStrokeWidth(px);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (frame)
        {
            // The stroke is centred on the rectangle's edge, so insetting by half its width keeps
            // it inside the view: width 4 on a 100x50 view draws from (2,2) to (98,48).
            float half = framePaint.getStrokeWidth() / 2;
            canvas.drawRect(half, half, getWidth() - half, getHeight() - half, framePaint);
        }
    }
}

/*
 * A SeekBar for scene sliders that can be turned upright by rotating it. It can also print its
 * current value, which is the progress shifted by a stored minimum, centred at the top.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.SeekBar;

/**
 * Scene slider: horizontal or vertical, showing its value (progress plus the minimum) when asked.
 */
public class MySeekBar extends SeekBar
{
    /**
     * Progress always starts at 0, so the shown value is progress plus min: with min 10 and
     * progress 5 the text reads 15.
     */
    private int min = 0;
    private boolean showValues = false;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MySeekBar(Context context)
    {
        super(context);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public static String[] getNames(Resources res)
    {
        // Names come in declaration order, so index i matches the ordinal of the orientation; res
        // is not read.
        SliderOrientation[] values = SliderOrientation.values();
        String[] names = new String[values.length];
        for (int i = 0; i < values.length; i++)
            names[i] = values[i].name();
        return names;
    }

    public void setOrientation(SliderOrientation o)
    {
        // The view rotates about its centre, so its layout bounds stay those of the horizontal
        // bar.
        setRotation((o == SliderOrientation.Vertical) ? 270f : 0f);
    }

    /** The element's scale; sizes (the indicator text) are given already scaled. */
    public void setScale(double s)
    {
    }

    public void setMyMin(int m)
    {
        min = m;
    }

    public void setIndicatorTextSize(int size)
    {
        // The size is in pixels and also sets the text's baseline in onDraw.
        textPaint.setTextSize(size);
    }

    public void setShowValues(boolean show)
    {
        showValues = show;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // With centre alignment, x is the middle of the bar, and a baseline at the text size keeps
        // the glyphs in the top strip.
        if (showValues)
            canvas.drawText(String.valueOf(getProgress() + min), getWidth() / 2f, textPaint.getTextSize(), textPaint);
    }
}

package net.ixletro.android.tasker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The parent layout of a shown scene; runs a callback after each layout pass.
 */
public class MyRelativeLayout extends RelativeLayout
{
    private Runnable layoutCallback = null;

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
        if (layoutCallback != null)
            layoutCallback.run();
    }
}

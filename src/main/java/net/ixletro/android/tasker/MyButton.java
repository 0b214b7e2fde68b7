package net.ixletro.android.tasker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.Button;

/**
 * Scene button with an optional icon, placed by position: 0 left of the label, 1 centred (icon
 * only), 2 above the label.
 */
public class MyButton extends Button
{
    public static final int POS_LEFT = 0;
    public static final int POS_CENTRE = 1;
    public static final int POS_TOP = 2;

    /**
     * Starts centred, so a new button puts its icon in the top slot until a position is set.
     */
    private int bitmapPos = POS_CENTRE;
    private Drawable icon = null;

    public MyButton(Context context)
    {
        super(context);
        setBackgroundResource(R.drawable.cust_button_holo_dark);
    }

    /** With a label beside it, a centred icon goes above the label. */
    public static int positionWithLabel(int pos)
    {
        return (pos == POS_CENTRE) ? POS_TOP : pos;
    }

    public void setBitmapPos(int pos)
    {
        bitmapPos = pos;
        placeIcon();
    }

    public void setIcon(Bitmap bitmap)
    {
        // A null bitmap removes the icon.
        icon = (bitmap == null) ? null : new BitmapDrawable(getResources(), bitmap);
        placeIcon();
    }

    private void placeIcon()
    {
        // Only POS_LEFT uses the left slot. POS_CENTRE, POS_TOP and any other value all use the
        // top slot.
        if (bitmapPos == POS_LEFT)
            setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        else
            setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
    }
}

/*
 * Shows a dialog with a preview strip above a row of palette swatches; tapping a swatch updates
 * selected and the preview. create seeds selected with the start colour and attaches the handler
 * through the private constructor. The public no-argument constructor lets the fragment be
 * re-instantiated.
 */
package net.ixletro.android.tasker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Picks one colour of the palette. OK sends message 0 with the "colour" int; Cancel sends
 * message 1.
 */
public class ColourPicker extends BaseDialogFragment
{
    int selected;
    private View preview;

    public ColourPicker()
    {
    }

    private ColourPicker(Handler handler)
    {
        super(handler);
    }

    public static ColourPicker create(Activity activity, Handler handler, int startColour)
    {
        ColourPicker p = new ColourPicker(handler);
        p.selected = startColour;
        return p;
    }

    public void show(Activity activity)
    {
        showSafely(activity, "colour");
    }

    /**
     * Puts colour under "colour" in message 0 and sends it on the picker's handler.
     */
    static void applyColour(ColourPicker picker, int colour)
    {
        Message m = picker.handler.obtainMessage(0);
        Bundle b = new Bundle();
        b.putInt("colour", colour);
        m.setData(b);
        picker.handler.sendMessage(m);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        hasHandler();
        Activity a = getActivity();
        LinearLayout root = new LinearLayout(a);
        root.setOrientation(LinearLayout.VERTICAL);
        applyDefaultPadding(root);

        // The preview and the swatches share one height of 40dp, converted to pixels here.
        int size = ThemeUtils.dpToPx(40);
        preview = new View(a);
        preview.setBackgroundColor(selected);
        root.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, size));

        LinearLayout row = new LinearLayout(a);
        for (int i = 0; i < ActionSpecs.getPaletteSize(); i++)
        {
            final int colour = ActionSpecs.getPaletteColour(i);
            View swatch = new View(a);
            swatch.setBackgroundColor(colour);
            swatch.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // A tap changes only selected and the preview; no message is sent at this
                    // point.
                    selected = colour;
                    preview.setBackgroundColor(colour);
                }
            });
            // Zero width with weight 1 splits the row evenly among all the palette's swatches.
            row.addView(swatch, new LinearLayout.LayoutParams(0, size, 1));
        }
        root.addView(row);

        return new AlertDialog.Builder(a)
            .setView(root)
            .setPositiveButton(ResourceUtils.getString(a, R.string.button_label_ok), new ActionDialogListener(this))
            .setNegativeButton(a.getString(android.R.string.cancel), new MessageDialogListener(this))
            .create();
    }
}

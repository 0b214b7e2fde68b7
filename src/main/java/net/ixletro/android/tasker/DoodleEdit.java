/*
 * Lets the user paint over a doodle element's image. The DoodleView holds the strokes and the
 * composed picture, and the buttons and the seek bar change its paint or ask it to undo, clear or
 * redraw. colours holds one value per pen slot: a tap loads it into the paint, and on Done each
 * value is written back into the element. Done also writes the picture into the doodle's file and
 * returns the serialized element, which ElementEdit reads back.
 */
package net.ixletro.android.tasker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Edits a doodle element (its text in "el"): its image, drawn with a pen or an eraser of the
 * chosen width, and its six pen colours (a tap takes the colour, a long press picks it anew).
 * Done writes the image into the doodle's file and returns the element in "el".
 */
public class DoodleEdit extends Activity
{
    DoodleElement element;
    DoodleView doodleView;
    String[] colours;
    View[] colourButtons;
    View controls;
    private TextView strokeText;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doodleedit);
        // The "el" extra must unpack to a DoodleElement, or the cast fails.
        element = (DoodleElement) SceneElement.unpack(new ConfigBundle(getIntent().getStringExtra("el")));
        // When the element has no positive width or height, toSteps(0) and toUnits(0) supply it.
        // These two values set the picture's size in pixels.
        int w = element.getWidth() > 0 ? element.getWidth() : element.toSteps(0);
        int h = element.getHeight() > 0 ? element.getHeight() : element.toUnits(0);
        doodleView = new DoodleView(this, w, h);
        doodleView.setImage(element.getBitmap(this, w, h));
        doodleView.setVisibilityListener(new VisibilityListenerImpl(this));
        ((FrameLayout) findViewById(R.id.doodle_frame)).addView(doodleView);
        controls = findViewById(R.id.doodle_controls);
        strokeText = findViewById(R.id.stroke_text);

        LinearLayout row = findViewById(R.id.doodle_colours);
        colours = new String[DoodleElement.colorCount()];
        colourButtons = new View[colours.length];
        for (int i = 0; i < colours.length; i++)
        {
            final int slot = i;
            // Each slot starts from the element's value for that index, and the same index is used
            // for setColor on Done.
            colours[i] = element.isEventActive(i);
            colourButtons[i] = new View(this);
            colourButtons[i].setBackgroundColor(ColorUtil.parseColorOrMin(colours[i]));
            colourButtons[i].setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The colour is parsed when the tap happens, not when the button is built, so
                    // a later change to colours[slot] takes effect on the next tap.
                    int c = ColorUtil.parseColorOrMin(colours[slot]);
                    v.setBackgroundColor(c);
                    doodleView.getPaint().setColor(c);
                    // Choosing a colour always switches back to the pen, even while the eraser is
                    // active.
                    doodleView.setEraser(false);
                }
            });
            colourButtons[i].setOnLongClickListener(new ColourLongClickListener(this, i));
            // A width of 0 with weight 1 gives every colour button an equal share of the row.
            row.addView(colourButtons[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }

        final StrokeListener width = new StrokeWidthListener(this);
        SeekBar seekBar = findViewById(R.id.stroke_width);
        // The bar starts at the paint's current width, which is 8 for a new DoodleView.
        seekBar.setProgress((int) doodleView.getPaint().getStrokeWidth());
        showStrokeWidth(seekBar.getProgress());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar s, int progress, boolean fromUser)
            {
                // While dragging, the reported width is never below 1: progress 0 is reported as
                // 1.
                width.onValueChanged(Math.max(1, progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar s)
            {
            }

            @Override
            public void onStopTrackingTouch(SeekBar s)
            {
                width.onValueCommitted(s.getProgress());
            }
        });

        findViewById(R.id.button_tool).setOnClickListener(new DoodleToolListener(this));
        findViewById(R.id.button_undo).setOnClickListener(new DoodleUndoListener(this));
        findViewById(R.id.button_clear).setOnClickListener(new DoodleClearListener(this));
        findViewById(R.id.button_redraw).setOnClickListener(new DoodleRedrawListener(this));
        findViewById(R.id.button_done).setOnClickListener(new DoodleClickListener(this));
        // the picture is drawn from the image once onCreate has returned
        new DoodleHandler(this).sendEmptyMessage(0);
    }

    void clearDoodle()
    {
        doodleView.clear();
    }

    void undoStroke()
    {
        doodleView.undo();
    }

    void showStrokeWidth(int strokeWidth)
    {
        strokeText.setText(String.valueOf(strokeWidth));
    }

    /** Pen or eraser. */
    void selectTool()
    {
        final Dialog2 d = new Dialog2(this, getString(R.string.doodle_tool),
                new String[] { getString(R.string.doodle_pen), getString(R.string.doodle_eraser) });
        d.show(new StrokeListener()
        {
            @Override
            public void onItemChosen(int which)
            {
                // Item 0 is the pen and item 1 is the eraser, matching the order of the array
                // passed to Dialog2.
                doodleView.setEraser(which == 1);
                d.dismiss();
            }
        });
    }

    /** Done: the picture goes into the doodle's file, the colours into the element. */
    void handleDoodleClick()
    {
        // The picture is at the doodle's own size, not the view's stretched size.
        element.writeBitmap(doodleView.getPicture());
        for (int i = 0; i < colours.length; i++)
            element.setColor(i, colours[i]);
        // The element is returned in the same text form that ElementEdit unpacks.
        setResult(RESULT_OK, new Intent().putExtra("el", element.serialize(0).toText(0)));
        finish();
    }
}

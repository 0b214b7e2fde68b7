package net.ixletro.android.tasker;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Base of the elements that show text (button, text, text edit). Parameters: 1 text (may hold
 * variables), 2 text size, 4 text colour, 5 alignment (an Alignment ordinal, also the button icon
 * position).
 */
public abstract class TextBaseElement extends SceneElement
{
    /** Element flag: the text is kept (a button's task name) but not shown. */
    private static final int FLAG_NO_TEXT = 32;

    public TextBaseElement(ElementKind kind)
    {
        super(kind);
    }

    public TextBaseElement(ElementKind kind, ConfigBundle b, String tag, int version)
    {
        super(kind, b, tag, version);
    }

    public final void setRawText(String text)
    {
        setParamText(1, text);
    }

    public final String getRawText()
    {
        return getParamText(1);
    }

    /**
     * Applies text by mode: Replace sets it, Append adds it to the end.
     */
    public final void setText(String text, TextMode mode)
    {
        // Any mode but Append replaces the old text.
        setRawText((mode == TextMode.Append) ? getRawText() + text : text);
    }

    /** Keeps the text but shows none. */
    public final void clearText()
    {
        // The flag hides the text without deleting it, so a button keeps its task name.
        addFlags(FLAG_NO_TEXT);
    }

    /**
     * The text as shown: empty when cleared, with variables filled in from the scene when resolve
     * is set.
     */
    public final CharSequence getText2(Context context, boolean resolve)
    {
        // With FLAG_NO_TEXT set nothing is shown, even when raw text is present.
        if (isOutlined(FLAG_NO_TEXT))
            return "";
        return resolve ? resolveText(context, getRawText(), getBundle()) : getRawText();
    }

    public final void setAlignment(Alignment alignment)
    {
        setIntParam(5, alignment.ordinal());
    }

    public final int getIconPosition()
    {
        return getParamIndex(5);
    }

    public final void setColor(String colour)
    {
        setParamText(4, colour);
    }

    /** Sets the text size. */
    public final void isEventActive(int size)
    {
        setIntParam(2, size);
    }

    /**
     * Puts text, size, colour and alignment on the content view.
     */
    public final void refreshText(Context context)
    {
        TextView tv = (TextView) getContentView();
        // Before the view is made there is nothing to update.
        if (tv == null)
            return;
        tv.setText(getText2(context, true));
        // The size parameter is in dp, scaled by the scene. Size 16 at scale 1.5 gives 24 dp.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) (getParamIndex(2) * getScale()));
        // The colour may hold variables. A result that is not a valid colour leaves the view's
        // current colour.
        String colour = resolveText(context, getParamText(4), getBundle());
        if (ColorUtil.isValidColor(colour))
            tv.setTextColor(ColorUtil.parseColorOrMin(colour));
        // Only Left aligns to the start. Every other alignment centres the text both ways.
        tv.setGravity((getParamIndex(5) == Alignment.Left.ordinal()) ?
                (Gravity.LEFT | Gravity.CENTER_VERTICAL) : Gravity.CENTER);
    }
}

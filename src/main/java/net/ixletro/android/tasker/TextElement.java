/*
 * A text scene element kept as a serialized bundle: the constructors and serialize use the tag
 * "TextElement" and version 1, and copy round-trips through them. Its view is a plain TextView.
 * updateView first lets TextBaseElement.refreshText apply text, size, colour and alignment, then
 * applies the overflow in parameter 6. It reports click and long-click events and binds them on
 * the text view.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * Scene element showing text. Parameter 6 is the overflow (a TextOverflow ordinal).
 */
public final class TextElement extends TextBaseElement
{
    protected static final ElementDefinition properties = new ElementDefinition(4, 1, 1255, "sename:1", 0, 1, 994, "w:1:?", 0, 0, 207, "6:160:16", 0, 0, 1784, "0:200:0100", 0, 1, 1027, "col:1:?", 0, 0, 1147, "", 0, 0, R.string.scene_text_overflow, "", 0);
    private static final EventType eventTypes[] = {
            EventType.Click, EventType.LongClick
    };
    private static final int filterIds[] = {
            70, 82
    };
    private static final int modeLabelIds[] = {
            R.string.scene_text_mode_replace, R.string.scene_text_mode_append
    };

    public TextElement()
    {
        super(ElementKind.TEXT);
        // A new element starts with opaque white text, in the ARGB hex form that refreshText
        // validates before parsing.
        setParamText(4, "#FFFFFFFF");
    }

    public TextElement(ConfigBundle b)
    {
        super(ElementKind.TEXT, b, "TextElement", 1);
    }

    /** Names of the TextModes. */
    public static String[] getLabels(Resources res)
    {
        return ResourceUtils.getStrings(res, modeLabelIds);
    }

    public final void setOverflow(TextOverflow overflow)
    {
        setIntParam(6, overflow.ordinal());
    }

    public final TextView getTextView()
    {
        return (TextView) getDisplay();
    }

    @Override
    public final View createView(Context context, int flags)
    {
        return new TextView(context);
    }

    @Override
    public final View getContentView()
    {
        return (TextView) getDisplay();
    }

    @Override
    protected final void updateView(Context context, TaskerDataStore store, int flags)
    {
        TextView tv = getTextView();
        refreshText(context);
        // Squash turns on uniform autosizing from 6 dp up to the set size, in 1 dp steps, only
        // from API 26 where the call exists; below that the fixed size stays. Any other overflow
        // scrolls. The maximum is at least 7 so it stays above the minimum of 6, which autosizing
        // requires: size 20 gives 6 to 20, size 4 gives 6 to 7.
        if (getParamIndex(6) == TextOverflow.Squash.ordinal()) {
            if (Build.VERSION.SDK_INT >= 26)
                tv.setAutoSizeTextTypeUniformWithConfiguration(6, Math.max(7, getParamIndex(2)), 1, TypedValue.COMPLEX_UNIT_DIP);
        }
        else
            tv.setMovementMethod(new ScrollingMovementMethod());
    }

    @Override
    public final String getSummary(Context context)
    {
        // Raw text with variables left unresolved; an element whose text was cleared summarizes as
        // empty.
        return getText2(context, false).toString();
    }

    @Override
    public final EventType[] getEvents()
    {
        return eventTypes;
    }

    @Override
    public final int[] getDefaults()
    {
        return filterIds;
    }

    @Override
    public final void bindEvents(ElementListener2 listener, FilterSet filterSet)
    {
        // Click and long click are both wired on the text view through the shared handler,
        // filtered by filterSet.
        setClickHandler(getTextView(), filterSet, listener);
    }

    @Override
    protected final ElementDefinition getDefinition()
    {
        return properties;
    }

    @Override
    public final SceneElement copy(boolean deep)
    {
        // Copies by packing into a new bundle and building a new element from it.
        return new TextElement(serialize(0));
    }

    @Override
    public final ConfigBundle serialize(int flags)
    {
        ConfigBundle b = new ConfigBundle("TextElement", 1);
        // The superclass packs every parameter; this class has no fields of its own to add.
        super.pack(b, flags);
        return b;
    }
}

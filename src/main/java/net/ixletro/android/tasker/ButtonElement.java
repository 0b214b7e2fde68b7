/*
 * A scene element shown as a MyButton that can draw an optional icon, loaded through element 6,
 * beside its text. Click and LongClick are the events it offers, and bindEvents attaches them
 * through the superclass click handler. hasCustomView and onDetach work as a pair: the first
 * paints the button holo blue, and the second restores the dark background resource. Saving and
 * copying go through a ConfigBundle tagged "ButtonElement" version 1, so copy is a full serialize
 * and rebuild.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import java.util.Set;

public final class ButtonElement extends TextBaseElement
        implements EventMatcher {
    protected static final ElementDefinition properties = new ElementDefinition(4, 1, 1255, "sename:1", 0, 1, 994, "w:1:?", 0, 0, 207, "6:160:16", 0, 0, 1784, "0:200:0100", 0, 1, 1027, "col:1:?", 0, 0, 1147, "", 0, 4, 372, "", 0);
    /**
     * Returned as is by getEvents and shared by every ButtonElement, so a caller that writes into
     * it changes it for all of them.
     */
    private static final EventType eventTypes[] = {
            EventType.Click, EventType.LongClick
    };
    private static final int filterIds[] = {
            70, 82
    };
    public static String backgroundResourceName = "cust_button_holo_dark";

    public ButtonElement() {
        super(ElementKind.BUTTON);
        // Only a fresh button gets opaque black (ARGB "#FF000000") in parameter 4; the bundle
        // constructor keeps whatever the bundle holds.
        setParamText(4, "#FF000000");
    }

    public ButtonElement(ConfigBundle databundle) {
        super(ElementKind.BUTTON, databundle, "ButtonElement", 1);
    }

    public static String resetArrays() {
        return "ButtonElement";
    }

    public static int hasFrame() {
        return 1;
    }

    protected final boolean hasCustomView() {
        MyButton b = (MyButton) getDisplay();
        // Returning true tells FakeClickListener to post FakeClickEnd, which calls onDetach 130 ms
        // later to undo this highlight.
        b.setBackgroundColor(SceneBuilder.getHoloBlueColor(b.getContext()));
        return true;
    }

    protected final void onDetach() {
        MyButton b = (MyButton) getDisplay();
        // The null check matters because this runs from the delayed FakeClickEnd, after the click
        // has already been handled.
        if (b != null)
            b.setBackgroundResource(R.drawable.cust_button_holo_dark);
    }

    public final View createView(Context context, int nCreationFlags) {
        MyButton button = new MyButton(context);
        return button;
    }

    public final EventType[] getEvents() {
        return eventTypes;
    }

    public final int[] getDefaults() {
        return filterIds;
    }

    public final SceneElement copy(boolean copyDetail) {
        // copyDetail is ignored; the copy always comes from serialize(0).
        return new ButtonElement(serialize(0));
    }

    protected final ElementDefinition getDefinition() {
        return properties;
    }

    public final void updateView(Context context, TaskerDataStore resolveContext, int nUpdateFlags) {
        MyButton button = (MyButton) getDisplay();
        if (isIconEnabled()) {
            CommandArg statusArg = getCell(1);
            // Cell 1 counts only when it is set and non-empty, for example "OK" (length 2). An
            // unset or empty cell uses the plain icon position.
            boolean isEnabled = statusArg.isSet() && statusArg.getValue().length() > 0;
            if (isEnabled && !isSelected()) {
                // With a label present and the element not selected, the position is adjusted by
                // positionWithLabel; otherwise the raw getIconPosition value is used.
                button.setBitmapPos(MyButton.positionWithLabel(getIconPosition()));
            } else {
                button.setBitmapPos(getIconPosition());
            }
            try {
                // The cache key is the element name prefixed, for example name "Go" gives
                // "buttonElement/Go".
                String bitmapPath = "buttonElement/" + getName();
                ComponentSpec iconCell = getElement(6);
                Bitmap bitmap = iconCell.loadBitmap(context, getWidth(), getHeight(), bitmapPath);
                // A null bitmap leaves whatever icon the button already shows.
                if (bitmap != null)
                    button.setIcon(bitmap);
            } catch (Exception e) {
                // Load failures are logged and swallowed, so the background and text below are
                // still updated.
                Logger.logException("SEB", "updateDisplayContentsChildButton", e);
            }
        } else {
            button.setIcon(null);
        }
        // Bit 2 of nUpdateFlags selects setDisplayEnabled(true); for example flags 3 take this
        // branch and flags 1 restore the dark background.
        if ((nUpdateFlags & 2) != 0)
            setDisplayEnabled(true);
        else
            button.setBackgroundResource(R.drawable.cust_button_holo_dark);
        super.refreshText(context);
    }

    public final ConfigBundle serialize(int nPackFlags) {
        ConfigBundle d = new ConfigBundle("ButtonElement", 1);
        super.pack(d, nPackFlags);
        return d;
    }

    /**
     * Only the icon cell's variables are gathered; with no icon, genSet is left untouched.
     */
    public final void collectVariableNames(Set genSet) {
        if (isIconEnabled()) {
            ComponentSpec iconCell = getElement(6);
            iconCell.collectVariables(genSet);
        }
    }

    public final void bindEvents(ElementListener2 listener, FilterSet filterSet) {
        super.setClickHandler((MyButton) getDisplay(), filterSet, listener);
    }

    public final boolean checkCondition(String name, String value) {
        // Matches when parameter 1's text refers to the named variable, otherwise defers to the
        // superclass check.
        return TaskerVariables.matchesVariable(getParamText(1), name, true) || super.checkCondition(name, value);
    }

    public final ComponentSpec getFilterCount() {
        return getElement(6);
    }

    public final boolean isIconEnabled() {
        ComponentSpec iconEnabledCell = getElement(6);
        // The icon counts as enabled exactly when element 6 is non-empty, which also drives
        // updateView and collectVariableNames.
        return !iconEnabledCell.isEmpty();
    }

    public final View getContentView() {
        return (MyButton) getDisplay();
    }
}

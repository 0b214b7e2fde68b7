/*
 * A text entry element on an Android EditText. updateView either locks the field, or applies the
 * input kind from parameter 6, optional password masking and a length limit from parameter 7, then
 * refreshes the text. Typed changes reach the listener through a ValueChangeWatcher that
 * setHandlers installs, replacing any earlier one. releaseViews removes that watcher before the
 * views go. A focus request is one-shot: resetArrays sets flag 8, and the next updateView focuses
 * the field, selects all its text and clears the flag.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.res.Resources;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

public final class EditTextElement extends TextBaseElement
        implements EventMatcher {
    protected static final ElementDefinition properties = new ElementDefinition(4, 1, 1255, "sename:1", 0, 1, 1835, "w:2:?", 0, 0, 314, "6:160:16", 0, 0, 1452, "0:200:0100", 0, 1, 1422, "col:1:?", 0, 0, 1147, "", 0, 0, 672, "", 0, 0, 990, "1:1000:1000", 0);
    private static final EventType eventTypes[] = {
            EventType.ValueSelected
    };
    private static final int filterIds[] = {
            944
    };
    private TextWatcher textWatcher;

    public EditTextElement() {
        super(ElementKind.TEXTEDIT);
        textWatcher = null;
        setParamText(4, "#FF000000");
        // Parameter 7 starts at its range minimum, which updateView treats as no length limit.
        setIntParam(7, getRangeMin(7));
    }

    public EditTextElement(ConfigBundle d) {
        super(ElementKind.TEXTEDIT, d, "EditTextElement", 1);
        textWatcher = null;
        // A stored 0 is normalised to the range minimum so it also means unlimited.
        if (getParamIndex(7) == 0)
            setIntParam(7, getRangeMin(7));
    }

    public static void disableEditing(EditText text) {
        // Without a key listener and movement method the field cannot be typed in or scrolled, and
        // links no longer respond.
        text.setKeyListener(null);
        text.setLinksClickable(false);
        text.setMovementMethod(null);
    }

    public static String hasFrame() {
        return "EditTextElement";
    }

    public static int getVersion() {
        return 1;
    }

    public final void releaseViews() {
        if (textWatcher != null) {
            EditText editText = (EditText) getDisplay();
            if (editText != null) {
                try {
                    // Errors while removing are ignored so the watcher reference is still cleared
                    // and the superclass release still runs.
                    editText.removeTextChangedListener(textWatcher);
                } catch (Exception e) {
                }
            }
            textWatcher = null;
        }
        super.releaseViews();
    }

    public final View createView(Context context, int nCreationFlags) {
        EditText editText = new EditText(context);
        return editText;
    }

    public final EventType[] getEvents() {
        return eventTypes;
    }

    public final int[] getDefaults() {
        return filterIds;
    }

    public final String getSummary(Context context) {
        // Uses the live text when a view exists, otherwise the stored text.
        return hasDisplay() ? ((EditText) getDisplay()).getText().toString() : getText2(context, true).toString();
    }

    public final SceneElement copy(boolean copyDetail) {
        return new EditTextElement(serialize(0));
    }

    protected final ElementDefinition getDefinition() {
        return properties;
    }

    public final void updateView(Context context, TaskerDataStore resolveContext, int nUpdateFlags) {
        EditText editText = (EditText) getDisplay();
        // With bit 2 set, the input type and filters are left as they were.
        if ((nUpdateFlags & 2) > 0)  // disable
        {
            disableEditing(editText);
        } else {
            // not disabled
            InputType kind = InputType.values()[getParamIndex(6)];
            int nInputKind = ActionSpecs.getInputType(kind);
            // 0x20000 is Android's multi-line text flag, ORed onto the mapped input type.
            editText.setInputType(0x20000 | nInputKind);
            if (kind == InputType.PassCode)
                editText.setTransformationMethod(new PasswordTransform(this));
            int nMaxChars = getParamIndex(7);
            // The minimum means unlimited, and an empty filter array also drops any earlier
            // LengthFilter; for example 50 gives LengthFilter(50).
            if (nMaxChars == getRangeMin(7)) {
                editText.setFilters(new InputFilter[0]);
            } else {
                InputFilter maxLengthFilter = new android.text.InputFilter.LengthFilter(nMaxChars);
                editText.setFilters((new InputFilter[]{
                        maxLengthFilter
                }));
            }
        }
        super.refreshText(context);
        if (isOutlined(8)) {
            editText.requestFocus();
            editText.selectAll();
            // Clearing flag 8 stops later updates from stealing focus again.
            clearOutlineFlag(8);
        }
    }

    public final void setInputKind(InputType kind) {
        setIntParam(6, kind.ordinal());
    }

    public final ConfigBundle serialize(int nPackFlags) {
        ConfigBundle d = new ConfigBundle("EditTextElement", 1);
        super.pack(d, nPackFlags);
        return d;
    }

    public final void bindEvents(ElementListener2 listener, FilterSet filterSet) {
        super.setClickHandler((EditText) getDisplay(), filterSet, listener);
        // The click handler is attached first, then setHandlers installs the text watcher for
        // ValueSelected.
        setHandlers(listener, filterSet);
    }

    public final String[] getParamNames(Resources res, int nKind) {
        // Kind 6, the input kind, takes its names from string array 27; every other kind goes to
        // the superclass.
        return nKind == 6 ? ResourceUtils.getStringArray(res, 27) : super.getParamNames(res, nKind);
    }

    public final void resetArrays() {
        addFlags(8);
    }

    public final View getContentView() {
        return (EditText) getDisplay();
    }

    public final EditText getEditText() {
        return (EditText) getDisplay();
    }

    public final void setHandlers(ElementListener2 listener, FilterSet filterSet) {
        EditText widget = (EditText) getDisplay();
        // Removing the old watcher first keeps repeated bindEvents calls from stacking watchers.
        if (textWatcher != null)
            widget.removeTextChangedListener(textWatcher);
        textWatcher = new ValueChangeWatcher(this, filterSet, listener);
        widget.addTextChangedListener(textWatcher);
    }
}

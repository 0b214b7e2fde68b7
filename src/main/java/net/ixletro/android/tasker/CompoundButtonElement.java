/*
 * A base class for two-state elements that keeps the checked flag in a package field shared with
 * CheckChangeListener. updateView pushes the flag onto the view. getSummary reads the live view
 * when one exists and the flag otherwise. CheckChange is the only event offered, and bindEvents
 * attaches it only when the FilterSet asks for it.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public abstract class CompoundButtonElement extends SceneElement {
    private static final EventType eventTypes[] = {
            EventType.CheckChange
    };
    private static final int defaultValues[] = {
            399
    };
    /**
     * Starts from whether parameter 1 is set, and is later written by isEventActive and
     * CheckChangeListener.
     */
    boolean checked;

    public CompoundButtonElement(ElementKind k) {
        super(k);
        checked = isParamSet(1);
    }

    public static boolean scaleDown(int coord) {
        // True only for coordinates 0 and 1.
        return coord == 0 || coord == 1;
    }

    public CompoundButtonElement(ElementKind elementType, ConfigBundle d, String className, int nVersion) {
        super(elementType, d, className, nVersion);
        checked = isParamSet(1);
    }

    static String checkedState(boolean checked) {
        return checked ? "on" : "off";
    }

    public final void isEventActive(int nEventNumber) {
        // Any positive number means checked; zero or negative means unchecked.
        checked = nEventNumber > 0;
    }

    public final String getSummary(Context context) {
        boolean state;
        if (hasDisplay())
            state = ((CompoundButton) getContentView()).isChecked();
        else
            state = checked;
        return checkedState(state);
    }

    public final ConfigBundle packNamed(String className, int nVersion, int nPackFlags) {
        // Packs under the caller's class name so subclasses such as CheckBoxElement share one
        // serialize path.
        ConfigBundle d = new ConfigBundle(className, 1);
        super.pack(d, nPackFlags);
        return d;
    }

    protected void updateView(Context context, TaskerDataStore resolveContext, int nUpdateFlags) {
        CompoundButton btn;
        btn = (CompoundButton) getContentView();
        if (btn != null) {
            // If a CheckChangeListener is attached, this call does not re-fire CheckChange,
            // because the listener sees the value already matches checked.
            btn.setChecked(checked);
            if ((nUpdateFlags & 2) != 0)
                setDisplayEnabled(true);
        }
    }

    public final void bindEvents(ElementListener2 listener, FilterSet filterSet) {
        // Without a display or a CheckChange filter, no listener is set and user toggles never
        // reach checked.
        if (hasDisplay() && filterSet.hasFilter(EventType.CheckChange))
            ((CompoundButton) getContentView()).setOnCheckedChangeListener(new CheckChangeListener(this, listener));
    }

    public View createView(Context context, int nCreationFlags) {
        return new CheckBox(context);
    }

    public final String[] getParamNames(Resources res, int nKind) {
        return null;
    }

    public final EventType[] getEvents() {
        return eventTypes;
    }

    public final int[] getDefaults() {
        return defaultValues;
    }
}

/*
 * A two-state element shown as a plain Android CheckBox. Checked state, CheckChange binding and
 * the summary come from CompoundButtonElement. This class supplies the view, its own property
 * definition and the "CheckBoxElement" name that serialize and copy use.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

public final class CheckBoxElement extends CompoundButtonElement
        implements EventMatcher {
    protected static final ElementDefinition properties = new ElementDefinition(4, 1, 1255, "sename:1", 0, 3, 403, "", 0);

    public CheckBoxElement() {
        super(ElementKind.CHECKBOX);
    }

    public CheckBoxElement(ConfigBundle d) {
        super(ElementKind.CHECKBOX, d, "CheckBoxElement", 1);
    }

    public static String resetArrays() {
        return "CheckBoxElement";
    }

    public static int hasFrame() {
        return 1;
    }

    public final View createView(Context context, int nCreationFlags) {
        return new CheckBox(context);
    }

    public final SceneElement copy(boolean copyDetail) {
        // Copying is a serialize and rebuild, so the checked flag is restored from parameter 1 by
        // the base constructor.
        return new CheckBoxElement(serialize(0));
    }

    public final ConfigBundle serialize(int nPackFlags) {
        return super.packNamed("CheckBoxElement", 1, nPackFlags);
    }

    public final View getContentView() {
        return (CheckBox) getDisplay();
    }

    /**
     * Returns 72 for every coordinate; nCoord is not consulted, and toUnits behaves the same way.
     */
    public final int toSteps(int nCoord) {
        return 72;
    }

    protected final ElementDefinition getDefinition() {
        return properties;
    }

    public final int toUnits(int nCoord) {
        return 72;
    }
}

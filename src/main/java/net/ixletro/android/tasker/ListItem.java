/*
 * Models a list entry with an optional label, icon and action, plus selection and validity flags.
 * It is either built directly or restored from a ConfigBundle, and serialize writes the same keys
 * ("sel", "label", "icon", "action") that the restoring constructor reads, so the two must change
 * together. validate checks each dependency gathered by collectReferences and sets the flag that
 * isInvalid reports until the next validate.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

public class ListItem implements EventMatcher {
    private ComponentSpec icon = null;
    private String label = null;
    private TaskAction action = null;
    private boolean selected = false;
    private boolean invalid = false;

    public ListItem(String label, ComponentSpec icon, TaskAction action) {
        this.icon = icon;
        this.label = label;
        this.action = action;
    }

    /**
     * Absent keys leave the defaults: unselected, a null label and no action or icon, so each has*
     * check returns false.
     */
    public ListItem(ConfigBundle bundle) {
        selected = bundle.getBoolean("sel", false);
        label = bundle.getString("label", null);
        if (bundle.hasKey("action"))
            action = new TaskAction(bundle.getBundle("action"));
        if (bundle.hasKey("icon"))
            icon = new ComponentSpec(bundle.getBundle("icon"));
    }

    public static String getTypeName() {
        return "ListElementItem";
    }

    public static int getVersion() {
        return 1;
    }

    public final String getText(Context c, Bundle bundle) {
        return TaskerVariables.getVariableValue(c, label, bundle);
    }

    /**
     * Joins the present parts with one space, e.g. "Label: Home Action: ..."; with neither a label
     * nor an action the result is empty, and the icon is never described.
     */
    public final String describe(Resources res) {
        StringBuilder sb = new StringBuilder();
        if (hasLabel()) sb.append("Label: ").append(label);
        if (hasAction()) {
            if (sb.length() > 0) sb.append(" ");
            sb.append("Action: ").append(action.getDescription(res));
        }
        return sb.toString();
    }

    public final void validate(PackageManager pm, TaskerDataStore dataStore) {
        // The flag is cleared first so an earlier failure does not persist; the loop stops at the
        // first unsatisfied dependency.
        invalid = false;
        Set<Dependency> delset = new HashSet<Dependency>();
        collectReferences(delset);
        for (Dependency d : delset) {
            if (!d.isSatisfied(pm, dataStore)) {
                invalid = true;
                break;
            }
        }
    }

    /**
     * Only the action's text is rewritten; the label keeps its variable reference.
     */
    public final void replaceText(String var, String val) {
        if (hasAction()) {
            action.replaceVariable(var, val);
        }
    }

    /**
     * Fills the caller's set with the action's variable names and the icon's dependencies;
     * validate then iterates that set as Dependency objects.
     */
    public final void collectReferences(Set bucket) {
        if (hasAction())
            action.collectVariableNames(bucket);
        if (hasIcon())
            icon.collectDependencies(bucket);
    }

    public final void setAction(TaskAction ta) {
        action = ta;
    }

    public final void setIcon(ComponentSpec ib) {
        this.icon = ib;
    }

    /**
     * Gathers variables from the action and then the label into bucket, passing the flags straight
     * through, with the action's final argument fixed at false.
     */
    public final void applyTo(boolean local, Set bucket, boolean escape, boolean dupe) {
        if (hasAction()) {
            action.findVariables(local, bucket, escape, dupe, false);
        }
        if (hasLabel()) {
            TaskerVariables.collectOrClear(label, local, bucket, escape, dupe);
        }
    }

    public final boolean matchesName(String varName) {
        return TaskerVariables.matchesVariable(label, varName, true);
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final void select() {
        selected = true;
    }

    public final boolean isSelected() {
        return selected;
    }

    public final void deselect() {
        selected = false;
    }

    public final boolean hasAction() {
        return action != null;
    }

    public final boolean hasLabel() {
        return label != null;
    }

    /**
     * An icon that is present but empty counts as absent, so serialize leaves it out.
     */
    public final boolean hasIcon() {
        return icon != null && !icon.isEmpty();
    }

    public final ComponentSpec getIcon() {
        return icon;
    }

    public final TaskAction getAction() {
        return action;
    }

    public final String getLabel() {
        return label;
    }

    @Override
    public final ConfigBundle serialize(int flags) {
        ConfigBundle bundle = new ConfigBundle(getTypeName(), getVersion());
        // Only a true selection is written; the restoring constructor defaults "sel" to false, so
        // the round trip still holds.
        if (selected)
            bundle.putBoolean("sel", true);
        if (hasIcon())
            bundle.putBundle("icon", icon.serialize(flags));
        if (hasLabel())
            bundle.putString("label", label);
        if (hasAction())
            bundle.putBundle("action", action.serialize(flags));
        return bundle;
    }

    public final boolean isInvalid() {
        return invalid;
    }
}

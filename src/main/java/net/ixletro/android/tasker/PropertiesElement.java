/*
 * Holds the scene-level settings for a scene: window mode (param 0), orientation (1), color text
 * (2), theme (3), title (4), description (5) and a comma-separated pattern (7). It also holds an
 * icon component in element slot 6 and the item list inherited from ItemListElement. Enum settings
 * are stored as ordinals and read back through values()[...], so the order of WindowMode,
 * ScreenOrientation and ElementTheme is part of the saved format. Key presses (matchesKey), icon
 * taps (performIconClick) and item taps (onItemTapped) all fire through the handler stored by
 * bindEvents.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PropertiesElement extends ItemListElement implements EventMatcher {
    protected static final ElementDefinition defaultSpec = new ElementDefinition(4, 0, 916, "", 0, 0, 1065, "", 0, 1, 238, "col:1", 0, 0, 169, "", 0, 1, 560, "w:1:?", 0, 1, 1403, "w:1:?", 0, 4, 372, "", 0, 1, 872, "w:1:?", 0);
    /**
     * Indexed by ElementTheme ordinal in getThemeStyle, so its order must stay Default, Dark,
     * Light.
     */
    private static final int[] themeStyles = {android.R.style.Theme_DeviceDefault, R.style.Theme_Scene_DarkAB, R.style.Theme_Scene_LightAB};
    /**
     * Name strings for param 3, three entries, one for each ElementTheme value.
     */
    private static final int[] sizeIndexes = {1798, 859, 148};
    /**
     * Name strings for param 0, three entries, one for each WindowMode value.
     */
    private static final int[] spacingIndexes = {839, 590, 1307};
    /**
     * Indexed by ScreenOrientation ordinal: Unspecified maps to -1 and each later value to its
     * ordinal minus one. For example, Portrait (ordinal 2) gives 1.
     */
    private static final int[] orientationCodes = {-1, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
    /**
     * Name strings for param 1; the twelve entries line up with the twelve ScreenOrientation
     * ordinals stored there.
     */
    private static final int[] textFieldIndexes = {1798, 1192, 1622, 462, 1777, 1588, 1165, 519, 1475, 632, 1205, 1667};
    private static final ScreenOrientation defaultOrientation = ScreenOrientation.Unspecified;
    /**
     * getEventList reports bound events in this order.
     */
    private static final EventType[] events = {EventType.Key, EventType.IconClick, EventType.ItemSelected};
    private static final int[] intFieldIndexes = {202, 1724, 1465};

    /**
     * Set only by bindEvents; performIconClick, onItemTapped and matchesKey pass whatever it holds
     * to fireSimpleEvent.
     */
    private ElementListener2 handler;

    /**
     * True only for indexes 3 through 7, the values returned by getTextFieldIndexes.
     */
    public static boolean isPropertyIndex(int index) {
        return TaskerUtils.indexOf(index, getTextFieldIndexes()) != -1;
    }

    public static int getThemeStyle(ElementTheme theme) {
        return themeStyles[theme.ordinal()];
    }

    public static int getOrientationCode(ScreenOrientation orientation) {
        return orientationCodes[orientation.ordinal()];
    }

    /**
     * A new element defaults to Dialog window mode, Unspecified orientation, a fixed color string
     * and the Default theme. The title goes to param 4, where hasTitle, expandLabel and
     * matchAndNotify read it.
     */
    public PropertiesElement(String title) {
        super(ElementKind.PROPERTIES);
        setIntParam(1, defaultOrientation.ordinal());
        setParamText(2, "#33FFFFFF");
        setParamText(4, title);
        setIntParam(0, WindowMode.Dialog.ordinal());
        setIntParam(3, ElementTheme.Default.ordinal());
    }

    public static ElementListener getWindowType(WindowMode windowMode) {
        ElementListener windowType = null;
        // A null mode falls back to Dialog; each of the three WindowMode values then maps to one
        // ElementListener window type.
        WindowMode w = windowMode == null ? WindowMode.Dialog : windowMode;
        switch (w) {
            case Dialog:
                windowType = ElementListener.Dialog;
                break;
            case Overlay:
                windowType = ElementListener.Overlay;
                break;
            case Activity:
                windowType = ElementListener.ActivityFullWindow;
                break;
        }
        return windowType;
    }

    public static ScreenOrientation getDefaultOrientation() {
        return defaultOrientation;
    }

    public static final String getTypeName() {
        return "Properties";
    }

    public static String getClassName() {
        return "PropertiesElement";
    }

    public static int getVersion() {
        return 1;
    }

    public static WindowMode getDefaultWindowMode() {
        return WindowMode.Dialog;
    }

    public static int[] getTextFieldIndexes() {
        // A fresh array on every call, so a caller changing it cannot affect later calls.
        return new int[]{3, 4, 5, 6, 7};
    }

    public static ElementTheme getDefaultTheme() {
        return ElementTheme.Default;
    }

    @Override
    protected final boolean hasCustomView() {
        return true;
    }

    @Override
    protected final void onDetach() {
    }

    public final TaskAction getItemAction(int index) {
        TaskAction action = null;
        // Returns null for an index outside 0..getItemCount()-1 or for an item without an action.
        if (index < getItemCount() && index >= 0) {
            ListItem item = getItem(index);
            if (item.hasAction()) {
                action = item.getAction();
            }
        }
        return action;
    }

    public final ComponentSpec joinSelectedLabels() {
        return getElement(6);
    }

    public final boolean hasCustomIcon() {
        // False when slot 6 is empty or holds a builtin icon; setIconSet checks this before
        // touching slot 6.
        return getElement(6) != null && !getElement(6).isBuiltin();
    }

    @Override
    public final boolean isSelectable(int index, int itemFlags) {
        // Indices 4 and 5 are always selectable; any other index defers to ItemListElement.
        return index == 4 || index == 5 || super.isSelectable(index, itemFlags);
    }

    // True when the condition matches or the name matches the pattern, title or description.
    public final boolean matchAndNotify(String name, String value, SceneListener listener) {
        // matched starts true and is replaced only when the condition fails, so a passing
        // condition alone yields true.
        boolean matched = true;
        boolean fieldMatched = false;
        // Pattern (7), title (4) and description (5) are tested independently, so a name matching
        // several fields notifies the listener once per matching field.
        if (TaskerVariables.matchesVariable(getParamText(7), name, true)) {
            if (listener != null) {
                listener.onPatternMatch();
            }
            fieldMatched = true;
        }
        if (TaskerVariables.matchesVariable(getParamText(4), name, true)) {
            if (listener != null) {
                listener.onLabelMatch();
            }
            fieldMatched = true;
        }
        if (TaskerVariables.matchesVariable(getParamText(5), name, true)) {
            if (listener != null) {
                listener.onDescriptionMatch();
            }
            fieldMatched = true;
        }
        // Example: if the condition fails but the title matched, fieldMatched makes the result
        // true; if no field matched either, the result is false.
        if (super.checkCondition(name, value)) {
            if (listener != null) {
                listener.onConditionMatch();
            }
        } else {
            matched = fieldMatched;
        }
        return matched;
    }

    @Override
    public final String[] getParamNames(Resources resources, int paramIndex) {
        // Only params 1, 0 and 3 have choice lists; any other index returns null.
        if (paramIndex == 1) {
            return ResourceUtils.getStrings(resources, textFieldIndexes);
        }
        if (paramIndex == 0) {
            return ResourceUtils.getStrings(resources, spacingIndexes);
        }
        if (paramIndex == 3) {
            return ResourceUtils.getStrings(resources, sizeIndexes);
        }
        return null;
    }

    @Override
    public final SelectionMode getSelectionMode() {
        return SelectionMode.None;
    }

    /**
     * Precondition: slot 6 must be present, since its drawable is read directly.
     */
    public final Drawable loadIcon(Context context) {
        return getElement(6).getDrawable(context);
    }

    public final void setPattern(String pattern) {
        setParamText(7, pattern);
    }

    public final void setIconSet(Set<String> icons) {
        if (hasCustomIcon()) {
            getElement(6).setIconSet(icons);
        }
    }

    public final ScreenOrientation getOrientation() {
        // Reads the stored ordinal back; a stored value outside the enum's range throws
        // ArrayIndexOutOfBoundsException.
        return ScreenOrientation.values()[getParamIndex(1)];
    }

    public final boolean hasTitle() {
        return !TextUtils.isEmpty(getParamText(4));
    }

    public final boolean hasDescription() {
        return !TextUtils.isEmpty(getParamText(5));
    }

    public final boolean performIconClick() {
        // Returns true, meaning the click was handled, even when no task is bound to IconClick.
        if (isEventBound(EventType.IconClick)) {
            fireSimpleEvent(this.handler, EventType.IconClick, new NameValuePair[0]);
        }
        return true;
    }

    public final boolean hasIconClick() {
        return isEventBound(EventType.IconClick);
    }

    /**
     * The property events (Key, IconClick, ItemSelected) that are bound to a task.
     */
    public final List getEventList() {
        List list = new ArrayList();
        for (EventType event : getEvents()) {
            if (isEventBound(event)) {
                list.add(event);
            }
        }
        return list;
    }

    public final String[] splitPatternValues(Context context, Bundle extras) {
        String[] split;
        // Variables in the pattern are expanded with extras first. The split then trims whitespace
        // around each comma, so "a , b,c" gives [a, b, c]. Whitespace at the very start or end of
        // the string is kept, and an empty result or a lone comma gives an empty array.
        String p = TaskerVariables.getVariableValue(context, getParamText(7), extras);
        if (TextUtils.isEmpty(p) || p.matches("^\\s*,\\s*$")) {
            split = new String[0];
        } else {
            split = p.split("\\s*,\\s*");
        }
        return split;
    }

    public final WindowMode getWindowMode() {
        return WindowMode.values()[getParamIndex(0)];
    }

    public final boolean isActivityMode() {
        return getWindowMode() == WindowMode.Activity;
    }

    public final boolean isOverlayMode() {
        return getWindowMode() == WindowMode.Overlay;
    }

    public final ElementTheme getTheme() {
        return ElementTheme.values()[getParamIndex(3)];
    }

    public final String expandLabel(Context context) {
        // Only logs whether parent variables exist; the title is then expanded against the same
        // bundle.
        if (getBundle() != null) {
            Logger.logDebug("SEP", "parent vars: " + getBundle().toString());
        } else {
            Logger.logDebug("SEP", "no parent variables");
        }
        return TaskerVariables.getVariableValue(context, getParamText(4), getBundle());
    }

    public final String expandDescription(Context context) {
        return TaskerVariables.getVariableValue(context, getParamText(5), getBundle());
    }

    public final int getColorValue(Context context) {
        // Variables in param 2 are resolved before parsing, so the color can come from a variable.
        String colorString = SceneElement.resolveText(context, getParamText(2), getBundle());
        return ColorUtil.parseColorOrMin(colorString);
    }

    public final void setColor(int color) {
        setParamText(2, ColorUtil.toHexString(color));
    }

    public final void onItemTapped(int index, String key) {
        // The tapped item's index and key reach the task as %tap_index and %tap_label.
        fireSimpleEvent(this.handler, EventType.ItemSelected, new NameValuePair("%tap_index", index), new NameValuePair("%tap_label", key));
    }

    public final void setWindowMode(int windowMode) {
        setIntParam(0, windowMode);
    }

    @Override
    public final String getSubtitle(Resources resources) {
        String description = ResourceUtils.getString(resources, 868, new Object[0]);
        // Appends the item count on a new line when there are items; for example, three items add
        // "\n(3)" to the base string.
        if (getItemCount() > 0) {
            description = description + "\n(" + getItemCount() + ")";
        }
        return description;
    }

    @Override
    public final String getName() {
        return getTypeName();
    }

    @Override
    public final String getSummary(Context context) {
        return null;
    }

    @Override
    public final View createView(Context context, int i) {
        return null;
    }

    @Override
    public final ListAdapter2 createAdapter(Context context, LayoutUtils layoutUtils, DisplayMode displayMode, Bundle bundle) {
        // Only Build mode creates a new adapter; in any other mode the warning is logged and
        // whatever this.adapter already holds is returned.
        if (displayMode != DisplayMode.Build) {
            Logger.logWarn("SEP", "createAdapter: bad mode: " + displayMode);
        } else {
            this.adapter = new ListAdapter2(context, layoutUtils, displayMode, this.items, null, bundle);
            this.adapter.setSelectionMode(SelectionMode.None);
        }
        return this.adapter;
    }

    @Override
    public final ListItem getTemplateItem() {
        return new ListItem(null, null, null);
    }

    // A key filter holds '/'-separated key names; without names every key matches.
    public final boolean matchesKey(int keyCode) {
        // Normalises the name passed as %key_name. Empty or all-digit names become "unknown", a
        // KEYCODE_ prefix is dropped and the rest is lowercased, so KEYCODE_VOLUME_UP becomes
        // volume_up.
        String name = KeyEvent.keyCodeToString(keyCode);
        if (TextUtils.isEmpty(name)) {
            name = "unknown";
        } else if (TextUtils.isDigitsOnly(name)) {
            name = "unknown";
        } else if (name.startsWith("KEYCODE_")) {
            name = name.substring(8);
        }
        String name2 = name.toLowerCase();
        boolean consume = false;
        boolean match = true;
        if (hasEventFilter(EventType.Key)) {
            LinkClickFilter filter = (LinkClickFilter) getFilterFor(EventType.Key);
            // Each '/'-separated name is upper-cased and looked up both as given and with a
            // KEYCODE_ prefix, so both "back" and "KEYCODE_BACK" match KEYCODE_BACK. A lookup
            // result of 0 means the name was not found, which triggers the prefixed retry.
            if (filter.hasUrlMatch()) {
                match = false;
                for (String s : filter.getUrlMatch().split("/")) {
                    String s2 = s.toUpperCase();
                    int key = KeyEvent.keyCodeFromString(s2);
                    if (key == 0) {
                        key = KeyEvent.keyCodeFromString("KEYCODE_" + s2);
                    }
                    if (key == keyCode) {
                        match = true;
                    }
                }
            }
            // Only a matching filter can consume the key, and only when it is set to stop the
            // event. With no Key filter the event still fires, but the method returns false.
            if (match) {
                consume = filter.isStopEvent();
            }
        }
        if (match) {
            fireSimpleEvent(this.handler, EventType.Key, new NameValuePair("%key_code", keyCode), new NameValuePair("%key_name", name2));
        }
        return consume;
    }

    @Override
    public final void updateView(Context context, TaskerDataStore valueSource, int opts) {
    }

    @Override
    public final SceneElement copy(boolean deepCopy) {
        // Copies through a full serialize and rebuild, whatever the value of deepCopy.
        return new PropertiesElement(serialize(0));
    }

    @Override
    public final void bindEvents(ElementListener2 callback, FilterSet filters) {
        // Keeps the callback that every event fired by this element is sent to.
        this.handler = callback;
    }

    @Override
    public final EventType[] getEvents() {
        return events;
    }

    @Override
    public final int[] getDefaults() {
        return intFieldIndexes;
    }

    @Override
    protected final ElementDefinition getDefinition() {
        return defaultSpec;
    }

    @Override
    public final View getContentView() {
        return null;
    }

    public PropertiesElement(ConfigBundle config) {
        // Rebuilds the element from a bundle made by serialize, which writes the same class name
        // and version.
        super(ElementKind.PROPERTIES, config, "PropertiesElement", 1);
    }

    @Override
    public final ConfigBundle serialize(int opts) {
        // Params are packed first, then the item list is saved into the same bundle.
        ConfigBundle config = new ConfigBundle("PropertiesElement", 1);
        super.pack(config, opts);
        saveItems(this.items, config, opts);
        return config;
    }
}

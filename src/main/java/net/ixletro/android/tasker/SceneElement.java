/*
 * Holds one scene element's model together with its on-screen view. Parameters start from the
 * kind's ElementDefinition and are replaced from a stored bundle. Bounds are kept per orientation
 * at scale 1, and the accessors convert through the current scale and orientation. A display goes
 * through createDisplay, then prepareDisplay (which calls the subclass's updateView and binds
 * events once a listener is set), refreshLayout and finally releaseViews. Events map to task ids
 * and optional filters. bindListener gives the bound events to the subclass's bindEvents, and
 * fireEvent passes each event to the listener with %element_name. pack writes the same keys that
 * the bundle constructor reads.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Abstract base of every scene element: typed parameters (from the kind's ElementDefinition,
 * parameter 0 is the name), bounds per Orientation stored unscaled, the display life cycle
 * (create, prepare, attach, release), events with the task bound to each, and packing.
 */
public abstract class SceneElement implements EventMatcher
{
    /**
     * Bits of flags; bit 8 is runtime-only and is masked out by pack.
     */
    private static final int FLAG_OUTLINE = 1;
    private static final int FLAG_PINNED = 2;
    private static final int FLAG_HIDDEN = 4;
    private static final int FLAG_FULL_SIZE = 16;
    /** Flags that are only runtime state (8: select all once) and are not stored. */
    private static final int RUNTIME_FLAGS = 8;

    /** Element kind names, indexed by ElementKind ordinal. */
    private static final int[] typeNameIds = {
        R.string.scene_element_button, R.string.scene_element_checkbox, R.string.scene_element_image,
        R.string.scene_element_text, R.string.scene_element_textedit, R.string.scene_element_doodle,
        R.string.scene_element_map, R.string.scene_element_list, R.string.scene_element_picker,
        R.string.scene_element_oval, R.string.scene_element_rect, R.string.scene_element_slider,
        R.string.scene_element_spinner, R.string.scene_element_toggle, R.string.scene_element_web,
        R.string.scene_element_properties
    };

    private final ElementKind kind;
    /**
     * One argument per definition entry, with index 0 the name text; the accessors cast by index,
     * so calling an accessor of the wrong type throws ClassCastException.
     */
    private final BaseArg[] params;
    /** left, top, width, height for each orientation, unscaled; -1 is unset */
    private final int[][] bounds = new int[Orientation.values().length][4];
    /**
     * The bounds row that the plain getters and setters use; Port until a caller sets it.
     */
    private Orientation orientation = Orientation.Port;
    /**
     * Factor between stored and shown pixels: setters divide by it, getters multiply by it.
     */
    private double scale = 1.0;
    private int flags = 0;

    /**
     * Only events present here are bound, and an absent event reports task -1. EnumMap iterates in
     * EventType declaration order, which fixes the order in which pack numbers the events.
     */
    private final Map<EventType, Integer> eventTasks = new EnumMap<EventType, Integer>(EventType.class);
    /**
     * An optional filter per event; it is read back as a StrokeFilter for Stroke and as a
     * LinkClickFilter for any other event.
     */
    private final Map<EventType, EventFilter> eventFilters = new EnumMap<EventType, EventFilter>(EventType.class);

    protected Content elementState = null;
    private SceneElementListener listener = null;
    /**
     * Whether bindEvents has run for the current display; it is reset whenever the display is
     * recreated or released, or the listener is cleared, so that prepareDisplay binds again.
     */
    private boolean eventsBound = false;
    private View display = null;
    private BaseIcon background = null;

    public SceneElement(ElementKind kind)
    {
        this.kind = kind;
        ElementDefinition def = getDefinition();
        params = new BaseArg[def.getCount()];
        // Each argument starts at its definition default, so an element built without a bundle is
        // complete.
        for (int i = 0; i < params.length; i++)
            params[i] = newParam(def, i, null);
        // -1 marks unset bounds, which isValid rejects because width and height are not positive.
        for (int[] b : bounds)
            java.util.Arrays.fill(b, -1);
    }

    public SceneElement(ElementKind kind, ConfigBundle b, String tag, int version)
    {
        this(kind);
        // The bundle's tag and version are checked before any field is read.
        b.checkTypeVersion(tag, version);

        ElementDefinition def = getDefinition();
        for (int i = 0; i < params.length; i++) {
            String key = ConfigBundle.argKey("arg", i);
            // Arguments missing from the bundle keep the defaults set by this(kind), so a bundle
            // with fewer args still loads.
            if (b.hasKey(key))
                params[i] = newParam(def, i, b.getBundle(key));
        }

        for (Orientation o : Orientation.values()) {
            String geom = b.getString("geom" + o.name(), null);
            // The raw "left,top,width,height" values are stored without going through scaleDown;
            // an orientation that is missing stays at -1.
            if (geom != null) {
                String[] vals = geom.split(",");
                for (int i = 0; i < 4; i++)
                    bounds[o.ordinal()][i] = Integer.parseInt(vals[i]);
            }
        }

        // An absent key means no flags, matching pack, which omits a zero value.
        flags = b.getInt("flags", 0);

        int n = 0;
        // Events are read as event0, event1 and so on until the first missing key, the numbering
        // that pack writes; a gap ends the reading.
        while (true) {
            String key = ConfigBundle.argKey("event", n++);
            if (!b.hasKey(key))
                break;
            ConfigBundle e = b.getBundle(key);
            // Enum valueOf throws IllegalArgumentException for an unknown event name.
            EventType type = EventType.valueOf(e.getString("type"));
            // An event stored without a task gets -1 but still counts as bound through
            // isEventBound.
            eventTasks.put(type, e.getInt("task", -1));
            if (e.hasKey("filter")) {
                ConfigBundle f = e.getBundle("filter");
                if (type == EventType.Stroke)
                    eventFilters.put(type, new StrokeFilter(f));
                else
                    eventFilters.put(type, new LinkClickFilter(f));
            }
        }
    }

    private static BaseArg newParam(ElementDefinition def, int index, ConfigBundle b)
    {
        // Definition type codes map to argument classes: 0 is an int starting at the definition
        // default, 3 a boolean starting false, 4 a ComponentSpec, 6 a Scene; every other code,
        // including text type 1, becomes a CommandArg starting empty.
        switch (def.getType(index)) {
            case 0:
                return (b == null) ? new IntArg(def.getDefault(index)) : new IntArg(b);
            case 3:
                return (b == null) ? new BoolArg(false) : new BoolArg(b);
            case 4:
                return (b == null) ? new ComponentSpec() : new ComponentSpec(b);
            case 6:
                return (b == null) ? new Scene() : new Scene(b);
            default:
                return (b == null) ? new CommandArg("") : new CommandArg(b, false);
        }
    }

    /**
     * Makes an element from its stored bundle, by the bundle's type tag. A map element is stored
     * under the tag "SceneElement".
     */
    public static SceneElement unpack(ConfigBundle b)
    {
        // Matches the exact tag only; an unknown tag is logged and gives null, which callers
        // receive.
        String tag = b.getType();
        if (tag.equals("ButtonElement"))
            return new ButtonElement(b);
        if (tag.equals("CheckBoxElement"))
            return new CheckBoxElement(b);
        if (tag.equals("DoodleElement"))
            return new DoodleElement(b);
        if (tag.equals("EditTextElement"))
            return new EditTextElement(b);
        if (tag.equals("ImageElement"))
            return new ImageElement(b);
        if (tag.equals("ListElement"))
            return new ListElement(b);
        if (tag.equals("SceneElement"))
            return new MapElement(b);
        if (tag.equals("OvalElement"))
            return new OvalElement(b);
        if (tag.equals("PickerElement"))
            return new PickerElement(b);
        if (tag.equals("RectElement"))
            return new RectElement(b);
        if (tag.equals("SliderElement"))
            return new SliderElement(b);
        if (tag.equals("TextElement"))
            return new TextElement(b);
        if (tag.equals("WebElement"))
            return new WebElement(b);
        Logger.logError("SE", "unpack: unknown element type " + tag);
        return null;
    }

    public static int[] getElementCodes()
    {
        // Returns the array itself, not a copy, so a caller that writes into it changes what
        // getTypeName resolves.
        return typeNameIds;
    }

    public static String getTypeName(Resources res, ElementKind kind)
    {
        return ResourceUtils.getString(res, typeNameIds[kind.ordinal()]);
    }

    public static String[] getTypeNames(Resources res)
    {
        return ResourceUtils.getStrings(res, typeNameIds);
    }

    /**
     * Capabilities of a kind, for Content.getElementNames: an element is capable of its kind's
     * ordinal.
     */
    public static int[] getCapabilities(ElementKind kind)
    {
        return new int[] { kind.ordinal() };
    }

    public static String resolveText(Context context, String text, Bundle vars)
    {
        return TaskerVariables.getVariableValue(context, text, vars);
    }

    public static void setFrameVisible(ViewGroup frame, boolean visible)
    {
        // INVISIBLE rather than GONE: a hidden frame still takes its space in the layout.
        frame.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    // ---- parameters

    public String getParamText(int index)
    {
        return ((CommandArg) params[index]).getValue();
    }

    public void setParamText(int index, String text)
    {
        ((CommandArg) params[index]).setValue(text);
    }

    public int getParamIndex(int index)
    {
        return ((IntArg) params[index]).getValue();
    }

    public void setIntParam(int index, int value)
    {
        ((IntArg) params[index]).setValue(value);
    }

    public boolean isParamSet(int index)
    {
        return ((BoolArg) params[index]).getValue();
    }

    public void setParamFlag(int index, boolean value)
    {
        ((BoolArg) params[index]).setValue(value);
    }

    public CommandArg getCell(int index)
    {
        return (CommandArg) params[index];
    }

    public ComponentSpec getElement(int index)
    {
        return (ComponentSpec) params[index];
    }

    public void setParamObject(int index, ComponentSpec value)
    {
        // Replaces the argument object itself, whereas the Content overload below keeps the
        // existing Scene argument and only sets its content.
        params[index] = value;
    }

    public void setParamObject(int index, Content value)
    {
        ((Scene) params[index]).setContent(value);
    }

    public Scene getState(int index)
    {
        return (Scene) params[index];
    }

    public Content getStateAt(int index)
    {
        return getState(index).getContent();
    }

    public int getRangeMin(int index)
    {
        return getDefinition().getMin(index);
    }

    /**
     * The variables of the scene holding this element, or null outside a scene.
     */
    public Bundle getBundle()
    {
        // elementState is set through setState by the scene holding the element.
        return (elementState == null) ? null : elementState.getVars();
    }

    public String[] getParamNames(Resources res, int index)
    {
        return null;
    }

    /**
     * Text parameters can take a variable.
     */
    public boolean isSelectable(int index, int itemFlags)
    {
        // Type 1 is the text type, the one that getParamText reads in appendDescription.
        return getDefinition().getType(index) == 1;
    }

    public String getSubtitle(Resources res)
    {
        return getTypeName(res, kind);
    }

    public String getHtmlName()
    {
        // Built from the kind's toString in lower case; BUTTON under the default enum toString
        // gives element_button.html.
        return "element_" + kind.toString().toLowerCase() + ".html";
    }

    public boolean hasExtra()
    {
        return false;
    }

    // ---- identity and flags

    public String getName()
    {
        return getParamText(0);
    }

    public void setLabel(String name)
    {
        setParamText(0, name);
    }

    public final ElementKind getType()
    {
        return kind;
    }

    public final boolean isList()
    {
        return this instanceof ListElement2;
    }

    public final ListElement2 asList()
    {
        return (ListElement2) this;
    }

    public String describe(Resources res)
    {
        StringBuilder sb = new StringBuilder();
        appendDescription(res, sb);
        return sb.toString();
    }

    public void appendDescription(Resources res, StringBuilder sb)
    {
        // Gives, e.g., the kind name, ": " and the name, then "\tPort:10,20 100x50" for each
        // orientation; the loop below starts at 1 because the name is already printed, and lists
        // only int, text and boolean arguments.
        sb.append(getTypeName(res, kind)).append(": ").append(getName());
        for (Orientation o : Orientation.values()) {
            int[] b = bounds[o.ordinal()];
            sb.append("\t").append(o.name()).append(':').append(b[0]).append(',').append(b[1])
                    .append(' ').append(b[2]).append('x').append(b[3]);
        }
        sb.append('\n');
        ElementDefinition def = getDefinition();
        for (int i = 1; i < params.length; i++) {
            int type = def.getType(i);
            if (type == 0)
                sb.append("\t").append(i).append(": ").append(getParamIndex(i)).append('\n');
            else if (type == 1)
                sb.append("\t").append(i).append(": ").append(getParamText(i)).append('\n');
            else if (type == 3)
                sb.append("\t").append(i).append(": ").append(isParamSet(i)).append('\n');
        }
        for (EventType t : eventTasks.keySet())
            sb.append("\t").append(t.name()).append(" -> ").append(eventTasks.get(t)).append('\n');
    }

    public String getSummary(Context context)
    {
        return null;
    }

    public final boolean isPinned() { return (flags & FLAG_PINNED) != 0; }

    public final void setPinned() { flags |= FLAG_PINNED; }

    /** Simple elements fire no events. */
    public final boolean isSimple() { return !hasActiveEvent(); }

    public boolean isBusy() { return false; }

    public boolean hasChanged() { return false; }

    /** A full-size element (a background) follows the scene's size. */
    public final boolean isResizable() { return (flags & FLAG_FULL_SIZE) != 0; }

    public final void setFullSize(boolean full)
    {
        // Sets or clears the one bit and leaves the others as they are.
        flags = full ? (flags | FLAG_FULL_SIZE) : (flags & ~FLAG_FULL_SIZE);
    }

    public final boolean isFramed() { return (flags & FLAG_OUTLINE) != 0; }

    public final void setOutlineFlag(boolean outline)
    {
        flags = outline ? (flags | FLAG_OUTLINE) : (flags & ~FLAG_OUTLINE);
    }

    /**
     * Tests whether any bit of the mask is set, whatever the name says.
     */
    public final boolean isOutlined(int mask) { return (flags & mask) != 0; }

    public final void clearOutlineFlag(int mask) { flags &= ~mask; }

    public final void addFlags(int mask) { flags |= mask; }

    /** Shows (true) or hides the element. */
    public final void setLayoutDirty(boolean visible)
    {
        // GONE, so a hidden element takes no space; the flag persists, so prepareDisplay and
        // onAttach apply it again later.
        flags = visible ? (flags & ~FLAG_HIDDEN) : (flags | FLAG_HIDDEN);
        if (display != null)
            display.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final boolean isHidden() { return (flags & FLAG_HIDDEN) != 0; }

    public final boolean isHeaderVisible() { return !isHidden(); }

    public boolean isSelected()
    {
        // False whenever there is no display.
        return (display != null) && display.isSelected();
    }

    public final void setState(Content scene)
    {
        elementState = scene;
    }

    /** No element here depends on the display type. */
    public final void setDisplayType(ElementListener type)
    {
    }

    // ---- geometry (sizes are stored unscaled, as in Content)

    private int scaleUp(int v) { return (int) (scale * v); }

    /**
     * Both directions truncate: at scale 1.5, setLeft(100) stores (int)(100 / 1.5) = 66, and
     * getLeft then gives (int)(1.5 * 66) = 99.
     */
    private int scaleDown(int v) { return (int) (v / scale); }

    public final int getLeftFor(Orientation o) { return scaleUp(bounds[o.ordinal()][0]); }

    public final int getTopFor(Orientation o) { return scaleUp(bounds[o.ordinal()][1]); }

    public final int getWidthFor(Orientation o) { return scaleUp(bounds[o.ordinal()][2]); }

    public final int getHeightFor(Orientation o) { return scaleUp(bounds[o.ordinal()][3]); }

    /**
     * Adds separately scaled values, so it can differ by one from the scaled raw top plus height;
     * getRight works the same way.
     */
    public final int getBottomFor(Orientation o) { return getTopFor(o) + getHeightFor(o); }

    public final void setLeftFor(Orientation o, int v) { bounds[o.ordinal()][0] = scaleDown(v); }

    public final void setTop(Orientation o, int v) { bounds[o.ordinal()][1] = scaleDown(v); }

    public final void setWidthFor(Orientation o, int v) { bounds[o.ordinal()][2] = scaleDown(v); }

    public final void setHeightFor(Orientation o, int v) { bounds[o.ordinal()][3] = scaleDown(v); }

    public final int getLeft() { return getLeftFor(orientation); }

    public final int getTop() { return getTopFor(orientation); }

    public final int getWidth() { return getWidthFor(orientation); }

    public final int getHeight() { return getHeightFor(orientation); }

    public final int getRight() { return getLeft() + getWidth(); }

    public final void setLeft(int v) { setLeftFor(orientation, v); }

    public final void setTop(int v) { setTop(orientation, v); }

    public final void setWidth(int v) { setWidthFor(orientation, v); }

    public final void setHeight(int v) { setHeightFor(orientation, v); }

    public final void setBounds(Rect r)
    {
        // Each Rect edge goes through the scaled setters of the current orientation.
        setLeft(r.left);
        setTop(r.top);
        setWidth(r.width());
        setHeight(r.height());
    }

    public final void setOrientation(Orientation o)
    {
        orientation = o;
    }

    public final boolean isValid()
    {
        return isValid(orientation);
    }

    public final boolean isValid(Orientation o)
    {
        // Checks the raw stored values, so bounds still at -1 are invalid.
        return (bounds[o.ordinal()][2] > 0) && (bounds[o.ordinal()][3] > 0);
    }

    public final void copyBounds(Orientation from, Orientation to)
    {
        // Copies raw stored values, so the scale has no effect on them.
        System.arraycopy(bounds[from.ordinal()], 0, bounds[to.ordinal()], 0, 4);
    }

    public final void copyBoundsFrom(SceneElement other)
    {
        for (int i = 0; i < bounds.length; i++)
            System.arraycopy(other.bounds[i], 0, bounds[i], 0, 4);
    }

    public final void centerIn(int width, int height)
    {
        // Integer division; the left edge goes negative when the element is wider than the space
        // given.
        setLeft((width - getWidth()) / 2);
        setTop((height - getHeight()) / 2);
    }

    /**
     * Shrinks the element to the scene if larger, then moves it inside.
     */
    public final void fitInsideScene(int width, int height)
    {
        // Size is clamped first so the move steps can fit the element: in a 300-wide scene, left
        // 50 and width 400 become width 300, then 50 + 300 > 300 gives left 0.
        if (getWidth() > width)
            setWidth(width);
        if (getHeight() > height)
            setHeight(height);
        if (getLeft() + getWidth() > width)
            setLeft(width - getWidth());
        if (getTop() + getHeight() > height)
            setTop(height - getHeight());
        if (getLeft() < 0)
            setLeft(0);
        if (getTop() < 0)
            setTop(0);
    }

    public final void scaleBounds(double xRatio, double yRatio)
    {
        // Acts on the current orientation only, with separate ratios for x and y, through the
        // scaled accessors.
        setLeft((int) (getLeft() * xRatio));
        setWidth((int) (getWidth() * xRatio));
        setTop((int) (getTop() * yRatio));
        setHeight((int) (getHeight() * yRatio));
    }

    public final void rescale(Orientation o, float factor)
    {
        // Acts on the given orientation, with one factor for all four values.
        setLeftFor(o, (int) (getLeftFor(o) * factor));
        setTop(o, (int) (getTopFor(o) * factor));
        setWidthFor(o, (int) (getWidthFor(o) * factor));
        setHeightFor(o, (int) (getHeightFor(o) * factor));
    }

    public final void setScale(double s)
    {
        scale = s;
    }

    /**
     * Sets the scale and lays out the display again; returns the previous scale.
     */
    public double applyScale(double s)
    {
        // The previous scale is returned so the caller can restore it, and the layout is applied
        // at once if a display exists.
        double previous = scale;
        scale = s;
        refreshLayout();
        return previous;
    }

    public final double getScale()
    {
        return scale;
    }

    public final int scaleValue(int v)
    {
        return scaleUp(v);
    }

    /** Default width of a new element of this kind. */
    public int toSteps(int parentSize)
    {
        // Subclasses override this and toUnits for their own default sizes; the base gives a
        // quarter of the given size.
        return parentSize / 4;
    }

    /** Default height of a new element of this kind. */
    public int toUnits(int parentSize)
    {
        return parentSize / 4;
    }

    // ---- display

    public abstract View createView(Context context, int flags);

    public abstract View getContentView();

    protected abstract void updateView(Context context, TaskerDataStore store, int flags);

    public final View getDisplay()
    {
        return display;
    }

    public final boolean hasDisplay()
    {
        return display != null;
    }

    public final View getRootView()
    {
        return display;
    }

    public final void createDisplay(Context context, int flags)
    {
        // A new view has no listeners yet, so eventsBound is reset; the layout is applied at once
        // so the view has a size before prepareDisplay.
        display = createView(context, flags);
        eventsBound = false;
        if (display != null)
            refreshLayout();
    }

    /**
     * Fills the display from the element (updateView), lays it out and binds the events when a
     * listener is already set.
     */
    public final void prepareDisplay(Context context, TaskerDataStore store, int flags)
    {
        if (display == null)
            return;
        // The content is filled first, then the background is drawn at the element's size, then
        // visibility and layout are applied; listeners are bound at most once per display.
        updateView(context, store, flags);
        if (hasBackgroundState())
            applyBackground();
        display.setVisibility(isHidden() ? View.GONE : View.VISIBLE);
        refreshLayout();
        if ((listener != null) && !eventsBound)
            bindListener();
    }

    public final void refreshLayout()
    {
        if (display == null)
            return;
        // The scaled width and height become the view's size, and left and top become margins in
        // RelativeLayout parameters.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(getWidth(), getHeight());
        lp.leftMargin = getLeft();
        lp.topMargin = getTop();
        display.setLayoutParams(lp);
    }

    public final void refreshDisplay(Context context, Bundle vars)
    {
        // Refills an existing display with no store and flags 0.
        if (display != null)
            updateView(context, null, 0);
    }

    public final void scheduleUpdate(long delay, long interval)
    {
        // A single redraw after the delay; the inner check skips it if the display was released
        // meanwhile.
        if (display != null)
            display.postDelayed(new Runnable() {
                public void run()
                {
                    if (display != null)
                        display.invalidate();
                }
            }, delay);
    }

    public final void attachTo(ViewGroup parent)
    {
        // Adding a view that already has a parent throws IllegalStateException, so only detached
        // displays are attached.
        if ((display != null) && (display.getParent() == null))
            parent.addView(display);
    }

    public final void clearView()
    {
        releaseDisplay();
    }

    public void releaseDisplay()
    {
        releaseViews();
    }

    public void releaseViews()
    {
        // Listeners are cleared and the view detached; resetting display and eventsBound lets the
        // next createDisplay start afresh.
        if (display != null) {
            display.setOnClickListener(null);
            display.setOnLongClickListener(null);
            display.setOnTouchListener(null);
            if (display.getParent() instanceof ViewGroup)
                ((ViewGroup) display.getParent()).removeView(display);
        }
        display = null;
        eventsBound = false;
    }

    /**
     * Marks the display as shown by the editor or a live scene (edit mode disables the widgets).
     */
    public final void setDisplayEnabled(boolean enabled)
    {
        // Only ever shows the display: false does nothing, and a hidden element stays hidden.
        if (enabled && (display != null) && !isHidden())
            display.setVisibility(View.VISIBLE);
    }

    public final void requestFocusView()
    {
        View v = getContentView();
        if (v != null)
            v.requestFocus();
    }

    public final void onAttach()
    {
        if (display != null)
            display.setVisibility(isHidden() ? View.GONE : View.VISIBLE);
    }

    /** Gives the pressed look on a click; true asks for onDetach to be posted. */
    protected boolean hasCustomView()
    {
        return false;
    }

    /** Undoes the pressed look. */
    protected void onDetach()
    {
    }

    public final boolean hasBackgroundState()
    {
        return background != null;
    }

    public final void setBackgroundState(BaseIcon icon)
    {
        background = icon;
    }

    public final void applyBackground()
    {
        // Needs a display and a positive scaled size, since the bitmap is made at that size with
        // the scene's variables.
        if ((display == null) || (background == null) || (getWidth() <= 0) || (getHeight() <= 0))
            return;
        Bitmap b = background.getBitmap(display.getContext(), getWidth(), getHeight(), getBundle());
        if (b != null)
            display.setBackground(new BitmapDrawable(display.getResources(), b));
    }

    // ---- events and tasks

    public abstract EventType[] getEvents();

    /** Label ids, parallel to getEvents. */
    public abstract int[] getDefaults();

    public abstract void bindEvents(ElementListener2 listener, FilterSet filterSet);

    public final void setListener(SceneElementListener l)
    {
        // With a display present it binds at once; otherwise prepareDisplay binds once a display
        // exists.
        listener = l;
        if (display != null)
            bindListener();
    }

    private void bindListener()
    {
        // Only bound events enter the FilterSet, each with its filter or null; the subclass's
        // bindEvents then sets handlers on its views from that set.
        FilterSet fs = new FilterSet(this);
        for (EventType t : getEvents())
            if (isEventBound(t))
                fs.addFilter(t, getFilterFor(t));
        bindEvents(listener, fs);
        eventsBound = true;
    }

    public final void clearListener()
    {
        listener = null;
        // Removes the handlers from the root view and marks events unbound, so a later setListener
        // binds again.
        if (display != null) {
            display.setOnClickListener(null);
            display.setOnLongClickListener(null);
            display.setOnTouchListener(null);
        }
        eventsBound = false;
    }

    public final boolean isEventBound(EventType type)
    {
        return eventTasks.containsKey(type);
    }

    /** -1: no task; -936: answered by the built-in scene itself. */
    public final int getEventTask(EventType type)
    {
        Integer id = eventTasks.get(type);
        // Unbound events give -1.
        return (id == null) ? -1 : id;
    }

    /** Binds the event to the task id (templates use -936, the built-in answer). */
    public final void disableEvent(EventType type, int taskId)
    {
        eventTasks.put(type, taskId);
    }

    public final boolean hasEventFilter(EventType type)
    {
        return eventFilters.get(type) != null;
    }

    public final EventFilter getFilterFor(EventType type)
    {
        return eventFilters.get(type);
    }

    public boolean hasActiveEvent()
    {
        return !eventTasks.isEmpty();
    }

    public final void fireSimpleEvent(ElementListener2 l, EventType type, NameValuePair... values)
    {
        // Same as fireEvent, with no actions.
        fireEvent(l, type, new TaskAction[0], values);
    }

    /**
     * Passes the event to the listener with %element_name and the given values.
     */
    public final void fireEvent(ElementListener2 l, EventType type, TaskAction[] actions, NameValuePair[] values)
    {
        // With no listener the event is dropped.
        if (l == null)
            return;
        // %element_name always comes first, followed by the given values in their order.
        ArrayList params = new ArrayList();
        params.add(new EventParam("%element_name", getName()));
        for (NameValuePair p : values)
            params.add(new EventParam(p.key, p.value));
        l.onEvent(type, getEventTask(type), actions, params);
    }

    /**
     * Sets the click and long click listeners the filters ask for; true when either was set.
     */
    public final boolean setClickHandler(View v, FilterSet fs, ElementListener2 l)
    {
        boolean set = false;
        if (fs.hasFilter(EventType.Click)) {
            // A handler is set only for events in the filter set, that is, bound events; the
            // result is meant to be passed on as clickSet to setStrokeHandler.
            v.setOnClickListener(new FakeClickListener(this, v, l));
            set = true;
        }
        if (fs.hasFilter(EventType.LongClick)) {
            v.setOnLongClickListener(new LongClickListener(this, l));
            set = true;
        }
        return set;
    }

    /**
     * Fires Stroke when a touch from down to up matches the stroke filter. The touch is only
     * consumed when no click handler needs it.
     */
    public final void setStrokeHandler(View v, final FilterSet fs, final ElementListener2 l, final boolean clickSet)
    {
        if (!fs.hasFilter(EventType.Stroke))
            return;
        v.setOnTouchListener(new View.OnTouchListener() {
            float startX, startY;

            public boolean onTouch(View view, MotionEvent e)
            {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    startX = e.getX();
                    startY = e.getY();
                }
                else if (e.getAction() == MotionEvent.ACTION_UP) {
                    StrokeFilter f = (StrokeFilter) fs.getFilter(EventType.Stroke);
                    // dy is inverted so that upward strokes are positive: a start at (100, 300)
                    // and an end at (100, 150) give dx 0 and dy 150.
                    float dx = e.getX() - startX, dy = startY - e.getY();
                    // Without a filter, any stroke of distance at least 100 fires.
                    if ((f == null) ? (StrokeFilter.distance(dx, dy) >= 100) : f.matches(dx, dy))
                        fireSimpleEvent(l, EventType.Stroke);
                }
                // Returning false when a click handler exists lets the view's own click and
                // long-click handling see the touch as well.
                return !clickSet;
            }
        });
    }

    /**
     * True when a text parameter refers to the variable.
     */
    public boolean checkCondition(String name, String value)
    {
        ElementDefinition def = getDefinition();
        // Starts at 1, so the name itself is never checked.
        for (int i = 1; i < params.length; i++)
            if ((def.getType(i) == 1) && TaskerVariables.matchesVariable(getParamText(i), name, true))
                return true;
        return false;
    }

    /**
     * A scene was renamed: items' actions referring to it follow.
     */
    public final void renameReference(String from, String to)
    {
        // Forwards to onResult, which does nothing in this base class.
        onResult(from, to);
    }

    public void onResult(String name, String value)
    {
    }

    /**
     * Collects (or clears, per TaskerVariables.collectOrClear) the variables of the text parameters.
     */
    public void applyToScene(boolean local, Set bucket, boolean escape, boolean dupe)
    {
        ElementDefinition def = getDefinition();
        for (int i = 1; i < params.length; i++)
            if (def.getType(i) == 1)
                TaskerVariables.collectOrClear(getParamText(i), local, bucket, escape, dupe);
    }

    public final MatchResult buildMatch(List contexts, Context context, EditContext ec)
    {
        MatchResult mr = null;
        // A name match gives a result marked true; when only list items match, a result marked
        // false is made to hold them as children.
        if (ec.matches(getName()))
            mr = new MatchResult(FeatureType.UserScene, getName(), true, this);
        if (this instanceof ItemListElement) {
            List items = ItemListElement.resolveItems(context.getResources(), ec, ((ItemListElement) this).getItems());
            if (items != null) {
                if (mr == null)
                    mr = new MatchResult(FeatureType.UserScene, getName(), false, this);
                for (Object o : items)
                    mr.addChild((MatchResult) o);
            }
        }
        return mr;
    }

    public final void collectPermissions(PackageManager pm, Set deps)
    {
        // Dependencies come from every ComponentSpec argument, plus the items of item-list
        // elements.
        for (BaseArg p : params)
            if (p instanceof ComponentSpec)
                ((ComponentSpec) p).collectDependencies(deps);
        if (this instanceof ItemListElement)
            ((ItemListElement) this).applyTo(deps);
    }

    public final void checkTasks(PackageManager pm, TaskerDataStore store)
    {
        if (this instanceof ItemListElement)
            for (Object item : ((ItemListElement) this).getItems())
                ((ListItem) item).validate(pm, store);
    }

    /** Elements refer to tasks by id only, so there is nothing to copy. */
    public final void cloneTasks(TaskerData td)
    {
    }

    public final void remapTaskIds(Map idMap)
    {
        for (EventType t : eventTasks.keySet()) {
            // Ids missing from the map keep their value; replacing the value at an existing key
            // during the keySet loop is allowed for an EnumMap.
            Object to = idMap.get(eventTasks.get(t));
            if (to != null)
                eventTasks.put(t, (Integer) to);
        }
    }

    /** The task was deleted: events bound to it are unbound. */
    public final void clearTaskId(int taskId)
    {
        // Removal goes through the iterator during the loop; every event bound to the task is
        // removed and reports -1 afterwards.
        Iterator<Map.Entry<EventType, Integer>> i = eventTasks.entrySet().iterator();
        while (i.hasNext())
            if (i.next().getValue() == taskId)
                i.remove();
    }

    // ---- packing

    protected abstract ElementDefinition getDefinition();

    public abstract SceneElement copy(boolean deep);

    /**
     * Writes parameters, bounds, stored flags and bound events (with their filters) into b.
     */
    public void pack(ConfigBundle b, int packFlags)
    {
        // Keys come from argKey("arg", i), the same keys the bundle constructor looks up.
        for (int i = 0; i < params.length; i++)
            b.putBundle(ConfigBundle.argKey("arg", i), params[i].serialize(packFlags));
        for (Orientation o : Orientation.values()) {
            int[] g = bounds[o.ordinal()];
            // Raw, unscaled values as "left,top,width,height", with -1 kept for unset bounds.
            b.putString("geom" + o.name(), g[0] + "," + g[1] + "," + g[2] + "," + g[3]);
        }
        // Runtime bit 8 is masked out, and the key is left out when nothing else is set, which the
        // constructor reads as 0.
        if ((flags & ~RUNTIME_FLAGS) != 0)
            b.putInt("flags", flags & ~RUNTIME_FLAGS);
        int n = 0;
        for (EventType t : eventTasks.keySet()) {
            // Event bundles are numbered from 0 with no gaps so the constructor's loop reads all
            // of them; the type is stored by enum name for valueOf.
            ConfigBundle e = new ConfigBundle("Event", 1);
            e.putString("type", t.name());
            e.putInt("task", eventTasks.get(t));
            if (eventFilters.get(t) != null)
                e.putBundle("filter", eventFilters.get(t).toData(packFlags));
            b.putBundle(ConfigBundle.argKey("event", n++), e);
        }
    }
}

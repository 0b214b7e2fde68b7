/*
 * Base class for elements that draw a BaseIcon in an ImageView. The icon and the params hold the
 * same five values: type ordinal (1), color (2), size (3), fill (4) and stroke (5). The bundle
 * constructor pushes the params into the icon, while the icon constructor and pack copy the icon
 * into the params, so a saved bundle reflects later edits to the shape. bindEvents attaches click,
 * long-click and stroke handling to the ImageView.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;

public abstract class ShapeElement extends SceneElement {
    private static final int[] fieldIndexes = new int[]{70, 82, 358};
    private static final EventType[] shapeEvents = new EventType[]{EventType.Click, EventType.LongClick, EventType.Stroke};
    /**
     * Shared with subclasses, which cast it to their own icon type.
     */
    protected BaseIcon shape;

    public ShapeElement(ElementKind kind, BaseIcon shape) {
        super(kind);
        this.shape = shape;
        // Seeds the params from the shape; pack copies the shape's state again.
        setIntParam(1, this.shape.getType().ordinal());
        setParamText(2, this.shape.getColor());
        setParamText(3, this.shape.getSize());
        setParamText(5, this.shape.getStroke());
        setIntParam(4, this.shape.getFill());
    }

    @Override
    public String[] getParamNames(Resources r, int index) {
        // Only param 1, the shape type, has a fixed list of names; any other index returns null.
        return index == 1 ? BaseIcon.getNames(r) : null;
    }

    @Override
    public final String getHtmlName() {
        return "element_shape.html";
    }

    public final BaseIcon getShape() {
        return this.shape;
    }

    @Override
    public final EventType[] getEvents() {
        return shapeEvents;
    }

    @Override
    public final int[] getDefaults() {
        return fieldIndexes;
    }

    @Override
    public final View createView(Context context, int widthSpec) {
        return new ImageView(context);
    }

    @Override
    public final View getContentView() {
        return (ImageView) getDisplay();
    }

    @Override
    public final String getSummary(Context context) {
        return this.shape.getColor();
    }

    /**
     * Besides answering true, dims the display to half opacity; onDetach restores it. Unlike
     * onDetach, this method requires the display to exist.
     */
    @Override
    protected final boolean hasCustomView() {
        ((ImageView) getDisplay()).setAlpha(0.5f);
        return true;
    }

    @Override
    protected final void onDetach() {
        View v = (ImageView) getDisplay();
        if (v != null) {
            v.setAlpha(1.0f);
        }
    }

    public ShapeElement(ElementKind kind, BaseIcon shape, ConfigBundle s, String k, int v) {
        super(kind, s, k, v);
        this.shape = shape;
        // Param 1 is stored as an ordinal, so the order of ShapeType values is part of the saved
        // format.
        this.shape.setOrientation(ShapeType.values()[getParamIndex(1)]);
        this.shape.setColor(getParamText(2));
        this.shape.setBorder(getParamText(3));
        this.shape.setStrokeColor(getParamText(5));
        this.shape.setFill(getParamIndex(4));
    }

    @Override
    public final void pack(ConfigBundle config, int opts) {
        // The shape may have changed since construction, so its state is copied into the params.
        setIntParam(1, this.shape.getType().ordinal());
        setParamText(2, this.shape.getColor());
        setParamText(3, this.shape.getSize());
        setParamText(5, this.shape.getStroke());
        setIntParam(4, this.shape.getFill());
        super.pack(config, opts);
    }

    @Override
    public final void bindEvents(ElementListener2 callback, FilterSet eventFilters) {
        // setClickHandler runs first because its boolean result is an argument to
        // setStrokeHandler.
        boolean selectable = super.setClickHandler((ImageView) getDisplay(), eventFilters, callback);
        super.setStrokeHandler((ImageView) getDisplay(), eventFilters, callback, selectable);
    }

    @Override
    public final boolean checkCondition(String cName, String cValue) {
        // True if the base condition holds or cName matches a variable in the color, size or
        // stroke text; evaluation stops at the first hit.
        return super.checkCondition(cName, cValue) || TaskerVariables.matchesVariable(this.shape.getColor(), cName, true)
                || TaskerVariables.matchesVariable(this.shape.getSize(), cName, true)
                || TaskerVariables.matchesVariable(this.shape.getStroke(), cName, true);
    }
}

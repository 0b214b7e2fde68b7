/*
 * Shows a slider backed by a MySeekBar. The bar runs from 0 to max minus min, so the element value
 * is the bar's progress plus the minimum (param 2), and the maximum is param 3. progress caches
 * the last element value: it is seeded from param 4 and updated by SliderSeekListener on user
 * drags, so the summary and redraws have a value even without a live bar. Each updateView
 * reapplies orientation, value display mode (param 5) and an optional custom thumb from element
 * slot 6.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

public final class SliderElement extends SceneElement implements EventMatcher {

    protected static final ElementDefinition defaultSpec = new ElementDefinition(4, 1, 1255, "sename:1", 0, 0, 1065, "", 0, 0, 347, "", 0, 0, 982, "", 0, 0, 1131, "", 0, 0, 1524, "", 0, 4, 436, "", 0);
    private static final int[] sliderFieldIndexes = new int[]{389};
    private static final EventType[] sliderEvents = new EventType[]{EventType.ValueSelected};
    private static final int[] sliderValueIndexes = new int[]{1170, 1461, 371};
    /**
     * Holds the element value, which is based on the minimum, not the bar's zero-based progress.
     */
    private int progress = 0;

    public SliderElement() {
        super(ElementKind.SLIDER);
        progress = getParamIndex(4);
    }

    public SliderElement(ConfigBundle s) {
        super(ElementKind.SLIDER, s, "SliderElement", 1);
        this.progress = getParamIndex(4);
    }

    public static String getClassName() {
        return "SliderElement";
    }

    public static int getVersion() {
        return 1;
    }

    @Override
    public final EventType[] getEvents() {
        return sliderEvents;
    }

    @Override
    public final int[] getDefaults() {
        return sliderFieldIndexes;
    }

    @Override
    protected final ElementDefinition getDefinition() {
        return defaultSpec;
    }

    @Override
    public final View createView(Context context, int widthSpec) {
        return new MySeekBar(context);
    }

    @Override
    public final View getContentView() {
        return (MySeekBar) getDisplay();
    }

    @Override
    public final String getSummary(Context context) {
        // With a live bar, reports its progress shifted by the minimum, so min 10 with the bar at
        // 5 gives "15"; without a bar, the cached value is used.
        return String.valueOf(!hasDisplay() ? this.progress : ((MySeekBar) getDisplay()).getProgress() + getParamIndex(2));
    }

    @Override
    public final SceneElement copy(boolean deepCopy) {
        return new SliderElement(serialize(0));
    }

    @Override
    public final void updateView(Context context, TaskerDataStore valueSource, int opts) {
        MySeekBar s = (MySeekBar) getDisplay();
        s.setOrientation(SliderOrientation.values()[getParamIndex(1)]);
        s.setScale(getScale());
        // The bar's max is the range: for example, min 10 and max 50 give max 40, and a cached
        // value of 25 is shown as progress 15.
        s.setMax(getSliderRange());
        s.setMyMin(getParamIndex(2));
        // Bit 2 of opts selects demo mode, in which the bar is disabled and parked at mid-range
        // instead of showing the stored value.
        boolean demo = (opts & 2) != 0;
        setDisplayEnabled(demo);
        s.setEnabled(!demo);
        if (demo) {
            s.setProgress(getSliderRange() / 2);
        } else {
            s.setProgress(this.progress - getParamIndex(2));
        }
        s.setIndicatorTextSize(super.scaleValue(16));
        s.setShowValues(getValueDisplayMode() == ValueDisplayMode.Always);
        // A non-builtin slot 6 supplies a bitmap thumb sized to the element. If no bitmap can be
        // made, the method still returns, leaving the current thumb in place.
        if (usesCustomThumb()) {
            Bitmap b = BitmapUtils.createBitmap(context, getElement(6).getName(), getWidth(), getHeight(), "sliderElement/" + getName());
            if (b != null) {
                s.setThumb(new BitmapDrawable(context.getResources(), b));
            }
            return;
        }
        s.setThumb(context.getResources().getDrawable(R.drawable.cust_scrubber_normal));
    }

    /**
     * Each binding creates a new SliderSeekListener, which uses filters to decide whether
     * ValueSelected fires.
     */
    @Override
    public final void bindEvents(ElementListener2 callback, FilterSet filters) {
        ((MySeekBar) getDisplay()).setOnSeekBarChangeListener(new SliderSeekListener(this, filters, callback));
    }

    @Override
    public final String[] getParamNames(Resources r, int index) {
        // Param 5 lists three names, one per ValueDisplayMode value; param 1 lists the MySeekBar
        // orientation names.
        return index == 5 ? ResourceUtils.getStrings(r, sliderValueIndexes) : index == 1 ? MySeekBar.getNames(r) : null;
    }

    public final boolean usesCustomThumb() {
        // Precondition: slot 6 must be present.
        return !getElement(6).isBuiltin();
    }

    public final MySeekBar getSeekBar() {
        return (MySeekBar) getDisplay();
    }

    @Override
    public final ConfigBundle serialize(int opts) {
        ConfigBundle config = new ConfigBundle("SliderElement", 1);
        super.pack(config, opts);
        return config;
    }

    public final ComponentSpec getThumbElement() {
        return getElement(6);
    }

    private int getSliderRange() {
        // Zero when min equals max; negative if max is below min.
        return getMaxValue() - getMinValue();
    }

    public final int getMaxValue() {
        return getParamIndex(3);
    }

    public final int getMinValue() {
        return getParamIndex(2);
    }

    public final ValueDisplayMode getValueDisplayMode() {
        return ValueDisplayMode.values()[getParamIndex(5)];
    }

    /**
     * Stores value as the cached element value; SliderSeekListener passes the minimum plus the bar
     * progress.
     */
    public final void isEventActive(int value) {
        this.progress = value;
    }

    @Override
    public final int toUnits(int parentSize) {
        // Fixed result; parentSize is ignored, and the same holds for toSteps.
        return 48;
    }

    @Override
    public final int toSteps(int parentSize) {
        return 150;
    }
}

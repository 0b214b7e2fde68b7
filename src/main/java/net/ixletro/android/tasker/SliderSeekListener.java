/*
 * Connects MySeekBar touch events to the slider. User drags update the slider's cached value (min
 * plus progress), and a touch start records the starting progress. A touch end fires ValueSelected
 * with start and end values, both shifted by the minimum, but only when the filter set has a
 * ValueSelected filter. In WhileChanging mode the value indicator shows only between touch start
 * and touch stop.
 */
package net.ixletro.android.tasker;

import android.widget.SeekBar;

final class SliderSeekListener implements SeekBar.OnSeekBarChangeListener {
    final SliderElement slider;
    final FilterSet callback;
    final ElementListener2 handler;
    int lastProgress;

    SliderSeekListener(SliderElement slider, FilterSet callback, ElementListener2 handler) {
        this.slider = slider;
        this.callback = callback;
        this.handler = handler;
        // Stays -1 until the first touch starts.
        this.lastProgress = -1;
    }

    @Override
    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Progress set by code, such as in updateView, is ignored here, so only drags change the
        // cached value.
        if (fromUser) {
            this.slider.isEventActive(this.slider.getMinValue() + progress);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        if (this.slider.getValueDisplayMode() == ValueDisplayMode.WhileChanging) {
            this.slider.getSeekBar().setShowValues(true);
        }
        this.lastProgress = this.slider.getSeekBar().getProgress();
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        if (this.slider.getValueDisplayMode() == ValueDisplayMode.WhileChanging) {
            this.slider.getSeekBar().setShowValues(false);
        }
        if (this.callback.hasFilter(EventType.ValueSelected)) {
            this.slider.fireSimpleEvent(this.handler, EventType.ValueSelected, new NameValuePair("%old_val", this.lastProgress + this.slider.getMinValue()), new NameValuePair("%new_val", this.slider.getSeekBar().getProgress() + this.slider.getMinValue()));
        }
    }
}

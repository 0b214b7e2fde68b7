/*
 * Tracks the picker's scroll state in the shared PickerElement's initialValue field. When a scroll
 * starts from idle (state 0), the current value is saved in lastValue. When the picker returns to
 * idle, a ScrollSettleRunnable is posted 200 ms later to report the net change.
 */
package net.ixletro.android.tasker;

import android.widget.NumberPicker;

final class NumberPickerScrollListener implements NumberPicker.OnScrollListener {

    final PickerElement owner;
    final ElementListener2 element;

    NumberPickerScrollListener(PickerElement pickerElement, ElementListener2 elementListener2) {
        this.owner = pickerElement;
        this.element = elementListener2;
    }

    @Override // android.widget.NumberPicker.OnScrollListener
    public final void onScrollStateChange(NumberPicker numberPicker, int scrollState) {
        if (scrollState == 0) {
            numberPicker.postDelayed(new ScrollSettleRunnable(this), 200);
        } else if (this.owner.initialValue == 0) {
            this.owner.lastValue = numberPicker.getValue();
        }
        this.owner.initialValue = scrollState;
    }
}

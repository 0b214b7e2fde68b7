/*
 * Stores every NumberPicker value change on the shared PickerElement, as both position and
 * currentValue.
 */
package net.ixletro.android.tasker;

import android.widget.NumberPicker;

final class NumberPickerValueListener implements NumberPicker.OnValueChangeListener {

    final PickerElement owner;
    final ElementListener2 element;

    NumberPickerValueListener(PickerElement pickerElement, ElementListener2 elementListener2) {
        this.owner = pickerElement;
        this.element = elementListener2;
    }

    @Override
    public final void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
        this.owner.position = newVal;
        // Fires only while the picker is idle (scroll state 0) and no settle is pending, which is
        // when lastValue holds Integer.MIN_VALUE. Changes made during a scroll, and in the 200 ms
        // before ScrollSettleRunnable resets lastValue, are reported once by that runnable
        // instead.
        if (this.owner.initialValue == 0 && this.owner.lastValue == Integer.MIN_VALUE) {
            this.owner.fireSimpleEvent(this.element, EventType.ValueSelected, new NameValuePair("%old_val", oldVal), new NameValuePair("%new_val", newVal));
        }
        this.owner.currentValue = newVal;
    }
}

/*
 * Runs 200 ms after the picker's scroll becomes idle. If the value changed, it fires one
 * ValueSelected with the scroll's starting value as %old_val and the current position as %new_val.
 * It then resets lastValue to Integer.MIN_VALUE so NumberPickerValueListener resumes per-change
 * events.
 */
package net.ixletro.android.tasker;

final class ScrollSettleRunnable implements Runnable {
    final NumberPickerScrollListener scrollListener;

    ScrollSettleRunnable(NumberPickerScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    public final void run() {
        if (this.scrollListener.owner.lastValue != this.scrollListener.owner.position) {
            this.scrollListener.owner.fireSimpleEvent(this.scrollListener.element, EventType.ValueSelected, new NameValuePair("%old_val", this.scrollListener.owner.lastValue), new NameValuePair("%new_val", this.scrollListener.owner.position));
        }
        this.scrollListener.owner.lastValue = Integer.MIN_VALUE;
    }
}

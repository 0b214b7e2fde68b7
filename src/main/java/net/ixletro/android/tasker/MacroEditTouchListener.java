package net.ixletro.android.tasker;

import android.view.MotionEvent;
import android.view.View;

/**
 * Passes touches on the associated MacroEditView to its touch handler
 */
final class MacroEditTouchListener implements View.OnTouchListener {
    final MacroEditView owner;

    MacroEditTouchListener(final MacroEditView owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // touches are not handled while running if the accessor reports less than 300
        final boolean taskTooYoung = owner.isRunning() && MacroEditView.getDragAge(owner) < 300L;
        return !taskTooYoung && owner.touchHandler.onTouch(owner.touchSource, owner.touchState, event);
    }
}

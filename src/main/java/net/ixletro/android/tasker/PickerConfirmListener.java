/*
 * When the dialog is confirmed, builds a TaskTimer from four number pickers and a repeat switch
 * and delivers it to the host with result code 0.
 */
package net.ixletro.android.tasker;

import android.content.DialogInterface;
import android.widget.NumberPicker;
import android.widget.Switch;

final class PickerConfirmListener implements DialogInterface.OnClickListener
{
    PickerConfirmListener(EditDialogHost _owner, NumberPicker[] _picks, Switch _repeatSwitch)
    {
        owner = _owner;
        picks = _picks;
        repeatSwitch = _repeatSwitch;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // picks[0] to picks[3] feed the TaskTimer's four numeric arguments in order, so the array
        // must hold at least four pickers, in that order.
        TaskTimer tt = new TaskTimer(picks[0].getValue(),
                picks[1].getValue(),
                picks[2].getValue(),
                picks[3].getValue(),
                repeatSwitch.isChecked());

        owner.deliverResult(0, tt);
    }

    final EditDialogHost owner;

    final NumberPicker[] picks;
    final Switch repeatSwitch;
}

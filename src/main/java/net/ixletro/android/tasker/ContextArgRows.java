package net.ixletro.android.tasker;

import android.text.InputType;
import android.view.View;

/**
 * The argument rows of a state or event editor: a number with fixed choices is a spinner, other
 * numbers and texts are fields, an on/off is a check box, an app (events only) is a chooser
 * showing its icon; other kinds keep their value unshown.
 */
final class ContextArgRows
{
    /**
     * Passed to buildArgViews for every editor this class fills.
     */
    static final int MASK = 1 | 2 | 8 | 0x20 | 0x40 | 0x400;

    /**
     * labels and options are per argument; options[i] null means no fixed choices.
     */
    static void show(HasArgsEdit e, ElementOwner eo, String[] labels, String[][] options, BoolArg[] bools)
    {
        e.buildArgViews(eo.getArgCount(), MASK);
        for (int i = 0; i < eo.getArgCount(); i++)
        {
            int type = eo.getArgType(i);
            // A number with fixed choices is shown as a spinner. Without choices it shares the
            // text field with texts.
            boolean spinner = type == 0 && options[i] != null;
            boolean text = type == 1 || (type == 0 && !spinner);
            e.argEnabled[i] = true;
            e.labels[i].setText(labels[i]);
            TaskerUtils.setVisibleOrGone(e.editTexts[i], text);
            TaskerUtils.setVisibleOrGone(e.spinners[i], spinner);
            TaskerUtils.setVisibleOrGone(e.checkBoxes[i], type == 3);
            TaskerUtils.setVisibleOrGone(e.chooseButtons[i], type == 2);
            if (spinner)
                e.setSpinnerOptions(i, options[i], eo.getIntArg(i).getValue());
            else if (type == 0)
            {
                // The signed flag lets negative numbers be typed.
                e.editTexts[i].setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                e.editTexts[i].setText(eo.getIntArg(i).getText());
            }
            else if (type == 1)
                e.editTexts[i].setText(eo.getStringArg(i).getValue());
            else if (type == 2)
                e.showApp(i, ((TaskEvent)eo).getAppArg(i));
            else if (type == 3)
                e.checkBoxes[i].setChecked(bools[i].getValue());
            e.updateArgVisibility(i);
        }
    }

    /**
     * Writes the rows back; an emptied or bad number keeps its value.
     */
    static void save(HasArgsEdit e, ElementOwner eo, BoolArg[] bools)
    {
        for (int i = 0; i < eo.getArgCount(); i++)
        {
            int type = eo.getArgType(i);
            // The spinner's visibility, set by show, tells a choice number from a typed one, so
            // show must have filled these rows first.
            if (type == 0 && e.spinners[i].getVisibility() == View.VISIBLE)
                eo.getIntArg(i).setValue(e.getSpinnerSelection(i));
            else if (type == 0)
            {
                try
                {
                    // parseInt also rejects numbers outside the int range, and those keep the old
                    // value too. App rows are never written here.
                    eo.getIntArg(i).setValue(Integer.parseInt(TaskerUtils.getTrimmedText(e.editTexts[i])));
                }
                catch (NumberFormatException x)
                {
                }
            }
            else if (type == 1)
                eo.setStringArg(i, TaskerUtils.getTrimmedText(e.editTexts[i]));
            else if (type == 3)
                bools[i].setValue(e.checkBoxes[i].isChecked());
        }
    }
}

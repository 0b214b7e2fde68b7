/*
 * Builds one editor row per argument of a task action and chooses, from each argument's type,
 * which views show: text field, spinner, check box, chooser button or icon. On accept it copies
 * those views back into the action. The action is set by showAction, from serialised text at
 * creation or from a code picked in the picker. currentIndex and pendingIndex record which
 * argument an open chooser or an activity result belongs to. onSaveInstanceState writes the action
 * as "act", which onCreate reads before the intent, so a recreated editor reopens on the same
 * action instead of the picker.
 */
package net.ixletro.android.tasker;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits one task action: its arguments and its If condition. The action comes in the "act"
 * extra (its serialised text); without one the action picker opens first and a cancel there
 * leaves with a cancel. Accept (menu item 6) returns RESULT_OK with the edited action in "act".
 */
public class ActionEdit extends HasArgsEdit
{
    /**
     * Null while the picker is open: handleDismiss finishes only in that case, and accept does
     * nothing until it is set.
     */
    TaskAction action = null;

    // Once the state is saved (the editor may be recreated) closing the picker is no choice.
    boolean keepOpen = false;

    // The text of each argument field as the choosers last set it; saving reads the fields.
    List<String> actionStore = new ArrayList<String>();

    // The argument whose chooser is open.
    int currentIndex = -1;

    // Texts picked from argument lists, newest first: ItemTextHandler inserts at currentCode.
    List<String> textHistory = new ArrayList<String>();
    int currentCode = 0;

    TouchListener touchHandler;
    View touchTarget;

    EditText condLhs, condRhs;
    Spinner condOp;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        initActivity(savedInstanceState, R.layout.actionedit);
        // The action names are set up before showAction calls getActionDisplayName for the title.
        ActionSpecs.initActionNames(this);
        ActionSpecs.sortGroups(this);
        ActionSpecs.checkAppsInstalled(this, false);

        touchTarget = findViewById(R.id.action_scroll);
        touchHandler = new TouchListener(this);
        touchTarget.setOnTouchListener(new EditTouchListener(this));

        condLhs = findViewById(R.id.cond_lhs);
        condRhs = findViewById(R.id.cond_rhs);
        condOp = findViewById(R.id.cond_op);
        // The spinner positions are the operator values: showAction selects getOp's value and save
        // stores the selected position with setOp.
        condOp.setAdapter(TaskerUtils.createSpinnerAdapter(this, ResourceUtils.getStringArray(this, 84)));

        // Saved state wins over the extra, so after recreation the edits serialised in
        // onSaveInstanceState come back rather than the action first passed in.
        String act = savedInstanceState != null ? savedInstanceState.getString("act") : getIntent().getStringExtra("act");
        if (act == null)
            showPicker();
        else
            showAction(new TaskAction(new ConfigBundle(act)));
    }

    private void showPicker()
    {
        CodeSelectDialog2 picker = new CodeSelectDialog2(this);
        // The dismiss listener passes the picker's result to handleDismiss; keeping the picker in
        // dialog ties it to the activity's dialog handling.
        picker.setOnDismissListener(new ActionEditDismissListener(this, picker));
        dialog = picker;
        picker.show();
    }

    /**
     * The picker closed with code, or -1 after a cancel: a cancel with no action yet leaves.
     */
    static void handleDismiss(ActionEdit edit, int code)
    {
        // A chosen code replaces any shown action with a fresh one of that code, dropping its
        // edits; a cancel while an action is shown keeps it.
        if (code != -1)
            edit.showAction(new TaskAction(code));
        else if (edit.action == null)
            edit.finish();
    }

    private void showAction(TaskAction a)
    {
        // Set first: choicesFor, chooserFor and the click handlers all read this field.
        action = a;
        int code = a.getCode();
        setTitle(ActionSpecs.getActionDisplayName(code));

        int n = a.getArgCount();
        buildArgViews(n, 1 | 2 | 4 | 8 | 0x20 | 0x40 | 0x400 | 0x800 | 0x10000);
        // Emptied here and given one entry per argument below, so entry i always belongs to field
        // i, which onArgTextChanged's set(i) relies on.
        actionStore.clear();

        for (int i = 0; i < n; i++)
        {
            // An icon argument's field is used only while its icon is toggled on (or required).
            argEnabled[i] = a.getArgType(i) != 4;
            labels[i].setText(ActionSpecs.getOptionName(resources, code, i));
            helpButtons[i].setVisibility(View.GONE);
            varButtons[i].setImageResource(ThemeUtils.resolveAttr(this, R.attr.iconVariable));
            chooseButtons[i].setImageResource(ThemeUtils.resolveAttr(this, R.attr.iconDir));

            int type = a.getArgType(i);
            String[] options = type == 0 || type == 1 ? choicesFor(i) : null;
            // Example: type 0 with choices gets a spinner; type 0 without them gets a number
            // field; type 1 always gets a text field.
            boolean text = type == 1 || (type == 0 && options == null);

            TaskerUtils.setVisibleOrGone(editTexts[i], text);
            TaskerUtils.setVisibleOrGone(varButtons[i], text || type == 4);
            TaskerUtils.setVisibleOrGone(spinners[i], type == 0 && options != null);
            TaskerUtils.setVisibleOrGone(checkBoxes[i], type == 3);
            // A type 1 argument gets the chooser button when it has fixed choices or its spec
            // default names one of the chooser kinds.
            TaskerUtils.setVisibleOrGone(chooseButtons[i], type == 2 || (type == 1 && (options != null || chooserFor(i) != null)));
            TaskerUtils.setVisibleOrGone(iconFrames[i], type == 4);
            TaskerUtils.setVisibleOrGone(cropButtons[i], type == 4);

            if (type == 0 && options != null)
                setSpinnerOptions(i, options, a.getIntArg(i).getValue());
            else if (type == 0)
            {
                fillEditText(a.getIntArg(i), i);
                // Signed, so negative numbers can be typed; save parses the field as an int.
                editTexts[i].setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
            }
            else if (type == 1)
                editTexts[i].setText(a.getStringArg(i).getValue());
            else if (type == 2)
                showApp(i, a.getActivityArg(i));
            else if (type == 3)
                checkBoxes[i].setChecked(a.getBoolArg(i).getValue());
            else if (type == 4)
            {
                // The field of an icon argument shows only when initTextArg returns true.
                TaskerUtils.setVisibleOrGone(editTexts[i], initTextArg(a.getDataArg(i), i));
                drawIconArg(a, i);
                cropButtons[i].setImageResource(ThemeUtils.resolveAttr(this, R.attr.iconCrop));
                cropButtons[i].setOnClickListener(this);
            }

            // Records each field's starting text; the setText calls above have already run.
            actionStore.add(editTexts[i].getText().toString());
            updateArgVisibility(i);
        }

        // The If operator and its two sides are shown after the arguments, then refreshAll updates
        // each argument's visibility again.
        condOp.setSelection(a.getOp());
        condLhs.setText(a.getLhs());
        condRhs.setText(a.getRhs());
        refreshAll();
    }

    /** The fixed choices of an argument, or null when it takes any value. */
    private String[] choicesFor(int i)
    {
        // An int argument that isDisplayedOption marks gets no choices, so showAction gives it a
        // number field instead of a spinner.
        if (action.getArgType(i) == 0 && ActionSpecs.isDisplayedOption(action.getCode(), i))
            return null;
        return ActionSpecs.getOptionValues(resources, action.getCode(), i, action);
    }

    /** The kind of picker a text argument's spec asks for ("f", "d", "sname", "m", "prof", "col"), or null. */
    private String chooserFor(int i)
    {
        String kind = ActionSpecs.getOptionDefault(action.getCode(), i);
        // Any other default, or none, returns null, and the argument then has no chooser of its
        // own.
        for (String k : new String[] { "f", "d", "sname", "m", "prof", "col" })
            if (k.equals(kind))
                return k;
        return null;
    }

    /** Keeps actionStore in step with field i. */
    void onArgTextChanged(int i)
    {
        // Needs actionStore to hold entry i, which showAction guarantees for each argument index.
        actionStore.set(i, editTexts[i].getText().toString());
    }

    void refreshField(int i)
    {
        updateArgVisibility(i);
    }

    void refreshAll()
    {
        // Needs action to be set; it walks every argument of the current action.
        for (int i = 0; i < action.getArgCount(); i++)
            refreshField(i);
    }

    EditText getFocusedText()
    {
        return getFocusedEditText(action);
    }

    /** The argument index of field, or -1. */
    int getCursorPosition(EditText field)
    {
        // Matches by object identity against the argument fields only, so the condition fields
        // give -1.
        for (int i = 0; i < action.getArgCount(); i++)
            if (editTexts[i] == field)
                return i;
        return -1;
    }

    int getIntArg(int i)
    {
        // A visible spinner gives its current selection; otherwise the stored value is returned,
        // so typed but unsaved number text is not seen.
        return action.getArgType(i) == 0 && spinners[i].getVisibility() == View.VISIBLE ?
            getSpinnerSelection(i) : action.getIntArg(i).getValue();
    }

    @Override
    public void onClick(View v)
    {
        for (int i = 0; i < action.getArgCount(); i++)
        {
            if (v == varButtons[i])
            {
                editTexts[i].requestFocus();
                // Focus moves to argument i's field before the variable picker opens, so the
                // picked variable is meant for that field.
                showVarPicker(1082, false, action, new VariableSelectHandler(this, 1082));
            }
            else if (v == chooseButtons[i])
                choose(i);
            else if (v == icons[i])
            {
                // Whatever toggleArg returns is put in the field only if the argument is on
                // afterwards; when it is off, showIconField hides the field.
                String uri = toggleArg(action, i);
                showIconField(i, uri);
            }
            else if (v == cropButtons[i] && action.getDataArg(i).getUri(this) != null)
            {
                // Records which argument the crop belongs to; onActivityResult reads it back for
                // request code 3.
                pendingIndex = i;
                startCrop(action.getDataArg(i).getUri(this));
            }
        }
    }

    /** Shows icon argument i's field when the argument is on, holding text if given. */
    private void showIconField(int i, String text)
    {
        // The field is filled from the data argument only while the argument is on; an off
        // argument keeps no field text.
        if (argEnabled[i])
            initTextArg(action.getDataArg(i), i);
        if (argEnabled[i] && text != null)
            TaskerUtils.setTextAndMoveCursor(editTexts[i], text);
        TaskerUtils.setVisibleOrGone(editTexts[i], argEnabled[i]);
        updateArgVisibility(i);
    }

    private void choose(int i)
    {
        // Set before any dialog opens so handlers and results know which argument they fill.
        currentIndex = i;
        String[] options = choicesFor(i);
        String kind = chooserFor(i);
        // Order matters: an app argument is handled first, then fixed choices, then the spec's
        // chooser kind. A type 1 argument with choices and kind "f" gets the radio list, not the
        // file picker.
        if (action.getArgType(i) == 2)
            startAppSelect(i, action.getActivityArg(i));
        else if (options != null)
            RadioDialogFragment.newInstance(this, new ItemTextHandler(this, i), ActionSpecs.getActionSpec(action.getCode()).getOptionNameRes(i))
                .setItemNames(options).show3(this);
        else if ("f".equals(kind) || "d".equals(kind))
            startFileSelect(i, "d".equals(kind) ? FileType.Dir : FileType.File, labels[i].getText().toString());
        else if ("sname".equals(kind))
            RadioDialogFragment.newInstance(this, new ActionEditTextHandler(this, i), ActionSpecs.getActionSpec(action.getCode()).getOptionNameRes(i))
                .setItemTitles(getVarStore().getMatchingItems(-2, null, false)).show3(this);
        else if ("m".equals(kind))
            showVarPickerFor(new ActionEditTextHandler(this, i), getVarStore());
        else if ("prof".equals(kind))
        {
            editTexts[i].requestFocus();
            showSelectDialog(387, false);
        }
        else if ("col".equals(kind))
            ColourPicker.create(this, new ColourHandler(this, i), ColorUtil.parseColorOrMin(editTexts[i].getText().toString())).show(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result changes nothing.
        if (resultCode != RESULT_OK || data == null)
            return;
        // Request 7 returns a picked file or directory, appended to the field through appendPath.
        if (requestCode == 7)
            appendPath(data.getStringExtra("path"), data.getStringExtra("type"));
        else if (requestCode == 3 && cropUri != null)
        {
            // A finished crop turns the icon argument on and puts the cropped file's path into its
            // field.
            argEnabled[pendingIndex] = true;
            showIconField(pendingIndex, cropUri.getPath());
        }
        else if (requestCode == REQ_APP)
            takeApp(data, action.getActivityArg(pendingIndex));
    }

    /**
     * Writes the fields into the action; false, after the code's own message, when a field whose
     * spec is not marked optional (":?") is empty.
     */
    private boolean save()
    {
        int code = action.getCode();
        for (int i = 0; i < action.getArgCount(); i++)
        {
            int type = action.getArgType(i);
            boolean text = editTexts[i].getVisibility() == View.VISIBLE;
            // Only visible text fields are checked; a failure returns at once, leaving arguments
            // before it already written into the action.
            if (text && !ActionSpecs.isOptionOptional(code, i) &&
                    !validateArg(i, labels[i].getText().toString()))
                return false;
            // An int argument with its text field hidden is shown as a spinner, so the selection
            // is saved.
            if (type == 0 && !text)
                action.setIntArg(i, getSpinnerSelection(i));
            else if (type == 0)
            {
                try
                {
                    // The text is trimmed before parsing: " 12 " gives 12, while "abc" or an empty
                    // field throws and the old value stays.
                    action.setIntArg(i, Integer.parseInt(TaskerUtils.getTrimmedText(editTexts[i])));
                }
                catch (NumberFormatException e)
                {
                    // an emptied optional number keeps its value
                }
            }
            else if (type == 1)
                action.setStringArg(i, TaskerUtils.getTrimmedText(editTexts[i]));
            else if (type == 3)
                action.setBoolArg(i, checkBoxes[i].isChecked());
            else if (type == 4)
                saveArgText(action, i);
        }
        action.setOp(condOp.getSelectedItemPosition());
        // The two sides are written only when hasCondition is true once the operator is set;
        // otherwise the old sides stay in the action.
        if (action.hasCondition())
            action.setCondition(TaskerUtils.getTrimmedText(condLhs), TaskerUtils.getTrimmedText(condRhs));
        // The same serialised text form that onCreate parses from "act".
        setResult(RESULT_OK, new Intent().putExtra("act", action.serialize(0).toText(0)));
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return buildOptionsMenu(menu, R.layout.actionedit, -1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Menu item 6 is accept: it is handled even with no action, and a failed save keeps the
        // editor open.
        if (item.getItemId() == 6)
        {
            if (action != null && save())
                finish();
            return true;
        }
        if (item.getItemId() == android.R.id.home)
        {
            finish();
            return true;
        }
        // With no action yet the help falls back to the index page; otherwise the page follows
        // from the action's description.
        return handleMenuItem(item, "index.html",
                action == null ? "index.html" : helpFileName("ah", ActionSpecs.getActionSpec(action.getCode()).getDescription()));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        keepOpen = true;
        super.onSaveInstanceState(outState);
        // With the picker still open there is no action to save, so a recreated editor shows the
        // picker again.
        if (action != null)
            outState.putString("act", action.serialize(0).toText(0));
    }

    /** Puts a colour picked for argument index into its field, as hex. */
    static final class ColourHandler extends Handler
    {
        final HasArgsEdit edit;
        final int index;

        ColourHandler(HasArgsEdit edit, int index)
        {
            this.edit = edit;
            this.index = index;
        }

        @Override
        public void handleMessage(Message m)
        {
            // Only what 0 carries a colour; other messages are ignored.
            if (m.what == 0)
                TaskerUtils.setTextAndMoveCursor(edit.editTexts[index], ColorUtil.toHexString(m.getData().getInt("colour")));
        }
    }
}

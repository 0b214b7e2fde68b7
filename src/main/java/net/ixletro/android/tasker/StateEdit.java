package net.ixletro.android.tasker;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

/**
 * Edits a state context: the state (ParamEditor, which opens first for a new one), its arguments
 * and whether it is inverted. The context comes in the "ctx" extra (as text); accept (menu item 6)
 * returns RESULT_OK with the edited context in "ctx".
 */
public class StateEdit extends HasArgsEdit
{
    StateCondition host = null;
    Dialog activeDialog = null;
    EditText[] editFields;
    int currentIndex = -1;

    private View body;
    private CheckBox invert;
    private BoolArg[] bools;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // editTexts is filled by initActivity, so editFields is taken only after it.
        initActivity(savedInstanceState, R.layout.stateedit);
        // Names are loaded and sorted before the picker can open, since StateComparator reads
        // them.
        StateRegistry.initStateNames(this);
        StateRegistry.sortStates(this);
        StateRegistry.refreshUnavailable(this, true);
        body = findViewById(R.id.state_body);
        invert = (CheckBox)findViewById(R.id.state_invert);
        editFields = editTexts;

        String ctx = getIntent().getStringExtra("ctx");
        // No "ctx" extra means a new state: the picker opens and the body stays hidden until a
        // state is picked.
        if (ctx == null)
            showPicker();
        else
        {
            // The unpacked context must be a StateCondition. The invert box starts from the pinned
            // flag.
            host = (StateCondition)Action.unpackContext(new ConfigBundle(ctx));
            invert.setChecked(host.isPinned());
            refreshEditor();
        }
    }

    private void showPicker()
    {
        // INVISIBLE rather than GONE keeps the layout's space while the picker is up.
        body.setVisibility(View.INVISIBLE);
        ParamEditor picker = new ParamEditor(this);
        picker.setOnCancelListener(new StateEditCancelListener(this, body));
        picker.setOnDismissListener(new StateEditDismissListener(this, body, picker));
        activeDialog = picker;
        dialog = picker;
        picker.show();
    }

    /**
     * The picker closed with code, or -1 (also after a cancel, which leaves the state as it was).
     */
    static void applyEditorValue(StateEdit edit, int code)
    {
        // Picking the same state again returns early, so arguments already edited are not reset.
        if (code == -1 || (edit.host != null && edit.host.getStateCode() == code))
            return;
        edit.host = new StateCondition(code);
        edit.refreshEditor();
    }

    /**
     * Puts value into argument index of the state.
     */
    static void applyValue(StateEdit edit, String value, int index)
    {
        // Writes straight into host; it must not be null, so a state has to be picked first.
        edit.host.setStringArg(index, value);
    }

    /**
     * Back to the state's default arguments.
     */
    void resetEditor()
    {
        // Reinitialises with the current code, dropping every argument value back to its default.
        host.resetWithCode(host.getStateCode());
    }

    /**
     * Shows the state's name and arguments; the Bluetooth name and address get a chooser of the
     * paired devices.
     */
    void refreshEditor()
    {
        int code = host.getStateCode();
        setTitle(StateRegistry.getStateName(code));
        int n = host.getArgCount();
        String[] labels = new String[n];
        String[][] options = new String[n][];
        bools = new BoolArg[n];
        for (int i = 0; i < n; i++)
        {
            labels[i] = host.getArgLabel(resources, i);
            // Type 0 arguments get a fixed choice list, and type 3 get a BoolArg. Other types keep
            // null in both arrays.
            if (host.getArgType(i) == 0)
                options[i] = StateRegistry.getParamOptions(resources, code, i);
            else if (host.getArgType(i) == 3)
                bools[i] = host.getBoolArg(i);
        }
        ContextArgRows.show(this, host, labels, options, bools);
        // State code 3 shows the first two choose buttons, for the Bluetooth name and address.
        // chooseButtons needs at least two entries.
        if (code == 3)
            for (int i = 0; i < 2; i++)
                TaskerUtils.setVisibleOrGone(chooseButtons[i], true);
    }

    @Override
    public void onClick(View v)
    {
        // Stops at once when no state is picked yet. currentIndex remembers which argument the
        // chooser fills.
        for (int i = 0; host != null && i < host.getArgCount(); i++)
            if (v == chooseButtons[i])
            {
                currentIndex = i;
                int title = i == 0 ? 1022 : 475;
                RadioDialogFragment.newInstance(this, new StateEditChoiceHandler(this, title), title)
                    .setItemNames(BluetoothUtils.getBondedDeviceData(i == 0, i == 1)).show3(this);
            }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return buildOptionsMenu(menu, R.layout.stateedit, -1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == 6)
        {
            // Accepting before a state is picked does nothing but still consumes the item.
            if (host != null)
            {
                // Argument rows are saved and the invert flag set before serialising, so the
                // result holds the current screen.
                ContextArgRows.save(this, host, bools);
                host.setPinned(invert.isChecked());
                setResult(RESULT_OK, new Intent().putExtra("ctx", host.serialize(0).toText(0)));
                finish();
            }
            return true;
        }
        if (item.getItemId() == android.R.id.home)
        {
            finish();
            return true;
        }
        return handleMenuItem(item, "index.html",
                host == null ? "index.html" : helpFileName("sh", StateRegistry.getStateDescription(host.getStateCode())));
    }
}

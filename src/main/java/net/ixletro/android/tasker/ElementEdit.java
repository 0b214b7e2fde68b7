/*
 * Edits one scene element. A row is built for each parameter of its ElementDefinition, and the
 * parameter type decides whether the row shows a text field, spinner, checkbox or choose button. A
 * choose button leads to the scene editor, DoodleEdit, file select or a colour picker, and the
 * results come back through onActivityResult using pendingIndex. Event rows assign tasks through
 * TaskHandler. Saving validates the rows first, then writes them into the element and returns its
 * serialized text. The element is also kept across recreation through onSaveInstanceState.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The element editor: one row for each parameter of a scene element (its kind's
 * ElementDefinition) and, below them, the task each of its events runs. SceneEdit opens it with
 * the element's text in "el"; Accept (menu item 6) checks the required fields (validateArgs) and
 * returns the element in "el". A scene parameter opens the scene editor (startSceneEdit), a
 * doodle's image DoodleEdit.
 */
public class ElementEdit extends HasArgsEdit
{
    /**
     * Request code for DoodleEdit. onActivityResult also uses 7 for file select and 2 for the
     * scene editor.
     */
    private static final int REQ_DOODLE = 4;

    SceneElement element;
    ElementDefinition def;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        initActivity(savedInstanceState, R.layout.elementedit);
        // Saved state takes precedence over the intent, so changes already written into the
        // element survive a recreation.
        String el = savedInstanceState != null ? savedInstanceState.getString("el") : getIntent().getStringExtra("el");
        element = SceneElement.unpack(new ConfigBundle(el));
        def = element.getDefinition();
        setTitle(SceneElement.getTypeName(resources, element.getType()) + ": " + element.getName());

        int n = def.getCount();
        buildArgViews(n, 1 | 2 | 8 | 0x20 | 0x40 | 0x400 | 0x10000);
        for (int i = 0; i < n; i++)
        {
            // Every parameter row is enabled.
            argEnabled[i] = true;
            labels[i].setText(ResourceUtils.getString(this, def.getLabelId(i)));
            chooseButtons[i].setImageResource(ThemeUtils.resolveAttr(this, R.attr.iconDir));
            int type = def.getType(i);
            // Only an int parameter can have names. When it has them, a spinner replaces the text
            // field.
            String[] names = type == 0 ? element.getParamNames(resources, i) : null;
            // The text field shows for a plain int, text or icon parameter. The choose button
            // shows for a scene or icon parameter, or one whose spec starts with "col".
            show(editTexts[i], (type == 0 && names == null) || type == 1 || type == 4);
            show(spinners[i], names != null);
            show(checkBoxes[i], type == 3);
            show(chooseButtons[i], type == 6 || type == 4 || def.getName(i).startsWith("col"));
            if (type == 0)
            {
                // the field holds the value also behind a spinner, for validateArgs
                editTexts[i].setText(String.valueOf(element.getParamIndex(i)));
                // The signed flag allows negative values to be typed.
                editTexts[i].setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                if (names != null)
                    setSpinnerOptions(i, names, element.getParamIndex(i));
            }
            else if (type == 1)
                editTexts[i].setText(element.getParamText(i));
            else if (type == 3)
                checkBoxes[i].setChecked(element.isParamSet(i));
            else if (type == 4)
                initTextArg(element.getElement(i), i);
            updateArgVisibility(i);
        }
        setHelpButtons(this, def);
        showEvents();
    }

    private static void show(View v, boolean visible)
    {
        v.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** A row for each event: its name and the task it runs; a tap picks the task, a long press unsets it. */
    private void showEvents()
    {
        LinearLayout container = findViewById(R.id.event_container);
        EventType[] events = element.getEvents();
        // labelIds is read with the same index as events, so the two must line up.
        int[] labelIds = element.getDefaults();
        for (int k = 0; k < events.length; k++)
        {
            final EventType type = events[k];
            LinearLayout row = new LinearLayout(this);
            TextView label = new TextView(this);
            label.setText(ResourceUtils.getString(this, labelIds[k]));
            row.addView(label, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            final Button task = new Button(this);
            row.addView(task, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            container.addView(row);
            showTask(task, type);
            task.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The picked task name comes back to TaskHandler as what 1 with "text".
                    showVarPickerFor(new TaskHandler(ElementEdit.this, task, type), getVarStore());
                }
            });
            task.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    // The event's current task id is cleared and the button is refreshed to show
                    // no task.
                    element.clearTaskId(element.getEventTask(type));
                    showTask(task, type);
                    return true;
                }
            });
        }
    }

    private void showTask(Button button, EventType type)
    {
        // A negative id, an id not found, or a task without a name all show the no-task label.
        Task2 t = element.getEventTask(type) < 0 ? null : TaskerData.getPassive(this).getTaskById(element.getEventTask(type));
        button.setText(t != null && t.hasName() ? t.getName() : getString(R.string.elementedit_no_task));
    }

    @Override
    public void onClick(View v)
    {
        // Views are compared by identity, so only the choose buttons react.
        for (int i = 0; i < def.getCount(); i++)
            if (v == chooseButtons[i])
                choose(i);
    }

    private void choose(int i)
    {
        // Remembers which row started the request, so onActivityResult writes into that row.
        pendingIndex = i;
        int type = def.getType(i);
        if (type == 6)
            startSceneEdit(i, element.getStateAt(i), 2);
        else if (type == 4 && element instanceof DoodleElement)
            startActivityForResult(new Intent(this, DoodleEdit.class).putExtra("el", element.serialize(0).toText(0)), REQ_DOODLE);
        else if (type == 4)
            startFileSelect(i, FileType.File, labels[i].getText().toString());
        else
            ColourPicker.create(this, new ActionEdit.ColourHandler(this, i), ColorUtil.parseColorOrMin(editTexts[i].getText().toString())).show(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled activity, or one that returns no data, changes nothing.
        if (resultCode != RESULT_OK || data == null)
            return;
        if (requestCode == 7)
            appendPath(data.getStringExtra("path"), data.getStringExtra("type"));
        else if (requestCode == 2)
            element.setParamObject(pendingIndex, new Content(new ConfigBundle(data.getStringExtra("sc"))));
        else if (requestCode == REQ_DOODLE)
        {
            // the image is in the doodle's file; the colours come back in the element
            DoodleElement back = (DoodleElement) SceneElement.unpack(new ConfigBundle(data.getStringExtra("el")));
            // Only the colours are copied back, because DoodleEdit has already written the image
            // into the doodle's file.
            for (int k = 0; k < DoodleElement.colorCount(); k++)
                ((DoodleElement) element).setColor(k, back.isEventActive(k));
        }
    }

    /** Writes the rows into the element; false, after the message, when a required field is empty. */
    private boolean save()
    {
        // Validation runs before any write, so a failed check leaves the element unchanged.
        if (!validateArgs(this, def))
            return false;
        for (int i = 0; i < def.getCount(); i++)
        {
            int type = def.getType(i);
            String text = TaskerUtils.getTrimmedText(editTexts[i]);
            // A visible spinner means the value is its selected index, not the field's text.
            if (type == 0 && spinners[i].getVisibility() == View.VISIBLE)
                element.setIntParam(i, getSpinnerSelection(i));
            else if (type == 0)
            {
                try
                {
                    element.setIntParam(i, Integer.parseInt(text));
                }
                catch (NumberFormatException e)
                {
                    // an emptied optional number keeps its value
                }
            }
            else if (type == 1)
                element.setParamText(i, text);
            else if (type == 3)
                element.setParamFlag(i, checkBoxes[i].isChecked());
            else if (type == 4)
                element.getElement(i).setValue(text);
        }
        // The result is only set here; finishing is left to the caller.
        setResult(RESULT_OK, new Intent().putExtra("el", element.serialize(0).toText(0)));
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return buildOptionsMenu(menu, R.layout.elementedit, -1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Item 6 is Accept: the editor closes only when save succeeds and stays open on a
        // validation failure.
        if (item.getItemId() == 6)
        {
            if (save())
                finish();
            return true;
        }
        // Home leaves without writing the rows into the element.
        if (item.getItemId() == android.R.id.home)
        {
            finish();
            return true;
        }
        // Any other item goes to handleMenuItem, with a help path built from the element's html
        // name.
        return handleMenuItem(item, "index.html", "help" + java.io.File.separator + element.getHtmlName());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saves the element under "el", the same key onCreate reads first.
        outState.putString("el", element.serialize(0).toText(0));
    }


    /** The task picked for an event: the event runs it. */
    static final class TaskHandler extends Handler
    {
        final ElementEdit edit;
        final Button button;
        final EventType type;

        TaskHandler(ElementEdit edit, Button button, EventType type)
        {
            this.edit = edit;
            this.button = button;
            this.type = type;
        }

        @Override
        public void handleMessage(Message m)
        {
            // Only what 1 carries a picked task.
            if (m.what != 1)
                return;
            // The task is looked up by name. If no task has that name, the event is left as it
            // was, but the button is still refreshed.
            Task2 t = TaskerData.getPassive(edit).getItemByName(m.getData().getString("text"));
            if (t != null)
                edit.element.disableEvent(type, t.getId());
            edit.showTask(button, type);
        }
    }
}

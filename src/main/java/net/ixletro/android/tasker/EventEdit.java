package net.ixletro.android.tasker;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

/**
 * Edits an event context: the event (DayPickerDialog, which opens first for a new one) and its
 * arguments. The context comes in the "ctx" extra (as text); accept (menu item 6) returns
 * RESULT_OK with the edited context in "ctx".
 */
public class EventEdit extends HasArgsEdit
{
    TaskEvent event = null;
    DayPickerDialog codeSelectDialog = null;

    private View body;
    private BoolArg[] bools;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        initActivity(savedInstanceState, R.layout.eventedit);
        EventSpecs.loadEventNames(this);
        EventSpecs.sortEventsInCategories(this);
        EventSpecs.refreshDisabledEvents(this, false);
        body = findViewById(R.id.event_body);

        String ctx = getIntent().getStringExtra("ctx");
        if (ctx == null)
            showPicker();
        else
        {
            event = (TaskEvent)Action.unpackContext(new ConfigBundle(ctx));
            refresh(this, 1, 1);
        }
    }

    private void showPicker()
    {
        body.setVisibility(View.INVISIBLE);
        DayPickerDialog picker = new DayPickerDialog(this);
        picker.setOnCancelListener(new EventEditCancelListener(this, body));
        picker.setOnDismissListener(new EventEditDismissListener(this, picker, body));
        codeSelectDialog = picker;
        dialog = picker;
        picker.show();
    }

    /**
     * The picker closed with code, or -1 (nothing chosen: false). The rows are shown once the
     * picker has gone, through EventEditHandler.
     */
    static boolean handleCodeSelected(EventEdit edit, int code)
    {
        if (code == -1)
            return false;
        edit.event = new TaskEvent(code);
        new EventEditHandler(edit).sendEmptyMessage(0);
        return true;
    }

    /**
     * Shows the event's name (title non-zero) and its arguments (args non-zero).
     */
    static void refresh(EventEdit edit, int title, int args)
    {
        TaskEvent ev = edit.event;
        int code = ev.getEventCode();
        if (title != 0)
            edit.setTitle(ev.getEventName());
        if (args == 0)
            return;
        int n = ev.getArgCount();
        String[] labels = new String[n];
        String[][] options = new String[n][];
        edit.bools = new BoolArg[n];
        for (int i = 0; i < n; i++)
        {
            labels[i] = ev.getArgName(edit.resources, i);
            int optionsId = EventSpecs.getArgOptionsId(code, i);
            if (ev.getArgType(i) == 0 && optionsId != -1)
                options[i] = ResourceUtils.getStringArray(edit.resources, optionsId);
            else if (ev.getArgType(i) == 3)
                edit.bools[i] = (BoolArg)ev.getArgItem(i);
        }
        ContextArgRows.show(edit, ev, labels, options, edit.bools);
    }

    /** An app argument's chooser opens AppSelect. */
    @Override
    public void onClick(View v)
    {
        for (int i = 0; event != null && i < event.getArgCount(); i++)
            if (v == chooseButtons[i])
                startAppSelect(i, event.getAppArg(i));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_APP && resultCode == RESULT_OK && data != null)
            takeApp(data, event.getAppArg(pendingIndex));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return buildOptionsMenu(menu, R.layout.eventedit, -1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == 6)
        {
            if (event != null)
            {
                ContextArgRows.save(this, event, bools);
                setResult(RESULT_OK, new Intent().putExtra("ctx", event.serialize(0).toText(0)));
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
                event == null ? "index.html" : helpFileName("eh", event.getEventName()));
    }
}

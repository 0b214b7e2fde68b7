package net.ixletro.android.tasker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

/**
 * The task editor: name, icon, the list of actions (MacroEditView) and buttons to add an action,
 * run the task and set its properties. Extras: "tid" the task to edit, or none for a new one;
 * "pid" and "slot" the profile slot a new task is linked into; "proj" the project a named new
 * task is filed in. The task is saved into TaskerData when the editor is left.
 */
public final class MacroEdit extends Activity
{
	static final String EXTRA_TASK = "tid", EXTRA_PROFILE = "pid", EXTRA_SLOT = "slot", EXTRA_PROJECT = "proj";

	private static final int REQ_ADD = 1, REQ_EDIT = 2;

	/** The icons offered; 0 is none. */
	private static final int[] ICONS = {0, R.drawable.icon_task, R.drawable.icon_action, R.drawable.icon_alert,
			R.drawable.icon_phone, R.drawable.icon_network, R.drawable.icon_audio, R.drawable.icon_display};

	TaskerData data;
	Task2 task;
	MacroEditView actionList;

	private boolean isNew;
	private int profileId;
	private int slot;
	private int projectIndex;
	private int editIndex = -1;
	private EditText nameText;
	private ImageButton iconButton;

	@Override
	protected final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.macroedit);
		ActionSpecs.initActionNames(this);
		// This is Main's passive store, and the editor saves into it when left.
		data = TaskerData.getPassive(this);

		Intent i = getIntent();
		int tid = i.getIntExtra(EXTRA_TASK, -1);
		profileId = i.getIntExtra(EXTRA_PROFILE, -1);
		slot = i.getIntExtra(EXTRA_SLOT, 0);
		projectIndex = i.getIntExtra(EXTRA_PROJECT, 0);
		// A missing "tid" extra means a new task.
		isNew = tid == -1;
		// A new task is only temporary until save files it in the store.
		task = isNew ? TaskerData.newTempTask() : data.getTaskById(tid);

		nameText = (EditText)findViewById(R.id.task_name);
		if (task.hasName())
			nameText.setText(task.getName());
		iconButton = (ImageButton)findViewById(R.id.task_icon);
		iconButton.setOnLongClickListener(new MacroEditLongClickListener(this));
		actionList = (MacroEditView)findViewById(R.id.action_list);
		actionList.setTask(this, task);

		View.OnClickListener buttons = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int id = v.getId();
				if (id == R.id.task_icon)
					showIconList(MacroEdit.this);
				else if (id == R.id.button_add)
					startActivityForResult(actionEditor(), REQ_ADD);
				else if (id == R.id.button_run)
					ExecuteService.runTask(MacroEdit.this, task.copy(), false);
				else if (id == R.id.button_properties)
					showProperties();
			}
		};
		// One listener serves all four buttons and tells them apart by view id.
		for (int id : new int[]{R.id.task_icon, R.id.button_add, R.id.button_run, R.id.button_properties})
			findViewById(id).setOnClickListener(buttons);
		showIcon();
	}

	final boolean isReady()
	{
		return task != null && !actionList.isRunning();
	}

	/** Opens the icon list. */
	static void showIconList(MacroEdit m)
	{
		String[] names = new String[ICONS.length];
		names[0] = m.getString(R.string.macroedit_no_icon);
		// Entry 0 is the "no icon" label; the other entries show their resource entry names.
		for (int i = 1; i < ICONS.length; i++)
			names[i] = m.getResources().getResourceEntryName(ICONS[i]);
		Dialog2 d = new Dialog2(m, m.getString(R.string.macroedit_icon), names);
		d.show(new MacroEditDialogListener(m, d));
	}

	/** The icon chosen from the list. */
	static void setChosenIcon(MacroEdit m, int which)
	{
		// Choice 0 sets an empty ComponentSpec; any other choice sets the resource at that index.
		m.task.setIcon(which == 0 ? new ComponentSpec() : new ComponentSpec(m.getResources(), ICONS[which]));
		m.showIcon();
	}

	private void showIcon()
	{
		Drawable d = task.hasIcon() ? task.getIcon().getDrawable(this) : null;
		// With no icon, or an icon that gives no drawable, the placeholder icon is shown.
		if (d == null)
			iconButton.setImageResource(R.drawable.icon_icon);
		else
			iconButton.setImageDrawable(d);
	}

	private void showProperties()
	{
		Handler h = new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				// Only what 0 carries settings: "s" is stay awake and "c" is the retry type.
				if (msg.what == 0)
				{
					task.setStayAwake(msg.getData().getBoolean("s"));
					task.setRetryType(msg.getData().getInt("c"));
				}
			}
		};
		TaskPropertiesDialog.newInstance(this, h, task.getRetryType(), task.isStayAwake()).show(this);
	}

	final void editAction(int index)
	{
		// Remembered for onActivityResult, which replaces the action at this index.
		editIndex = index;
		startActivityForResult(actionEditor().putExtra("act", task.getAction(index).serialize(0).toText(0)), REQ_EDIT);
	}

	/** The action editor, told the names of the variables the task can see ("dvn"). */
	private Intent actionEditor()
	{
		Intent i = new Intent(this, ActionEdit.class);
		TaskerVariables.putVariableNamesExtra(this, data, task, i, null);
		return i;
	}

	@Override
	protected final void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		// A cancel, or a result without "act", leaves the task as it is.
		if (resultCode != RESULT_OK || intent == null || !intent.hasExtra("act"))
			return;
		TaskAction a = new TaskAction(new ConfigBundle(intent.getStringExtra("act")));
		if (requestCode == REQ_ADD)
			task.addAction(a);
		else if (requestCode == REQ_EDIT)
			task.replaceAction(editIndex, a);
		actionList.refresh();
	}

	@Override
	protected final void onPause()
	{
		super.onPause();
		// The task is saved only when the editor is closing, not on every pause.
		if (isFinishing())
			save();
	}

	/**
	 * A new task is stored (filed in the project when named) and linked into its profile slot; an
	 * existing one is renamed when its name changed. Then the store is written as Main does.
	 */
	private void save()
	{
		String name = nameText.getText().toString().trim();
		// An empty name leaves a new task unnamed. An existing task is renamed only when its
		// trimmed name differs, and a blank name passes null.
		if (isNew)
		{
			if (name.length() > 0)
				task.setName(name);
			data.addTaskTo(task, projectIndex);
			// -1 means there is no profile slot to link the task into.
			if (profileId != -1)
			{
				Action p = data.getProfile(profileId);
				p.setTaskAt(slot, task.getId());
				data.resetEditDate(p);
			}
			// Cleared so that a second save does not add the task again.
			isNew = false;
		}
		else if (!name.equals(task.hasName() ? task.getName() : ""))
			data.renameTask(task, name.length() > 0 ? name : null, projectIndex);
		data.resetEditDate(task);
		// Writes the store, as Main's onPause does.
		data.autoBackup(this, TaskerUtils.getPrefs(this), getResources(), -1, false);
	}
}

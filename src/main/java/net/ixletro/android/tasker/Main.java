package net.ixletro.android.tasker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * The launcher activity: tabs with the profiles, tasks, scenes and variables of the current
 * project, the project bar, and the popups and dialogs that work on them. Data comes from
 * TaskerData's passive store and is saved with autoBackup when Main pauses, except when Main
 * starts a screen: an editor takes the same passive store and saves it when it is left.
 */
public final class Main extends Activity implements ItemActionListener2, ContextActionListener, IconActionListener, TouchActionListener
{
	private static final String TAG = "Main";

	/** Flag bits: data changed (8) and data restored (64); either makes onPause save. */
	private static final int FLAG_CHANGED = 8;
	private static final int FLAG_RESTORED = 64;

	private static final int REQ_KEYSTORE = 1, REQ_AUTO_KEYSTORE = 2, REQ_FACTORY = 3;
	/** Import requests: REQ_IMPORT plus the tab ordinal, or REQ_IMPORT_PROJECT. */
	private static final int REQ_IMPORT = 10, REQ_IMPORT_PROJECT = 14;

	/** A context editor's request is REQ_CONTEXT + the context type; the context goes in and out as text in "ctx". */
	private static final int REQ_CONTEXT = 20;
	/**
	 * Indexed by context type. Type 1 has no activity because editProfile opens TimeSelect for it.
	 */
	private static final Class[] CONTEXT_EDITORS = {
			AppSelect.class, null, DaySelect.class, LocSelect.class, StateEdit.class, StateEdit.class, StateEdit.class, EventEdit.class };

	private static final int MENU_ADD = 1, MENU_SORT = 2, MENU_RESTORE = 3, MENU_CLEAR = 4,
			MENU_KEYSTORE_CREATE = 5, MENU_KEYSTORE_INFO = 6, MENU_KEYSTORE_DELETE = 7,
			MENU_IMPORT = 8, MENU_EXPORT = 9, MENU_EXPORT_APP = 10;

	/**
	 * These ids stay clear of the item indexes and ordinals that the same pickers use.
	 */
	private static final int ID_NEW = 9535435, ID_PROJECT = 9535436;

	TaskerData data;

	TabPager pager;
	EntityType sortTab = EntityType.Profile;

	Action selectedProfile;
	int contextType = 0;

	ProfileListAdapter profileAdapter;
	TaskListAdapter taskAdapter;
	SceneListAdapter sceneAdapter;
	VariableListAdapter variableAdapter;

	View progressView;
	View deleteZone;
	DragIndicator dragIndicator;
	int dragState = -1;
	int touchDownX = -1;
	int touchDownY = -1;

	private ListView[] lists;
	private TextView[] tabs;
	private View projectBar;
	private LinearLayout projectBarItems;
	private TabInfo[] tabInfos = new TabInfo[4];
	private SharedPreferences prefs;

	private int projectIndex = 0;
	private int flags = 0;
	private boolean busy = false;
	/** Set when Main starts a screen: the screen works on Main's passive store, so that pause keeps it. */
	private boolean startingScreen = false;
	PopupWindow popup;
	ResultEvent listPopup;
	private int dragPosition = -1;
	private String keystoreFile;

	@Override
	protected final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		prefs = TaskerUtils.getPrefs(this);
		Logger.init(this);
		ActionSpecs.initActionNames(this);
		StateRegistry.initStateNames(this);
		EventSpecs.loadEventNames(this);

		lists = new ListView[]{
				(ListView)findViewById(R.id.list_profiles), (ListView)findViewById(R.id.list_tasks),
				(ListView)findViewById(R.id.list_scenes), (ListView)findViewById(R.id.list_variables)};
		tabs = new TextView[]{
				(TextView)findViewById(R.id.tab_profiles), (TextView)findViewById(R.id.tab_tasks),
				(TextView)findViewById(R.id.tab_scenes), (TextView)findViewById(R.id.tab_variables)};
		// The variables page is a container, not the variable list itself.
		pager = new TabPager(new View[]{lists[0], lists[1], lists[2], findViewById(R.id.page_variables)}, tabs, lists);

		projectBar = findViewById(R.id.project_bar);
		projectBarItems = (LinearLayout)findViewById(R.id.project_bar_items);
		progressView = findViewById(R.id.progress);
		deleteZone = findViewById(R.id.delete_zone);
		dragIndicator = new DragIndicator(findViewById(R.id.drag_indicator));

		for (int i = 0; i < tabs.length; i++)
		{
			final int page = i;
			tabs[i].setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dismissPopups();
					pager.showPage(page);
				}
			});
			tabs[i].setOnLongClickListener(new MainLongClickListener(this));
		}

		// Only the first three lists take drags; variables are neither reordered nor moved.
		for (int i = 0; i < 3; i++)
		{
			lists[i].setOnTouchListener(new TouchHandler(this, lists[i]));
			lists[i].setOnDragListener(new DragHandler(this, lists[i]));
		}
		lists[0].setOnItemClickListener(new ProfileItemClickListener(this));
		lists[1].setOnItemClickListener(new ListItemClickListener(this));
		lists[2].setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> av, View v, int pos, long id)
			{
				if (!isBusy())
					onSceneClick(pos);
			}
		});
		lists[2].setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id)
			{
				copyScene(v, (Content)sceneAdapter.getItem(pos));
				return true;
			}
		});
		lists[3].setOnItemClickListener(new ItemViewClickListener(this));
		((EditText)findViewById(R.id.variable_search)).addTextChangedListener(new SearchTextWatcher(this));

		findViewById(R.id.button_refresh).setOnClickListener(new RefreshClickListener(this));
		findViewById(R.id.button_settings).setOnClickListener(new SettingsClickListener(this));

		loadTabs();
		lists[0].post(new ActivateRunnable(this, 0));
		// Mode 1 validates and also looks for a new version, without showing errors.
		Licence.check(this, null, false, 1);
	}

	/**
	 * Takes the passive store again, since the last pause's autoBackup moved it to the active one.
	 */
	@Override
	protected final void onResume()
	{
		super.onResume();
		data = TaskerData.getPassive(this);
		if (profileAdapter != null)
			profileAdapter.destroy();
		profileAdapter = new ProfileListAdapter(this, data, projectIndex);
		profileAdapter.setListeners(this, this, this, this);
		// The other adapters are made once; updateTabs reloads them from data.
		if (taskAdapter == null)
		{
			taskAdapter = new TaskListAdapter(this);
			sceneAdapter = new SceneListAdapter(this);
			variableAdapter = new VariableListAdapter(this);
			lists[1].setAdapter(taskAdapter);
			lists[2].setAdapter(sceneAdapter);
			lists[3].setAdapter(variableAdapter);
		}
		lists[0].setAdapter(profileAdapter);
		refreshProjects();
		refresh(this, false);
		new RefreshHandler(this).sendEmptyMessage(0);
	}

	@Override
	protected final void onPause()
	{
		super.onPause();
		dismissPopups();
		boolean changed = (flags & (FLAG_CHANGED | FLAG_RESTORED)) != 0;
		// the flags stand for changes the store does not see itself, so they force the write
		if (!startingScreen && (changed || data.isDirty()))
		{
			// The flags are cleared only when the write succeeds, so a failed write is tried again
			// on the next pause.
			if (data.autoBackup(this, prefs, getResources(), -1, changed))
				flags &= ~(FLAG_CHANGED | FLAG_RESTORED);
		}
		// Reset on every pause, so a later pause with no screen started saves again.
		startingScreen = false;
		// the monitor watches the saved profiles while the user is away
		if (data.getEnabledProfiles().isEmpty())
			MonitorService.shutdown(this, false);
		else
			startService(new Intent(this, MonitorService.class));
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode, Bundle options)
	{
		// startActivity also ends up here, so every screen Main starts sets the flag.
		startingScreen = true;
		super.startActivityForResult(intent, requestCode, options);
	}

	@Override
	protected final void onDestroy()
	{
		if (profileAdapter != null)
			profileAdapter.destroy();
		super.onDestroy();
	}

	// tabs

	private void loadTabs()
	{
		TabInfo.loadTabPrefs(prefs, tabInfos);
		for (int i = 0; i < tabs.length; i++)
		{
			// A tab is hidden only by a stored setting that says so.
			boolean shown = !prefs.contains("tib" + i) || tabInfos[i].isVisible();
			tabs[i].setVisibility(shown ? View.VISIBLE : View.GONE);
			if (tabInfos[i].hasIcon())
				tabs[i].setCompoundDrawablesWithIntrinsicBounds(null, tabInfos[i].getIcon().getDrawable(this), null, null);
		}
	}

	final void resetTabs()
	{
		TabInfo.clearTabPrefs(prefs);
		tabInfos = new TabInfo[4];
		loadTabs();
	}

	final EntityType getCurrentTab()
	{
		// The tab order must match EntityType's ordinals: Profile, Task, Scene, Variable.
		return EntityType.values()[pager.getCurrent()];
	}

	/**
	 * Reloads the lists of the given types from the data (reload) or redraws their rows.
	 */
	static void updateTabs(Main m, boolean animate, boolean reload, EntityType... types)
	{
		Project project = m.getProject();
		for (EntityType type : types)
		{
			switch (type)
			{
			case Profile:
				if (reload)
					m.profileAdapter.setFilter(m.projectIndex, project.getProfileSort(), true);
				else
					m.profileAdapter.notifyDataSetChanged();
				break;
			case Task:
				if (reload)
					m.taskAdapter.setTasks(m.data, m.projectIndex, project.getTaskSort());
				else
					m.taskAdapter.notifyDataSetChanged();
				break;
			case Scene:
				if (reload)
					m.sceneAdapter.setSort(m.data, m.projectIndex, project.getSceneSort());
				else
					m.sceneAdapter.notifyDataSetChanged();
				break;
			case Variable:
				if (reload)
					m.variableAdapter.load();
				else
					m.variableAdapter.notifyDataSetChanged();
				break;
			}
			// Each list fades on its own.
			if (animate && m.animationsOn())
				AnimationUtils.startAnimation(m, m.lists[type.ordinal()], R.anim.fadein);
		}
	}

	static void refreshTabs(Main m, boolean animate, EntityType... types)
	{
		updateTabs(m, animate, false, types);
	}

	/**
	 * Shows the tab's hint once for the given preference key.
	 */
	static void showHint(Main m, EntityType type, String prefKey)
	{
		if (!m.prefs.getBoolean(prefKey, false))
		{
			// The key is marked before the toast, so the hint appears only once per key.
			m.prefs.edit().putBoolean(prefKey, true).commit();
			// Indexed by tab ordinal.
			int[] hints = {R.string.main_hint_profile, R.string.main_hint_task, R.string.main_hint_scene, R.string.main_hint_variable};
			TaskerUtils.showToast(m, hints[type.ordinal()]);
		}
	}

	// data

	static void onDataChanged(Main m, EntityType... types)
	{
		// The flag makes onPause write even when the store does not count itself dirty.
		m.flags |= FLAG_CHANGED;
		updateTabs(m, false, true, types);
	}

	static void clearFlag(Main m, int bit)
	{
		m.flags &= ~bit;
	}

	/**
	 * Reloads every list; with animate, the current list fades out first.
	 */
	static void refresh(Main m, boolean animate)
	{
		if (animate && m.animationsOn())
		{
			Animation a = android.view.animation.AnimationUtils.loadAnimation(m, R.anim.fadeout);
			a.setAnimationListener(new RefreshTask(m));
			m.lists[m.pager.getCurrent()].startAnimation(a);
		}
		else
			updateTabs(m, false, true, EntityType.values());
	}

	final void onRefreshButton()
	{
		if (!isBusy())
			refresh(this, true);
	}

	/**
	 * Scrolls the profile list to the selected profile.
	 */
	final void refreshSelection()
	{
		if (selectedProfile != null && profileAdapter != null)
		{
			int pos = profileAdapter.findPosition(selectedProfile.getId());
			if (pos != -1)
				lists[0].setSelection(pos);
		}
	}

	final boolean isBusy()
	{
		return busy;
	}

	private boolean animationsOn()
	{
		return prefs.getBoolean("anm", true);
	}

	/**
	 * Marks Main busy while shown, and with progress shows or hides the progress view.
	 */
	static void toggleDialog(Main m, boolean show, boolean progress)
	{
		// While busy is set, taps on profiles and scenes and the refresh button do nothing.
		m.busy = show;
		if (progress)
		{
			if (m.animationsOn())
			{
				Animation a = android.view.animation.AnimationUtils.loadAnimation(m, show ? R.anim.fadein : R.anim.fadeout);
				a.setAnimationListener(show ? new ShowProgressTask(m) : new HideProgressTask(m));
				m.progressView.startAnimation(a);
			}
			else
				m.progressView.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	// projects

	final int getProjectIndex()
	{
		return projectIndex;
	}

	private Project getProject()
	{
		return data.getProject(projectIndex);
	}

	final boolean isLocked()
	{
		return getProject().isLocked();
	}

	/**
	 * Rebuilds the project bar; an empty store gets its first project here.
	 */
	final void refreshProjects()
	{
		// This runs before the bar is built, so index 0 always holds a project.
		if (data.getProjectCount() == 0)
			data.addProject(new Project(Project.getUnfiledName(this)));
		// An index past the end falls back to the first project.
		if (projectIndex >= data.getProjectCount())
			projectIndex = 0;

		projectBarItems.removeAllViews();
		for (int i = 0; i < data.getProjectCount(); i++)
		{
			final int index = i;
			TextView tv = new TextView(this);
			tv.setText(data.getLabel(i));
			tv.setGravity(android.view.Gravity.CENTER);
			int pad = ThemeUtils.dpToPx(12);
			tv.setPadding(pad, 0, pad, 0);
			// The current project is drawn at full alpha and the others are faded.
			tv.setAlpha(i == projectIndex ? 1.0f : 0.5f);
			tv.setTextColor(0xFFFFFFFF);
			if (data.getProject(i).isLocked())
				tv.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_lock_lock, 0, 0, 0);
			tv.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					selectProject(index);
				}
			});
			ProjectMenuHandler h = new ProjectMenuHandler(this, i);
			tv.setOnLongClickListener(h);
			tv.setOnTouchListener(h);
			projectBarItems.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
		// Always shown: a long press on a project is the way to add another.
		setProjectBarShown(this, true, false, true);
	}

	final void selectProject(int index)
	{
		projectIndex = index;
		// The selection belongs to one project, so it is dropped on a switch.
		selectedProfile = null;
		refreshProjects();
		refresh(this, false);
	}

	/**
	 * The project whose button holds x, in the button row's coordinates, or -1.
	 */
	static int projectAt(Main m, float x)
	{
		for (int i = 0; i < m.projectBarItems.getChildCount(); i++)
		{
			View b = m.projectBarItems.getChildAt(i);
			// The left edge is inside and the right edge is outside, so two adjacent buttons never
			// both match.
			if (x >= b.getLeft() && x < b.getRight())
				return i;
		}
		return -1;
	}

	static boolean isProjectBarShown(Main m)
	{
		return m.projectBar.getVisibility() == View.VISIBLE;
	}

	/**
	 * With pad, the lists move down so the bar does not cover their first row; without (while
	 * dragging) it lies over them.
	 */
	static void setProjectBarShown(Main m, boolean show, boolean animate, boolean pad)
	{
		LayoutUtils.animateVisibility(m, m.projectBar, show, animate, true);
		// The 48 dp top padding applies only when the bar is shown and padding is asked for.
		int top = (show && pad) ? ThemeUtils.dpToPx(48) : 0;
		for (ListView lv : m.lists)
			lv.setPadding(0, top, 0, 0);
	}

	// profiles

	final ListView getProfileList()
	{
		return lists[0];
	}

	final ProfileKind getProfileSort()
	{
		return getProject().getProfileSort();
	}

	private Action profileAt(int pos)
	{
		return (Action)profileAdapter.getItem(pos);
	}

	/**
	 * A tap expands a collapsed profile and collapses an expanded one.
	 */
	final void onProfileClick(int pos)
	{
		Action p = profileAt(pos);
		p.setCollapsed(!p.isCollapsed());
		// The collapse state lives in the data, so changing it marks the data changed.
		flags |= FLAG_CHANGED;
		profileAdapter.notifyDataSetChanged();
	}

	@Override
	public final void onItemAction(ListView lv, int itemAction, int pos)
	{
		Action p = profileAt(pos);
		switch (itemAction)
		{
		// itemAction 0 toggles enabled, 2 is a tap and 3 opens the menu; any other value is
		// ignored.
		case 0:
			p.setEnabled(!p.isEnabled());
			flags |= FLAG_CHANGED;
			profileAdapter.notifyDataSetChanged();
			break;
		case 2:
			// While rows are checked, a tap checks or unchecks the row instead of collapsing it.
			if (profileAdapter.getCheckedCount() > 0)
				profileAdapter.toggleChecked(pos);
			else if (!isBusy())
				onProfileClick(pos);
			break;
		case 3:
			selectedProfile = p;
			showProfileMenu(rowView(lv, pos), p, pos);
			break;
		default:
			break;
		}
	}

	private static View rowView(ListView lv, int pos)
	{
		// getChildAt takes child indexes, so the first visible position is subtracted. A row off
		// screen anchors to the list instead.
		View v = lv.getChildAt(pos - lv.getFirstVisiblePosition());
		return v == null ? lv : v;
	}

	private void showProfileMenu(View anchor, Action p, int pos)
	{
		// Clone keeps the context of this type.
		if (p.getContextCount() > 0)
			contextType = p.getContextType(0);
		int[] labels = {R.string.main_menu_name, R.string.main_menu_add, R.string.main_menu_delete, R.string.main_menu_clone,
				R.string.main_menu_properties};
		ResultEvent menu = new ResultEvent(this, anchor);
		for (ProfileMenuAction a : ProfileMenuAction.values())
			menu.addResItemAt(a.ordinal(), labels[a.ordinal()], InsertPosition.Bottom);
		menu.setOnDismiss(new ProfileMenuHandler(this, anchor, p, pos));
		showPopup(menu);
	}

	@Override
	public final void onContextAction(View v, int pos, int type, boolean isLongPress)
	{
		selectedProfile = profileAt(pos);
		contextType = type;
		if (isLongPress)
		{
			ResultEvent menu = new ResultEvent(this, v);
			menu.addResItemAt(ProfileItemAction.Reselect.ordinal(), R.string.main_item_reselect, InsertPosition.Bottom);
			menu.setOnDismiss(new ProfileActionHandler(this, v, selectedProfile, type, pos));
			showPopup(menu);
		}
		else
			editProfile(this, selectedProfile, false);
	}

	/**
	 * iconId is the task slot: 0 enter, 1 exit.
	 */
	@Override
	public final void onIconAction(View v, int pos, int slot, boolean isLongPress)
	{
		selectedProfile = profileAt(pos);
		contextType = slot;
		if (isLongPress)
		{
			// other is the opposite slot: 0 and 1 swap.
			int other = slot == 0 ? 1 : 0;
			ResultEvent menu = new ResultEvent(this, v);
			menu.addResItemAt(ProfileItemAction.Name.ordinal(), R.string.main_menu_name, InsertPosition.Bottom);
			// Moving to exit is offered only while the exit slot is free.
			if (slot == 1)
				menu.addResItemAt(ProfileItemAction.MoveToEnter.ordinal(), R.string.main_item_move_enter, InsertPosition.Bottom);
			else if (!selectedProfile.hasTask(1))
				menu.addResItemAt(ProfileItemAction.MoveToExit.ordinal(), R.string.main_item_move_exit, InsertPosition.Bottom);
			menu.addResItemAt(ProfileItemAction.Unlink.ordinal(), R.string.main_item_unlink, InsertPosition.Bottom);
			if (!selectedProfile.hasTask(other))
				menu.addResItemAt(ProfileItemAction.Add.ordinal(), R.string.main_menu_add, InsertPosition.Bottom);
			menu.setOnDismiss(new ProfileActionHandler(this, v, selectedProfile, slot, pos));
			showPopup(menu);
		}
		else
			editTask(this, selectedProfile, slot);
	}

	/**
	 * Touches on a profile title: down allows a drag to start, up ends one.
	 */
	@Override
	public final void onTouchAction(ListView lv, int pos, int action, float x, float y, boolean isEnabled)
	{
		// -2 marks a press that may become a drag; startDrag later sets 1.
		if (action == MotionEvent.ACTION_DOWN)
			setDragState(this, -2);
		else if (action == MotionEvent.ACTION_UP)
			endDrag(this, true);
	}

	/**
	 * Opens the context type picker to add a context to a new profile.
	 */
	static void addProfile(Main m, View v)
	{
		showContextPicker(m, ProfileAction.ProfileAddOfType, v, null, 0);
	}

	static boolean deleteProfile(Main m)
	{
		// With no selected profile this returns false and deletes nothing.
		if (m.selectedProfile == null)
			return false;
		m.data.deleteProfile(m.selectedProfile.getId());
		m.selectedProfile = null;
		return true;
	}

	static void renameProfile(final Main m, final Action p, String curName, View v)
	{
		final TextInputDialog d = new TextInputDialog(m, v, m.getString(R.string.main_name_prompt), curName);
		d.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				if (!d.isCancelled())
				{
					m.data.renameProfile(p, d.getText());
					onDataChanged(m, EntityType.Profile);
				}
				m.restoreFocus();
			}
		});
		m.showPopup(d);
	}

	/**
	 * Opens the editor of the context type contextType (the time picker for a time) on the
	 * context p has of that type; the result comes to contextEdited.
	 */
	static void editProfile(Main m, Action p, boolean isNew)
	{
		m.selectedProfile = p;
		expandItem(m, m.getProfileList(), p.getId());
		TaskerItem cur = p.getContext(m.contextType);
		// Type 1 opens the time picker, which is why its CONTEXT_EDITORS entry is null.
		if (m.contextType == 1)
			TimeSelect.show(m, (TimeContext)cur);
		else
		{
			Intent i = new Intent(m, CONTEXT_EDITORS[m.contextType]);
			// A profile without a context of this type opens the editor empty.
			if (cur != null)
				i.putExtra("ctx", Action.packContext(cur, 0).toText(0));
			// The request code carries the type back to onActivityResult.
			m.startActivityForResult(i, REQ_CONTEXT + m.contextType);
		}
	}

	/**
	 * Opens the task in the profile's slot, or a new task that MacroEdit links into the slot.
	 */
	static void editTask(Main m, Action p, int slot)
	{
		Intent i = new Intent(m, MacroEdit.class).putExtra(MacroEdit.EXTRA_PROJECT, m.projectIndex);
		if (p.hasTask(slot))
			i.putExtra(MacroEdit.EXTRA_TASK, p.getTaskId(slot));
		else
			i.putExtra(MacroEdit.EXTRA_PROFILE, p.getId()).putExtra(MacroEdit.EXTRA_SLOT, slot);
		// Plain startActivity still sets startingScreen, so onPause leaves saving to MacroEdit.
		m.startActivity(i);
	}

	/**
	 * Stores an edited context in the selected profile in the slot of type; null (a cancel) leaves
	 * the profile as it was, and drops a new one that has no context yet.
	 */
	static void contextEdited(Main m, int type, TaskerItem item)
	{
		Action p = m.selectedProfile;
		if (p == null)
			return;
		if (item != null)
		{
			// The type comes from the request code, not from the editor's result.
			item.setType(type);
			p.setRefId(item);
			m.data.resetEditDate(p);
			// a new profile gets its enter task next
			if (!p.hasTask(0))
				editTask(m, p, 0);
		}
		else if (p.getContextCount() == 0)
		{
			// A cancelled profile with no contexts would stay empty, so it is removed.
			m.data.deleteProfile(p.getId());
			m.selectedProfile = null;
		}
		// This runs on every path, even a cancel that changed nothing.
		onDataChanged(m, EntityType.Profile);
	}

	static void expandItem(Main m, ListView lv, int profileId)
	{
		int pos = m.profileAdapter.findPosition(profileId);
		if (pos != -1)
		{
			Action p = m.profileAt(pos);
			if (p.isCollapsed())
			{
				// Only an actual expansion marks the data changed.
				p.setCollapsed(false);
				m.flags |= FLAG_CHANGED;
			}
			m.profileAdapter.notifyDataSetChanged();
			lv.setSelection(pos);
		}
	}

	/**
	 * A null profile means a new one, added to the current project.
	 */
	static void addToProfile(Main m, Action p, int type, boolean edit)
	{
		if (p == null)
		{
			// A new profile is added to the current project.
			p = m.data.newProfile(m);
			m.data.addProfileTo(p, m.projectIndex);
		}
		m.selectedProfile = p;
		m.contextType = type;
		onDataChanged(m, EntityType.Profile);
		if (edit)
			editProfile(m, p, true);
	}

	/**
	 * The context type picker (types 0 to 7; the state types 4 to 6 share one row); reselecting
	 * marks the current type.
	 */
	static void showContextPicker(Main m, ProfileAction action, View v, Action p, int typeOrSlot)
	{
		m.selectedProfile = p;
		m.contextType = typeOrSlot;
		ResultEvent picker = new ResultEvent(m, v);
		for (int type = 0; type < 8; type++)
		{
			// Types 5 and 6 share type 4's row, so they are skipped.
			if (type == 5 || type == 6)
				continue;
			picker.addItemWithIcon(type, TaskerItem.getTypeName(m.getResources(), type), TaskerItem.getIconAttrId(type));
		}
		// Only a reselect marks the current type as checked.
		if (action == ProfileAction.ProfileReselect)
			picker.setChecked(typeOrSlot, false, true);
		picker.setOnDismiss(new ProfileChoiceHandler(m, v));
		m.showPopup(picker);
	}

	/**
	 * Renames the task in a profile's slot.
	 */
	static void renameContext(final Main m, View v, final Task2 task, boolean unused, int pos)
	{
		final TextInputDialog d = new TextInputDialog(m, v, m.getString(R.string.main_name_prompt), task.getName());
		d.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				if (!d.isCancelled())
				{
					m.data.renameTask(task, d.getText(), m.projectIndex);
					onDataChanged(m, EntityType.Profile, EntityType.Task);
				}
				m.restoreFocus();
			}
		});
		m.showPopup(d);
	}

	static void unlinkContext(Main m, Action p, int slot)
	{
		m.data.removeContext(p, slot);
		onDataChanged(m, EntityType.Profile, EntityType.Task);
	}

	/**
	 * Offers the named location contexts, and a new one, for the selected profile.
	 */
	static void chooseExistingTask(Main m, View v)
	{
		// The names of type 3 contexts.
		List names = m.data.getContextNames(3);
		ResultEvent picker = new ResultEvent(m, v);
		for (int i = 0; i < names.size(); i++)
			picker.addItemWithIcon(i, (String)names.get(i), -1);
		// ID_NEW sits at the top, apart from the name indexes, which start at 0.
		picker.addResItemAt(ID_NEW, R.string.main_new, InsertPosition.Top);
		picker.setOnDismiss(new ListSelectionHandler(m, names));
		m.showPopup(picker);
	}

	static void linkTask(Main m, TaskerItem item)
	{
		if (item != null && m.selectedProfile != null)
		{
			// The profile links to the item's owner, not to the item itself.
			m.selectedProfile.setRefId(item.getOwner());
			onDataChanged(m, EntityType.Profile);
		}
	}

	// tasks, scenes, variables

	final void onTaskClick(int pos)
	{
		lists[1].setSelection(pos);
		startActivity(new Intent(this, MacroEdit.class).putExtra(MacroEdit.EXTRA_TASK, ((Task2)taskAdapter.getItem(pos)).getId())
				.putExtra(MacroEdit.EXTRA_PROJECT, projectIndex));
	}

	/**
	 * Asks the name of a new task or scene of the current project.
	 */
	private void askNewName(View anchor, final EntityType type)
	{
		final TextInputDialog d = new TextInputDialog(this, anchor, getString(R.string.main_name_prompt), null);
		d.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				String name = d.getText();
				// A cancel or an empty name adds nothing.
				if (!d.isCancelled() && name.length() > 0)
				{
					if (type == EntityType.Task)
						addTask(Main.this, name);
					else
						addScene(Main.this, name);
				}
				restoreFocus();
			}
		});
		showPopup(d);
	}

	static void addTask(Main m, String name)
	{
		// Task names must be unique; a taken name shows an error and adds nothing.
		if (m.data.hasTaskName(name))
		{
			TaskerUtils.showErrorResource(m, 1005, name);
			return;
		}
		Task2 t = TaskerData.newTempTask();
		t.setName(name);
		m.data.addTaskTo(t, m.projectIndex);
		onDataChanged(m, EntityType.Task);
		// After the reload the new task is found by id and opened in the editor.
		for (int i = 0; i < m.taskAdapter.getCount(); i++)
			if (m.taskAdapter.getItemId(i) == t.getId())
				m.onTaskClick(i);
	}

	/**
	 * An empty scene under a name no scene has yet.
	 */
	static void addScene(Main m, String name)
	{
		if (m.data.hasSceneName(name))
		{
			TaskerUtils.showErrorResource(m, 1110, name);
			return;
		}
		Content scene = new Content();
		scene.setName(name);
		m.data.addSceneTo(scene, m.projectIndex);
		onDataChanged(m, EntityType.Scene);
		// The scene is selected before editing, so the list shows it on return.
		selectScene(m, name);
		editScene(m, name);
	}

	final void onSceneClick(int pos)
	{
		lists[2].setSelection(pos);
		editScene(this, ((Content)sceneAdapter.getItem(pos)).getName());
	}

	/**
	 * Opens the scene in the scene editor, which saves it into the store when left.
	 */
	static void editScene(Main m, String name)
	{
		m.startActivity(new Intent(m, SceneEdit.class).putExtra(SceneEdit.EXTRA_NAME, name));
	}

	private void copyScene(View v, Content scene)
	{
		TextInputDialog d = new TextInputDialog(this, v, getString(R.string.main_name_prompt), scene.getName());
		d.setOnDismissListener(new SceneDismissListener(this, d, scene));
		showPopup(d);
	}

	static void selectScene(Main m, String name)
	{
		m.pager.showPage(EntityType.Scene.ordinal());
		for (int i = 0; i < m.sceneAdapter.getCount(); i++)
			if (((Content)m.sceneAdapter.getItem(i)).getName().equals(name))
				m.lists[2].setSelection(i);
	}

	/**
	 * Edits the value of a global variable.
	 */
	static void onVariableClick(final Main m, final ViewItem item, View valueView, ListView lv, int pos)
	{
		final TextInputDialog d = new TextInputDialog(m, valueView, item.name, item.value);
		d.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				if (!d.isCancelled())
				{
					// Written straight to the variable preferences, so no store flag is set.
					TaskerVariables.getVariablePrefs(m).edit().putString(item.name, d.getText()).commit();
					updateTabs(m, false, true, EntityType.Variable);
				}
				m.restoreFocus();
			}
		});
		m.showPopup(d);
	}

	// popups and settings

	final void showPopup(PopupWindow p)
	{
		// Only one popup is open at a time: any open popup or list popup is closed first.
		dismissPopups();
		// Because of the cast below, only a TextInputDialog may be passed here.
		popup = p;
		((TextInputDialog)p).show();
	}

	final void showPopup(ResultEvent p)
	{
		dismissPopups();
		listPopup = p;
		p.show();
	}

	final void dismissPopups()
	{
		if (popup != null && popup.isShowing())
			popup.dismiss();
		if (listPopup != null && listPopup.isShowing())
			listPopup.dismiss();
		// Both references are cleared even when the popups were not showing.
		popup = null;
		listPopup = null;
	}

	final void restoreFocus()
	{
		lists[pager.getCurrent()].requestFocus();
	}

	static void showSettings(Main m)
	{
		m.startActivity(new Intent(m, Settings.class));
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(0, MENU_ADD, 0, R.string.main_menu_add);
		menu.add(0, MENU_SORT, 0, R.string.main_menu_sort);
		menu.add(0, MENU_RESTORE, 0, R.string.main_menu_restore);
		menu.add(0, MENU_CLEAR, 0, R.string.main_menu_clear);
		menu.add(0, MENU_KEYSTORE_CREATE, 0, R.string.main_menu_keystore_create);
		menu.add(0, MENU_KEYSTORE_INFO, 0, R.string.main_menu_keystore_info);
		menu.add(0, MENU_KEYSTORE_DELETE, 0, R.string.main_menu_keystore_delete);
		menu.add(0, MENU_IMPORT, 0, R.string.main_menu_import);
		menu.add(0, MENU_EXPORT, 0, R.string.main_menu_export);
		menu.add(0, MENU_EXPORT_APP, 0, R.string.main_menu_export_app);
		return true;
	}

	@Override
	public final boolean onPrepareOptionsMenu(Menu menu)
	{
		boolean hasKeystore = KeystoreManager.hasUserKeystore(this);
		menu.findItem(MENU_KEYSTORE_CREATE).setVisible(!hasKeystore);
		menu.findItem(MENU_KEYSTORE_INFO).setVisible(hasKeystore);
		menu.findItem(MENU_KEYSTORE_DELETE).setVisible(hasKeystore);
		// Variables have no sort and no add.
		menu.findItem(MENU_SORT).setVisible(getCurrentTab() != EntityType.Variable);
		menu.findItem(MENU_ADD).setVisible(getCurrentTab() != EntityType.Variable);
		return true;
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item)
	{
		View anchor = tabs[pager.getCurrent()];
		switch (item.getItemId())
		{
		case MENU_ADD:
			// Profiles start from the context picker; tasks and scenes start by asking for a name.
			if (getCurrentTab() == EntityType.Profile)
				addProfile(this, tabs[0]);
			else
				askNewName(anchor, getCurrentTab());
			break;
		case MENU_SORT:
			showSortPicker(anchor);
			break;
		case MENU_RESTORE:
			confirm(R.string.main_menu_restore, R.string.main_restore_confirm, new BackupRestoreHandler(this));
			break;
		case MENU_CLEAR:
			confirm(R.string.main_menu_clear, R.string.main_clear_confirm, new ClearDataHandler(this));
			break;
		case MENU_KEYSTORE_CREATE:
			askText(anchor, R.string.main_keystore_password, new ResultHandler(this));
			break;
		case MENU_KEYSTORE_INFO:
			askText(anchor, R.string.main_keystore_password, new ResultDisplayHandler(this));
			break;
		case MENU_KEYSTORE_DELETE:
			confirm(R.string.main_menu_keystore_delete, R.string.main_keystore_delete_confirm, new DeleteFileHandler(this));
			break;
		case MENU_IMPORT:
		case MENU_EXPORT:
			showTransferPicker(anchor, item.getItemId() == MENU_IMPORT);
			break;
		case MENU_EXPORT_APP:
			exportApp(anchor);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	private void confirm(int titleId, int msgId, android.os.Handler h)
	{
		AlertDialogBuilder.create(this, h, titleId, getString(msgId), R.string.button_label_ok,
				R.string.button_label_cancel, -1, -1).show(this);
	}

	/**
	 * Asks for a text (such as the keystore password) and sends it to the handler as "text" (what 0).
	 */
	private void askText(View anchor, int titleId, final android.os.Handler h)
	{
		final TextInputDialog d = new TextInputDialog(this, anchor, getString(titleId), null);
		d.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				if (!d.isCancelled())
				{
					// Only confirmed text is sent; a cancel sends nothing.
					Message msg = h.obtainMessage(0);
					msg.getData().putString("text", d.getText());
					h.sendMessage(msg);
				}
			}
		});
		showPopup(d);
	}

	/**
	 * The sort picker of the current tab; the ids are the ordinals of its sort enum.
	 */
	private void showSortPicker(View anchor)
	{
		sortTab = getCurrentTab();
		Project project = getProject();
		Enum[] values;
		int current;
		if (sortTab == EntityType.Profile)
		{
			values = ProfileKind.values();
			current = project.getProfileSort().ordinal();
		}
		else if (sortTab == EntityType.Task)
		{
			values = ListFilter.values();
			current = project.getTaskSort().ordinal();
		}
		else
		{
			values = Matcher2.values();
			current = project.getSceneSort().ordinal();
		}
		ResultEvent picker = new ResultEvent(this, anchor);
		for (Enum e : values)
			picker.addItemWithIcon(e.ordinal(), e.name(), -1);
		// The current sort is marked as checked.
		picker.setChecked(current, false, true);
		picker.setOnDismiss(new SelectionResultHandler(this));
		showPopup(picker);
	}

	// import and export

	/**
	 * Import offers the project or the kind of the current tab, export the project or one item of
	 * the tab.
	 */
	private void showTransferPicker(View anchor, final boolean isImport)
	{
		final EntityType tab = getCurrentTab();
		ResultEvent picker = new ResultEvent(this, anchor);
		// The project entry sits at the top under ID_PROJECT. The other entries use the tab
		// ordinal on import and the list position on export.
		picker.addResItemAt(ID_PROJECT, R.string.main_project, InsertPosition.Top);
		if (tab != EntityType.Variable)
		{
			if (isImport)
				picker.addItemWithIcon(tab.ordinal(), tabs[tab.ordinal()].getText().toString(), -1);
			else
				for (int i = 0; i < lists[tab.ordinal()].getAdapter().getCount(); i++)
					picker.addItemWithIcon(i, itemName(i, tab), -1);
		}
		picker.setOnDismiss(new ResultCallback()
		{
			@Override
			public void onDismissed(ResultEvent pp)
			{
				if (pp.hasNoSelection())
					return;
				int id = pp.getSelectedId();
				// The import request code is REQ_IMPORT plus the tab ordinal (10 to 12), or 14 for
				// a project, so onActivityResult takes codes 10 to 14.
				if (isImport)
					startActivityForResult(FileSelect.build(null, transferDir(id == ID_PROJECT, tab).getPath(), FileType.File, "import", true, true),
							id == ID_PROJECT ? REQ_IMPORT_PROJECT : REQ_IMPORT + id);
				else
					export(id == ID_PROJECT ? -1 : id, tab);
			}
		});
		showPopup(picker);
	}

	private String itemName(int pos, EntityType tab)
	{
		Entity item = (Entity)lists[tab.ordinal()].getAdapter().getItem(pos);
		// Unnamed items use the tab name and their 1-based position, as in "Task3".
		return item.hasName() ? item.getName() : tab.name() + (pos + 1);
	}

	private static File transferDir(boolean project, EntityType tab)
	{
		if (project)
			return Project.getProjectsDir();
		switch (tab)
		{
		case Task:
			return Task2.getTasksDir();
		case Scene:
			return Content.sceneDirectory();
		default:
			// Profiles, and any other tab, go to "profiles" in the app folder.
			return new File(TaskerUtils.getTaskerDir(), "profiles");
		}
	}

	/**
	 * Writes the project (pos -1) or the tab's item at pos as XML into its folder.
	 */
	private void export(int pos, EntityType tab)
	{
		TaskerData out;
		String name;
		if (pos == -1)
		{
			out = data.extractProject(getPackageManager(), getProject());
			name = getProject().getName();
		}
		else
		{
			Entity item = (Entity)lists[tab.ordinal()].getAdapter().getItem(pos);
			name = itemName(pos, tab);
			if (tab == EntityType.Task)
				out = TaskerData.fromTask((Task2)item);
			else if (tab == EntityType.Scene)
				out = data.extractScene((Content)item);
			else
				out = data.extractProfile((Action)item);
		}
		File dir = transferDir(pos == -1, tab);
		// Only the folder's last two path parts are passed, as "parent/name".
		if (out.exportXml(dir.getParentFile().getName() + "/" + dir.getName(), name + ".xml", 0))
			TaskerUtils.showToast(this, R.string.main_exported, dir.getName() + "/" + name + ".xml");
		else
			TaskerUtils.showErrorResource(this, R.string.main_export_failed);
	}

	private void importFile(int kind, File file)
	{
		ImportResult ir;
		// kind 4 (14 minus 10) is a project.
		if (kind == REQ_IMPORT_PROJECT - REQ_IMPORT)
			ir = data.importProject(this, getPackageManager(), file);
		else if (kind == EntityType.Task.ordinal())
			ir = data.importTaskFile(this, file, projectIndex);
		else if (kind == EntityType.Scene.ordinal())
			ir = data.importScene(this, file, projectIndex);
		else
			ir = data.importProfileFile(this, file, projectIndex);
		// When ir.detail is present, it is the message's single argument.
		if (ir.hasError())
			TaskerUtils.showErrorResource(this, ir.error, ir.detail == null ? new Object[0] : new Object[]{ir.detail});
		else
		{
			refreshProjects();
			onDataChanged(this, EntityType.values());
		}
	}

	// backups and keystore

	/**
	 * Replaces the data with a backup file and shows it.
	 */
	static void restoreBackup(Main m, Context c, File dir, String fileName, boolean explicit)
	{
		toggleDialog(m, true, true);
		boolean ok = m.data.readFromSd(c, dir, fileName, explicit, false);
		// Set even when the read fails, so the next pause writes whatever the store now holds.
		m.flags |= FLAG_RESTORED;
		// The view starts over at the first project with nothing selected.
		m.projectIndex = 0;
		m.selectedProfile = null;
		m.refreshProjects();
		updateTabs(m, false, true, EntityType.values());
		toggleDialog(m, false, true);
		if (!ok)
			TaskerUtils.showError(m, m.getString(R.string.main_restore_failed));
	}

	/**
	 * The dated backups, newest first, in the order RestoreBackupHandler indexes them.
	 */
	static void showBackupList(Main m)
	{
		Map backups = TaskerData.listBackups(TaskerData.getBackupDir());
		// true sorts newest first, which matches the indexes RestoreBackupHandler uses.
		Long[] keys = TaskerUtils.sortedLongs(backups.keySet(), true);
		String[] names = new String[keys.length];
		for (int i = 0; i < keys.length; i++)
			names[i] = DateFormat.getDateFormat(m).format(keys[i]) + " " + DateFormat.getTimeFormat(m).format(keys[i]);
		RadioDialogFragment.newInstance(m, new RestoreBackupHandler(m), 1693).setItemNames(names).show3(m);
	}

	/**
	 * Asks the App Factory for a new keystore with the store and certificate passwords; the
	 * result arrives in onActivityResult.
	 */
	static void createKeystore(Main m, String file, String storePass, String certPass)
	{
		// Kept for onActivityResult, which saves the new keystore under this name.
		m.keystoreFile = file;
		m.startActivityForResult(KeystoreManager.createKeystoreIntent(m, storePass, certPass,
				"Tasker User", "Android Developers", "Tasker Users", "Anon", "Anon",
				KeystoreManager.getCountryCode(m.getResources())), REQ_KEYSTORE);
	}

	@Override
	protected final void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		// The automatic keystore is built with only when saving it succeeds. Imports need
		// RESULT_OK and take the file from "path". Context results reach contextEdited even on a
		// cancel, as null, so a new empty profile is dropped.
		if (requestCode == REQ_KEYSTORE)
		{
			KeystoreManager.saveKeystoreFromResult(this, resultCode, intent, keystoreFile);
			afterKeystoreChange();
		}
		else if (requestCode == REQ_AUTO_KEYSTORE && KeystoreManager.saveKeystoreFromResult(this, resultCode, intent, "keystore.auto"))
			buildApp("keystore.auto", "<cert-password>");
		else if (requestCode >= REQ_IMPORT && requestCode <= REQ_IMPORT_PROJECT && resultCode == RESULT_OK)
			importFile(requestCode - REQ_IMPORT, new File(intent.getStringExtra("path")));
		else if (requestCode >= REQ_CONTEXT && requestCode < REQ_CONTEXT + CONTEXT_EDITORS.length)
			contextEdited(this, requestCode - REQ_CONTEXT, resultCode == RESULT_OK && intent != null ?
					Action.unpackContext(new ConfigBundle(intent.getStringExtra("ctx"))) : null);
	}

	/**
	 * Export as app: the new app's package is asked for when the project has none; the project is
	 * signed with the user keystore (its certificate password asked for), else with the automatic
	 * one, which the factory makes first when it is missing.
	 */
	private void exportApp(final View anchor)
	{
		if (!AppFactoryBuilder.isAppFactoryInstalled(this))
			TaskerUtils.showErrorResource(this, R.string.main_factory_missing);
		else if (getProject().getExtraData() == null)
			askText(anchor, R.string.main_app_package, new android.os.Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					// The package is stored in the project and flagged as a change. Export then
					// starts again to take its next step.
					getProject().setExtraData(new AppInfo(msg.getData().getString("text")));
					flags |= FLAG_CHANGED;
					exportApp(anchor);
				}
			});
		else if (KeystoreManager.hasUserKeystore(this))
			askText(anchor, R.string.main_keystore_password, new android.os.Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					buildApp("keystore.user", msg.getData().getString("text"));
				}
			});
		else if (!KeystoreManager.hasAutoKeystore(this))
			startActivityForResult(KeystoreManager.createAutoKeystoreIntent(this), REQ_AUTO_KEYSTORE);
		else
			buildApp("keystore.auto", "<cert-password>");
	}

	private void buildApp(String keyFile, String keyPass)
	{
		TaskerData spawn = AppFactoryBuilder.buildProjectForExport(this, data, getProject(), null);
		Intent intent = AppFactoryBuilder.buildFactoryIntent(this, spawn, keyFile, "Cert", "<keystore-password>", keyPass);
		if (intent == null)
			TaskerUtils.showErrorResource(this, R.string.main_export_no_storage);
		else
		{
			// the factory reads this app's own package
			AppFactoryBuilder.makeApkReadable(this);
			startActivityForResult(intent, REQ_FACTORY);
		}
	}

	final void afterKeystoreChange()
	{
		// Rebuilds the menu so the keystore items follow hasUserKeystore.
		invalidateOptionsMenu();
	}

	// deferred actions

	/**
	 * Runs a confirmed delete of the dragged item: values hold its tab.
	 */
	final void performAction(boolean cancel, int pos, Object[] values)
	{
		// values[0] is the dragged item's tab, and pos is its adapter position from the drop.
		EntityType type = (EntityType)values[0];
		switch (type)
		{
		case Profile:
			data.deleteProfile(((Action)profileAdapter.getItem(pos)).getId());
			selectedProfile = null;
			break;
		case Task:
			data.deleteTask(((Task2)taskAdapter.getItem(pos)).getId());
			break;
		case Scene:
			data.removeScene(((Content)sceneAdapter.getItem(pos)).getName());
			break;
		default:
			break;
		}
		onDataChanged(this, type);
	}

	static void cancelPending(Main m, boolean animate)
	{
		refreshTabs(m, animate, m.getCurrentTab());
	}

	// drag and drop

	final boolean isReordering()
	{
		// True only during a started drag (state 1), and only in a user-ordered list.
		if (dragState != 1)
			return false;
		Project project = getProject();
		switch (getCurrentTab())
		{
		case Profile:
			return project.getProfileSort() == ProfileKind.User;
		case Task:
			return project.getTaskSort() == ListFilter.User;
		case Scene:
			return project.getSceneSort() == Matcher2.User;
		default:
			return false;
		}
	}

	static void setDragState(Main m, int state)
	{
		m.dragState = state;
	}

	/**
	 * The drag's local state records whether the project bar was shown before, so endDrag can
	 * hide it again.
	 */
	static void startDrag(Main m, ListView lv, int pos)
	{
		m.dismissPopups();
		m.dragPosition = pos;
		m.dragState = 1;
		// Boxed because the drag's local state is an Object.
		Boolean barShown = Boolean.valueOf(isProjectBarShown(m));
		// The clip is empty; the dragged position is kept in dragPosition.
		lv.startDrag(ClipData.newPlainText("", ""), new View.DragShadowBuilder(rowView(lv, pos)), barShown, 0);
	}

	static void endDrag(Main m, boolean barWasShown)
	{
		// Only a started drag hides the indicator, the delete zone and the bar. A pending -2 is
		// only reset.
		if (m.dragState == 1)
		{
			m.dragIndicator.hide();
			LayoutUtils.animateVisibility(m, m.deleteZone, false, true, true);
			if (!barWasShown)
				setProjectBarShown(m, false, true, false);
		}
		m.dragState = -1;
		m.touchDownX = -1;
		m.touchDownY = -1;
	}

	private static boolean contains(View v, float x, float y)
	{
		// A hidden view never takes a drop.
		if (v.getVisibility() != View.VISIBLE)
			return false;
		Rect r = new Rect();
		v.getHitRect(r);
		return r.contains((int)x, (int)y);
	}

	/**
	 * A drop on the delete zone asks to delete the item, on a project button moves it to that
	 * project, and elsewhere in a user-ordered list moves it to the row under the point.
	 */
	static boolean handleDrop(Main m, ListView lv, float x, float y)
	{
		EntityType tab = m.getCurrentTab();
		int from = m.dragPosition;
		// A position the list no longer has cancels the drop.
		if (from < 0 || from >= lv.getCount())
			return false;

		if (contains(m.deleteZone, x, y))
		{
			AlertDialogBuilder.create(m, new DelayedActionHandler(m, true, from, new Object[]{tab}),
					R.string.main_delete_zone, m.getString(R.string.main_delete_confirm),
					R.string.button_label_ok, R.string.button_label_cancel, -1, -1).show(m);
			return true;
		}

		if (contains(m.projectBar, x, y))
		{
			// A locked project's items stay in it (DragHandler does not show the bar for them).
			int target = projectAt(m, x - m.projectBar.getLeft() + m.projectBar.getScrollX());
			if (m.isLocked() || target == -1 || target == m.projectIndex)
				return false;
			m.moveToProject(tab, from, target);
			return true;
		}

		if (!m.isReordering())
			return false;
		// A point off every row drops the item at the end.
		int to = LayoutUtils.positionAt(lv, (int)x, (int)y);
		if (to == -1)
			to = lv.getCount() - 1;
		switch (tab)
		{
		case Profile:
			m.data.moveProfileIn(from, m.projectIndex, to);
			break;
		case Task:
			m.data.moveTaskIn(from, m.projectIndex, to);
			break;
		case Scene:
			m.data.moveSceneTo(((Content)m.sceneAdapter.getItem(from)).getName(), m.projectIndex, to);
			break;
		default:
			break;
		}
		onDataChanged(m, tab);
		return true;
	}

	private void moveToProject(EntityType tab, int pos, int target)
	{
		switch (tab)
		{
		case Profile:
			int pid = ((Action)profileAdapter.getItem(pos)).getId();
			// The item is removed from this project, then added to the target by the same id or
			// name.
			data.removeProfileFrom(projectIndex, pid);
			data.addProfileToProject(pid, target);
			break;
		case Task:
			int tid = ((Task2)taskAdapter.getItem(pos)).getId();
			data.removeTaskFromProject(projectIndex, tid);
			data.addTaskRef(tid, target);
			break;
		case Scene:
			String name = ((Content)sceneAdapter.getItem(pos)).getName();
			data.removeSceneFrom(projectIndex, name);
			data.addSceneToProject(name, target);
			break;
		default:
			break;
		}
		onDataChanged(this, tab);
	}
}

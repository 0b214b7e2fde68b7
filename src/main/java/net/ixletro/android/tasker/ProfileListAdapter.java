/*
 * Feeds a ListView with profiles that loadProfiles fetches from TaskerData, sorted and filtered by
 * filterMode. getView inflates a collapsed or expanded row layout and caches its child views in a
 * LayoutHolder stored as the view's tag. It fills the row from the profile's contexts and up to
 * two tasks, then attaches new listener objects. Those objects send taps, long presses, touches
 * and switch changes back through the four listener fields set by setListeners. The touch and
 * switch listeners call their targets without null checks, so setListeners must run before the
 * list gets input. destroy drops the adapter's references and sets destroyed, which
 * ProfileClickListener checks.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class ProfileListAdapter extends ArrayAdapterBase
{
	/**
	 * Passed to getSortedItems only inside loadProfiles. Changing it without a reload affects
	 * nothing until the next load.
	 */
	private int filterMode = 0;
	/**
	 * Resolved once from theme attributes in the constructor and reused as the context-slot icons
	 * of every row.
	 */
	private Drawable timeIcon, locationIcon, eventIcon, dayIcon;
	private Drawable stateIcon;				// generic
	
	private LayoutInflater inflater;		// for convert view
    private PackageManager packageManager;	// for getting icons
    private Resources resources;


	// profiles we are currently displaying
	private List profiles = new ArrayList();
	
	// source of profiles and tasks
	private TaskerData profileLoader;
	
	/**
	 * Read directly by the per-row listener classes. They are null until setListeners runs, and
	 * null again after destroy.
	 */
	protected IconActionListener iconListener = null;
	protected ContextActionListener contextListener = null;
	protected ItemActionListener2 itemListener = null;
	protected TouchActionListener touchListener = null;
	
	/**
	 * Set only by destroy; ProfileClickListener ignores taps once it is true.
	 */
	boolean destroyed = false;
	
	/**
	 * True when the last loadProfiles call got ProfileKind.User. It enables ProfileTouchListener
	 * forwarding and is passed to the drag margin.
	 */
	boolean isUserList;

	/**
	 * Source of the "anm" and "pen" flags and of the title text style.
	 */
	SharedPreferences prefs;

	/**
	 * The profile list starts empty, so getCount is 0 until loadProfiles runs.
	 */
	public ProfileListAdapter(Context context, TaskerData taskerData, int mode)
	{
		super(context, "ProfileListAdapter"); 
		
		profileLoader = taskerData;
		filterMode = mode;

		inflater = LayoutInflater.from(context);
		packageManager = context.getPackageManager();
		resources = context.getResources();
	    
		timeIcon = ThemeUtils.resolveDrawable(context, R.attr.iconContextTime);
    	locationIcon = ThemeUtils.resolveDrawable(context, R.attr.iconContextLoc);
    	eventIcon = ThemeUtils.resolveDrawable(context, R.attr.iconContextEvent);
    	stateIcon = ThemeUtils.resolveDrawable(context, R.attr.iconContextState);
    	dayIcon = ThemeUtils.resolveDrawable(context, R.attr.iconContextDay);

	    prefs = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
	}
	
	/**
	 * Calls the base class first, then releases everything the adapter holds. The profiles list
	 * itself is kept.
	 */
	@Override
	public final void destroy()
	{
        super.destroy();

		inflater = null;
		profileLoader = null;
		packageManager = null;
		resources = null;
		
		timeIcon = locationIcon = eventIcon = dayIcon = stateIcon = null;

		iconListener = null;
		contextListener = null;
		itemListener = null;
		touchListener = null;

		prefs = null;

		destroyed = true;
	}

	/**
	 * The new mode applies at once only with forceReload; otherwise it waits for the next
	 * loadProfiles.
	 */
	public final void setFilter(int m, ProfileKind dt, boolean forceReload)
	{
		filterMode = m;

		if (forceReload)
			loadProfiles(dt);
	}

	/**
	 * isUserList is set before the reload and the notify, so the rows rebuilt by
	 * notifyDataSetChanged already see the new value.
	 */
	public final void loadProfiles(ProfileKind dt)
	{
		isUserList = (dt == ProfileKind.User);

		profiles = profileLoader.getSortedItems(resources, dt, filterMode);

		notifyDataSetChanged();
	}

	public final void setListeners(ItemActionListener2 il, ContextActionListener cl, IconActionListener filist, TouchActionListener tal)
	{
		itemListener = il;
		contextListener = cl;
		iconListener = filist;
		touchListener = tal;
	}
	
	public final void setFilterMode(int m)
	{ filterMode = m; }
	
	/**
	 * Defaults to true when the preference was never written.
	 */
	public final boolean isAnimationEnabled()
	{ return prefs.getBoolean("anm", true); }

	/**
	 * Linear scan that returns the first match. For example, with ids [5, 9, 12], id 9 gives 1 and
	 * id 7 gives -1.
	 */
	public final int findPosition(int id)
	{
		int position = 0;
		for (Action profile : (List<Action>)(profiles))
		{
			if (profile.getId() == id)
				return position;
			position++;
		}
		return -1;
	}
	
	// required methods
	@Override
	public final int getCount()
	{ return profiles.size(); }

	/**
	 * A position at or beyond the count is logged and gives null instead of throwing.
	 */
	@Override
	public final Object getItem(int position)
	{
		Object o = null;
		if (position < getCount())
			o = profiles.get(position);
		else
	    	Logger.logError("ProfileListAdapter", "requesting item " + position + ", there are only " + profiles.size() + " profiles");
		return o;
	}

	/**
	 * The id is the position, so an item's id changes whenever a reload reorders the list.
	 */
	@Override
	public final long getItemId(int position)
	{ return position; }


	/**
	 * Binds one row. It reuses the cached holder when the layout kind still fits and inflates a
	 * new one otherwise. It then fills the title, lock icon and switch, up to four context slots,
	 * and up to two task rows. Last, it shows the row-level problem icon only if extraViewVis ends
	 * up VISIBLE.
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;

		Context context = c;
		
		Action profile = (Action)(profiles.get(position));
		
		// The switch shows when the pen preference is on (default true) or the profile is
		// expanded. For example, pen off and collapsed hides it.
		boolean showSwitch = isPenEnabled(prefs) || !profile.isCollapsed();

		// A fresh holder has a null title, which forces the inflate below. A recycled view brings
		// the holder stored in its tag.
		LayoutHolder h;
		if (view == null)
			h = new LayoutHolder(this);
		else h = (LayoutHolder)view.getTag();

		// checked holds the collapsed state the cached layout was built for. When it differs from
		// the profile, the recycled view is dropped, because the two layouts have different
		// children.
		if ((h.title == null) || (h.checked != profile.isCollapsed()))
		// haven't loaded the layout yet
		// or we are shifting from expanded to collapsed or vice versa
		{
			int layoutFile = profile.isCollapsed() ? R.layout.profile_list_item_collapsed : R.layout.profile_list_item;
			// Inflated without a parent; the ListView attaches the returned view itself.
			view = inflater.inflate(layoutFile, null);
			h = new LayoutHolder(this);
			// Recorded so the check above can tell on reuse whether this layout still fits.
			h.checked = profile.isCollapsed();
			
			h.header = (LinearLayout)view.findViewById(R.id.list_item);
			h.row = (LinearLayout)view.findViewById(R.id.indicator_layout);
			h.title = (TextView)view.findViewById(R.id.profile_name);
			h.iconA = (ImageView)view.findViewById(R.id.icon_lock);
			h.iconB = (ImageView)view.findViewById(R.id.problem_icon);
			h.toggle = (MySwitch)view.findViewById(R.id.button_enabled);
			h.divider = view.findViewById(R.id.drag_margin);

			// Only expanded layouts get these arrays. Later code touches them only when the
			// profile is not collapsed, since they stay unset in collapsed holders.
			if (!profile.isCollapsed())
			// get pointers to all the expanded stuff while you're at it
			{
				// One label sits between each pair of neighbouring context slots; see the
				// visibility loop after binding.
				h.subLabels = new TextView[3];
				h.subLabels[0] = (TextView)view.findViewById(R.id.logic_icon_one);
				h.subLabels[1] = (TextView)view.findViewById(R.id.logic_icon_two);
				h.subLabels[2] = (TextView)view.findViewById(R.id.logic_icon_three);

				// Four context slots, filled in the order the profile lists its contexts.
				h.details= new LinearLayout[4];
				h.extraIcons = new ImageView[4];
				h.icons = new ImageView[4];
				h.labels = new TextView[4];
				
				h.details[0] = (LinearLayout)view.findViewById(R.id.context_layout_one);
				h.details[1] = (LinearLayout)view.findViewById(R.id.context_layout_two);
				h.details[2] = (LinearLayout)view.findViewById(R.id.context_layout_three);
				h.details[3] = (LinearLayout)view.findViewById(R.id.context_layout_four);
				
				h.labels[0] = (TextView)view.findViewById(R.id.context_text_one);
				h.labels[1] = (TextView)view.findViewById(R.id.context_text_two);
				h.labels[2] = (TextView)view.findViewById(R.id.context_text_three);
				h.labels[3] = (TextView)view.findViewById(R.id.context_text_four);

				h.icons[0] = (ImageView)view.findViewById(R.id.icon_one);
				h.icons[1] = (ImageView)view.findViewById(R.id.icon_two);
				h.icons[2] = (ImageView)view.findViewById(R.id.icon_three);
				h.icons[3] = (ImageView)view.findViewById(R.id.icon_four);

				h.extraIcons[0] = (ImageView)view.findViewById(R.id.context_problem_icon_one);
				h.extraIcons[1] = (ImageView)view.findViewById(R.id.context_problem_icon_two);
				h.extraIcons[2] = (ImageView)view.findViewById(R.id.context_problem_icon_three);
				h.extraIcons[3] = (ImageView)view.findViewById(R.id.context_problem_icon_four);

				// Two task rows, indexed by task slot 0 and 1; labelGrid gives each task three
				// text lines.
				h.rowList = new LinearLayout[2];
				h.iconViews = new ImageView[2];
				h.leftIcons = new ImageView[2];
				h.labelGrid = new TextView[2][3];
				h.rightIcons = new ImageView[2];

				h.rowList[0] = (LinearLayout)view.findViewById(R.id.task_layout_one);
				h.rowList[1] = (LinearLayout)view.findViewById(R.id.task_layout_two);

				h.labelGrid[0][0] = (TextView)(view.findViewById(R.id.task_text_one_line_one));
				h.labelGrid[0][1] = (TextView)(view.findViewById(R.id.task_text_one_line_two));
				h.labelGrid[0][2] = (TextView)(view.findViewById(R.id.task_text_one_line_three));
				h.labelGrid[1][0] = (TextView)(view.findViewById(R.id.task_text_two_line_one));
				h.labelGrid[1][1] = (TextView)(view.findViewById(R.id.task_text_two_line_two));
				h.labelGrid[1][2] = (TextView)(view.findViewById(R.id.task_text_two_line_three));

				h.leftIcons[0] = (ImageView)view.findViewById(R.id.icon_context_enter);
				h.leftIcons[1] = (ImageView)view.findViewById(R.id.icon_context_exit);

				h.iconViews[0] = (ImageView)view.findViewById(R.id.task_icon_one);
				h.iconViews[1] = (ImageView)view.findViewById(R.id.task_icon_two);

				h.rightIcons[0] = (ImageView)view.findViewById(R.id.task_problem_icon_one);
				h.rightIcons[1] = (ImageView)view.findViewById(R.id.task_problem_icon_two);
			}
			
			// Stored so the next recycle of this view finds the holder.
			view.setTag(h);
		}

		bindIndicator(position, h.row);

		LayoutUtils.setDragMargin(context, h.divider, isUserList, parent.getWidth(), 52, ThemeUtils.isDarkTheme(context));
		
		// Active profiles get a green title; others use the primary text colour.
		h.title.setTextColor(ThemeUtils.resolveColor(context, profile.isActive() ? R.attr.colourGreen : android.R.attr.textColorPrimary));
		
		// Decides later how much argument text each action label shows.
		boolean portrait = TaskerUtils.isPortrait(resources);
		
		ThemeUtils.applyTextStyle(prefs, h.title);
		// Without a name, the profile's generated description is shown instead.
		h.title.setText(profile.hasName() ? profile.getName() : profile.describe(resources, true, false, false));
		// New listener objects are made on every bind so they capture the current position; a
		// recycled view never reports the row it showed before.
		h.title.setOnTouchListener(new ProfileTouchListener(this, parent, position));
		h.title.setOnClickListener(new ProfileClickListener(this, parent, position, profile, context, h));
		h.title.setOnLongClickListener(new ProfileLongClickListener(this, parent, position));
		
		h.title.setEllipsize(TextUtils.TruncateAt.MARQUEE);

		if (!LayoutUtils.isWideLayout(context))
			h.toggle.setOnTouchListener(new ProfileEnabledTouchListener(this, parent, position));
		
		// lock icon
		LockDialog.applyLockIcon(context, h.iconA, profile.isLocked(), profile.isShared(), LockDialog.hasPassword(context), LockDialog.isUnlocked());

		TaskerUtils.setVisibleOrGone(h.toggle, showSwitch);
		
		// enabled toggle

		if (h.toggle.isChecked() != profile.isEnabled())
			h.toggle.setCheckedNoSignal(profile.isEnabled());
		h.toggle.setOnCheckedChangeListener(new ProfileCheckedListener(this, parent, position));
		
		// Each context is looked up by fixed slot and may be null. Each case below checks for null
		// before use.
		AppTaskerContext appContext = (AppTaskerContext) profile.getContext(0);	
		TimeContext timeContext = (TimeContext) profile.getContext(1);	
		LocationElement locationElement = (LocationElement) profile.getContext(3);
		TaskEvent taskEvent = (TaskEvent) profile.getContext(7);
		StateCondition stateCondition0 = (StateCondition) profile.getContext(4);
		StateCondition stateCondition1 = (StateCondition) profile.getContext(5);
		StateCondition stateCondition2 = (StateCondition) profile.getContext(6);
		DayEntity dayEntity = (DayEntity) profile.getContext(2);	
		
		// Counts filled context slots and doubles as the index of the next one.
		int numSubContextViews = 0;

        // Accumulates whether the row-level problem icon shows.
        int extraViewVis = View.GONE;
        
	{
		// A collapsed row has no per-context icons, so any flagged context raises the row icon.
		if (profile.isCollapsed())
		{
			for (int i = 0; i < profile.getContextCount(); i++)
				if (profile.getItem(i).isFlagged())
					extraViewVis = View.VISIBLE;
		}
		else
		{
			for (int i = 0; i < profile.getContextCount(); i++)
			{
				TaskerItem ctx = profile.getItem(i);

				switch (ctx.getType())
				{
				case 0:
					if (appContext != null)
					{
						AppArg appArg = new AppArg(appContext.getFirstPackageName(),
								appContext.getFirstClassName(), 
								null);
						// An app whose icon cannot be loaded shows the warning drawable instead.
						Drawable d = appArg.getIcon(packageManager);
						if (d == null)
							h.icons[numSubContextViews].setImageResource(R.drawable.cust_warning);
						else
							h.icons[numSubContextViews].setImageDrawable(d);
						h.labels[numSubContextViews].setText(appContext.hasComponentName() ? appContext.getComponentName() : appContext.describe(resources));
					}
					break;

				case 1:
					if (timeContext != null)
					{
						h.icons[numSubContextViews].setImageDrawable(timeIcon);
						h.labels[numSubContextViews].setText(timeContext.hasComponentName() ? timeContext.getComponentName() : timeContext.describe(resources));
					}
					break;

				case 3:
					if (locationElement != null)
					{
						h.icons[numSubContextViews].setImageDrawable(locationIcon);
						h.labels[numSubContextViews].setText(locationElement.hasComponentName() ? locationElement.getComponentName() : locationElement.describe(resources));					
					}
					break;

				case 7:
					if (taskEvent != null)
					{
						h.icons[numSubContextViews].setImageDrawable(eventIcon);
						h.labels[numSubContextViews].setText(taskEvent.hasComponentName() ? taskEvent.getComponentName() : taskEvent.describe(resources));					
					}
					break;

				case 4:
				case 5:
				case 6:
					{
						StateCondition stateCondition;

						// Picks the state condition that matches the item type, since types 4 to 6
						// share this branch.
						if (ctx.getType() == 4)
							stateCondition = stateCondition0;
						else if (ctx.getType() == 5)
							stateCondition = stateCondition1;
						else stateCondition = stateCondition2;
						
						if (stateCondition != null)
						{
							Drawable iconDrawable = null;
							// A code-specific icon is looked up only for condition states. When
							// there is none, the generic state icon is used.
							if (StateRegistry.isConditionState(stateCondition.getStateCode()))						
								iconDrawable = PermissionUtil.resolveCodeIcon(CodeCategory.Condition, packageManager, stateCondition.getStateCode());
							if (iconDrawable == null)
								iconDrawable = stateIcon;
							h.icons[numSubContextViews].setImageDrawable(iconDrawable);
							h.labels[numSubContextViews].setText(stateCondition.hasComponentName() ? stateCondition.getComponentName() : stateCondition.describe(resources));						
						}
					}
					break;

				case 2:
					if (dayEntity != null)
					{
						h.icons[numSubContextViews].setImageDrawable(dayIcon);
						h.labels[numSubContextViews].setText(dayEntity.hasComponentName() ? dayEntity.getComponentName() : dayEntity.describe(resources));					
					}
					break;


				// An unknown type is logged, but its slot is still shown and counted below with
				// whatever the slot held before.
				default:
					Logger.logError("ProfileListAdapter", "getView: bad subcontext type");
					break;
				}
				
				// Reset for each context so one flagged context does not mark the next.
				extraViewVis = View.GONE;
				if (ctx.isFlagged())
					extraViewVis = View.VISIBLE;
				h.extraIcons[numSubContextViews].setVisibility(extraViewVis);

				h.details[numSubContextViews].setVisibility(View.VISIBLE);
				
				// The listeners carry the context type, not the slot index.
				SubContextClickListener subContextClickListener = new SubContextClickListener(this, position, ctx.getType());
				SubContextLongClickListener subContextLongClickListener = new SubContextLongClickListener(this, position, ctx.getType());
				
				h.details[numSubContextViews].setOnClickListener(subContextClickListener);
				h.details[numSubContextViews].setOnLongClickListener(subContextLongClickListener);

				h.icons[numSubContextViews].setOnClickListener(subContextClickListener);
				h.icons[numSubContextViews].setOnLongClickListener(subContextLongClickListener);

				numSubContextViews++;
			}
			// the expanded view shows problems per context instead
			extraViewVis = View.GONE;
		}	
	}
		
		if (!profile.isCollapsed())
		// set the invisible details to invisible
		{
			// set the rest so they don't take up space
			for (int i = numSubContextViews; i < 4; i++)
				h.details[i].setVisibility(View.GONE);

            // Label j shows only when a context follows slot j. For example, three contexts show
            // labels 0 and 1 and hide label 2.
            for (int j = 0; j < h.subLabels.length; j++)
            {
                boolean showJ = (!profile.isCollapsed() && j < profile.getContextCount()-1);
                h.subLabels[j].setVisibility(showJ ? View.VISIBLE : View.GONE);
            }
		}

		// Runs for both task slots, even when the profile has no task there, so an empty slot's
		// row is hidden.
		for (int taskCount = 0; taskCount < 2; taskCount++)
		{	
			int labelCount = 0;
			// Stays GONE unless an expanded row gets a task, which hides rows left over from
			// recycling.
			int rowVis = View.GONE;

			if (profile.hasTask(taskCount))
			{
				int taskId = profile.getTaskId(taskCount);
				Task2 pr = profileLoader.getTaskById(taskId);

				// A task with an action missing its requirements raises the problem icon: row-level when
				// collapsed, per task when expanded.
				if (pr.hasActionMissingRequirements(context))
				{
					// In a collapsed row this raises the row-level icon. In an expanded row the
					// reset at the end of the task branch clears it again, so the per-task icon
					// shows instead.
					extraViewVis = View.VISIBLE;
					if (!profile.isCollapsed())
						h.rightIcons[taskCount].setVisibility(View.VISIBLE);
				}
				else
				{
					if (!profile.isCollapsed())
						h.rightIcons[taskCount].setVisibility(View.GONE);
				}
	
				if (!profile.isCollapsed())
				{
					IconClickListener2 taskClickListener = new IconClickListener2(this, position, taskCount);
					IconLongClickListener taskLongClickListener = new IconLongClickListener(this, position, taskCount);	

					h.rowList[taskCount].setOnClickListener(taskClickListener);
					h.rowList[taskCount].setOnLongClickListener(taskLongClickListener);

					h.leftIcons[taskCount].setOnClickListener(taskClickListener);
					h.leftIcons[taskCount].setOnLongClickListener(taskLongClickListener);

					// Only the second task's left icon changes: the enter icon while the profile
					// is active, the exit icon otherwise.
					if (taskCount == 1)
						h.leftIcons[taskCount].setImageResource(ThemeUtils.resolveAttr(context, profile.isActive() ? R.attr.iconProfileEnter : R.attr.iconProfileExit));

					// Set when a built-in icon resolves to a different name under the current
					// theme. Such icons are drawn at 0.4 alpha.
					boolean trans = false;	
					ComponentSpec icon = pr.getIcon();
					{
						Drawable iconD = null;

						if (!icon.isEmpty())
						{
							try 
							{
								if (icon.isBuiltin())
								// resolve against the current theme, shown faded if it changed
								{
									String resolved = ThemeUtils.resolveIconName(context, icon.getName());
								
									iconD = new ComponentSpec(resolved).getDrawable(context);
									if ((iconD != null) && !resolved.equals(icon.getName()))
										trans = true;
								}
								
								// Falls back to the stored spec when the theme-resolved one gives
								// no drawable.
								if (iconD == null)
									iconD = icon.getDrawable(context);
							}
							catch (Exception e)
							{
								// no task icon then
							}
						}
	
						// With no task icon, the first action's activity icon is tried, but only
						// when that action's code is 20.
						if ((iconD == null) && (pr.getActionCount() > 0))
						// no icon
						// try to use first action icon
						{
							TaskAction a = pr.getAction(0);
							if (a.getCode() == 20)
							{
								AppArg aa = a.getActivityArg(0);
								iconD = aa.getIcon(packageManager);
							}
						}
	
					
						// Hidden rather than left blank, so the row keeps no space for a missing
						// icon.
						if (iconD == null)
							h.iconViews[taskCount].setVisibility(View.GONE);
						else 
						{
							h.iconViews[taskCount].setImageDrawable(iconD);
							h.iconViews[taskCount].setAlpha(trans ? 0.4F : 1.0F);
							h.iconViews[taskCount].setVisibility(View.VISIBLE);
						}
					}

					// Three, the number of lines the grid holds per task.
					labelCount = h.labelGrid[taskCount].length;
										
					// A summary takes the first line alone and hides the other two.
					if (pr.hasSummary())
					{
						h.labelGrid[taskCount][0].setText(pr.getDisplayLabel());
						h.labelGrid[taskCount][0].setVisibility(View.VISIBLE);
						for (int i = 1; i < labelCount; i++)
							h.labelGrid[taskCount][i].setVisibility(View.GONE);
					}
					else
					{
						int actionCount = pr.getActionCount();
						for (int i = 0; i < h.labelGrid[taskCount].length; i++)
						{
							int labelVis = View.GONE;
							
							if (actionCount > i)
							{
								String labelStr = "";	
								
								// The last line becomes "..." only when more actions exist than
								// lines.
								if (i == labelCount - 1 && actionCount > labelCount)
									labelStr = "...";									
								else
								{
									TaskAction action = pr.getAction(i);

									if (action.hasLabel())
										labelStr = action.getLabel();
									else
									{
										labelStr = action.getName();
										int code = action.getCode();									
										// these actions show their condition text in full
										if ((code == 37) || (code == 43))										
											labelStr += " " + action.getConditionText(resources);
										else if (portrait)
										{
											// Portrait joins every displayed argument: a space
											// after the name, then commas. For example, a name
											// with args A and B gives "name A, B".
											for (int a = 0; a < action.getArgCount(); a++)
											{
												if (action.isArgDisplayed(a))
												{
													labelStr += (labelStr.equals(action.getName()) ? " " : ", ") + action.getArgText(resources, a); 
												}
											}
										}
										else
										{
											// Landscape shows only the first argument, adding "
											// ..." when the action reports displayed arguments.
											if (action.getArgCount() > 0)
											{
												labelStr += " " + action.getArgText(resources, 0); 
												if (action.hasDisplayedArgs())
													labelStr += " ...";												
											}
										}
																				
									}								
								}

								h.labelGrid[taskCount][i].setText(labelStr);
								labelVis = View.VISIBLE;
							}

							h.labelGrid[taskCount][i].setVisibility(labelVis);
						}
					}

					rowVis = View.VISIBLE;
					// the expanded view shows problems per task instead
					extraViewVis = View.GONE;
				}
			}

			// Collapsed holders have no task rows, so visibility is set only for expanded ones.
			if (!profile.isCollapsed())
				h.rowList[taskCount].setVisibility(rowVis);
		}
		
		// show error, if any problem found
		h.iconB.setVisibility(extraViewVis);

		return view;
	}
	
	/**
	 * Static so listeners can test it with the adapter's prefs; defaults to true.
	 */
	public static boolean isPenEnabled(SharedPreferences prefs)
	{
		return prefs.getBoolean("pen", true);
	}

}

/*
 * Holds one task: an ordered action list, settings such as priority, retry type, label, icon,
 * timer and stay-awake, and the cursor used while it runs. The cursor is currentIndex, moved by
 * advance, rewind, setCurrentIndex and startAt and tested against the list size by isFinished.
 * Block structure is read from action codes: 37 and 39 open blocks that 38 and 40 close, and a 43
 * must have a 37 as its innermost open block. toPacked and the bundle constructor convert to and
 * from storage, and copy goes through both. A private lock guards an optional set of integer ids.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class Task2 extends Entity implements Packable {

	private static final int[] stringIds = {
		557, 
		462
		};

	private int id;
	private int priority;
	private int handleMode;
	private String label;
	private TaskTimer timer;
	private ComponentSpec icon;
	private boolean stayAwake;
	private long startTime;

	/**
	 * These defaults match the values toPacked leaves out: priority 5, no label, timer or
	 * stay-awake, and an empty icon.
	 */
	public Task2(int _id) {
		id = _id;
		priority = 5;
		handleMode = 0;
		label = null;
		timer = null;
		stayAwake = false;
		startTime = 0;
		icon = new ComponentSpec();
		extras = null;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public final void updateActions(PackageManager pm, TaskerDataStore dataStore) {
		for (TaskAction action : (List<TaskAction>) actions)
			action.collectPackages(pm, dataStore, null);
	}

	/**
	 * Walks from the end so a removal never shifts an index still to be visited; each code is
	 * boxed to an Integer for the set lookup.
	 */
	public void retainActions(Set acodes) {
		// retain those whose codes are in acodes
		for (int i = getActionCount() - 1; i >= 0; i--) {
			TaskAction action = (TaskAction)actions.get(i);
			int code = action.getCode();
			if (!acodes.contains(code))
				actions.remove(i);
		}
	}
	
	/**
	 * Created lazily by getBuilder or appendText; getBuilderText returns null until one of them
	 * has run.
	 */
	private StringBuilder builder = null;
	
	/**
	 * Bit set: bit 2 is written by startAt and clearBit2, bits 4, 8 and 16 only by their own
	 * setters.
	 */
	private int flags = 0;

	private void setFlag(int mask, boolean val) {
		if (val)
			flags |= mask;
		else
			flags &= ~mask;			
	}
	
	private void ensureBuilder() {
		if (builder == null)
			builder = new StringBuilder();		
	}

	public final boolean hasBit8() {
		return((flags & 8) > 0);
	}

	public final boolean hasBit16() {
		return((flags & 16) > 0);
	}

	
	/**
	 * True once the cursor is at or past the end, which is where startAt puts it.
	 */
	public final boolean isFinished() {
		return(currentIndex >= actions.size());
	}

	public final boolean isHandled() { return(handleMode == 1); }
	public final boolean hasIcon() { return(!icon.isEmpty()); }
	public final List getActions() { return(actions); }

	public static String[] getLabels(Resources res) {
		return(ResourceUtils.getStrings(res, stringIds));
	}

	public final long getStartTime() { return(startTime); }
	public final long getEndTime() { return(endTime); }

	/**
	 * Zero means not started; otherwise whole seconds, truncated, so 2500 ms elapsed gives 2.
	 */
	public final int getElapsedSeconds() { 
		if (startTime == 0)
			return(0);
		long elapsedMillis = System.currentTimeMillis() - startTime;
		return((int)(elapsedMillis / 1000));
	}

	public final boolean isStayAwake() { return(stayAwake); }
	/**
	 * For example 3 gives "%par3".
	 */
	public static String getParamName(int i) { return("%par" + i); }

	public final int getCurrentIndex() { return(currentIndex); }

	/**
	 * Null when the cursor is negative or past the end; only the negative case is logged.
	 */
	public final TaskAction getCurrentAction() {
		TaskAction action = null;
		if (currentIndex < 0)
			Logger.logError("Task", "getCurrentAction: negative: " + currentIndex);
		else if (currentIndex < actions.size())
			action = (TaskAction)actions.get(currentIndex);
		return(action);
	}

	/**
	 * -1 when no action exists before the cursor; likewise for the next code, so with 4 actions
	 * and the cursor at 3 getNextActionCode gives -1.
	 */
	public final int getPreviousActionCode() {
    	return(currentIndex> 0 ? getAction(currentIndex - 1).getCode() : -1);
	}

	public final int getNextActionCode() {
    	return(currentIndex < actions.size() - 1 ? getAction(currentIndex + 1).getCode() : -1);
	}

	public final void setBit4() { setFlag(4, true); }
	public final void setBit8() { setFlag(8, true); }
	public final void setBit16() { setFlag(16, true); }
	public final void clearBit2(int taskID) { setFlag(2, false); }
	public final boolean hasBit2(int taskID) { return((flags & 2) > 0); }

	public final void advance() { currentIndex++; }
	public final void rewind() { currentIndex--; }

	/**
	 * Round-trips through toPacked and the bundle constructor, so the copy gets its own action
	 * list and its cursor, start time and ids start fresh; origin is not among the stored keys, so
	 * it is copied here.
	 */
	public final Task2 copy() {
		Task2 newTask = new Task2(toPacked(0));
		newTask.origin = origin;
		return(newTask);			
	}
	
	public final String getDisplayName() {
		return(hasName() ? getName() : String.valueOf(id));
	}

	/**
	 * With includeElse false the list holds only 37 and 39 actions, so its first entry decides: a
	 * 43 whose innermost open block is a 39, or that has no open block, fails.
	 */
	public final boolean validateFlow() {
		for (int i = 0; i < actions.size(); i++) {
			TaskAction action = (TaskAction)actions.get(i);
			if (action.getCode() == 43) {
				List blocks = collectBlockActions(i, true, false, true);
				boolean foundEnd = false;
				// the innermost enclosing block must be a 37 block, not a 39 block
				for (Iterator bit = blocks.iterator(); bit.hasNext(); ) {
					int code = ((TaskAction)bit.next()).getCode();
					if (code == 37) {
						foundEnd = true;
						break;
					}
					if (code == 39)
						break;
				}
				if (!foundEnd)
					return(false);
			}
		}
		return(true);
	}

	// open block actions enclosing the action at index, innermost first
	public final List collectBlockActions(int index, boolean includeLoops, boolean includeElse, boolean closeAtIndex) {
		// Works as a stack with the innermost block at position 0: openers before index are
		// pushed, a 38 pops any 43s when includeElse is set and then a 37, and a 40 pops a 39 when
		// loops are included. A closer at index pops only with closeAtIndex. Example: codes 37,
		// 39, another code, 40 with index 3 and loops included give [39, 37] without closeAtIndex
		// and [37] with it.
		List blocks = new ArrayList();
		for (int i = 0; i <= index; i++) {
			TaskAction action = getAction(i);
			int code = action.getCode();
			boolean atIndex = (index == i);
			if (!atIndex && (includeLoops && code == 39 || code == 37 || includeElse && code == 43))
				blocks.add(0, action);
			else if (blocks.size() > 0) {
				if (code == 38) {
					if (includeElse) {
						while (blocks.size() > 0 && ((TaskAction)blocks.get(0)).getCode() == 43)
							blocks.remove(0);
					}
					// Only a 37 on top is popped; a 38 meeting a 39 on top leaves the stack as is.
					if (blocks.size() > 0 && ((TaskAction)blocks.get(0)).getCode() == 37 && (!atIndex || closeAtIndex))
						blocks.remove(0);
				}
				else if (code == 40 && includeLoops && ((TaskAction)blocks.get(0)).getCode() == 39 && (!atIndex || closeAtIndex))
					blocks.remove(0);
			}
		}
		return(blocks);
	}

	/**
	 * Each distinct action label, in the order first seen.
	 */
	public final ArrayList getVariableNames() {
		ArrayList names = new ArrayList();
		for (TaskAction action : (List<TaskAction>) actions) {
			if (action.hasLabel()) {				
				String name = action.getLabel();
				if (!names.contains(name))
					names.add(name);
			}
		}
		return(names);
	}

	/**
	 * Adds the ids by unboxing; 0 when no ids are held.
	 */
	public final int sumIds() {
		int sum = 0;
		synchronized (lock) {
			if (idSet == null)
				sum = 0;
			else
				for (Integer taskId : (Set<Integer>)idSet)
					sum += taskId; 
		}
		return(sum);
	}
	
	public final Set getIdSet() {
		synchronized (lock) {
			return(idSet);
		}
	}

	public final boolean hasIdSet() {
		synchronized (lock) {
			return(idSet != null);
		}
	}

	public void setSortKey(int sortKey) { this.sortKey = sortKey; }
	public final int getSortKey() { return(sortKey); }
	public final boolean hasOverrideName() { return(overrideName != null); }
	public final String getOverrideName() { return(overrideName); }

	/**
	 * Compares each label after expanding variables from vars, returning the first equal index or
	 * -1.
	 */
	public final int indexOfActionNamed(Context context, String label, Bundle vars) {
		for (int i = 0; i < actions.size(); i++) {
			TaskAction action = getAction(i);
			if (action.hasLabel() && action.getLabelWithVars(context, vars).equals(label))
				return(i);
		}
		return(-1);
	}
	
	public final String getDescription(Resources res) {
		return(getDescription(res, 9999, false));
	}

	/**
	 * Builds one line per action up to maxLines, as "\tA1: description", with a "\t<label>" line
	 * before it and any condition in brackets after it; 12 actions with maxLines 10 give ten lines
	 * and a final "\t...". A failing action adds error text without a newline and the loop goes
	 * on.
	 */
	public final String getDescription(Resources res, int maxLines, boolean all) {
		String s = "\n";
		int actionCount = getActionCount();
		int limit = Math.min(maxLines, actionCount);
		for (int i = 0; i < limit; i++) {
			try {
				TaskAction action = getAction(i);
				if (action.hasLabel())
					s += "\t<" + action.getLabel() + ">\n";
				s += "\tA" + (i +1) + ": ";
				s += action.buildDescription(res, all) + " ";

				if (action.hasCondition()) {
					// A 37 action's own description is not followed by a second 37 display name.
					if (action.getCode() != 37)
						s += ActionSpecs.getActionDisplayName(37) + " ";
					s += "[ " + action.getConditionText(res) + " ]";
				}

				s += "\n";
			}
			catch (Exception e) {
				s += "error getting description";
				Logger.logException("Task", "getString", e);
			}
		}
		if (limit < actionCount)
			s += "\t...";

		return(s);
	}

	public final String getOptionsString(Resources res, boolean all) {
		StringBuilder sb = new StringBuilder();
		
		// retryType indexes the string array, so it must lie within that array.
		if (all || retryType != 0) {
			if (sb.length() > 0)
				sb.append(", ");
			sb.append(ResourceUtils.getStringArray(res, 26)[retryType]);
		}
		if (all || stayAwake) {
			if (sb.length() > 0)
				sb.append(", ");
			sb.append(res.getString(R.string.task_stay_awake));			
		}

		return(sb.toString());
	}
	
	public final void typeCode(int origin) { this.origin = origin; }

	/**
	 * Removal shifts later actions down before the insert, so y is the final position: with five
	 * actions, moving 1 to 3 leaves the moved action at index 3. Indices past the end are logged
	 * and nothing moves.
	 */
	public final void moveAction(int x, int y) {
		if (x > actions.size()-1)
			Logger.logError("Task", "moveAction: x too large (" + x + ")");
		else if (y > actions.size()-1)
			Logger.logError("Task", "moveAction: y too large (" + y + ")");
		else if (x != y) // else no op
			insertAction(removeAction(x), y);
	}

	/**
	 * Removes first up to but not including last, then reinserts them in their order at dest. A
	 * dest beyond first is lowered by numActions minus 1: first 2, last 5 and dest 7 put the three
	 * actions back starting at index 5.
	 */
	public final void moveActions(int first, int last, int dest) {
		List<TaskAction> tempActions = new ArrayList();
		int numActions = last - first;
		int toRemove = numActions;
		while(toRemove-- > 0)
			tempActions.add(removeAction(first));

		// if dest after first, dest needs to be according to pre-removal positions
		if (dest > first)
			dest -= numActions - 1;
		
		for (int i = numActions - 1; i >= 0; i--) {
			actions.add(dest, tempActions.get(i));
		}
	}

	public final TaskTimer getTimer() { return(timer); }
	public final ComponentSpec getIcon() { return(icon); }
	public final String getDisplayLabel() { return(label == null ? getName() : label); }
	public final boolean hasSummary() { return(label != null); }
	public final int getActionCount() { return(actions.size()); }
	public final int getId() { return(id); }
	public final int getPriority() { return(priority); }
	public final int getRetryType() { return(retryType); }
	public final int getOrigin() { return(origin); }


	/**
	 * Scans backward from startAt, inclusive, for the nearest 39 action; -1 when none.
	 */
	public final int lastIndexOfEnd(int startAt, int level) {
		for (int i = startAt; i >= 0; i--) {
			int tcode = getAction(i).getCode();
			if (tcode == 39)
				return(i);
		}
		return(-1);
	}
	
	public final int indexOfCode(int startAt, int acode) {
		for (int i = startAt; i < actions.size(); i++)
			if (getAction(i).getCode() == acode)
				return(i);
		return(-1);
	}
	
	/**
	 * Compares by identity, so an equal but distinct action gives -1.
	 */
	public final int indexOfAction(TaskAction a) {
		for (int i = 0; i < actions.size(); i++)
			if (actions.get(i) == a)
				return(i);
		return(-1);
	}

	/**
	 * Keeps a stack of expected closers, newest first: 39 expects 40 and 37 expects 38. A closer
	 * that does not match the top gives false and stops the scan. With fix and no mismatch, open
	 * blocks are closed innermost first: codes 37, 39 get 40 then 38 appended.
	 */
	public final boolean balanceBlocks(boolean fix) {
		boolean ok = true;
		List tokens = new ArrayList();
		for (Iterator it = actions.iterator(); it.hasNext(); ) {
			TaskAction action = (TaskAction)it.next();
			int actionCode = action.getCode();
			if (actionCode == 39)
				tokens.add(0, 40);
			else if (actionCode == 37)
				tokens.add(0, 38);
			else if (actionCode == 38 || actionCode == 40) {
				if ((tokens.size() > 0) && ((Integer)tokens.get(0)).intValue() == actionCode)
					tokens.remove(0);
				else {
					ok = false;
					break;
				}
			}
		}    
		if (ok && fix)
			for (Iterator it = tokens.iterator(); it.hasNext();)
				addAction(new TaskAction(((Integer)it.next()).intValue()));

		return(ok);
	}
	
	@Override
	public final Set listDependencies(PackageManager pm) {
		// One set collects names from the icon, when present, and from every action, so duplicates
		// collapse.
		Set<String> pkgNames = new HashSet();
		if (hasIcon())
			icon.collectDependencies(pkgNames);
		for (TaskAction action : (List<TaskAction>) actions)
			action.collectVariableNames(pkgNames);
		return(pkgNames);
	}

	/**
	 * removeId drops a set that becomes empty, but mergeIds can leave an empty one, so hasIdSet
	 * may be true with no ids.
	 */
	private Set idSet = null;
	/**
	 * Guards idSet in every accessor; containsId calls hasIdSet while holding it, which Java's
	 * reentrant monitors allow.
	 */
	private Object lock = new Object();

	public final void addId(int id) {
		synchronized(lock) {
			if (idSet == null)
				idSet = new HashSet();
			idSet.add(id);
		}
	}

	public final void mergeIds(Task2 t) {
		synchronized(lock) {
			if (idSet == null)
				idSet = new HashSet();
			// t.getIdSet() is null when t has no ids.
			if (t.getIdSet() != null)
				idSet.addAll(t.getIdSet());			
		}
	}

	public final void removeId(int id) {
		synchronized(lock) {
			if (idSet != null) {
				idSet.remove(id);
				if (idSet.isEmpty())
					idSet = null;
			}
		}
	}

	public final boolean containsId(int id) {
		synchronized(lock) {
			return(hasIdSet() && idSet.contains(id));
		}
	}
	
	/**
	 * Yields a match node when the name matches, when tasks are selected as a type, or when any
	 * action returns its own match, added as a child. An unnamed task is labelled from a resource
	 * string when selected. Whenever selected is true a branch above has created result, so
	 * setting matched cannot meet null.
	 */
	public final MatchResult buildDisplayItem(Resources res, EditContext context) {
    	MatchResult result = null;
    	
    	// does name match?
		boolean selected = context.includesType(res, FeatureType.UserTask);
    	if (hasName()) {
    		boolean isMatch = context.matches(getName());
       		if (isMatch || selected)
       			result = new MatchResult(FeatureType.UserTask, getName(), icon, isMatch, this);
    	}
    	else {
       		if (selected)
       			result = new MatchResult(FeatureType.UserTask, ResourceUtils.getString(res, 1862, new Object[0]), icon, false, this);
    	}
       	
    	for (int ai = 0; ai < getActionCount(); ai++) {
    		TaskAction action = (TaskAction)actions.get(ai);
    		MatchResult actionResult = action.findMatches(res, context);
    		if (actionResult != null) {
    			if (result == null)
    				result = new MatchResult(FeatureType.UserTask, getDisplayName(), icon, false, this);
    			result.addChild(actionResult);
    		}
    	}
    	if (selected)
    		result.matched = true;
    	return(result);
	}
	

	/**
	 * Replaces all actions with one 551 menu action: each former action becomes an item named by
	 * its label, a referenced task's name or its own name, with an icon from its first argument or
	 * from the referenced task. The grid style needs every action to have an indexed first
	 * argument or a variable reference; an empty list keeps the grid.
	 */
	public final void prepareDisplay(TaskerDataStore dataStore) {
		TaskAction action = new TaskAction(551);
				
		ListItemStyle style = ListItemStyle.IconGrid;
		for (TaskAction sourceAction : (List<TaskAction>) actions) {
			if (!ActionSpecs.isFirstArgIndexed(sourceAction, 0) && !ActionSpecs.isVariableReference(sourceAction, 0)) {
				style = ListItemStyle.Standard;
				break;
			}
		}
		
		List mi = new ArrayList();
		for (TaskAction sourceAction : (List<TaskAction>) actions) {

			ComponentSpec itemIcon = null;
			String itemName = null;

			if (ActionSpecs.isFirstArgIndexed(sourceAction, 0))
				itemIcon = sourceAction.getActivityArg(0).toComponent();
			else if (ActionSpecs.isVariableReference(sourceAction, 0)) {
				itemName = sourceAction.getStringArg(0).getValue();
				Task2 task = dataStore.getItemByName(itemName);
				if (task != null && task.hasIcon()) {
					itemIcon = task.getIcon();
					if (itemIcon.isEmpty())
						itemIcon = null;
				}					
			}
			else
				itemName = sourceAction.getName();
			
			if (sourceAction.hasLabel())
				itemName = sourceAction.getLabel();

			// put in item
			mi.add(new ListItem(itemName, itemIcon, sourceAction));
		}
		
		// A negative or out-of-range defaultAction selects no item.
		if (defaultAction >= 0 && defaultAction < mi.size()) {
			ListItem di = (ListItem)mi.get(defaultAction);
			di.select();
		}
	
		// Caps the timeout at 600 before it becomes argument 3.
		if (timeout > 600)
			timeout = 600;

		action.setStringArg(0, hasName() ? getName() : "");
		action.setStringArg(2, style == ListItemStyle.IconGrid ? SceneBuilder.getIconGridMenuName() : SceneBuilder.getIconAndTextMenuName());
		action.setIntArg(3, timeout);
		action.setStringArg(1, backLabel == null ? "" : backLabel);
		action.setBoolArg(4, true);

		action.setMenuItems(mi);

		actions.clear();
		addAction(action);		
		// isHandled reports false from here on.
		handleMode = 0;
	}
	
	public static File getTasksDir() {
		return(new File(TaskerUtils.getTaskerDir(), "tasks"));
	}
	
	public static String getKindName() { return("Task"); }
	public static int getKindCode() { return(1); }

	@Override
	public final EntityType getEntityType() { return(EntityType.Task); }

	public static String getLabel(Resources res, int kindSubType) {
		String labels[] = ResourceUtils.getStringArray(res, 66);
		return(labels[kindSubType]);
	}

	/**
	 * Putting the cursor at the list size makes isFinished true at once.
	 */
	public void startAt(boolean startEnable) {
		currentIndex = actions.size();
		setFlag(2, startEnable);
	}

	public TaskAction getAction(int i) { return((TaskAction)actions.get(i)); }

	public void setEndTime(long endTime) {
		this.endTime = endTime; 
	}
	
	public void addAction(TaskAction a) {
		actions.add(a);
	}

	public void insertAction(TaskAction a, int insertAt) {
		actions.add(insertAt, a);
	}

	public void setTimer(TaskTimer timer) { this.timer = timer; }
	public void setIcon(ComponentSpec icon) { this.icon = icon; }
	public void setDisplayName(String label) { this.label = label; }
	public void setId(int id) { this.id = id; }
	public void setPriority(int priority) { this.priority = priority; }

	public void setStayAwake(boolean stayAwake) {
		this.stayAwake = stayAwake;
	}

	public void setRetryType(int retryType) {
		this.retryType = retryType;
	}
	
	public void setOverrideName(String name) {
		overrideName = name;
	}

	
	/**
	 * A negative index is logged and moves to the end, as startAt does.
	 */
	public void setCurrentIndex(int index) {
		if (index < 0) {
			Logger.logError("Task", "setCurrentAction: negative current action");
			startAt(true);
		}
		else
			currentIndex = index;
	}
	
	public TaskAction removeAction(int index) {
		return((TaskAction)(actions).remove(index));
	}

	public StringBuilder getBuilder() {
		ensureBuilder();
		return(builder);
	}

	public String getBuilderText() {
		return(builder == null ? null : builder.toString());
	}
	
	public void appendText(String s) {
		ensureBuilder();
		builder.append(s);
	}

	/**
	 * Valid range is 0 to size minus 1; anything else is logged and returns false with the list
	 * unchanged.
	 */
	public boolean replaceAction(int index, TaskAction a) {
		if (index < 0) {
			Logger.logError("Task", "setting negative action index " + index + " in task, acode: " + a.getCode());
			return(false);
		}
		if (index >= actions.size()) {
			Logger.logError("Task", "setting action index " + index + ", only " + actions.size() + " in task, acode: " + a.getCode());
			return(false);
		}
		
		actions.set(index, a);
		return(true);
	}

	/**
	 * True when any action needs attention.
	 */
	public boolean hasActionMissingRequirements(Context c) {
		boolean hasDisabled = false;
	    for (TaskAction action : (List<TaskAction>) actions) {
			// Stops at the first action reporting missing requirements.
			if (action.hasMissingRequirements(c)) {
				hasDisabled = true;
				break;
			}
	    }
	    return(hasDisabled);
	}


	public final void updateVariables(boolean global, Set globalSet, boolean isImport, boolean isShare, boolean isClear) {
		for (TaskAction action : (List<TaskAction>) actions)
			action.findVariables(global, globalSet, isImport, isShare, isClear);
	}

	public final void setExtras(AppInfo x) { extras = x; }
	public final AppInfo getExtras() { return(extras); }

	@Override
	public final ConfigBundle toPacked(int version) {
		// defined kind, saved version
		ConfigBundle d = new ConfigBundle("Task", 1); 

        super.saveFields(d, version);

		// Priority 5, retry type 0, no label, no timer, an empty icon and stay-awake off are left
		// out, and the bundle constructor restores each as that same default.
		d.putInt("id", id);
		if (priority != 5)
			d.putInt("pri", priority);
		
		if (retryType != 0)
			d.putInt("rty", retryType);

		if (label != null)
			d.putString("lbl", label);				
		if (timer != null)
			d.putBundle("tmr", timer.serialize(0));
		if (!icon.isEmpty())
			d.putBundle("icn", icon.serialize(0));
        if (stayAwake)
        	d.putBoolean("stayawake", stayAwake);

        d.putList("act", actions, version);
        AppInfo.toPacked(d, extras);
        
        return(d);
	}
	
	/**
	 * Actions come from indexed "act" keys until the first missing index; one whose isChanged is
	 * true is dropped, and a 411 action is expanded into the list by addFileOperands instead of
	 * being added.
	 */
	public Task2(ConfigBundle d) {
        super.loadFields(d);
    	d.checkTypeVersion("Task", 1);
		startTime = 0;
		
		id = d.getInt("id");
		retryType = d.getInt("rty", 0);
		priority = d.getInt("pri", 5);
		
		label = d.getString("lbl");
		
		stayAwake = d.getBoolean("stayawake", false);
		
		if (d.hasKey("tmr"))
			timer = new TaskTimer(d.getBundle("tmr"));
		else
			timer = null;

		if (d.hasKey("icn"))
			icon = new ComponentSpec(d.getBundle("icn"));
		else
			icon = new ComponentSpec();
		
		{
			// timeout, defaultAction and backLabel are read only when handleMode is 1; otherwise
			// they stay 0, 0 and null.
			handleMode = d.getInt("handle", 0);
			if (handleMode == 1) {
				timeout = d.getInt("timeout", 30);
				defaultAction = d.getInt("default", -1);
				backLabel = d.getString("back");
			}
		}
		
		int index = 0;
		while (true) {
			String aKey = ConfigBundle.indexedKey("act", index);
			if (d.hasKey(aKey)) {
				TaskAction ta = new TaskAction(d.getBundle(aKey));
				if (!ta.isChanged()) {
					if (ta.getCode() == 411) {
						ActionSpecs.addFileOperands(actions, ta.getStringArg(0).getValue());
					}
					else
						actions.add(ta);				
				}
			}
			else
				break;
			index++;
		}
		
        extras = AppInfo.fromPacked(d);
	}

    /**
     * Package-visible, in run order; currentIndex points into it.
     */
    List actions = new ArrayList();
	private long endTime;
	private AppInfo extras = null;
	/**
	 * May equal actions.size(), which means finished.
	 */
	private int currentIndex;
	/**
	 * Integer.MIN_VALUE until setSortKey is called.
	 */
	private int sortKey = Integer.MIN_VALUE;
	private String backLabel;
	private String overrideName = null;
	private int timeout;
	private int defaultAction;
	private int retryType = 0;
	/**
	 * -1 until typeCode sets it.
	 */
	private int origin = -1;
}

package net.ixletro.android.tasker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A profile, saved as "Profile": at most one context per type slot (0 app, 1 time, 2 day,
 * 3 location, 4 to 6 state, 7 event) and the task run on enter (slot 0) and on exit (slot 1).
 * Task ids are -1 for an empty slot.
 */
public class Action extends Entity implements Packable
{
	/**
	 * Tag for the debug log line written when the id is replaced.
	 */
	private static final String TAG = "Profile";

	/** Flag bits: disabled, collapsed in the list, and active (contexts met; not saved). */
	private static final int FLAG_DISABLED = 1;
	private static final int FLAG_COLLAPSED = 2;
	private static final int FLAG_ACTIVE = 4;

	private int id;
	private int flags = 0;
	/** Not saved: nothing reads it but copyProfile, which copies it. */
	private int kind = 0;
	/** Saved as "cldn"; nothing in the tree names the key. */
	private int cooldown = 0;
	private boolean temp = false;
	private final TaskerItem[] contexts = new TaskerItem[8];
	private final int[] taskIds = { -1, -1 };

	public Action(Context cx, int newId)
	{
		id = newId;
	}

	/**
	 * newId -1 keeps the stored id.
	 */
	public Action(Context cx, ConfigBundle b, int newId)
	{
		b.checkTypeVersion("Profile", 1);
		loadFields(b);

		// -1 is never used as an id here; it always means keep the stored one.
		id = (newId == -1) ? b.getInt("id") : newId;
		flags = b.getInt("flags", 0);
		cooldown = b.getInt("cldn", 0);

		// A slot with no "mid" key loads as -1 (empty), the value toPacked leaves out.
		for (int slot = 0; slot < 2; slot++)
			taskIds[slot] = b.getInt(ConfigBundle.indexedKey("mid", slot), -1);

		for (int type = 0; type < contexts.length; type++)
		{
			// A type with no "con" bundle keeps its slot null.
			ConfigBundle cb = b.getBundle(ConfigBundle.indexedKey("con", type));
			if (cb != null)
				setContext(type, unpackContext(cb));
		}
	}

	/**
	 * A copy under another id, made by a save and load round trip.
	 */
	public Action(Action other, int newId)
	{
		// The copy is reloaded from a fresh bundle, so it shares no contexts with other; the null
		// Context is never read by the constructors shown.
		this(null, other.toPacked(0), newId);
	}

	static TaskerItem unpackContext(ConfigBundle cb)
	{
		String type = cb.getType();
		TaskerItem item;

		// Any type name not listed here loads as a StateCondition.
		if (type.equals(AppTaskerContext.getTypeName()))
			item = new AppTaskerContext(cb);
		else if (type.equals(TimeContext.getTypeName()))
			item = new TimeContext(cb);
		else if (type.equals(DayEntity.getTypeName()))
			item = new DayEntity(cb);
		else if (type.equals(LocationElement.getTypeName()))
			item = new LocationElement(cb);
		else if (type.equals(TaskEvent.getTypeName()))
			item = new TaskEvent(cb);
		else
			item = new StateCondition(cb);

		return item;
	}

	static ConfigBundle packContext(TaskerItem item, int flags)
	{
		// Every context must be a Serializable or an EventMatcher; any other item throws
		// ClassCastException here.
		return (item instanceof Serializable) ? ((Serializable) item).toXml(flags) : ((EventMatcher) item).serialize(flags);
	}

	private void setContext(int type, TaskerItem item)
	{
		// State contexts load as type 4; the slot decides.
		item.setType(type);
		contexts[type] = item;
	}

	@Override
	public final ConfigBundle toPacked(int ioFlags)
	{
		ConfigBundle b = new ConfigBundle("Profile", 1);
		saveFields(b, ioFlags);

		b.putInt("id", id);
		// The active bit is never written, so a loaded profile starts inactive; all-zero flags are
		// left out and load back as 0.
		if ((flags & ~FLAG_ACTIVE) != 0)
			b.putInt("flags", flags & ~FLAG_ACTIVE);
		// A zero cooldown is left out and loads back as 0.
		if (cooldown != 0)
			b.putInt("cldn", cooldown);

		for (int slot = 0; slot < 2; slot++)
			if (taskIds[slot] != -1)
				b.putInt(ConfigBundle.indexedKey("mid", slot), taskIds[slot]);

		for (int type = 0; type < contexts.length; type++)
			if (contexts[type] != null)
				b.putBundle(ConfigBundle.indexedKey("con", type), packContext(contexts[type], ioFlags));

		return b;
	}

	@Override
	public final EntityType getEntityType()
	{
		return EntityType.Profile;
	}

	/**
	 * The tasks in the slots.
	 */
	@Override
	public final Set listDependencies(PackageManager pm)
	{
		Set deps = new HashSet();
		// Only filled slots add a dependency; a profile without tasks has none.
		for (int tid : getTaskIds())
			deps.add(new Dependency(ItemType.Task, tid));
		return deps;
	}

	public final int getId()
	{
		return id;
	}

	public final String toDebugString()
	{
		return "id " + id + " name " + (hasName() ? getName() : "-") + " contexts " + getContextCount() + " tasks " + taskIds[0] + "," + taskIds[1];
	}

	/**
	 * Gives the profile a new id and marks it temporary, as for an import.
	 */
	public final void setTempName(int newId, String tag)
	{
		Logger.logDebug(TAG, tag + ": id " + id + " -> " + newId);
		id = newId;
		temp = true;
	}

	public final boolean isTemp()
	{
		return temp;
	}

	public final void resetLinks()
	{
		setShared(false);
	}

	// task slots

	public final boolean hasTask(int slot)
	{
		// slot must be 0 (enter) or 1 (exit); any other index throws.
		return taskIds[slot] != -1;
	}

	public final int getTaskId(int slot)
	{
		return taskIds[slot];
	}

	public final void setTaskAt(int slot, int tid)
	{
		taskIds[slot] = tid;
	}

	/**
	 * Empties the slot and returns the id it held.
	 */
	public final int takeTaskId(int slot)
	{
		int tid = taskIds[slot];
		taskIds[slot] = -1;
		return tid;
	}

	/**
	 * The ids of the filled slots, enter first.
	 */
	public final int[] getTaskIds()
	{
		// Sized by the filled slots, e.g. {-1, 12} gives {12}.
		int[] ids = new int[getTaskCount()];
		int i = 0;
		for (int tid : taskIds)
			if (tid != -1)
				ids[i++] = tid;
		return ids;
	}

	public final int getTaskCount()
	{
		int count = 0;
		for (int tid : taskIds)
			if (tid != -1)
				count++;
		return count;
	}

	public final void clearTaskRef(int tid)
	{
		// Both slots are checked, so a task in enter and exit is dropped from both.
		for (int slot = 0; slot < 2; slot++)
			if (taskIds[slot] == tid)
				taskIds[slot] = -1;
	}

	/**
	 * Rewrites task ids found as keys of the map to their values.
	 */
	public final void applyIdMap(Map idMap)
	{
		// The int key is boxed before lookup; a map with the key -1 would also fill empty slots,
		// and a null value throws on unboxing.
		for (int slot = 0; slot < 2; slot++)
			if (idMap.containsKey(taskIds[slot]))
				taskIds[slot] = (Integer) idMap.get(taskIds[slot]);
	}

	/**
	 * An event profile has no exit, so its tasks belong in the enter slot.
	 */
	public final boolean isMirrored()
	{
		// Slot 7 holds the event context.
		return hasContext(7);
	}

	// contexts

	public final boolean hasContext(int type)
	{
		return contexts[type] != null;
	}

	/**
	 * The context in the type slot, or null.
	 */
	public final TaskerItem getContext(int type)
	{
		return contexts[type];
	}

	public final int getContextCount()
	{
		int count = 0;
		for (TaskerItem item : contexts)
			if (item != null)
				count++;
		return count;
	}

	/**
	 * The i'th context present, in slot order.
	 */
	public final TaskerItem getItem(int i)
	{
		for (TaskerItem item : contexts)
			if (item != null && i-- == 0)
				return item;
		return null;
	}

	public final int getContextType(int i)
	{
		// Throws NullPointerException when i is past the last context.
		return getItem(i).getType();
	}

	/**
	 * Puts the context in the slot of its type, replacing any there.
	 */
	public final void setRefId(TaskerItem item)
	{
		// The item's type must be 0 to 7, and becomes its slot.
		setContext(item.getType(), item);
	}

	/**
	 * Removes the context of the type.
	 */
	public final void clearTask(int type)
	{
		contexts[type] = null;
	}

	/**
	 * Moves state contexts down so they fill slots 4 upwards without gaps.
	 */
	public final void normalize()
	{
		// free never passes type, so a move only ever lands on a slot already emptied, e.g. states
		// in 5 and 6 go to 4 and 5.
		int free = 4;
		for (int type = 4; type <= 6; type++)
		{
			if (contexts[type] != null)
			{
				TaskerItem item = contexts[type];
				// Clearing first keeps the item when free equals type.
				contexts[type] = null;
				// setContext also retypes the moved item to its new slot.
				setContext(free++, item);
			}
		}
	}

	public final void refreshState(PackageManager pm, TaskerDataStore store)
	{
		for (TaskerItem item : contexts)
			if (item != null)
				item.resolveDependencies(pm, store);
	}

	// state

	public final boolean isEnabled()
	{
		return (flags & FLAG_DISABLED) == 0;
	}

	public final boolean isCollapsed()
	{
		return (flags & FLAG_COLLAPSED) != 0;
	}

	public final void setEnabled(boolean enabled)
	{
		// Only the disabled bit changes; collapsed and active are kept.
		flags = enabled ? flags & ~FLAG_DISABLED : flags | FLAG_DISABLED;
	}

	public final void setCollapsed(boolean collapsed)
	{
		flags = collapsed ? flags | FLAG_COLLAPSED : flags & ~FLAG_COLLAPSED;
	}

	public final boolean isActive()
	{
		return (flags & FLAG_ACTIVE) != 0;
	}

	/**
	 * Has a context and a task.
	 */
	public final boolean isComplete()
	{
		// An empty profile (no tasks) is never complete.
		return getContextCount() > 0 && getTaskCount() > 0;
	}

	/**
	 * Has no task.
	 */
	public final boolean isEmpty()
	{
		return getTaskCount() == 0;
	}

	public final int getFlags()
	{
		return flags;
	}

	public final void setFlags(int newFlags)
	{
		flags = newFlags;
	}

	public final int getKind()
	{
		return kind;
	}

	public final void setKind(int newKind)
	{
		kind = newKind;
	}

	public final boolean hasCooldown()
	{
		return cooldown > 0;
	}

	/** The seconds after a run before the profile may run again. */
	public final int getCooldown()
	{
		return cooldown;
	}

	public final void setCooldown(int seconds)
	{
		cooldown = seconds;
	}

	/**
	 * Set by the monitor when the contexts all match, dropped when one stops matching.
	 */
	public final void setActive(boolean active)
	{
		// This bit is not saved by toPacked.
		flags = active ? flags | FLAG_ACTIVE : flags & ~FLAG_ACTIVE;
	}

	/**
	 * Drops the active state.
	 */
	public final void unbind()
	{
		flags &= ~FLAG_ACTIVE;
	}

	/**
	 * Drops the match state of the contexts.
	 */
	public final void release()
	{
		for (TaskerItem item : contexts)
			if (item != null)
				item.clearUpdated();
	}

	// text and search

	/**
	 * The contexts in slot order, each by its name or else its description. withTypes puts the
	 * type name in front, oneLine joins them with commas instead of line breaks, indent starts
	 * each line with a tab.
	 */
	public final String describe(Resources res, boolean oneLine, boolean withTypes, boolean indent)
	{
		StringBuilder sb = new StringBuilder();

		for (TaskerItem item : contexts)
		{
			if (item == null)
				continue;

			// The separator goes only between entries, never first.
			if (sb.length() > 0)
				sb.append(oneLine ? ", " : "\n");
			if (indent)
				sb.append('\t');
			if (withTypes)
				sb.append(TaskerItem.getTypeName(res, item.getType())).append(": ");
			sb.append(item.hasComponentName() ? item.getComponentName() : item.describe(res));
		}

		return sb.toString();
	}

	/**
	 * Indexed by context type slot, so the three state slots all map to UserState.
	 */
	private static final FeatureType[] FEATURE_TYPES = {
		FeatureType.UserApp, FeatureType.UserTime, FeatureType.UserDay, FeatureType.UserLoc,
		FeatureType.UserState, FeatureType.UserState, FeatureType.UserState, FeatureType.UserEvent
	};

	/**
	 * A search entry for the profile, typed by its first context.
	 */
	public final MatchResult makeListItem(Resources res, EditContext editContext)
	{
		TaskerItem first = getItem(0);
		// A profile with no contexts is listed as a state profile.
		FeatureType type = (first == null) ? FeatureType.UserState : FEATURE_TYPES[first.getType()];
		return new MatchResult(type, hasName() ? getName() : describe(res, true, false, false), false, this);
	}

	/**
	 * Matches the name and each context; null when nothing matched.
	 */
	public final MatchResult matchFilter(Context cx, EditContext editContext)
	{
		boolean nameMatched = hasName() && editContext.matches(getName());

		List children = new LinkedList();
		for (TaskerItem item : contexts)
		{
			if (item != null)
			{
				MatchResult r = item.matchFilter(cx, editContext);
				if (r != null)
					children.add(r);
			}
		}

		MatchResult result = null;
		// A match in the contexts alone still lists the profile, with matched false.
		if (nameMatched || children.size() > 0)
		{
			result = makeListItem(cx.getResources(), editContext);
			result.matched = nameMatched;
			if (children.size() > 0)
				result.addAll(children);
		}

		return result;
	}
}

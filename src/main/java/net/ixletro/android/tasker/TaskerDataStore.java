/*
 * Declares the lookups by id, name and type that item code receives.
 * TaskerItem.resolveDependencies, for instance, passes it on to state conditions. Every collection
 * in these signatures is a raw ArrayList, Set, List or Collection, so the compiler checks nothing
 * about element types and callers cast each element themselves.
 */
package net.ixletro.android.tasker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface TaskerDataStore {
	public String getNameById(final int type);
	public ArrayList getTasksFor(final int taskId, final ListFilter listFilter);
	public ArrayList getMatchingItems(final int itemType, final Matcher2 matcher, final boolean noMatcherMeansNone);
	public ArrayList filterItems(final ArrayList items);
	public Set getIdSet(final int type, final boolean reverse);
	public Task2 getItemByName(String name);
	public ElementKind getElementKind(final String name, String scope);
	public void addIds(final int dataType, int start, final Collection ids);
	/**
	 * True when the named scene has an element of that name; the flag is not used.
	 */
	public boolean hasElement(final String name, final String value, final boolean saveAfter);
	public boolean hasEntity(final Dependency referrer);
	public ArrayList getTaskIcons(final ArrayList items); 
	public boolean hasItem(final String name);
	public List getEntries(final String name, final int priority);
	public ArrayList getAll();
	public boolean hasTaskId(final int id);
	public Task2 getTaskById(final int id);
	public boolean hasProfileId(final int id);
	public boolean hasSceneName(final String name);
	public boolean isScenePinned(final String name);
	public boolean isDefined(final String name);
	public Content getSceneCopy(final String profileName);
	public ComponentSpec getTaskIconSpec(final String name);
	public ArrayList getAllNames();
	public WindowMode getSceneProperties(final String name);
	public int getProjectIndexOfTask(final int dataType);
	public String getLabel(final int taskId);
}

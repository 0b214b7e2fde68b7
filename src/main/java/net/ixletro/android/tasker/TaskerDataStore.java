package net.ixletro.android.tasker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Lookup and update operations on the app's stored tasks, profiles, variables and ids. TaskerItem
 * uses it when resolving the dependencies of state items.
 */
public interface TaskerDataStore {
	public String getNameById(final int type);
	public ArrayList getTasksFor(final int taskId, final ListFilter listFilter);
	/**
	 * The flag decides the result when no matcher is given: true returns no items.
	 */
	public ArrayList getMatchingItems(final int itemType, final Matcher2 matcher, final boolean noMatcherMeansNone);
	public ArrayList filterItems(final ArrayList items);
	public Set getIdSet(final int type, final boolean reverse);
	public Task2 getItemByName(String name);
	public ElementKind getVariable(final String name, String scope);
	/**
	 * Adds ids of the given data type to the collection, starting from start.
	 */
	public void addIds(final int dataType, int start, final Collection ids);
	/**
	 * When saveAfter is true, the store is also saved after the value is set.
	 */
	public boolean putValue(final String name, final String value, final boolean saveAfter);
	public boolean addEntity(final Dependency referrer);
	public ArrayList removeItems(final ArrayList items); 
	public boolean hasItem(final String name);
	public List getEntries(final String name, final int priority);
	public ArrayList getAll();
	public boolean isEnabled(final int id);
	public Task2 getItemById(final int id);
	public boolean hasId(final int id);
	public boolean isNameUsed(final String name);
	public boolean hasName(final String name);
	public boolean isDefined(final String name);
	public Content getProfileByName(final String profileName);
	public ComponentSpec getFirstByName(final String name);
	public ArrayList getAllNames();
	public WindowMode findByName(final String name);
	public int getCountOf(final int dataType);
	public String getLabel(final int taskId);
}

/*
 * Models a project as three ordered membership lists (profile ids, task ids and scene names) plus
 * a name, description, privacy settings, icon, sort modes and timestamps. Most mutators refresh
 * modifyDate. Adds ignore duplicates, removes match by id or name, and moves reorder or rename an
 * entry in place. serialize and the ConfigBundle constructor form a round trip, and copy is built
 * on it. collectItems turns the membership into dependencies and expands shared ones through
 * TaskerData, one level deep. makeSceneItem and makeSceneItemUnchecked wrap the project as a
 * UserProject match for an edit context.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Project implements EventMatcher {

	/**
	 * Written only by a non-compact serialize, and only when true, so a missing key reads back as
	 * unlocked.
	 */
	private boolean locked;
	
	private ComponentSpec icon;
	private ProfileKind profileSort;
	private ListFilter taskSort;
	private Matcher2 sceneSort;

	/**
	 * The three lists hold Integer ids and String names, and their order is meaningful, because
	 * the move methods reorder them. The add methods block duplicates; the bundle constructor does
	 * not check for them.
	 */
	private List profileIds;
	private List taskIds;
	private List sceneNames;

	private String name, description;
	private Privacy nameSetting, descriptionSetting;

	private AppInfo extraData;
	
	/**
	 * Almost every mutator sets modifyDate to the current time; setLocked and setExtraData leave
	 * it unchanged.
	 */
	private long createDate, modifyDate;

	
	

	/**
	 * serialize omits any sort mode equal to its default, and the constructors start from these
	 * values, so a missing key reads back as the default.
	 */
	public static final	ProfileKind DEFAULT_PROFILE_SORT = ProfileKind.User;
	public static final ListFilter DEFAULT_TASK_SORT = ListFilter.User;
	public static final	Matcher2 DEFAULT_SCENE_SORT = Matcher2.User;
	
	public static final String getUnfiledName(final Context c) {
		return ResourceUtils.getString(c, R.string.project_name_unfiled);
	}
	
	/**
	 * The type name and version are stamped into every bundle from serialize and checked by the
	 * bundle constructor before it reads anything.
	 */
	public static final String	getTypeName() { return "Project"; }

	public static final int	getVersion() { return 1; }
	

	private int indexOfProfile(final int id) {
		return TaskerUtils.indexOf(id, profileIds);
	}

	private int indexOfTask(final int id) {
		return TaskerUtils.indexOf(id, taskIds);
	}

	private int indexOfScene(final String name) {
		return TaskerUtils.indexOf(name, sceneNames);
	}

	public static File getProjectsDir() { return new File(TaskerUtils.getTaskerDir(), "projects"); }
	
	public final int getItemCount() {
		return profileIds.size() + taskIds.size() + sceneNames.size();
	}

	/**
	 * First adds one Dependency per profile, task and scene, plus the icon's own dependencies. It
	 * then copies every entry into resolved and, for each shared dependency that data knows, adds
	 * that entity's dependencies. Those added dependencies are not expanded any further.
	 */
	public final Set<Dependency>collectItems(final PackageManager pm, final TaskerData data) {
		
		Set<Dependency> result = new HashSet<Dependency>();
		
		for (int id : (List<Integer>) profileIds)
			result.add(new Dependency(ItemType.Profile, id));

		for (int id : (List<Integer>) taskIds)
			result.add(new Dependency(ItemType.Task, id));

		for (String sceneName : (List<String>) sceneNames)
			result.add(new Dependency(ItemType.Scene, sceneName));

		if (hasIcon())
			getIcon().collectDependencies(result);
		
		
		Set<Dependency>	resolved = new HashSet<Dependency>(); // for resolved useful deps
		for (Dependency curDep : result) {
			resolved.add(curDep);
			// Dependencies that are not shared, or that data has no entity for, are kept as they
			// are without expansion.
			if (curDep.isShared() && data.hasEntity(curDep)) 
				for (Dependency newDep : (Set<Dependency>) data.resolveEntity(curDep).getDependencies(pm, data))
					resolved.add(newDep);
		}

		return resolved;
	}

	//--------------------------------------------
	//	Filter
	//--------------------------------------------

	public final MatchResult makeSceneItem(final Resources res, final EditContext ec) {
		// Returns null when the name fails the filter and the edit context does not include
		// UserProject.
		MatchResult r = null;
		boolean canSelect = ec.includesType(res, FeatureType.UserProject);
		boolean matchesFilter = ec.matches(name);
		if (matchesFilter || canSelect)
			r = new MatchResult(FeatureType.UserProject, 
					name, hasIcon() ? getIcon() : null, matchesFilter, this);

		// canSelect being true guarantees that r was built above, so r cannot be null here.
		if (canSelect) r.matched = true;
		return r;
	}

	
	/**
	 * Always builds an item, with the filter match passed as false, and marks it matched only when
	 * the context includes UserProject.
	 */
	public final MatchResult makeSceneItemUnchecked(final Resources res, final EditContext ec) {
		MatchResult r = new MatchResult(FeatureType.UserProject, 
				name, hasIcon() ? getIcon() : null, false, this);
		if (ec.includesType(res, FeatureType.UserProject)) r.matched = true;
		return r;
	}
	
	
	
	
	
	//--------------------------------------------
	//	Methods
	//--------------------------------------------

	public Project(final String name) {
		locked = false;
		icon = null;
		profileSort = DEFAULT_PROFILE_SORT;
		taskSort = DEFAULT_TASK_SORT;
		sceneSort = DEFAULT_SCENE_SORT;
		
		profileIds = new ArrayList<Integer>();
		taskIds = new ArrayList<Integer>();
		sceneNames = new ArrayList<String>();

		this.name = null;
		this.description = null;
		nameSetting = descriptionSetting = Privacy.Unset;

		extraData = null;
		
		// setName sets modifyDate, and createDate is read afterward, so createDate can be equal to
		// or a few milliseconds later than modifyDate.
		setName(name); // sets modify date
		createDate = System.currentTimeMillis();

	}

	public final void clearProfiles() {
		profileIds.clear();
		modifyDate = System.currentTimeMillis();
	}

	public final void clearAll() {
		profileIds.clear();
		taskIds.clear();
		sceneNames.clear();
		modifyDate = System.currentTimeMillis();
	}

	public void addProfile(final int id) {
		// A linear scan: a duplicate id returns early and leaves both the list and modifyDate
		// untouched.
		for (int profileId : (List<Integer>)profileIds)
			if (id == profileId) // don't add duplicates
				return;
		profileIds.add(id);
		modifyDate = System.currentTimeMillis();
	}
	public void removeProfile(final int id) {

		// modifyDate changes only when a matching entry is actually removed.
		for (int i = 0; i < profileIds.size(); i++)
			if (((Integer)profileIds.get(i)) == id) {
				profileIds.remove(i);
				modifyDate = System.currentTimeMillis();
			}
	}
	public void addTask(final int id) {
		for (int taskId : (List<Integer>)taskIds)
			if (id == taskId) // don't add duplicates
				return;
		taskIds.add(id);
		modifyDate = System.currentTimeMillis();
	}
	public void removeTask(final int id) {
		for (int i = 0; i < taskIds.size(); i++)
			if (((Integer)taskIds.get(i)) == id) {
				taskIds.remove(i);
				modifyDate = System.currentTimeMillis();
			}
	}

	public void addScene(final String s) {
		for (String name : (List<String>)sceneNames)
			if (s.equals(name)) return;
		sceneNames.add(s);
		modifyDate = System.currentTimeMillis();
	}
	/**
	 * Removes only the first equal name and returns the index it held, or -1 if the name was
	 * absent, with modifyDate unchanged.
	 */
	public int removeScene(final String s) {
		for (int i = 0; i < sceneNames.size(); i++)
			if (((String)sceneNames.get(i)).equals(s)) {
				sceneNames.remove(i);
				modifyDate = System.currentTimeMillis();
				return i;
			}
		return -1;
	}

	
	@Override
	public Object clone() {
	    return copy();
	}
	
	/**
	 * Copies through a serialize(0) round trip. Flags 0 is non-compact, so mdate and the lock flag
	 * survive, and the copy gets new lists and a rebuilt icon.
	 */
	public Project copy() {
		Project p = new Project(serialize(0));
		
		return p;
	}

	public boolean hasProfile(final int id) {
		return indexOfProfile(id) != -1;
	}

	public boolean hasTask(final int id) {
		return indexOfTask(id) != -1;
	}

	public boolean hasScene(final String name) {
		return indexOfScene(name) != -1;
	}
	

	/**
	 * newIndex counts positions after the removal. For example, moving 5 in [5,7,9] to index 2
	 * gives [7,9,5]. An index larger than the shortened list makes ArrayList.add throw.
	 */
	public void moveProfileAt(final int id, final int newIndex) { 
		int index = indexOfProfile(id);
		if (index != -1) {
			profileIds.remove(index);
			profileIds.add(newIndex, id);
			modifyDate = System.currentTimeMillis();
		}
	}

	// replaces the id in place
	public void moveProfile(final int id, final int newId) { 
		int index = indexOfProfile(id);
		if (index != -1) {
			profileIds.set(index, newId);
			modifyDate = System.currentTimeMillis();
		}
	}

	public void moveTask(final int id, final int newIndex) { 
		int index = indexOfTask(id);
		if (index != -1) {
			taskIds.remove(index);
			taskIds.add(newIndex, id);
			modifyDate = System.currentTimeMillis();
		}
	}

	public void moveScene(final String name, final int newIndex) { 
		int index = indexOfScene(name);
		if (index != -1) {
			sceneNames.remove(index);
			sceneNames.add(newIndex, name);
			modifyDate = System.currentTimeMillis();
		}
	}

	/**
	 * Returns a fresh set, so changing it does not affect the project, but the list order is lost.
	 */
	public Set<Integer>	getProfileIdSet() { 
		Set<Integer> result = new HashSet<Integer>();
		for (int id : (List<Integer>)profileIds)
			result.add(id);
		return result; 
		
	}
	
	public Set<Integer>	getTaskIdSet() { 
		Set<Integer> result = new HashSet<Integer>();
		for (int id : (List<Integer>)taskIds)
			result.add(id);
		return result; 
	}

	public Set<String>	getSceneNameSet() { 
		Set<String> result = new HashSet<String>();
		for (String name : (List<String>)sceneNames)
			result.add(name);
		return result; 
	}

	

	@Override
	public final ConfigBundle serialize(final int flags) {
		// Flag bit 2 selects compact output, which leaves out mdate and the lock flag.
		boolean compact = (flags & 2) > 0;

		ConfigBundle b = new ConfigBundle(getTypeName(), getVersion());
		
		b.putString("name", name);
		if (nameSetting != Privacy.Unset)
			b.putAttribute("name", "privacy", nameSetting.toString());
		if (description != null)
			b.putString("descr", description);

		if (descriptionSetting != Privacy.Unset)
			b.putAttribute("descr", "privacy", descriptionSetting.toString());

		b.putLong("cdate", createDate);
		
		if (profileSort != DEFAULT_PROFILE_SORT)
			b.putString("psort", profileSort.toString());
		if (taskSort != DEFAULT_TASK_SORT)
			b.putString("tsort", taskSort.toString());
		if (sceneSort != DEFAULT_SCENE_SORT)
			b.putString("ssort", sceneSort.toString());

		if (!compact) {
			b.putLong("mdate", modifyDate);

			if (locked)
				b.putBoolean("lock", locked);
		}

		if (hasIcon())
			b.putBundle("icon", icon.serialize(0));

		// Lists are written comma-joined, so [3,12] becomes "3,12". Empty lists are omitted, and
		// the constructor then leaves them empty.
		if (profileIds.size() > 0)
			b.putString("pids", TaskerUtils.joinChars(profileIds, ','));
		if (taskIds.size() > 0)
			b.putString("tids", TaskerUtils.joinChars(taskIds, ','));
		if (sceneNames.size() > 0)
			b.putString("scenes", TaskerUtils.joinChars(sceneNames, ','));

		AppInfo.toPacked(b, extraData);
		
		return b;

	}

	public Project(final ConfigBundle b) {
		locked = false;
		icon = null;
		profileSort = DEFAULT_PROFILE_SORT;
		taskSort = DEFAULT_TASK_SORT;
		sceneSort = DEFAULT_SCENE_SORT;
		profileIds = new ArrayList<Integer>();
		taskIds = new ArrayList<Integer>();
		sceneNames = new ArrayList<String>();

		name = null;
		description = null;
		nameSetting = descriptionSetting = Privacy.Unset;

		extraData = null;
		
		// The type and version are checked before any field is read.
		b.checkTypeVersion(getTypeName(), getVersion());
		
		// Missing dates fall back to the current time.
		modifyDate = b.getLong("mdate", System.currentTimeMillis());
		createDate = b.getLong("cdate", System.currentTimeMillis());

		
		locked = b.getBoolean("lock", false);
		
		// An unknown psort value is logged and the default is kept. tsort and ssort go straight to
		// valueOf, so an unknown value there throws IllegalArgumentException out of the
		// constructor.
		if (b.hasKey("tsort"))
			taskSort = ListFilter.valueOf(b.getString("tsort"));

		if (b.hasKey("psort")) {
			final String ps = b.getString("psort");
			
			try {
				profileSort = ProfileKind.valueOf(ps);
			} catch (IllegalArgumentException e) {
				Logger.logError("Project", "bad profile sort: "+ps+", setting default");
			}
		}

		if (b.hasKey("ssort"))
			sceneSort = Matcher2.valueOf(b.getString("ssort"));
		
		// A missing name reads back as an empty string, not null.
		name = b.getString("name", "");
		String privacy = b.getAttribute("name", "privacy");
		if (privacy != null)
			nameSetting = IconResolver.parsePrivacy(privacy);

		description = b.getString("descr", null);
		
		privacy = b.getAttribute("descr", "privacy");
		if (privacy != null)
			descriptionSetting = IconResolver.parsePrivacy(privacy);

		if (b.hasKey("icon"))
			icon = new ComponentSpec(b.getBundle("icon"));

		// Each comma-separated part goes to Integer.parseInt, which throws NumberFormatException
		// for any part that is not a number.
		if (b.hasKey("pids")) 
			for (String sid : b.getString("pids").split(","))
				profileIds.add(Integer.parseInt(sid));
			
		if (b.hasKey("tids"))
			for (String sid : b.getString("tids").split(","))
				taskIds.add(Integer.parseInt(sid));
			
		if (b.hasKey("scenes"))
			for (String s : b.getString("scenes").split(","))
				sceneNames.add(s);
			
		extraData = AppInfo.fromPacked(b);
		
	}

	// getters and setters

	public final boolean isLocked() { return locked; }

	public final String getName() { return name; }

	/**
	 * Lazily creates an empty ComponentSpec, after which hasIcon returns true and serialize writes
	 * the icon. Callers that only want to read it check hasIcon first.
	 */
	public final ComponentSpec getIcon() {
		if (icon == null) icon = new ComponentSpec();
		return icon; 
	}

	public final ListFilter getTaskSort() { return taskSort; }

	public final ProfileKind getProfileSort() { return profileSort; }

	public final Matcher2 getSceneSort() { return sceneSort; }
	
	/**
	 * The getters return the live lists, so changes made by a caller skip the duplicate checks and
	 * the modifyDate update.
	 */
	public final List getProfileIds() { return profileIds; }
	
	public final List getTaskIds() { return taskIds; }
	
	public final List getSceneNames() { return sceneNames; }

	public final AppInfo getExtraData() { return extraData; }
	
	public final int getTaskCount() {
		return taskIds.size();
	}

	// setters

	public final void setName(final String name) {
		this.name = name;
		modifyDate = System.currentTimeMillis();
	}

	/**
	 * Unlike the other setters, this one does not touch modifyDate.
	 */
	public final void setLocked(final boolean locked) { this.locked = locked; }
	
	public final void setIcon(final ComponentSpec icon) {
		Logger.logDebug("Project", "set icon, null ? "+(icon == null));
		this.icon = icon;
		modifyDate = System.currentTimeMillis();
	}

	public final void setTaskSort(final ListFilter taskSort) {
		this.taskSort = taskSort;
		modifyDate = System.currentTimeMillis();
	}

	public final void setProfileSort(final ProfileKind profileSort) {
		this.profileSort = profileSort;
		modifyDate = System.currentTimeMillis();
	}

	public final void setSceneSort(final Matcher2 sceneSort) {
		this.sceneSort = sceneSort;
		modifyDate = System.currentTimeMillis();
	}
	
	public final void setExtraData(final AppInfo extraData) { this.extraData = extraData; }

	public final boolean hasIcon() {
		return icon != null;
		
	}

}

/*
 * Holds an in-memory store of profiles, tasks, scenes and projects. It loads that store from an
 * app-private file, an app asset, external storage or a bundle, writes it back as XML, and moves
 * parts in and out between stores. At most two shared instances exist, one per StoreKind; they sit
 * in a static array guarded by per-kind locks, loading and writing also take staticLock, and
 * autoBackup turns a saved Passive store into the Active one. Profiles link to up to two tasks by
 * ID, scenes link to tasks through notify keys, and projects file items by ID or by scene name.
 * Every load runs through readFromBundle, which ends with repairReferences, and every importer
 * sends each task through registerTask, which settles name clashes and hands out fresh IDs.
 */
package net.ixletro.android.tasker;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class TaskerData implements TaskerDataStore, EntityResolver
{
	/**
	 * Prefix for every log line written by this class.
	 */
	private static final String TAG = "TD";

	/**
	 * One slot per StoreKind ordinal. getInstance fills a slot lazily and setInstance and
	 * clearInstance swap it, each under that kind's lock.
	 */
	private static TaskerData[] instances = new TaskerData[StoreKind.values().length];
	/**
	 * Two lock objects, one per store kind; autoBackup takes the Passive lock first, then
	 * staticLock, and takes the Active lock only after releasing staticLock, because getInstance
	 * loads under an instance lock and then takes staticLock. Any other path that needs more than
	 * one of these should follow the same order.
	 */
	private static Object[] instanceLocks = { new Object(), new Object() };
	private static final Object staticLock = new Object();

	/**
	 * Source of temporary task IDs. newTempTask hands out -2, -3 and so on downward, so isTempId
	 * can tell them apart from real IDs and from -1, which means no ID.
	 */
	private static int tempTaskCounter = -2;
	/**
	 * Static, so every store, transient import copies included, draws from this one counter.
	 * nextFreeId bumps it before use, so the first ID handed out is 2.
	 */
	private static int idCounter = 1;

	// context types whose parameters can hold variables
	private static final int[] sceneTypeIndices =
	{
		4, 5, 6, 7
	};


	/**
	 * profiles and tasks map Integer IDs to Action and Task2. taskIdsByName maps the names of
	 * named tasks only to their IDs, and scenes maps names to Content. These are raw types, so
	 * every read casts.
	 */
	private Map profiles = new HashMap(), tasks = new HashMap(), taskIdsByName = new HashMap(), scenes = new HashMap();
	/**
	 * Kept in order. Index 0 acts as the default project that removeProject, fixProjects,
	 * renameTask and addEntityTo fall back on.
	 */
	private List projects = new ArrayList();
	/**
	 * readFromBundle fills referencedTaskIds with state codes and referencedContextIds with event
	 * codes. activeTaskIds holds action codes gathered by recalcActive or rebuildActive.
	 */
	private Set referencedTaskIds = new HashSet(), referencedContextIds = new HashSet(), activeTaskIds = new HashSet();

	/**
	 * Nearly every edit sets this, and a successful load or writeDevice clears it. writeDevice
	 * only writes while it is set, unless sdCard forces the write.
	 */
	private boolean dirty;

	/**
	 * Skips any value already used as a profile or task ID in this store, so IDs stay unique
	 * across both maps. Values taken by other stores only leave gaps here.
	 */
	private int nextFreeId()
	{
		do {
			idCounter++;
		} while (profiles.containsKey(idCounter) || tasks.containsKey(idCounter));

		return idCounter;
	}

	/**
	 * Runs at the end of readFromBundle. It clears profile task slots that point at missing tasks,
	 * deletes profiles left with no task, and flags scene elements that name missing tasks.
	 */
	private void repairReferences()
	{
		List emptyProfiles = null;

		for (Object aProfile : profiles.values()) {
			Action profile = (Action)aProfile;

			// Each profile has two task slots, 0 and 1.
			for (int task = 0; task <= 1; task++) {
				if (profile.hasTask(task)) {
					int taskID = profile.getTaskId(task);
					if (!tasks.containsKey(taskID)) {
						// remove reference
						Logger.logWarn(TAG, "profile " + profile.getId() +
								" refers to missing task " + taskID + ", correcting");
						profile.setTaskAt(task, -1);
						dirty = true;
					}
				}
			}

			if (profile.getTaskCount() == 0) {
				Logger.logWarn(TAG,
				               "profile " + profile.getId() +
				               " no tasks, delete");

				if (emptyProfiles == null)
					emptyProfiles = new LinkedList();

				// Deletion waits until the loop ends, because deleteProfile removes entries from
				// the profiles map being iterated.
				emptyProfiles.add(profile.getId());
			}
		}  // loop over profiles

		if (emptyProfiles != null)
		{
			for (Object emptyProfile : emptyProfiles)
			{
				int pid = (Integer) emptyProfile;
				Logger.logWarn(TAG, "delete profile " + pid);

				deleteProfile(pid);
			}

			dirty = true;
		}

		// check scene
		for (Object aScene : scenes.values())
		{
			Content scene = (Content) aScene;

			// getSceneNotifyKeys(false) yields the task IDs the scene refers to. setElementsFlag
			// is the same call deleteTask uses to drop a scene's references to a task.
			for (Integer oldRef : (Set<Integer>) scene.getSceneNotifyKeys(false))
			{
				if (!tasks.containsKey(oldRef))
				{
					Logger.logWarn(TAG, "scene " + scene.getName() + " refers to missing task " + oldRef + ", correcting");
					scene.setElementsFlag(oldRef);
					dirty = true;
				}
			}
		}  // loop over scenes
	}

	/**
	 * Removes a task from the map, the name index and every project, but leaves profile and scene
	 * references in place; deleteTask clears those first. A missing ID is logged, and the store,
	 * dirty flag included, stays unchanged.
	 */
	private void deleteTaskAux(int tid)
	{
		Task2 task = (Task2)tasks.get(tid);
		if (task == null)
			Logger.logError(TAG, "attempt to delete non-existent macro ID "+tid);
		else
		{
			if (task.hasName())
				taskIdsByName.remove(task.getName());
			tasks.remove(tid);
			for (Object project : projects)
			{
				((Project) project).removeTask(tid);
			}

			dirty = true;

		}
		Logger.logDebug(TAG, "deleteTaskAux " + tid + " : done");
	}

	/**
	 * Rewrites string arguments in every task action that equal oldVal. Only arguments of type 1
	 * whose option default equals txType are checked, and the match is exact: with oldVal
	 * "Backup", an argument "Backup" matches but "Backup2" does not. A null newVal leaves values
	 * alone and only counts them. Returns the number of matches.
	 */
	private int replaceStringArgs(String oldVal, String newVal, String txType)
	{
		int matches = 0;

		for (Object aTask : tasks.values())
		{
			Task2 task = ((Task2)aTask);
			List actions = task.getActions();

			for (Object action : actions)
			{
				TaskAction ta = (TaskAction)action;

				for (int ai = 0; ai < ta.getArgCount(); ai++)
				{
					if (ta.getArgType(ai) == 1)
					{
						String subType = ActionSpecs.getOptionDefault(ta.getCode(), ai);

						if (subType.equals(txType))
						{
							String v = ta.getStringArg(ai).getValue();
							if (v.equals(oldVal))
							{
								if (newVal != null)
									ta.setStringArg(ai, newVal);
								matches++;
							}
						}
					}
				}
			}
		}

		return matches;
	}

	/**
	 * Writes a datadef XML of config, state, event and action specs to path under the external
	 * storage dir. An existing file is kept unless sdCard is set. Returns the file written, or
	 * null when there is no dir, the write was skipped, or it failed.
	 */
	public static File writeDataDef(Resources res, String path, boolean sdCard)
	{
		File sdDir;
		File outputFile = null;

		if ((sdDir = TaskerUtils.getSdCardDir()) == null)
		{
			Logger.logDebug(TAG, "not writing data def, no SD dir");
		}
		else
		{
			File file = new File(sdDir, path);
			Logger.logDebug(TAG, "write data def: " + file);

			if (!file.exists() || sdCard)
			{
				StringBuilder out = new StringBuilder();

				out.append("<").append("datadef").append(">\n");
				ConfigBundle.appendDataDef(out);
				StateRegistry.writeStatesXml(res, false, out);
				EventSpecs.appendEventSpecsXml(res, out);
				ActionSpecs.writeActionsXml(res, false, out);

				out.append("</").append("datadef").append(">");

				if (TaskerUtils.writeText(out.toString(), file, false))
				{
					outputFile = file;
				}
			}
			else
			{
				Logger.logDebug(TAG, "skip, exists");
			}
		}

		return outputFile;
	}

	public static String getRootTag()
	{
		return "TaskerData";
	}

	/**
	 * Serializes the whole store with style 0 and writes it to an app-private file, under
	 * staticLock. It writes only when the store is dirty or sdCard is set. On success it clears
	 * dirty and returns the text so autoBackup can copy it; otherwise it returns null.
	 */
	private String writeDevice(Context cm, String path, Boolean sdCard)
	{
		Context cx = cm.getApplicationContext();
		String deviceString = null;

		synchronized (staticLock)
		{
			if ("http://validate.example/cgi-bin/nph-validate.cgi".contains("://validate.e") && (dirty || sdCard))
			{
				ConfigBundle configBundle = buildXmlData(0);
				String text;

				// An out-of-memory error while turning the bundle into text is caught and reported
				// as no write.
				try {
					text = configBundle.toText(0);
				} catch (OutOfMemoryError oom) {
					Logger.logWarn(TAG, "writeDevice: oom");
					text = null;
				}

				if (text != null) {
					if (TaskerUtils.writeFile(cx, text, path, 0))
					{
						dirty = false;
						deviceString = text;
					}
				}
			}
		}

		return deviceString;
	}

	/**
	 * Option text goes on its own tab-indented line ahead of the description. Empty option text is
	 * skipped, so no blank line appears.
	 */
	private static String describeTaskDetail(Resources res, Task2 task)
	{
		String detail = task.getOptionsString(res, false);
		if (detail.length() > 0)
			detail = "\n\t" + detail;
		detail += task.getDescription(res, 9999, true);

		return detail;
	}

	/**
	 * idx -1 gives "name (id)", while idx 0 or 1 adds the slot label from Task2.getLabel in front.
	 * A task with no name uses resource string 1862.
	 */
	private static String taskHeading(Resources res, Task2 task, int idx)

	{
		String taskHeading = (task.hasName() ? task.getName() : ResourceUtils.getString(res, 1862, new Object[0]));
		taskHeading += " (" + task.getId() + ")";
		if (idx != -1)
			taskHeading = Task2.getLabel(res, idx) + ": " + taskHeading;

		return taskHeading;
	}


	public static String describeScene(Content scene, Resources res)
	{
		String desc = "";

		desc += scene.describe(res);

		return desc;
	}

	/**
	 * Maps each backup dir's write time, in millis, to the dir. A null autoBackupDir means the
	 * default dir from getBackupDir. Names that are not 35 characters are skipped, and a name
	 * whose digits fail to parse is logged and left out.
	 */
	public static Map listBackups(File autoBackupDir)
	{
		File topDir;

		if (autoBackupDir == null)
			topDir = getBackupDir();
		else
			topDir = autoBackupDir;

		Map backups = new HashMap();

		if (topDir != null)
		{
			String[] subDirs = topDir.list();
			if (!TaskerUtils.isEmpty(subDirs))
			{
				for (String backupDirName : subDirs)
				{
					// Only the second stamp, the time the backup was written, is read. Year is at
					// 18-21, month at 22-23, day at 24-25, hour at 27-28, minute at 30-31 and
					// second at 33-34, with separator characters between them; the first stamp at
					// 0-16 is ignored.
					if (backupDirName.length() == 35)
					{
						// 20100202.08-51-19-20100202.13-06-12
						//   0         1
						//   01234567890123456789012345678901234567
						String year = backupDirName.substring(18, 22);
						String month = backupDirName.substring(22, 24);
						String day = backupDirName.substring(24, 26);
						String hour = backupDirName.substring(27, 29);
						String minute = backupDirName.substring(30, 32);
						String second = backupDirName.substring(33, 35);

						Calendar cal = Calendar.getInstance();
						try
						{
							// Calendar months are zero-based, hence the -1. Millis are zeroed so
							// the same name always maps to the same key.
							cal.set(Integer.parseInt(year), Integer.parseInt(month)-1, Integer.parseInt(day), Integer.parseInt(hour), Integer.parseInt(minute), Integer.parseInt(second));
							cal.set(Calendar.MILLISECOND, 0);

							backups.put(cal.getTimeInMillis(), new File(topDir, backupDirName));
						} catch (Exception e)
						{
							Logger.logThrowable(TAG, "failed to parse " + backupDirName, e);
						}
					}
					else
						Logger.logDebug(TAG, "skipping bad-format backup dir " + backupDirName);
				}
			}
		}

		return backups;
	}

	/**
	 * Returns the shared store for the kind, building it on first use when create is set. An app
	 * for which Kid.isKidApp holds loads its bundled asset. Otherwise autobackup.xml is read if
	 * present, and an empty store is kept if it is not. A failed load leaves the slot null, so a
	 * later call tries again; with create false, a missing store comes back as null.
	 */
	public static final TaskerData getInstance(StoreKind kind, Context c, boolean create)
	{
		Context cx = c.getApplicationContext();
		int si = kind.ordinal();
		synchronized (instanceLocks[si])
		{
			Logger.logDebug(TAG, "getStatic: " + kind + " load: " + create);

			if (instances[si] == null && create)
			{
				instances[si] = new TaskerData();

				if (Kid.isKidApp(cx))
				{
					if (!instances[si].readAsset(cx, "kid/data.xml"))
					{
						Logger.logDebug(TAG, "getStatic: kid/data.xml: load failed, return null");

						instances[si] = null;
					}
				}
				else
				{
					if (TaskerUtils.fileExists(cx, "autobackup.xml"))
					{
						Logger.logDebug(TAG, "data: getStatic: null, file exists, load from file");

						if (!instances[si].readFromDevice(cx, "autobackup.xml"))
						{
							Logger.logDebug(TAG, "getStatic: load failed, return null");

							instances[si] = null;
						}
						else if (kind == StoreKind.Passive && instances[StoreKind.Active.ordinal()] != null)
						{
							// the editing copy shows which profiles the monitor holds active
							TaskerData active = instances[StoreKind.Active.ordinal()];
							// A freshly loaded Passive store takes each profile's active flag from
							// the Active store. Profiles the Active store lacks, or holds
							// inactive, show as inactive.
							for (Object o : instances[si].profiles.values())
							{
								Action profile = (Action) o;
								profile.setActive(active.hasProfileId(profile.getId()) && active.getProfile(profile.getId()).isActive());
							}
						}
					}
					else
					{
						Logger.logDebug(TAG, "data: getActive: null: no file, return new data");

					}
				}
			}

			return instances[si];
		}
	}

	public static final TaskerDataStore getPassiveStore(Context cx)
	{
		return getPassive(cx);
	}

	public static final TaskerDataStore getActiveStore(Context cx)
	{
		return getActive(cx);
	}

	/**
	 * Moves one profile and its tasks from importSource into this store. Each linked task goes
	 * through registerTask, and on success the profile's slot is pointed at that task's ID here.
	 * The profile then gets a temporary name keyed on a fresh ID, its links are reset, its create
	 * date is touched, and it is filed in targetProjIdx. Errors are codes in ImportResult, and -1
	 * stands for no error.
	 */
	private ImportResult importProfileById(TaskerData importSource, int id, int targetProjIdx)
	{
		ImportResult ir = new ImportResult();

		Action profile = importSource.getProfile(id);

		if (profile == null)
		{
			Logger.logError(TAG, "importProfile: null profile id " + id);
			ir.error = 1696;
		}
		else if (profile.getTaskCount() == 0)
		{
			Logger.logError(TAG, "importProfile: no tasks pid " + id);
			ir.error = 1105;
			ir.messageId = 498;
		}
		else
		{
			for (int pti = 0; pti < 2; pti++)
			{
				if (profile.hasTask(pti))
				{
					Task2 task = importSource.getTaskById(profile.getTaskId(pti));

					int newTID = -1;

					if (task == null)
					{
						ir.error = 284;
					}
					else
					{
						ImportResult taskImport = registerTask(task, targetProjIdx);
						if (taskImport.hasError())
							ir.mergeResult(taskImport);
						else
							newTID = ((Task2) taskImport.result).getId();
					}

					// A slot whose import failed, or any slot after an earlier failure, keeps its
					// old ID, and the profile is not added.
					if (ir.error == -1)
						profile.setTaskAt(pti, newTID);
				}
			}

			if (ir.error == -1)
			{
				// tempify profile name in case have seen dup profiles

				profile.setTempName(nextFreeId(), "impProf");

				profile.resetLinks();
				profile.touchCreateDate();

				addProfileTo(profile, targetProjIdx);

				ir.result = profile;
			}
		}

		return ir;
	}

	/**
	 * Adds the IDs of entity's task dependencies that resolve in this store. A null entity, or a
	 * reference that resolves to -1, adds nothing.
	 */
	private void collectTaskIds(PackageManager pm, Entity entity, Set set)
	{
		if (entity != null)
			for (Dependency dep : (Set<Dependency>) entity.listDependencies(pm))
			{
				if (dep.getItemType() == ItemType.Task)
				{
					int tid = dep.resolveId(this);
					if (tid != -1)
						set.add(tid);
				}
			}
	}

	/**
	 * Deletes backup dirs older than the period stored at autoBackupLimitPos in
	 * R.array.update_check_secs, converted to milliseconds. With an entry of 3600, the limit is
	 * 3,600,000 ms: a backup two hours old (age 7,200,000) is removed and one thirty minutes old
	 * is kept. Age comes from the write time in the dir name, not from file dates.
	 */
	public static void deleteOldBackups(Resources res, File parentDir, int autoBackupLimitPos)
	{
		Map backupDirs = listBackups(parentDir);

		long useMax;
		long thisMax;

		int[] updatePeriods = res.getIntArray(R.array.update_check_secs);

		if (autoBackupLimitPos == 0)
			useMax = -1L;
		else
			useMax = updatePeriods[autoBackupLimitPos]*1000L;

		long now = System.currentTimeMillis();

		for (Object anEntrySet : backupDirs.entrySet())
		{
			Map.Entry backupDirEntry = (Map.Entry) anEntrySet;

			File backupDir = (File)backupDirEntry.getValue();
			long dirTime = (Long)backupDirEntry.getKey();
			long age = now-dirTime;

			thisMax = useMax;
			if (age > thisMax)
			{
				Logger.logDebug(TAG, "delete backup " + backupDir.getName() + " age " + age + " max " + thisMax);
				TaskerUtils.deleteRecursive(backupDir);
			}
		}
	}

	/**
	 * Each output list keeps the order of from.
	 */
	private static void splitEnabled(List from, List intoEnabled, List intoDisabled)
	{
		for (Object anAll : from)
		{
			Action profile = (Action) anAll;
			if (profile.isEnabled())
				intoEnabled.add(profile);
			else
				intoDisabled.add(profile);
		}
	}

	/**
	 * For each dependency flagged shared that resolves here, marks the entity itself as shared.
	 */
	private void markSharedEntities(Set deps)
	{
		for (Object dep : deps)
		{
			Dependency d = (Dependency) dep;
			if (d.isShared())
			{
				Entity e = resolveEntity(d);
				if (e != null)
					e.setShared(true);
			}
		}
	}

	/**
	 * Adds the code of each action, plus the codes of actions held by menu items. The set
	 * therefore holds action codes, not task IDs.
	 */
	private static void collectReferencedIds(Task2 task, Set set)
	{
		for (TaskAction action : (List<TaskAction>) task.getActions())
		{
			TaskAction ta = action;
			set.add(ta.getCode());

			if (ta.hasMenuItems())
				for (ListItem item : (List<ListItem>) ta.getMenuItems())
				{
					if (item.hasAction())
						set.add(item.getAction().getCode());
				}
		}
	}

	/**
	 * Replaces the shared store for kind under its lock. Passing null empties the slot, as
	 * clearInstance does but without the GC hint.
	 */
	public static void setInstance(StoreKind kind, TaskerData data)
	{
		int ki = kind.ordinal();
		synchronized (instanceLocks[ki])
		{
			Logger.logDebug(TAG, "data: setStatic: " + kind);
			instances[ki] = data;
		}
	}

	public static void clearInstance(StoreKind kind, boolean gcHint)
	{
		int ki = kind.ordinal();
		synchronized (instanceLocks[ki])
		{
			Logger.logDebug(TAG, "data: removeStatic: " + kind);
			instances[ki] = null;
			if (gcHint)
				System.gc();
		}
	}

	/**
	 * Argument 1 is taken as the name and argument 2 as the value. With all set, only pairs where
	 * the name or the value is empty are kept; otherwise only pairs with both filled are kept. A
	 * later pair with the same name replaces an earlier one.
	 */
	private static void collectPair(ElementOwner eo, Map data, boolean all)
	{
		String varName = eo.getStringArg(1).getValue();
		String varVal = eo.getStringArg(2).getValue();

		boolean nameEmp = TextUtils.isEmpty(varName);
		boolean valEmp =  TextUtils.isEmpty(varVal);

		if (all)
		{
			if (nameEmp || valEmp)
				data.put(varName, varVal);
		}
		else
		{
			if ((!nameEmp) && !valEmp)
				data.put(varName, varVal);
		}
	}

	public static final boolean hasInstance(StoreKind kind)
	{
		int ki = kind.ordinal();
		synchronized (instanceLocks[ki])
		{
			Logger.logDebug(TAG, "data: haveStatic: " + kind + " " + (instances[ki] != null));
			return instances[ki] != null;
		}
	}

	/**
	 * Creates the store on demand, so this returns null only when loading failed.
	 */
	public static final TaskerData getActive(Context cx)
	{
		return getInstance(StoreKind.Active, cx, true);
	}

	public static final TaskerData getPassive(Context cx)
	{
		return getInstance(StoreKind.Passive, cx, true);
	}

	/**
	 * Wraps one task in a new store that holds no projects. The task gets a fresh ID if it had -1
	 * or a temp ID.
	 */
	public static TaskerData fromTask(Task2 task)
	{
		TaskerData transientData = new TaskerData();
		transientData.addTaskTo(task, -1);
		return transientData;
	}

	/**
	 * The first call drops the counter to -3 and returns a task with ID -2; the next call returns
	 * ID -3.
	 */
	public static Task2 newTempTask()
	{
		// -> -2, -3...
		tempTaskCounter --;

		int id = tempTaskCounter + 1;

		return new Task2(id);
	}

	/**
	 * -1 means no ID and is not temporary; every value below -1 is a temp ID.
	 */
	public static boolean isTempId(int id)
	{
		return id < -1;
	}

	public static int getVersion() { return 1; }

	/**
	 * Always writes a capabilities XML of state tags, event stubs and unset actions to chosenPath
	 * under the external storage dir, overwriting any existing file. Returns the file, or null
	 * when there is no dir or the write fails.
	 */
	public static File writeCapabilities(String chosenPath)
	{
		File sdDir;
		File outputFile = null;

		if ((sdDir = TaskerUtils.getSdCardDir()) == null)
		{
			Logger.logDebug(TAG, "not writing capabilities, no SD dir");
		}
		else
		{
			File file = new File(sdDir, chosenPath);
			StringBuilder out = new StringBuilder();

			out.append("<").append("capabilities").append(">\n");
			StateRegistry.writeStateTags(out);
			EventSpecs.appendEventStubsXml(out);
			ActionSpecs.writeUnsetActionsXml(out);
			out.append("</").append("capabilities").append(">");

			if (TaskerUtils.writeText(out.toString(), file, false))
				outputFile = file;
		}

		return outputFile;
	}

	/**
	 * Adds an imported task and settles name clashes. An anonymous task, or one whose name is not
	 * yet used, gets a fresh ID and is filed in targetProjIdx. If the name is already used by a
	 * task with the same create date, the import counts as that task: it takes over its ID and map
	 * entry and keeps its project place. A different create date gives error 1005 with the name as
	 * detail; the task then carries the existing ID but is not added.
	 */
	private ImportResult registerTask(Task2 task, int targetProjIdx)
	{
		ImportResult ir = new ImportResult();
		boolean registerNew = false;

		{
			// merge mode
			// check name, registerActiveTask clashes
			if (task.hasName())
			{
				String tn = task.getName();

				if (hasTaskName(tn))
				{
					Task2 otask = getItemByName(tn);

					if (task.getCreateDate() == otask.getCreateDate())
					{
						// already imported this one from another profile,
						// just do a registerActiveTask on top

						Logger.logDebug(TAG, "same creation date, overwrite existing task");

						int id = otask.getId();
						task.setId(id);
						tasks.put(id, task);
					}
					else
					{
						// name clash, call it an error

						ir.error = 1005;
						ir.detail = tn;

						task.setId(getItemByName(tn).getId());
					}
				}
				else
					registerNew = true;

			}
			else
				registerNew = true;

		}

		if (registerNew)
		{

			task.setId(nextFreeId());
			addTaskTo(task, targetProjIdx);

		}

		ir.result = task;

		return ir;
	}

	/**
	 * Active profiles go to into1 and the rest to into2, keeping their order.
	 */
	private static void splitActive(List from, List into1, List into2)
	{
		for (Object aFrom : from)
		{
			Action profile = (Action) aFrom;
			if (profile.isActive())
				into1.add(profile);
			else
				into2.add(profile);
		}
	}

	/**
	 * Loads a packed asset into this store under staticLock, after clearing the store without
	 * unbinding profiles. It fails on an open error or a bundle error. On success it skips the
	 * same 8-entry header as readFromSd, loads the items, and clears dirty because the contents
	 * now match their source.
	 */
	private boolean readAsset(Context cm, String path)
	{
		Context cx = cm.getApplicationContext();
		synchronized (staticLock)
		{
			clearAll(false);
			ConfigBundle configBundle = null;

			try
			{
				configBundle = new ConfigBundle(cx.getAssets().open(path));
			}
			catch (Exception e)
			{
				Logger.logErrorWithCause(TAG, "readAsset", e);
			}

			if (configBundle == null)
			{
				Logger.logError(TAG, "readAsset: null packed object");
				return false;
			}
			else
			{
				if (configBundle.hasError())
				{
					Logger.logError(TAG, "readAsset: packed xml string error");
					return false;
				}
				else
				{
					configBundle.skipHeader(8);

					readFromBundle(cx, configBundle, false);

					dirty = false;

					return true;
				}
			}
		}
	}

	/**
	 * With clearActions, each profile is unbound and released before it is dropped; loaders that
	 * start from an empty store pass false. The store ends up dirty, so a cleared store will be
	 * written.
	 */
	private void clearAll(boolean clearActions)
	{
		if (clearActions)
			for (Object profile1 : profiles.values())
			{
				Action profile = (Action) profile1;
				profile.unbind();
				profile.release();
			}

		profiles.clear();
		tasks.clear();
		activeTaskIds.clear();
		referencedContextIds.clear();
		referencedTaskIds.clear();
		scenes.clear();
		projects.clear();
		taskIdsByName.clear();

		dirty = true;
	}

	public static boolean hasCryptKey()
	{
		return StreamCrypt.ensureKey("!(%)(DJJJ!!", "!88***&^&^&", "PBEWithMD5And128BitAES-CBC-OpenSSL", 10);
	}

	/**
	 * Returns the autobackups dir under the app's storage dir, creating it if needed. Returns null
	 * when there is no storage or the dir cannot be made.
	 */
	public static File getBackupDir()
	{
		File sdDir = TaskerUtils.getTaskerDir();
		File autoBackupDir = null;

		if (sdDir == null)
			Logger.logWarn(TAG, "failed to get backup dir, no SD card");
		else
		{
			autoBackupDir = new File(sdDir, "autobackups");

			if (!TaskerUtils.mkdirIfNeeded(autoBackupDir))
				autoBackupDir = null;
		}

		return autoBackupDir;
	}

	/**
	 * Tasks flagged by isHandled need prepareDisplay with this store once all items are loaded,
	 * which is why this runs after the load loop.
	 */
	private void processPendingTasks()
	{
		for (Object aTask : tasks.values())
		{
			Task2 task = ((Task2) aTask);

			if (task.isHandled())
				task.prepareDisplay(this);
		}
	}

	public int getProjectItemCount(int ridx)
	{
		return ((Project) projects.get(ridx)).getItemCount();
	}

	/**
	 * Returns null both for a missing ID and for an anonymous task.
	 */
	public String getTaskName(int tid)
	{
		String name = null;

		if (hasTaskId(tid))
			name = getTaskById(tid).getName();

		return name;
	}

	public boolean hasItemsOfType(int contextType)
	{
		List types = getContextsOfType(contextType);

		return types.size() > 0;
	}

	@Override
	public String getNameById(int id)
	{
		Action profile = (Action)profiles.get(id);
		if (profile != null)
			return profile.getName();

		return null;
	}

	/**
	 * Counts dependencies on package pkg across all tasks, one per matching dependency. If a scene
	 * is named pkg, the tasks that scene depends on are left out of the count. For example, two
	 * tasks that each carry one dependency on pkg, neither excluded, give 2.
	 */
	public int countPackageUses(PackageManager pm, String pkg)
	{
		Set exclude = null;
		if (hasSceneName(pkg))
		{
			Content scene = getSceneByName(pkg);
			for (Dependency dep : (Set<Dependency>) scene.listDependencies(pm))
			{
				if (dep.getItemType() == ItemType.Task)
				{
					int tid = dep.resolveId(this);
					if (tid != -1)
					{
						if (exclude == null)
							exclude = new HashSet();

						exclude.add(tid);
					}
				}
			}
		}

		int uses = 0;
		for (Object aTask : tasks.values())
		{
			Task2 task = ((Task2)aTask);

			if (exclude != null && exclude.contains(task.getId()))
				continue;

			for (Object o : task.listDependencies(pm))
			{
				Dependency dep = (Dependency)o;
				if (dep.hasPackage())
				{
					String tpkg = dep.getPackageName();
					if (tpkg != null && tpkg.equals(pkg))
						uses++;
				}
			}
		}

		return uses;
	}

	/**
	 * Renames a task and keeps the index and references in step. The old name leaves the index,
	 * every "m"-subtype string argument naming it is rewritten, and the number of rewrites is
	 * returned. A task that had no name and ends up named is filed in targetProject, or in project
	 * 0 when that is -1.
	 */
	public int renameTask(Task2 task, String newName, int targetProject) {
		int numChanges = 0;
		boolean newTask = !task.hasName();
		if (task.hasName())
		{
			String oldName = task.getName();

			taskIdsByName.remove(oldName);

			numChanges = replaceStringArgs(oldName, newName, "m");
		}

		task.setName(newName);

		if (task.hasName())
			taskIdsByName.put(task.getName(), task.getId());

		if (newTask)  // has been anonymous
		{
			int ridx;

			if (targetProject == -1)
			{
				ridx = 0;
			}
			else
			{
				ridx = targetProject;
			}
			Project project = (Project) projects.get(ridx);
			project.addTask(task.getId());
		}

		dirty = true;
		return numChanges;
	}

	/**
	 * An empty name becomes null. For a profile that already had a name, its "prof"-subtype
	 * references are rewritten to a non-null name, or only counted when the new name is null.
	 */
	public int renameProfile(Action profile, String newName)
	{
		int numChanges = 0;

		if (TextUtils.isEmpty(newName))
			newName = null;

		if (profile.hasName())
			numChanges = replaceStringArgs(profile.getName(), newName, "prof");

		profile.setName(newName);

		dirty = true;
		return numChanges;
	}

	public String describeTask(Task2 task, Resources res)
	{
		String taskHeading = taskHeading(res, task, -1);
		String desc = "";
		desc += taskHeading + describeTaskDetail(res, task);

		return desc;
	}

	//-------------------------------------------------

	public String describeProfile(Action profile, Resources res, boolean showTasks)
	{
		// <prof name> (<pt1 task> <pt2 task>)
		//  At Home
		//  Notification: com.android.*
		//  enter Alarm tone
		//  exit Alarm tone, Vibrate

		StringBuilder desc = new StringBuilder();

		// The output starts with resource string 1088, then the name and ID, an optional
		// tab-indented description, the context text, and one heading per task slot. showTasks
		// adds each task's options and actions.
		String heading;
		heading = (profile.hasName() ? profile.getName() : ResourceUtils.getString(res, 1862, new Object[0]));
		heading += " (" + profile.getId() + ")";

		desc.append(ResourceUtils.getString(res, 1088, new Object[0])).append(": ").append(heading);
		String description = profile.getDescription();
		if (description.length() > 0)
			desc.append("\n\t").append(description);

		desc.append("\n").append(profile.describe(res, false, true, true));

		for (int i = 0; i < 2; i++)
		{
			if (profile.hasTask(i))
			{
				Task2 task = getTaskFor(profile, i);
				desc.append("\n").append(taskHeading(res, task, i));

				if (showTasks)
					desc.append(describeTaskDetail(res, task));
			}
		}

		return desc.toString();
	}


	/**
	 * projectIndex -2 takes every named task from the name index; any other index takes the
	 * project's task list, keeping only named tasks. ListFilter.Alpha sorts by name, and other
	 * filters keep the source order.
	 */
	@Override
	public ArrayList getTasksFor(int projectIndex, ListFilter filterKind)
	{
		ArrayList items = new ArrayList();
		Collection ids;

		if (projectIndex == -2)
		{
			ids = this.taskIdsByName.values();
		}
		else
		{
			ids = ((Project) projects.get(projectIndex)).getTaskIds();
		}

		for (Object id : ids)
		{
			int tid = (Integer) id;
			Task2 task = (Task2) tasks.get(tid);
			if (task.hasName())
				items.add(task);
		}

		// sort

		if (filterKind == ListFilter.Alpha)
			Collections.sort(items, new ItemNameComparator(this));

		return items;
	}

	/**
	 * Returns the names of every scene in the store, built-ins included, ordered by sort. projIdx
	 * and projCheck are not read.
	 */
	@Override
	public ArrayList getMatchingItems(int projIdx, Matcher2 sort, boolean projCheck)
	{
		ArrayList items = getSceneList(-2, sort, true);
		ArrayList names = new ArrayList();

		for (Object item : items)
		{
			Content macro = (Content) item;
			names.add(macro.getName());
		}

		return names;
	}

	@Override
	public ArrayList filterItems(ArrayList items)
	{
		ArrayList filter = new ArrayList();

		for (Object item : items)
		{
			Task2 task = (Task2) item;
			filter.add(task.getName());
		}

		return filter;
	}

	/**
	 * Orders the profiles of a project, or of the whole store for -2. User keeps project order,
	 * Alpha sorts by name, and Creation uses ActionOrderComparator. EnabledAlpha and ActiveAlpha
	 * sort each half by name and put the enabled or active half first. The remaining kinds group
	 * profiles by context index 0 to 7, in the order given by profilesWithContext.
	 */
	public List getSortedItems(Resources res, ProfileKind sort, int projectIdx)
	{
		List profiles = getProfilesIn(projectIdx);

		// common to a few sorts, must be made same way
		ActionNameComparator nameSort = null;
		if (sort == ProfileKind.EnabledAlpha || sort == ProfileKind.ActiveAlpha || sort == ProfileKind.Alpha)
			nameSort = new ActionNameComparator(this, res);

		if (sort != ProfileKind.User)
		{
			if (sort == ProfileKind.Alpha)
			{
				Collections.sort(profiles, nameSort);
			}
			else if (sort == ProfileKind.EnabledAlpha)
			{
				List enabledProfiles = new ArrayList();
				List disabledProfiles = new ArrayList();

				splitEnabled(profiles, enabledProfiles, disabledProfiles);

				Collections.sort(enabledProfiles, nameSort);
				Collections.sort(disabledProfiles, nameSort);

				enabledProfiles.addAll(disabledProfiles);

				profiles = enabledProfiles;

			}
			else if (sort == ProfileKind.ActiveAlpha)
			{
				List activeProfiles = new ArrayList();
				List inactiveProfiles = new ArrayList();

				splitActive(profiles, activeProfiles, inactiveProfiles);

				Collections.sort(activeProfiles, nameSort);
				Collections.sort(inactiveProfiles, nameSort);

				activeProfiles.addAll(inactiveProfiles);

				profiles = activeProfiles;

			}
			else if (sort == ProfileKind.Creation)
			{
				Collections.sort(profiles, new ActionOrderComparator(this));
			}
			else
			{
				// ActiveContext and EnabledContext run a first pass over active or enabled
				// profiles and a second over the rest. Other context kinds leave the second list
				// null, so a single pass covers every profile.
				List contextualEnabledProfiles = null, disabledContextualProfiles = null;

				// even if not -only, first group are enabled, second are disabled

				if (sort == ProfileKind.ActiveContext)
				{
					contextualEnabledProfiles = new ArrayList();
					disabledContextualProfiles = new ArrayList();

					splitActive(profiles, contextualEnabledProfiles, disabledContextualProfiles);

					profiles = contextualEnabledProfiles;

				}
				else if (sort == ProfileKind.EnabledContext)
				{
					contextualEnabledProfiles = new ArrayList();
					disabledContextualProfiles = new ArrayList();

					splitEnabled(profiles, contextualEnabledProfiles, disabledContextualProfiles);

					profiles = contextualEnabledProfiles;

				}

				List sorted = new ArrayList();

				for (int pi = 0; pi < 2; pi++)
				{
					// first pass add enabled, then add disabled
					List subset;
					if (pi == 0)
						subset = profiles;
					else
						subset = disabledContextualProfiles;

					if (subset == null)
						continue;

					for (int ki = 0; ki < 8; ki++)
					{
						for (Object aProfile : profilesWithContext(subset.toArray(), ki))
						{
							Action profile = (Action) aProfile;

							// A profile with several contexts keeps only its first position, under
							// the lowest context index it has.
							if (!sorted.contains(profile))
								sorted.add(profile);
						}
					}
				}

				profiles = sorted;
			}

		}

		return profiles;
	}

	/**
	 * Returns the profiles in o, or all profiles when o is null, that have context c. Each is
	 * inserted before the first entry whose context it exceeds by compareTo, and after any it
	 * equals, so the list runs in descending order. Example: contexts comparing as 1, 3, 2 give
	 * [1], then [3, 1], then [3, 2, 1].
	 */
	public List profilesWithContext(Object[] o, int c)
	{
		List selected = new ArrayList();

		Object[] profiles;
		if (o == null)
			profiles = this.profiles.values().toArray();
		else
			profiles = o;

		for (Object profile1 : profiles)
		{
			Action profile = (Action) profile1;
			if (profile.hasContext(c))
			{
				TaskerItem newContext = profile.getContext(c);

				// insert position, ordered by context
				int idx;
				for (idx = 0; idx < selected.size(); idx++)
				{
					TaskerItem existingContext = ((Action) selected.get(idx)).getContext(c);

					if (newContext.compareTo(existingContext) > 0)
						break;
				}

				selected.add(idx, profile);
			}

		}

		return selected;
	}

	/**
	 * Gathers variables from the tasks and scenes in flags (a project index, or -2 for all), from
	 * the tasks each scene notifies, and from the context parameters at indices 4 to 7 and the
	 * linked tasks of the profiles there. onlyUsed is passed through to each collector. A task
	 * reached from several places is visited again, and the set absorbs the repeats.
	 */
	@Override
	public Set getIdSet(int flags, boolean onlyUsed)
	{
		Set varSet = new HashSet();

		for (Object aTask : getTasksIn(flags))
		{
			((Task2) aTask).updateVariables(false, varSet, false, onlyUsed, false);
		}

		for (Object aScene : getSceneList(flags, true))
		{
			Content scene = (Content) aScene;
			scene.applyToScene(false, varSet, false, onlyUsed);
			for (Integer oldRef : (Set<Integer>) scene.getSceneNotifyKeys(false))
			{
				Task2 task = getTaskById(oldRef);
				task.updateVariables(false, varSet, false, onlyUsed, false);
			}
		}

		for (Object aProfile : getProfilesIn(flags))
		{
			Action profile = (Action) aProfile;
			for (int type : sceneTypeIndices)
			{
				if (profile.hasContext(type))
					TaskerVariables.collectOrClearFromParams((ElementOwner) profile.getContext(type), false, varSet, false, onlyUsed);
			}

			for (int taskId : profile.getTaskIds())
			{
				getTaskById(taskId).updateVariables(false, varSet, false, onlyUsed, false);
			}
		}

		return varSet;
	}

	/**
	 * Runs the variable collectors with their first flag set on every item it reaches, then
	 * returns null, so all of its effect lies in those calls. It reaches the enabled profiles'
	 * context parameters and linked tasks, scenes named by scene or task actions, tasks that those
	 * scenes and anonymous linked tasks depend on, and tasks named in set along with their
	 * dependencies.
	 */
	public Set collectUsedIds(Context cx, Set set, boolean yesDeep, boolean onlyUsed)
	{
		Set tids = new HashSet();
		Set sceneNames = new HashSet();
		PackageManager pm = cx.getPackageManager();
		if (Kid.isKidApp(cx))
		{
			// A kid app also counts the task stored in project 0's extra data.
			int id = getProject(0).getExtraData().getTaskId();
			if (id != -1)
				tids.add(id);
		}

		for (Object aTask : tasks.values())
		{
			Task2 task = (Task2)aTask;
			for (TaskAction ta : (List<TaskAction>) task.getActions())
			{
				int code = ta.getCode();

				if (ActionSpecs.isSceneAction(code) || ActionSpecs.isTaskAction(code))
					sceneNames.add(ta.getStringArg(0).getValue());
			}
		}

		for (Object aProfile : profiles.values())
		{
			Action profile = (Action) aProfile;

			if (!profile.isEnabled())
				continue;

			for (int type : sceneTypeIndices)
			{
				if (profile.hasContext(type))
					TaskerVariables.collectOrClearFromParams((ElementOwner) profile.getContext(type), true, null, false, true);
			}

			for (int taskId : profile.getTaskIds())
			{
				// Named tasks only join tids and are updated in the last loop. Anonymous ones are
				// updated right away and add the tasks they depend on.
				Task2 task = getTaskById(taskId);
				if (task.hasName())
					tids.add(task.getId());
				else
				{
					task.updateVariables(true, null, false, true, false);
					collectTaskIds(pm, task, tids);
				}
			}
		}

		for (Object aScene : scenes.values())
		{
			Content scene = (Content) aScene;
			if (sceneNames.contains(scene.getName()))
			{
				scene.applyToScene(true, null, false, true);
				collectTaskIds(pm, scene, tids);
			}
		}

		for (Object o : set)
		{
			String taskName = (String) o;

			if (taskIdsByName.containsKey(taskName))
			{
				int tid = (Integer) taskIdsByName.get(taskName);
				collectTaskIds(pm, (Task2) tasks.get(tid), tids);
			}
		}

		for (Object aTask : tasks.values())
		{
			Task2 task = (Task2)aTask;
			if (tids.contains(task.getId()) ||
					(task.hasName() && set.contains(task.getName())))
			{
				task.updateVariables(true, null, false, true, false);
			}
		}

		return null;
	}

	/**
	 * Returns null when the name is not in the index.
	 */
	@Override
	public Task2 getItemByName(String name)
	{
		Object tno = taskIdsByName.get(name);

		return (tno == null) ? null : (Task2) tasks.get((Integer) tno);
	}

	/**
	 * Builds a new store holding a copy of the project with its lists emptied, then adds every
	 * shared dependency of the project that resolves here.
	 */
	public TaskerData extractProject(PackageManager pm, Project project)
	{
		TaskerData extractData = new TaskerData();

		ConfigBundle cb = project.serialize(2);
		Project projectCopy = new Project(cb);
		projectCopy.clearAll();
		extractData.addProject(projectCopy);

		for (Dependency dep : (Set<Dependency>) project.collectItems(pm, this))
		{
			if (dep.isShared() && hasEntity(dep))
			{
				extractData.addEntityTo(resolveEntity(dep), 0);
				// addTaskTo files only named tasks in a project, so a task referenced by ID is
				// also filed in project 0 here.
				if (dep.getItemType() == ItemType.Task && dep.isIdRef())
					extractData.addTaskRef(dep.getId(), 0);
			}
		}

		return extractData;
	}

	/**
	 * Builds a new store holding the profile and its linked tasks, filed in no project. addTaskTo
	 * gives a fresh ID to any task carrying -1 or a temp ID.
	 */
	public TaskerData extractProfile(Action profile)
	{
		TaskerData extracted = new TaskerData();

		for (int tid : profile.getTaskIds())
		{
			Task2 task = getTaskById(tid);
			extracted.addTaskTo(task, -1);
		}

		extracted.addProfileTo(profile, -1);

		return extracted;
	}

	/**
	 * Adds the scene and each task in its notify keys (the true variant). Missing tasks are logged
	 * and skipped.
	 */
	public TaskerData extractScene(Content scene)
	{
		TaskerData extracted = new TaskerData();

		extracted.addSceneTo(scene, -1);

		for (Integer tid : (Set<Integer>) scene.getSceneNotifyKeys(true))
		{
			if (!hasTaskId(tid))
				Logger.logWarn(TAG, "scene " + scene.getName() + " refs non-existent tid " + tid);
			else
				extracted.addTaskTo(getTaskById(tid), -1);
		}

		return extracted;
	}

	/**
	 * Copies abstractProfile under a fresh ID with its flags and kind, filed in the source's
	 * project. With copyQuts, each anonymous linked task is copied under a fresh ID so the two
	 * profiles don't share it, while named tasks stay shared. Without copyQuts both slots are
	 * emptied.
	 */
	public Action copyProfile(Action abstractProfile, boolean copyQuts)
	{
		Action profile = new Action(abstractProfile, nextFreeId());

		profile.setFlags(abstractProfile.getFlags());

		profile.setKind(abstractProfile.getKind());

		if (copyQuts)
		{

			for (int ti = 0; ti < 2; ti++)
			{
				if (profile.hasTask(ti))
				{
					Task2 task = getTaskById(profile.getTaskId(ti));

					if (!task.hasName())
					{
						task = task.copy();
						task.setId(nextFreeId());

						profile.setTaskAt(ti, task.getId());

						addTaskTo(task, -1);
					}

				}

			}

		}
		else
		{
			profile.setTaskAt(0, -1);
			profile.setTaskAt(1, -1);
		}

		addProfileTo(profile, getProjectIndexOfProfile(abstractProfile.getId()));

		return profile;
	}

	/**
	 * Reads file into a temporary store with ID remapping and imports its single project. Error
	 * codes: 1105 with 1088 for no project, 1791 for a name already used, 553 for a missing item,
	 * 616 for several projects, and 756 for no file or a failed read.
	 */
	public ImportResult importProject(Context cx, PackageManager pm, File file)
	{
		ImportResult ir = new ImportResult();

		TaskerData importTaskerData = new TaskerData();


		Logger.logDebug(TAG, "read import data");

		if (file == null)
		{
			Logger.logWarn(TAG, "importProject: null file path");
		}
		else if (!file.exists())
		{
			Logger.logWarn(TAG, "importProject: path doesn't exist: " + file);
		}
		else if (importTaskerData.readFromSd(cx, file.getParentFile(), file.getName(), true, true))
		{
			int impProjCount = importTaskerData.getProjectCount();

			if (impProjCount == 0)
			{
				ir.error = 1105;
				ir.messageId = 1088;
				return ir;
			}

			if (impProjCount == 1)
			{
				Project project = importTaskerData.getProject(0);
				Logger.logDebug(TAG, "import project " + project.getName());

				if (hasProject(project.getName()))
				{
					ir.error = 1791;
					return ir;
				}

				importTaskerData.getTasksIn(0);

				Set tidSet = project.getTaskIdSet();
				Set sceneSet = project.getSceneNameSet();
				Set pidSet = project.getProfileIdSet();

				// Maps old task IDs to new ones, only for tasks whose ID changed on registration.
				// Profiles and scenes are rewritten with it.
				Map idRemap = new HashMap();

				// import assets, building map of old to new IDs

				Logger.logDebug(TAG, "project contents: " +
						tidSet.size()        + " tasks, " +
						project.getProfileIds().size()   + " profiles, " +
						project.getSceneNames().size()    + " scenes");

				// The ID and name sets were taken above because clearAll empties the project's
				// lists. The project is then filed here and refilled by the add calls below.
				project.clearAll();
				// addProject appends, so the new project's index is the current count.
				int ridx = getProjectCount();
				addProject(project);

				for (Object aTidSet : tidSet)
				{
					int tid = (Integer) aTidSet;

					Logger.logDebug(TAG, "handle task import: " +tid);

					if (!importTaskerData.hasTaskId(tid))
					{
						Logger.logWarn(TAG, "project refers to non-existent task ID " + tid);
						ir.error = 553;
						break;
					}

					Task2 task = importTaskerData.getTaskById(tid);

					int existingTid = task.getId();

					ImportResult subir = registerTask(task, ridx);

					// A false return from mergeResult ends the loop, with ir now holding the
					// error.
					if (!ir.mergeResult(subir))
						break;

					int newTid = ((Task2) subir.result).getId();
					if (existingTid != newTid)
					{
						idRemap.put(existingTid, newTid);
						Logger.logDebug(TAG, "task ID remap: " + existingTid + " -> " + newTid);
					}
				}

				if (!ir.hasError())
				{
					for (Object aPidSet : pidSet)
					{
						int pid = (Integer) aPidSet;
						Logger.logDebug(TAG, "handle profile import: " + pid);

						if (importTaskerData.hasProfileId(pid))
						{
							Action profile = importTaskerData.getProfile(pid);

							// tempify name in case dup of existing profile

							profile.setTempName(nextFreeId(), "impProj");
							profile.resetLinks();
							profile.touchCreateDate();

							profile.applyIdMap(idRemap);

							addProfileTo(profile, ridx);
						}
						else
						{
							Logger.logWarn(TAG, "project refers to non-existing profile ID " + pid);
							ir.error = 553;
							break;
						}
					}
				}

				if (!ir.hasError())
				{
					for (Object aSceneSet : sceneSet)
					{
						String sceneName = (String) aSceneSet;
						Logger.logDebug(TAG, "handle scene import" + sceneName);

						if (importTaskerData.hasSceneName(sceneName))
						{
							Content scene = importTaskerData.getSceneByName(sceneName);

							scene.applyVariables(idRemap);

							ImportResult sceneIR = new ImportResult();
							if (hasSceneName(scene.getName()))
							{
								sceneIR.error = 1110;
								sceneIR.detail = scene.getName();
							}
							else
							{
								addSceneTo(scene, ridx);
								sceneIR.result = scene;
							}

							if (!ir.mergeResult(sceneIR))
								break;
						}

						else
						{
							Logger.logWarn(TAG, "project refers to non-existent scene " + sceneName);
							ir.error = 553;
							break;
						}
					}
				}

				if (ir.hasError())
				{
					Logger.logWarn(TAG, "project import failed, tidy up");
					// With removeAssets true, the tidy-up also deletes the tasks, profiles and
					// scenes added to the project so far.
					removeProject(pm, ridx, true);
					return ir;
				}

				dirty = true;
				return ir;
			}

			ir.error = 616;
			ir.messageId = 1088;
			return ir;
		}

		ir.error = 756;
		return ir;
	}

	/**
	 * Imports the only scene in a file, together with its notify tasks, into projectIdx. Error
	 * codes: 756 for a missing file, 1780 for a failed read, 1105 for no scene, 616 for several,
	 * 1048 for no name, and 1005 for a name already used. Task IDs that change on registration are
	 * remapped in the scene before it is added.
	 */
	public ImportResult importScene(Context cx, File file, int projectIdx)
	{
		Context appCx = cx.getApplicationContext();
		ImportResult ir = new ImportResult();
		TaskerData importTaskerData = new TaskerData();

		if (!file.exists())
		{
			Logger.logWarn(TAG, "importSceneFromFile: path doesn't exist: " + file);
			ir.error = 756;
		}
		else if (!importTaskerData.readFromSd(appCx, file.getParentFile(), file.getName(), true, true))
		{
			ir.error = 1780;
		}
		else
		{
			int sceneCount = importTaskerData.getSceneCount();

			if (sceneCount == 0)
			{
				ir.error = 1105;
				ir.messageId = R.string.word_scene;
			}
			else if (sceneCount == 1)
			{
				Content scene = (Content) importTaskerData.getSceneList(-2, Matcher2.User, true).get(0);
				String name = scene.getName();

				if (name == null)
				{
					ir.error = 1048;
					ir.messageId = R.string.word_scene;
				}
				else if (hasSceneName(name))
				{
					ir.error = 1005;
					ir.detail = name;
				}
				else
				{
					// import sub tasks
					Map idRemap = null;
					List idsAdded = new LinkedList();

					for (Object oldRef : (Set<Integer>) scene.getSceneNotifyKeys(true))
					{
						int tid = (Integer) oldRef;

						// A missing task (error 188) or a failed registration deletes the tasks
						// added so far and ends the loop; the scene is not added.
						if (!importTaskerData.hasTaskId(tid))
							ir.error = 188;
						else
						{
							Task2 task = importTaskerData.getTaskById(tid);

							Logger.logDebug(TAG, "try task import: " + tid);

							ImportResult subir = registerTask(task, projectIdx);

							if (subir.hasError())
							{
								Logger.logDebug(TAG, "task err");
								ir.mergeResult(subir);
							}
							else
							{
								// registerTask sets the ID on the task itself, so the new ID is
								// read back from there.
								int newTid = task.getId();

								if (newTid != tid)
								{
									if (idRemap == null)
										idRemap = new HashMap();

									Logger.logDebug(TAG, "remapped task ID: " + tid + " -> " + newTid);
									idRemap.put(tid, newTid);
								}

								idsAdded.add(newTid);
							}
						}

						if (ir.hasError())
						{
							for (Object anIdsAdded : idsAdded)
								deleteTask((Integer) anIdsAdded);
							break;
						}
					}

					if (!ir.hasError())
					{
						if (idRemap != null)
							scene.applyVariables(idRemap);

						addSceneTo(scene, projectIdx);
						ir.result = scene;
					}
				}
			}
			else
			{
				ir.error = 616;
				ir.messageId = R.string.word_scene;
			}
		}

		return ir;
	}

	@Override
	public ElementKind getElementKind(String sceneName, String elementName)
	{
		Content scene = (Content)scenes.get(sceneName);

		return scene.getElement(elementName).getType();
	}

	/**
	 * Resets links on each incomplete profile in the project, and marks the store dirty only if at
	 * least one was reset.
	 */
	public void resetProfilesIn(int projectID)
	{
		List profiles = getProfilesIn(projectID);

		for (Object profile1 : profiles)
		{
			Action profile = (Action) profile1;
			if (!profile.isComplete())
			{
				profile.resetLinks();
				dirty = true;
			}
		}
	}

	/**
	 * newRIdx counts positions after the removal: moving 0 to 2 in [A, B, C, D] gives [B, C, A,
	 * D].
	 */
	public void moveProject(int curRIdx, int newRIdx)
	{
		Project project = (Project) projects.remove(curRIdx);
		projects.add(newRIdx, project);

		dirty = true;
	}

	public void moveProfileIn(int curPIdx, int ridx, int newPIdx)
	{
		Project project = (Project) projects.get(ridx);

		project.moveProfileAt(curPIdx, newPIdx);

		dirty = true;
	}

	/**
	 * Adds argument keys for the condition states on the profiles tied to taskId. A real ID takes
	 * every profile linking that task. -1 or a temp ID takes only the first profile in project
	 * listKind that has no tasks. Only contexts 4 and 5 that are condition states contribute, and
	 * null keys are skipped.
	 */
	@Override
	public void addIds(int taskId, int listKind, Collection out)
	{
		Collection profiles;
		if (taskId == -1 || isTempId(taskId))
		{
			profiles = new LinkedList();

			// only the first profile without tasks is taken
			for (Object aProfile : getProfilesIn(listKind))
			{
				Action profile = (Action) aProfile;
				if (profile.getTaskCount() == 0)
				{
					profiles.add(profile.getId());
					break;
				}
			}
		}
		else

			profiles = getProfileIdsForTask(taskId);

		for (Object profile1 : profiles)
		{
			Action profile = getProfile((Integer)(profile1));

			if (profile == null)
			{
				continue;
			}
			else
			{
				for (int ci = 4; ci < 6; ci++)
				{
					if (profile.hasContext(ci))
					{
						StateCondition condition = (StateCondition) profile.getContext(ci);

						int ecode = condition.getStateCode();

						if (StateRegistry.isConditionState(ecode))
						{
							int onPos = 0;
							// The first bundle argument holds a list that ValueListParser splits
							// into names; each name becomes one key under the state's category.
							for (String nameKey : ValueListParser.parse(condition.getBundleArg(onPos).getValue()))
							{
								String catKey = ArgKeys.categoryKey(CodeCategory.Condition, ecode);

								String argKey = ArgKeys.argKey(catKey, nameKey);

								if (argKey != null)
									out.add(argKey);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Each project setter marks the store dirty so the change gets written.
	 */
	public void setProjectName(int ridx, String name)
	{
		Project project = (Project) projects.get(ridx);
		project.setName(name);
		dirty = true;
	}

	public void setProjectProfileSort(int ridx, ProfileKind sort)
	{
		Project project = (Project) projects.get(ridx);
		project.setProfileSort(sort);
		dirty = true;
	}

	public void setProjectIcon(int ridx, ComponentSpec bmSrc)
	{
		Project project = (Project) projects.get(ridx);
		project.setIcon(bmSrc);
		dirty = true;
	}

	public void setProjectSceneSort(int ridx, Matcher2 sort)
	{
		Project project = (Project) projects.get(ridx);
		project.setSceneSort(sort);
		dirty = true;
	}

	/**
	 * Loads into the current contents without clearing them first. A bundle error is logged and
	 * nothing is loaded.
	 */
	public void fromBundle(Context cm, String descrip, Bundle bundle)
	{
		ConfigBundle configBundle = new ConfigBundle(bundle);

		if (configBundle.hasError())
		{
			Logger.logError(TAG, "fromBundle: " + descrip + ": packed bundle string error");
		}
		else
			readFromBundle(cm, configBundle, false);
	}

	/**
	 * A ConfigBundleException is caught and logged, leaving whatever was added before the throw.
	 */
	public void fromXMLString(Context cm, String descrip, String packedStr)
	{
		ConfigBundle packed = null;

		packed = new ConfigBundle(packedStr);
		if (packed.hasError())
			Logger.logError(TAG, "fromXMLString: " + descrip + ": packed xml string error");
		else
		{
			try
			{
				readFromBundle(cm, packed, false);
			}
			catch (ConfigBundleException cbe)
			{

				Logger.logError(TAG, "fromXMLString: " + cbe);
			}
		}
	}

	/**
	 * Adds every item in baseBundle to this store; callers that want a fresh store clear it first.
	 * The header keys dvi, tv and nid are dropped, dmetric is set aside for scene scaling, and
	 * indexed proj keys are read in order until the first gap. The remaining keys are tasks,
	 * profiles or scenes by type. After that, isHandled tasks are prepared, references repaired,
	 * scenes scaled to this screen, and dirty cleared.
	 */
	public void readFromBundle(Context cm, ConfigBundle baseBundle, boolean remapIds)
	{
		Context cx = cm.getApplicationContext();

		// Removing the header and project keys leaves only item bundles for the keys loop below.
		baseBundle.remove("dvi");
		baseBundle.remove("tv");
		baseBundle.remove("nid");

		String refSize = null;
		if (baseBundle.hasKey("dmetric"))
		{
			refSize = baseBundle.getString("dmetric");
			baseBundle.remove("dmetric");
		}

		int idx = 0;
		String projKey;

		while (true)
		{
			projKey = ConfigBundle.indexedKey("proj", idx);

			if (!baseBundle.hasKey(projKey))
				break;

			Project project = new Project(baseBundle.getBundle(projKey));
			projects.add(project);
			baseBundle.remove(projKey);
			Logger.logDebug(TAG, "added project: " + project.getName());

			idx++;
		}

		Logger.logDebug(TAG, "found " + projects.size() + " projects");

		Set keys = baseBundle.keys();
		ConfigBundle.prepareKeys(keys);

		Map idMap = null;
		// With remapIds, each profile gets an ID from 9999 upward in key order, and idMap records
		// old to new so projects can be updated after the loop. Example: profiles stored as 5 and
		// 8, met in that order, become 9999 and 10000.
		int nextNewId = 9999;

		boolean havePendingTasks = false;

		for (Object key1 : keys)
		{
			String key = (String) key1;

			ConfigBundle itemBundle = baseBundle.getBundle(key);

			if (itemBundle.isType("Task"))
			{
				Task2 task = new Task2(itemBundle);
				addTaskTo(task, -1);

				if (task.isHandled())
					havePendingTasks = true;

			}
			else if (itemBundle.isType("Profile"))
			{
				if (remapIds)
				{
					if (idMap == null)
						idMap = new HashMap();
					idMap.put(itemBundle.getInt("id"), nextNewId);
				}

				Action profile = new Action(cx, itemBundle, remapIds ? nextNewId++ : -1);

				// Profiles with no contexts are dropped. The rest are added without filing, since
				// projects already list them by stored ID.
				if (profile.getContextCount() > 0)
				{
					addProfileTo(profile, -1);

					for (int ci = 0; ci< profile.getContextCount(); ci++)
					{
						int contextType = profile.getContextType(ci);

						// Type 7 holds a TaskEvent and adds its event code. Types 4 to 6 hold a
						// StateCondition and add its state code.
						if (contextType == 7)
						{
							int eventKind = ((TaskEvent) profile.getItem(ci)).getEventCode();

							referencedContextIds.add(eventKind);
						}
						else if (contextType == 4 || contextType == 5 || contextType == 6)

						{
							int stateKind = ((StateCondition) profile.getItem(ci)).getStateCode();

							referencedTaskIds.add(stateKind);
						}
					}
				}
				else
				{
					Logger.logWarn(TAG, "dropping profile with no valid contexts: " + profile.toDebugString());
					// No project may go on naming it, under its stored ID.
					for (Object project : projects)
						((Project) project).removeProfile(itemBundle.getInt("id"));
				}

			}
			else if (itemBundle.isType("Scene"))
			{
				addSceneTo(new Content(itemBundle), -1);
			}
			else
			{
				Logger.logWarn(TAG, "unpack: bad object class: " + itemBundle.getType());
			}
		}

		// Projects still hold the stored IDs, so each entry is moved to its new ID.
		if (remapIds && idMap != null)
		{
			for (Object project1 : projects)
			{
				Project project = (Project) project1;
				for (Object o1 : idMap.entrySet())
				{
					Map.Entry entry = (Map.Entry) o1;
					project.moveProfile((Integer) entry.getKey(), (Integer) entry.getValue());
				}
			}
		}

		if (havePendingTasks)
			processPendingTasks();

		repairReferences();

		// dmetric holds the saving screen's width and height as two comma-separated numbers, and
		// each scene is fitted from that size to this device's. Metrics are set up on demand, and
		// the step is skipped if they are still unknown.
		if (refSize != null && getSceneCount() > 0)
		{
			String[] dimens = refSize.split(",");
			if (dimens == null || dimens.length != 2)
			{
				Logger.logWarn(TAG, "bad base metric spec: " + refSize);
			}
			else
			{
				if (!TaskerUtils.hasScreenSize())
				{
					TaskerUtils.initDensity(cx);
					TaskerUtils.initScreenMetrics(cx);
				}

				if (TaskerUtils.hasScreenSize())
				{
					float refW = Float.parseFloat(dimens[0]);
					float refH = Float.parseFloat(dimens[1]);

					for (Object aScene : scenes.values())
					{
						Content scene = (Content) aScene;
						scene.applyAspectDrag(refW, refH, TaskerUtils.getScreenWidth(), TaskerUtils.getScreenHeight());
					}
				}
				else
				{
					Logger.logWarn(TAG, "have no display metrics for this device");

				}
			}
		}

		// The contents now match the source, so nothing needs writing.
		dirty = false;
	}

	/**
	 * Builds search results into entries. Tasks, profiles and scenes are matched first, and a
	 * profile that did not match itself still appears when a linked task matched, with those tasks
	 * as children. With more than one project, results are grouped under project items and taken
	 * out of the flat lists. The rest follow: profiles first, then named tasks, then scenes.
	 */
	public void collectMatches(Context cx, EditContext editContext, List entries)
	{
		Resources res = cx.getResources();

		List tasks = new LinkedList();
		for (Object aTask : this.tasks.values())
		{
			Task2 task = (Task2) aTask;
			MatchResult result = task.buildDisplayItem(res, editContext);
			if (result != null)
				tasks.add(result);
		}

		List profiles = new LinkedList();
		for (Object aProfile : this.profiles.values())
		{
			Action profile = (Action) aProfile;

			MatchResult profileResult = profile.matchFilter(cx, editContext);
			int[] linkedTasks = profile.getTaskIds();

			for (int linkedTaskRef : linkedTasks)
			{
				for (Object oTask : tasks)
				{
					MatchResult taskResult = (MatchResult) oTask;

					if (taskResult.getId() == linkedTaskRef)
					{
						if (profileResult == null)
							profileResult = profile.makeListItem(res, editContext);

						// add task to profile as child
						profileResult.addChild(taskResult);
						break;
					}
				}
			}
			if (profileResult != null)
				profiles.add(profileResult);
		}

		List scenes = new LinkedList();

		for (Object aScene : this.scenes.values())
		{
			Content scene = (Content) aScene;
			MatchResult sceneResult = scene.buildMatchResult(tasks, cx, editContext);
			if (sceneResult != null)
				scenes.add(sceneResult);
		}

		int projCount = projects.size();

		if (projCount > 1)
		{
			for (int ri = 0; ri < projCount; ri++)
			{
				Project project = (Project) projects.get(ri);

				// makeSceneItem may give null when the project itself doesn't match;
				// makeSceneItemUnchecked then builds an item as soon as a child is found.
				MatchResult projectResult = project.makeSceneItem(res, editContext);

				for (Object o : project.getTaskIds())
				{
					int tid = (Integer) o;

					for (int ti = 0; ti < tasks.size(); ti++)
					{
						MatchResult taskResult = (MatchResult) tasks.get(ti);

						if (taskResult.getId() == tid)
						{
							if (projectResult == null)
								projectResult = project.makeSceneItemUnchecked(res, editContext);

							projectResult.addChild(taskResult);
							// Removing the result here keeps it from showing again at the top
							// level.
							tasks.remove(ti);
							break;
						}
					}
				}

				for (Object o : project.getProfileIds())
				{
					int pid = (Integer) o;

					for (int pi = 0; pi < profiles.size(); pi++)
					{
						MatchResult profileResult = (MatchResult) profiles.get(pi);

						if (profileResult.getId() == pid)
						{
							if (projectResult == null)
								projectResult = project.makeSceneItemUnchecked(res, editContext);

							projectResult.addChild(profileResult);
							profiles.remove(pi);
							break;
						}
					}
				}

				for (Object o : project.getSceneNames())
				{
					String sname = (String) o;

					for (int si = 0; si < scenes.size(); si++)
					{
						MatchResult sceneResult = (MatchResult) scenes.get(si);

						if (sceneResult.getEntity().getName().equals(sname))
						{
							if (projectResult == null)
								projectResult = project.makeSceneItemUnchecked(res, editContext);

							projectResult.addChild(sceneResult);
							scenes.remove(si);
							break;
						}
					}
				}

				if (projectResult != null)
					entries.add(projectResult);

			}
		}

		entries.addAll(profiles);

		// only want named tasks
		for (Object aTask : tasks)
		{
			MatchResult mr = (MatchResult) aTask;
			if (mr.getEntity().hasName())
				entries.add(mr);
		}

		entries.addAll(scenes);
	}

	/**
	 * Marks as shared everything that a locked project, or a shared profile, task or scene,
	 * depends on.
	 */
	public void updateDependencies(PackageManager pm)
	{
		for (Object project1 : projects)
		{
			Project project = (Project) project1;
			if (project.isLocked())
				markSharedEntities(project.collectItems(pm, this));
		}

		for (Object profile1 : profiles.values())
		{
			Action profile = (Action) profile1;
			if (profile.isShared())
				markSharedEntities(profile.getDependencies(pm, this));
		}

		for (Object task1 : tasks.values())
		{
			Task2 task = (Task2) task1;
			if (task.isShared())
				markSharedEntities(task.getDependencies(pm, this));
		}

		for (Object scene1 : scenes.values())
		{
			Content scene = (Content) scene1;
			if (scene.isShared())
				markSharedEntities(scene.getDependencies(pm, this));
		}
	}

	/**
	 * Removes the project at ridx. With removeAssets, its profiles are deleted, its scenes
	 * removed, and its tasks deleted unless a profile outside the project links them, in which
	 * case they go to the default project. Without removeAssets, everything moves to project 0,
	 * which is the next project when ridx was 0.
	 */
	public void removeProject(PackageManager pm, int ridx, boolean removeAssets)
	{
		Set sharedTids = new HashSet();
		if (removeAssets)
		{
			for (Object aTaskID : ((Project) projects.get(ridx)).getTaskIds())
			{
				int tid = (Integer) aTaskID;

				List pidsReferingTask = getProfileIdsForTask(tid);

				for (Object aPid : pidsReferingTask)
				{
					int tridx = getProjectIndexOfProfile((Integer) aPid);

					// A task is kept if any profile linking it is filed in another project, or in
					// none (index -1).
					if (tridx != ridx)
						sharedTids.add(tid);
				}
			}
		}

		// Project 0 is read after the removal, so it is the surviving default.
		Project project = (Project) projects.remove(ridx);

		Project defaultProject = (Project) projects.get(0);

		for (Object aPid : project.getProfileIds())
		{
			int pid = (Integer) aPid;

			if (removeAssets)
				deleteProfile(pid);
			else
				defaultProject.addProfile(pid);
		}

		for (Object aTaskID : project.getTaskIds())
		{
			int tid = (Integer) aTaskID;

			if (removeAssets && !sharedTids.contains(tid))
				deleteTask(tid);
			else
				defaultProject.addTask(tid);
		}

		for (Object aSceneName : project.getSceneNames())
		{
			String sceneName = (String) aSceneName;
			if (removeAssets)
				removeScene(sceneName);
			else
				defaultProject.addScene(sceneName);
		}

		dirty = true;
	}

	/**
	 * Refreshes each requested kind against installed packages; kinds not listed are left alone.
	 */
	public void updateEntities(PackageManager pm, EntityType... types)
	{
		for (EntityType type : types)
		{
			switch (type)
			{
			case Profile:
				for (Object o1 : profiles.values())
				{
					Action profile = (Action) o1;
					profile.refreshState(pm, (TaskerDataStore) this);
				}
				break;
			case Task:
				for (Object o1 : tasks.values())
				{
					Task2 task = (Task2) o1;
					task.updateActions(pm, (TaskerDataStore) this);
				}
				break;
			case Scene:
				for (Object o1 : scenes.values())
				{
					Content scene = (Content) o1;
					scene.checkTasks(pm, (TaskerDataStore) this);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Writes plain-text descriptions of every profile and then every task, each group in ascending
	 * ID order. An IO error is logged and leaves a partial file, and the writer is always closed.
	 */
	public void writeDescriptionFile(Resources res, File file)
	{
		BufferedWriter bw = null;

		try
		{
			bw = new BufferedWriter(new FileWriter(file, false),
					8192);

			for (Integer pid : TaskerUtils.sortedIntegers(profiles.keySet()))
			{
				bw.write(describeProfile((Action) profiles
						.get(pid), res, false));
				bw.write("\n\n");
			}

			for (Integer tid : TaskerUtils.sortedIntegers(tasks.keySet()))
			{
				Task2 task = (Task2) tasks.get(tid);
				bw.write("Task: " + taskHeading(res, task, -1));
				bw.write(describeTaskDetail(res, task));
				bw.write("\n");
			}
		} catch (IOException ioe)
		{
			Logger.logWarn(TAG, ioe.toString());
		} finally
		{
			TaskerUtils.closeQuietly(bw);
		}
	}

	public void moveSceneTo(String name, int targetProject, int to)
	{
		Project project = (Project) projects.get(targetProject);

		project.moveScene(name, to);

		dirty = true;
	}

	public void addTask(Task2 task)
	{
		addTaskTo(task, -1);
	}

	/**
	 * Puts a task in the map, giving it a fresh ID when it carries -1 or a temp ID. Any task with
	 * the same ID is replaced. Named tasks are indexed by name and filed in project ridx when ridx
	 * is at least 0; anonymous tasks are never filed here. A name already held by another ID is
	 * logged, and the index then points at this task.
	 */
	public void addTaskTo(Task2 task, int ridx)
	{
		int tid;

		if (task.getId() == -1)
		{
			task.setId(nextFreeId());
		}
		else if (isTempId(task.getId()))
		{
			task.setId(nextFreeId());
		}

		tid = task.getId();

		tasks.put(tid, task);

		if (task.hasName())
		{
			String tn = task.getName();

			// warn about use of existing name by another task
			if (taskIdsByName.containsKey(tn) && (Integer)taskIdsByName.get(tn) != (tid))
				Logger.logError(TAG, "addTask: task name " + tn + " tID " + tid + " conflicts with tID " + (Integer)taskIdsByName.get(tn));

			taskIdsByName.put(task.getName(), task.getId());

			if (ridx >= 0)
			{
				Project project = (Project) projects.get(ridx);
				project.addTask(tid);
			}
		}

		dirty = true;
	}

	/**
	 * For each profile with a context of item's type and the same component name, other than item
	 * itself, sets the profile's ref ID to item's owner.
	 */
	public void propagateContext(TaskerItem item)
	{
		String name = item.getComponentName();
		for (Object aProfile : profiles.values())
		{
			Action profile = (Action) aProfile;
			if (profile.hasContext(item.getType()))
			{
				TaskerItem p = profile.getContext(item.getType());

				if (p != item && p.hasComponentName() && p.getComponentName().equals(name))
					profile.setRefId(item.getOwner());
			}
		}
	}

	/**
	 * Replaces any profile with the same ID. A ridx below 0 leaves it filed in no project.
	 */
	public void addProfileTo(Action profile, int ridx)
	{
		if (profile == null)
			Logger.logError(TAG, "addProfile: called with null profile, project " + ridx);
		else
		{
			int pid = profile.getId();
			profiles.put(pid, profile);

			if (ridx >= 0)
				((Project) projects.get(ridx)).addProfile(pid);

			dirty = true;
		}
	}

	public void resetEditDate(Entity structure)
	{
		if (structure == null)
			Logger.logWarn(TAG, "resetEntityEditDate: null entity");
		else
		{
			structure.touchEditDate();
			dirty = true;
		}
	}

	/**
	 * Dispatches on entity type and files the entity in project 0.
	 */
	public void addEntityTo(Entity entity, int projectIdx)
	{
		switch (entity.getEntityType())
		{
		case Profile:
			addProfileTo((Action)entity, 0);
			break;
		case Task:
			addTaskTo((Task2)entity, 0);
			break;
		case Scene:
			addSceneTo((Content)entity, 0);
			break;
		default:
			Logger.logError(TAG, "addEntity: bad type: " + entity.getEntityType());
			break;

		}
	}

	public void addProject(Project project)
	{
		projects.add(project);
		dirty = true;
	}

	/**
	 * Keys the scene by its name, replacing any scene with that name.
	 */
	public void addSceneTo(Content scene, int projectIdx)
	{
		scenes.put(scene.getName(), scene);

		if (projectIdx >= 0)
			((Project) projects.get(projectIdx)).addScene(scene.getName());

		dirty = true;
	}

	/**
	 * Updates project lists, task actions and references in other scenes before re-keying the
	 * scene map, so no reference is left on the old name. Marks the store dirty.
	 */
	public void renameScene(Content scene, String newName)
	{
		String oldName = scene.getName();

		for (Object project : projects)
		{
			// removeScene returns -1 when the project doesn't hold the name, so only projects that
			// had the scene get the new name.
			if (((Project)project).removeScene(oldName) != -1)
				((Project)project).addScene(newName);
		}

		for (Object aTask : tasks.values())
		{
			Task2 task = (Task2)aTask;
			for (TaskAction ta : (List<TaskAction>) task.getActions())
				ta.replaceVariable(oldName, newName);
		}

		for (Object aScene : scenes.values())
		{
			Content otherScene = (Content) aScene;
			if (!otherScene.getName().equals(oldName))
				otherScene.renameReferences(oldName, newName);
		}

		// The entry is removed under the old name before setName changes it, then put back under
		// the new one.
		scenes.remove(oldName);
		scene.setName(newName);
		scenes.put(newName, scene);

		dirty = true;
	}

	/**
	 * Rebuilds activeTaskIds from the actions of tasks linked by profiles: enabled profiles only,
	 * unless disabledProfilesAlwaysActive is set.
	 */
	public void recalcActive(boolean disabledProfilesAlwaysActive)
	{
		Logger.logDebug(TAG, "recalcPLAS");

		activeTaskIds.clear();

		if (profiles != null)
		{
			Collection profiles = this.profiles.values();
			if (profiles != null)
				for (Object profile1 : profiles)
				{
					Action profile = (Action) profile1;
					if (!disabledProfilesAlwaysActive && !profile.isEnabled())
						continue;

					int[] taskIds = profile.getTaskIds();

					for (int id : taskIds)
					{
						collectReferencedIds(getTaskById(id), activeTaskIds);
					}
				}
		}
		Logger.logDebug(TAG, "recalcPLAS done");
	}

	/**
	 * Checks the scenes of the project, built-ins included.
	 */
	public boolean hasSceneElement(int projectIndex, ElementKind elementType)
	{
		boolean hasElement = false;

		for (Object aScene : getSceneList(projectIndex, true))
		{
			Content scene = (Content) aScene;
			if (scene.hasElementType(elementType))
			{
				hasElement = true;
				break;
			}
		}

		return hasElement;
	}

	/**
	 * Saves this store to autobackup.xml. When the "lph" preference is above 0, it also copies the
	 * text into a new dir under the backup dir after pruning old backups. A write that returned
	 * nothing fails only if there were changes or doSD forced it; an out-of-memory error shows a
	 * message and fails.
	 */
	public boolean autoBackup(Activity a, SharedPreferences p, Resources res, long periodicTime, boolean doSD)
	{
		boolean success = true;
		synchronized (instanceLocks[StoreKind.Passive.ordinal()])
		{
			synchronized (TaskerData.staticLock)
			{
				try {
					// backup this which is an in-mem version of the tasker data
					boolean changedSincePrevBackup = dirty || doSD;

					// dirty is read into changedSincePrevBackup before writeDevice clears it on
					// success.
					String backupText = writeDevice(a, "autobackup.xml", doSD);

					if (backupText == null)
					{
						// if changes and no data written, give error
						if (changedSincePrevBackup)
						{
							TaskerUtils.showInfo(a, 963, new Object[0]);
							success = false;
						}
					} else {
						// SD backup:
						//   <backup dir>/20100202.08-51-19-20100202.13-06-12/userbackup.xml
						//                <periodic last change time> time backup was written

						long time = System.currentTimeMillis();
						// A periodicTime of -1 makes the first stamp the current time as well.
						Calendar periodicC = Clock.calendarFor(periodicTime == -1 ?
								System.currentTimeMillis(): periodicTime);

						String dateStr = Clock.formatDate(periodicC);
						String timeStr = Clock.formatTime(periodicC, true);

						Calendar backupFC = Clock.calendarFor(time);
						String dateStr2 = Clock.formatDate(backupFC);
						String timeStr2 = Clock.formatTime(backupFC, true);

						// The name is the first stamp, a "-", then the second stamp. listBackups
						// reads the second stamp back by position as the backup time, so this
						// layout must stay 35 characters.
						String backupDirName = "" + dateStr + "." + timeStr + "-" + dateStr2 + "." + timeStr2;

						PackageManager pm = a.getPackageManager();

						File backupDir = null;
						int limitPos = p.getInt("lph",0);
						if (limitPos > 0)
						{
							File parentDir = TaskerData.getBackupDir();
							Logger.logDebug(TAG, "auto-backups required (index period " + limitPos + "), prepare dir");

							if (parentDir == null)
								Logger.logWarn(TAG, "failed to write auto-backup data, no SD card");
							else
							{
								deleteOldBackups(res, parentDir, limitPos);

								File newDir = new File(parentDir, backupDirName);
								if (TaskerUtils.mkdirIfNeeded(newDir))
								{
									Logger.logDebug(TAG, "created backup dir " + newDir);
									backupDir = newDir;
								}
							}
						}

						if (backupDir != null)
						{
							Logger.logDebug(TAG, "have dir");
							File sdFile = new File(backupDir, "userbackup.xml");
							Logger.logDebug(TAG, "stringtofile");
							TaskerUtils.writeText(backupText, sdFile, false);

							Logger.logDebug(TAG, "sent string");

							// The file is shared only when a receiver for it is installed.
							if (StorageHelper.hasReceiver(pm))
							{
								Logger.logDebug(TAG, "send backup ready broadcast");

								StorageHelper.share(a, sdFile);
							}
						}
					}
				} catch (OutOfMemoryError oom) {
					TaskerUtils.showErrorResource(a, 523, new Object[0]);
					Logger.logWarn(TAG, "spdaa: oom");
					success = false;
				}
			}

			// After a good write, this store replaces the Active one and the Passive slot is
			// emptied with a GC hint.
			if (success)
			{
				// this becomes the active data
				synchronized (instanceLocks[StoreKind.Active.ordinal()])
				{
					Logger.logDebug(TAG, "this -> active");

					setInstance(StoreKind.Active, this);
					Logger.logDebug(TAG, "remove passive");

					clearInstance(StoreKind.Passive, true);

				}
			}
		}
		return success;
	}

	/**
	 * Loads filename from tdDir, replacing all contents and unbinding old profiles, but clears the
	 * store only once the file is found. It returns false only on a failed parse, or, with
	 * explicitImport, for a null dir or a missing file; without explicitImport those two cases
	 * return true and leave the store untouched. remapIds renumbers profiles as readFromBundle
	 * describes.
	 */
	public boolean readFromSd(Context cm, File tdDir, String filename, boolean explicitImport, boolean remapIds)
	{
		Context cx = cm.getApplicationContext();
		boolean readOk = false;
		boolean okValue = true;

		synchronized (staticLock)
		{
			try
			{
				if (tdDir == null)
				{
					Logger.logError(TAG, "readSD: null dir");

					if (explicitImport)
						okValue = false;
				}
				else
				{
					File dataFile = new File(tdDir, filename);

					if (dataFile.exists())
					{
						clearAll(true);
						dirty = true;

						ConfigBundle configBundle = new ConfigBundle(dataFile);

						if (configBundle.hasError())
						{
							Logger.logError(TAG, "readSD: packed xml string error");
						}
						else
						{
							try
							{
								configBundle.skipHeader(8);

								readFromBundle(cx, configBundle, remapIds);

								readOk = true;
							} catch (Exception e)
							{
								Logger.logErrorWithCause(TAG, "readSD", e);
							} finally
							{
								// The key is dropped after every parse attempt, whether or not it
								// worked.
								StreamCrypt.removeKey("!(%)(DJJJ!!");
							}
						}

						// A bundle error leaves readOk false, so the store stays empty and the
						// call fails.
						okValue = readOk;
					}
					else if (explicitImport)
					{
						Logger.logError(TAG, "readSD: file doesn't exist: " + dataFile);

						okValue = false;
					}
				}
			}

			catch (Exception e)
			{

				Logger.logErrorWithCause(TAG, "readSD: failed:", e);
				okValue = false;
			}
		}
		return okValue;
	}

	/**
	 * Loads an app-private file, replacing the contents without unbinding profiles. Returns false
	 * when the file can't be opened or parsed. No header is skipped here, unlike readAsset and
	 * readFromSd.
	 */
	public boolean readFromDevice(Context cm, String path)
	{
		Context cx = cm.getApplicationContext();
		boolean gotData = false;

		synchronized (staticLock)
		{
			clearAll(false);
			ConfigBundle configBundle = null;

			try
			{
				configBundle = new ConfigBundle(cx.openFileInput(path));
			}
			catch (Exception e)
			{
				Logger.logErrorWithCause(TAG, "readDevice", e);
			}

			if (configBundle == null)
			{
				Logger.logError(TAG, "readDevice: null packed object");
				gotData = false;
			} else {
				if (configBundle.hasError())
				{
					Logger.logError(TAG, "readDevice: packed xml string error");
					gotData = false;
				} else
				{
					readFromBundle(cx, configBundle, false);

					gotData = true;
					dirty = false;
				}
			}
		}
		return gotData;
	}

	/**
	 * For each action with a subtype argument, adds the editor scene that argument names, filed in
	 * project 0, when the name is one of the action's editor names and no scene has it yet.
	 * Returns whether any scene was added.
	 */
	public boolean ensureActions(Context cx, Task2 task)
	{
		boolean addedOne = false;

		for (TaskAction ta : (List<TaskAction>) task.getActions())
		{
			TaskAction action = ta;

			int aType = action.getCode();
			int argSub = ActionSpecs.getActionSubtype(aType);

			if (argSub != -1)
			{
				String needName = action.getStringArg(argSub).getValue();

				for (String editorName : ActionSpecs.getEditorNames(aType, argSub))
				{
					if (needName.equals(editorName) && !hasSceneName(needName))
					{
						addEntityTo(ActionSpecs.createEditor(cx, needName), 0);

						addedOne = true;
						break;
					}
				}
			}
		}

		return addedOne;
	}

	public boolean hasContextNamed(String name, int type)
	{
		return getContextByName(name, type) != null;
	}

	/**
	 * Writes getXmlString(options) to filename under path in the external storage dir, making dirs
	 * as needed, under staticLock. Returns false when there is no storage, no data, or the write
	 * fails.
	 */
	public boolean exportXml(String path, String filename, int options)
	{
		boolean gotData = false;

		synchronized (staticLock)
		{
			File sdDir = TaskerUtils.getSdCardDir();

			if (sdDir != null)
			{
				File outDir = new File(sdDir, path);

				if (!outDir.exists())
					outDir.mkdirs();

				File outputFile = new File(outDir, filename);

				String data = getXmlString(options);
				if (data != null)
					gotData = TaskerUtils.writeText(data, outputFile, false);
			}
		}

		return gotData;
	}

	@Override
	public boolean hasElement(String sceneName, String elementName, boolean unused)
	{
		Content scene = getSceneByName(sceneName);

		return (scene != null) ?
				scene.hasElement(elementName) :
				false;
	}

	@Override
	public boolean hasEntity(Dependency d)
	{
		Entity entity = resolveEntity(d);

		return entity != null;
	}

	/**
	 * Only Matcher2.Alpha sorts; any other value keeps key order.
	 */
	public ArrayList getSceneList(int projIdx, Matcher2 sort, boolean entityCheck)
	{
		ArrayList scenes = getSceneList(projIdx, entityCheck);

		if (sort == Matcher2.Alpha)
			Collections.sort(scenes, new ProfileNameComparator(this));

		return scenes;
	}

	/**
	 * projIdx -2 takes every scene in the map, in its key order; any other index takes the
	 * project's scene names. With includeBuiltin false, built-in scene names are skipped.
	 */
	public ArrayList getSceneList(int projIdx, boolean includeBuiltin)
	{
		ArrayList scenes = new ArrayList();
		Collection keys;

		if (projIdx == -2)
		{
			keys = this.scenes.keySet();
		}
		else
		{
			keys = ((Project) projects.get(projIdx)).getSceneNames();
		}

		for (Object key : keys)
		{
			if (includeBuiltin || !SceneBuilder.isBuiltinScene((String)key))
				scenes.add(this.scenes.get((String) key));
		}

		return scenes;
	}

	@Override
	public ArrayList getTaskIcons(ArrayList items)
	{
		ArrayList icons = new ArrayList();

		for (Object item : items)
		{
			Task2 task = (Task2) item;
			icons.add(task.getIcon());
		}

		return icons;
	}

	/**
	 * Returns the first context of that type with this component name, searching profiles in
	 * profilesWithContext order, or null if there is none.
	 */
	public TaskerItem getContextByName(String name, int type)
	{
		for (Object aProfile : profilesWithContext(null, type))
		{
			TaskerItem item = ((Action) aProfile).getContext(type);
			if (item.hasComponentName() && item.getComponentName().equals(name))
				return item;
		}

		return null;
	}

	/**
	 * Profiles and tasks resolve by ID or by name, depending on isIdRef; scenes resolve only by
	 * name. Unknown types are logged and give null, as do missing items.
	 */
	public Entity resolveEntity(Dependency dep)
	{
		Entity entity;

		switch (dep.getItemType())
		{
		case Profile:
			entity = dep.isIdRef() ? getProfile(dep.getId()) : getProfileByName(dep.getName());
			break;
		case Task:
			entity = dep.isIdRef() ? getTaskById(dep.getId()) : getItemByName(dep.getName());
			break;
		case Scene:
			entity = getSceneByName(dep.getName());
			break;
		default:
			Logger.logError(TAG, "getEntity: bad type: " + dep.getItemType());
			entity = null;
			break;
		}

		return entity;
	}

	/**
	 * Imports a single task from a text file into projectIdx. The file may hold a bare Task, or a
	 * full store with exactly one task. The task must be named, then goes through registerTask,
	 * whose result is returned. Error codes: 1692 unreadable, 1551 bad bundle, 1780 other type or
	 * no task, 1105 none, 616 several, 1698 bundle exception, 1048 unnamed.
	 */
	public ImportResult importTaskFile(Context cm, File file, int projectIdx)
	{
		Context cx = cm.getApplicationContext();
		ImportResult ir = new ImportResult();
		String text = TaskerUtils.readFileText(file);

		if (text == null)
			ir.error = 1692;
		else
		{
			ConfigBundle configBundle = new ConfigBundle(text);

			if (configBundle.hasError())
				ir.error = 1551;
			else
			{
				Task2 task = null;

				if (configBundle.getType().equals("Task"))
				{
					try
					{
						task = new Task2(configBundle);
						if (task.isHandled())
							task.prepareDisplay(this);
					}
					catch (Exception e)
					{
						Logger.logErrorWithCause(TAG, "importTaskFromFile", e);
					}
				}
				else if (configBundle.getType().equals("TaskerData"))
				{
					TaskerData importTaskerData = new TaskerData();
					configBundle.skipHeader(8);

					try
					{
						importTaskerData.readFromBundle(cx, configBundle, true);

						int taskCount = importTaskerData.getTaskCount();

						if (taskCount == 0)
						{
							ir.error = 1105;
							ir.messageId = 498;
							task = null;
						}
						else if (taskCount == 1)
						{
							// With exactly one task in the map, its first key is that task's ID.
							task = importTaskerData.getTaskById((Integer) importTaskerData.tasks.keySet().iterator().next());
						}
						else
						{
							ir.error = 616;
							ir.messageId = 498;
						}
					}
					catch (ConfigBundleException cbe)
					{
						ir.error = 1698;
						ir.messageId = cbe.messageId;
						task = null;
					}
				}
				else
					ir.error = 1780;

				// A null task with no error ends here too, covering a failed Task parse; an error already set is kept.
				if (!ir.hasError() && task != null)
				{
					if (!task.hasName())
					{
						ir.error = 1048;
						ir.messageId = 498;
					}
					else
						ir = registerTask(task, projectIdx);
				}
				else if (!ir.hasError())
					ir.error = 1780;
			}
		}

		return ir;
	}

	/**
	 * Files a task ID in a project without checking that the task exists. A ridx below 0 does
	 * nothing.
	 */
	public void addTaskRef(int tid, int ridx)
	{
		if (ridx >= 0)
			((Project) projects.get(ridx)).addTask(tid);
	}

	public void moveTaskIn(int curIdx, int ridx, int newIdx)
	{
		Project project = (Project) projects.get(ridx);

		project.moveTask(curIdx, newIdx);

		dirty = true;
	}

	/**
	 * Only unfiles the scene; it stays in the scenes map.
	 */
	public void removeSceneFrom(int ridx, String matchName)
	{
		if (ridx >= 0)
		{
			((Project) projects.get(ridx)).removeScene(matchName);
			dirty = true;
		}
	}

	public void sortProject(int ridx, ListFilter sort)
	{
		Project project = (Project) projects.get(ridx);
		project.setTaskSort(sort);
		dirty = true;
	}

	/**
	 * Replaces the task with the same ID. The old task's name is taken out of the index first, so
	 * after a rename the old name no longer points at this ID. The new task is not filed in any
	 * project here.
	 */
	public void mergeTask(Task2 task)
	{
		int tid = task.getId();

		// remove old task with same id, adjust aliases
		Task2 oldTask = ((Task2) tasks.get(tid));
		if (oldTask != null && oldTask.hasName())
		{
			if (taskIdsByName.containsKey(oldTask.getName()))
				taskIdsByName.remove(oldTask.getName());
			else
				Logger.logWarn(TAG, "mergeMacro: old macro has name but is not in aliases");
		}

		Logger.logDebug(TAG, "mergeMacro: do add: " + task.getDisplayName());
		addTaskTo(task, -1);
	}

	/**
	 * Empties task slot conType of p. The task it held is deleted when it is anonymous and no
	 * profile links it any more. For a mirrored profile losing slot 0 while slot 1 holds a task,
	 * that task moves to slot 0.
	 */
	public void removeContext(Action p, int conType)
	{
		int tid = p.getTaskId(conType);
		p.takeTaskId(conType);

		if (!((Task2) tasks.get(tid)).hasName())
		{
			// is the old task still referenced elsewhere? if not, remove it

			if (countProfilesFor(tid) == 0)
				deleteTaskAux(tid);

		}

		if (p.isMirrored() && conType == 0 && p.hasTask(1))
		{
			tid = p.takeTaskId(1);
			p.setTaskAt(0, tid);
		}

	}

	public boolean isActiveTask(int id)
	{
		return activeTaskIds.contains(id);
	}

	@Override
	public boolean hasItem(String name)
	{
		return this.taskIdsByName.containsKey(name);
	}

	/**
	 * Makes project filing consistent and returns false if anything was changed. An item filed in
	 * several projects stays only in the first. Profiles, named tasks and scenes filed nowhere go
	 * to project 0. IDs and names filed in a project but absent from the store are removed from
	 * every project. verbose controls the logging.
	 */
	public boolean fixProjects(boolean verbose)
	{
		boolean ok = true;

		Set pids = new HashSet();
		Set tids = new HashSet();
		Set scenes = new HashSet();

		// These three sets collect every profile ID, named-task ID and scene name that exists in
		// the store. Filed entries missing from them end up in the k sets below and are unfiled.
		Set missProfileRids = new HashSet();
		Set missTaskRids = new HashSet();
		Set missSceneRids = new HashSet();

		Set kPids = new HashSet();
		Set kTids = new HashSet();
		Set kScenes = new HashSet();

		boolean anyFixes = false;

		for (Object project1 : projects)
		{
			Project project = (Project) project1;

			for (Object o2 : project.getProfileIdSet())
			{
				int pid = (Integer) o2;

				if (pids.contains(pid))
				{
					Logger.logConditional(TAG, verbose, "cafp: profile ID " + pid + " reffed in multiple projects (fixed)");

					ok = false;
					anyFixes = true;
					project.removeProfile(pid);
				}
				else
					pids.add(pid);
			}

			for (Object o1 : project.getTaskIdSet())
			{
				int tid = (Integer) o1;

				if (tids.contains(tid))
				{
					Logger.logConditional(TAG, verbose, "cafp: task ID " + tid + " reffed in multiple projects (fixed)");

					ok = false;
					anyFixes = true;
					project.removeTask(tid);
				}
				else
					tids.add(tid);
			}

			for (Object aScene : project.getSceneNameSet())
			{
				String sceneName = (String) aScene;
				if (scenes.contains(sceneName))
				{
					Logger.logConditional(TAG, verbose, "cafp: scene " + sceneName + " reffed in multiple projects (fixed)");

					ok = false;
					anyFixes = true;
					project.removeScene(sceneName);
				}
				else
					scenes.add(sceneName);
			}
		}

		for (Object o : profiles.keySet())
		{
			int pid = (Integer) o;

			if (!pids.contains(pid))
			{
				Logger.logConditional(TAG, verbose, "cafp: fixed: unfiled profile: " + ((Action) profiles.get(pid)).getId());

				ok = false;
				anyFixes = true;
				((Project) projects.get(0)).addProfile(pid);
			}

			missProfileRids.add(pid);
		}

		// Only named tasks are checked, so a filed anonymous task ID lands in kTids and is
		// unfiled.
		for (Object o : taskIdsByName.values())
		{
			int tid = (Integer) o;

			if (!tids.contains(tid))
			{
				Logger.logConditional(TAG, verbose, "cafp: fixed: unfiled named task: " + ((Task2) tasks.get(tid)).getId());

				ok = false;
				anyFixes = true;
				((Project) projects.get(0)).addTask(tid);

			}

			missTaskRids.add(tid);
		}

		for (Object sceneName1 : this.scenes.keySet())
		{
			String sceneName = (String) sceneName1;
			if (!scenes.contains(sceneName))
			{
				Logger.logConditional(TAG, verbose, "cafp: fixed: unfiled scene: " + ((Content) this.scenes.get(sceneName)).getName());

				ok = false;
				anyFixes = true;
				((Project) projects.get(0)).addScene(sceneName);
			}

			missSceneRids.add(sceneName);
		}

		for (Object pid : pids)
		{
			if (!missProfileRids.contains(pid))
				kPids.add(pid);
		}

		for (Object tid : tids)
		{
			if (!missTaskRids.contains(tid))
				kTids.add(tid);
		}

		for (Object sceneName : scenes)
		{
			if (!missSceneRids.contains(sceneName))
				kScenes.add(sceneName);
		}

		for (Object o : kPids)
		{
			int pid = (Integer) o;

			for (Object aProject : projects)
			{
				((Project) aProject).removeProfile(pid);
			}

			Logger.logConditional(TAG, verbose, "cafp: fixed: unknown project profile: " + pid);

			ok = false;
			anyFixes = true;
		}

		for (Object kTid : kTids)
		{
			int tid = (Integer) kTid;

			for (Object aProject : projects)
			{
				((Project) aProject).removeTask(tid);
			}

			Logger.logConditional(TAG, verbose, "cafp: fixed: unknown project task: " + tid);

			ok = false;
			anyFixes = true;
		}

		for (Object kScene : kScenes)
		{
			String sceneName = (String) kScene;

			for (Object aProject : projects)
			{
				((Project) aProject).removeScene(sceneName);
			}

			ok = false;
			anyFixes = true;

			Logger.logConditional(TAG, verbose, "cafp: fixed: unknown project scene: " + sceneName);

		}

		if (anyFixes)
			dirty = true;

		return ok;
	}

	/**
	 * Gathers name-value pairs from plugin actions in tasks and from condition-state contexts of
	 * types 4 to 6, filtered by collectPair with setNotGet. Tasks are read first, so a profile
	 * pair with the same name overrides a task pair.
	 */
	public HashMap collectVariableMap(boolean setNotGet)
	{
		HashMap vars = new HashMap();

		for (Object aTask : tasks.values())
		{
			Task2 task = (Task2)aTask;
			for (TaskAction ta : (List<TaskAction>) task.getActions())
			{
				if (!ActionSpecs.isPluginAction(ta.getCode()))
					continue;

				collectPair(ta, vars, setNotGet);
			}
		}

		for (Object aProfile : profiles.values())
		{
			Action profile = (Action)aProfile;
			for (int conIdx = 0; conIdx < profile.getContextCount(); conIdx++)
			{
				TaskerItem item = profile.getItem(conIdx);
				int type = item.getType();
				if (type >= 4 && type <= 6)
				{
					StateCondition sc = (StateCondition)item;

					if (StateRegistry.isConditionState(sc.getStateCode()))
						collectPair(sc, vars, setNotGet);
				}
			}
		}

		return vars;
	}

	@Override
	public List getEntries(String sceneName, int varIdx)
	{
		return ((Content) scenes.get(sceneName)).getElementNames(varIdx);
	}

	/**
	 * idx is a slot, 0 or 1. A value of 2 or more is logged and gives null.
	 */
	public Task2 getTaskFor(Action p, int idx)
	{
		Task2 task = null;

		if (idx >= 2)
			Logger.logError(TAG, "getTaskByType: bad type: " + idx);
		else
			task = getTaskById(p.getTaskId(idx));

		return task;
	}

	/**
	 * Returns the first named profile, in map order, whose name equals nname exactly, or null if
	 * there is none.
	 */
	public Action getProfileByName(String nname)
	{
		Action profile = null;

		for (Object o : profiles.values())
		{
			Action p = (Action) o;
			if (p.hasName() && p.getName().equals(nname))
			{
				profile = p;
				break;
			}
		}

		return profile;
	}

	/**
	 * Reads path into a temporary store with remapping and imports its only profile through
	 * importProfileById. Error codes: 1105 no profile, 616 several, 756 no file or a failed read.
	 */
	public ImportResult importProfileFile(Context cx, File path, int projectIdx)
	{
		Context appCx = cx.getApplicationContext();
		ImportResult ir = new ImportResult();
		TaskerData importTaskerData = new TaskerData();

		if (path == null)
		{
			Logger.logWarn(TAG, "importProfile: null file path");
		}
		else if (!path.exists())
		{
			Logger.logWarn(TAG, "importProfile: path doesn't exist: " + path);
		}
		else if (importTaskerData.readFromSd(appCx, path.getParentFile(), path.getName(), true, true))
		{
			int impProfCount = importTaskerData.getProfileCount();

			if (impProfCount == 0) {
				ir.error = 1105;
				ir.messageId = 1088;
				return ir;
			}

			if (impProfCount == 1)
				return importProfileById(importTaskerData, (Integer) (importTaskerData.getProfileIdSet().iterator().next()), projectIdx);

			ir.error = 616;
			ir.messageId = 923;
			return ir;
		}

		ir.error = 756;
		return ir;
	}

	/**
	 * Clears everything, unbinding profiles, and leaves the store dirty.
	 */
	public void resetAll()
	{
		clearAll(true);
	}

	/**
	 * Files pid without checking that it exists. A ridx below 0 does nothing.
	 */
	public void addProfileToProject(int pid, int ridx)
	{
		if (ridx >= 0)
		{
			((Project) projects.get(ridx)).addProfile(pid);
			dirty = true;
		}
	}

	public boolean isReferencedContext(int cid)
	{
		return referencedContextIds.contains(cid);
	}

	@Override
	public ArrayList getAll()
	{
		ArrayList names = new ArrayList();

		for (Object aProfile : profiles.values())
		{
			Action profile = (Action) aProfile;
			if (profile.hasName())
				names.add(profile.getName());
		}

		Collections.sort(names);

		return names;
	}

	/**
	 * Copies p without its tasks under a fresh ID, into p's project. Every context index from 0 to
	 * 7 other than type is cleared, and the copy is then normalized.
	 */
	public Action keepOnlyContext(Action p, int type)
	{
		Action copy = copyProfile(p, false);

		// remove everything but given context type
		for (int ci = 0; ci < 8; ci++)
		{
			if (ci != type)
				if (copy.hasContext(ci))
				{
					copy.clearTask(ci);
				}
		}
		copy.normalize();

		return copy;
	}

	/**
	 * Only unfiles the profile; it stays in the map.
	 */
	public void removeProfileFrom(int ridx, int pid)
	{
		if (ridx >= 0)
		{
			((Project) projects.get(ridx)).removeProfile(pid);
			dirty = true;
		}
	}

	public void addSceneToProject(String name, int ridx)
	{
		if (ridx >= 0)
		{
			((Project) projects.get(ridx)).addScene(name);
			dirty = true;
		}
	}

	public boolean isReferencedTask(int tid)
	{
		return referencedTaskIds.contains(tid);
	}


	public boolean hasTaskName(String name)
	{
		return this.taskIdsByName.containsKey(name);
	}

	/**
	 * True for a named task that is filed in no project.
	 */
	public boolean isUnfiledNamed(Task2 task)
	{
		return task.hasName() && getProjectIndexOfTask(task.getId()) == -1;
	}

	public Action newProfile(Context cx)
	{
		return new Action(cx, nextFreeId());
	}

	/**
	 * Resets links on profiles that are shared or temporary.
	 */
	public void resetLinkedProfiles()
	{
		for (Object o2 : profiles.values())
		{
			Action profile = ((Action)o2);
			if (profile.isShared() || profile.isTemp())
				profile.resetLinks();
		}
	}

	public void removeTaskFromProject(int ridx, int tid)
	{
		if (ridx >= 0)
		{
			((Project) projects.get(ridx)).removeTask(tid);
			dirty = true;
		}
	}

	@Override
	public boolean hasTaskId(int tid)
	{
		return tasks.containsKey(tid);
	}

	/**
	 * Logs an unknown ID and returns null for it.
	 */
	@Override
	public Task2 getTaskById(int id)
	{
		Task2 m = null;

		if (!tasks.containsKey(id))
			Logger.logWarn(TAG, "getMacroByID: non-existent ID " + id);
		else
			m = (Task2) tasks.get(id);

		return m;
	}

	public Project getProjectByName(String name)
	{
		for (Object project : projects)
		{
			Project proj = (Project) project;
			if (proj.getName().equals(name))
				return proj;
		}

		return null;
	}

	public void addTaskRefs(Context c)
	{
		for (Object aTask : tasks.values())
		{
			Task2 task = (Task2)aTask;

			ensureActions(c, task);
		}
	}

	/**
	 * True when a named task is shared, or when a shared profile links a named task.
	 */
	public boolean hasActiveTasks()
	{
		for (Object aTask : tasks.values())
		{
			Task2 task = (Task2)aTask;
			if (task.hasName() && task.isShared())
				return true;
		}

		for (Object aProfile : profiles.values())
		{
			Action profile = (Action)aProfile;
			if (profile.isShared())
			{
				int[] ids = profile.getTaskIds();

				for (int id : ids)
				{
					if (getTaskById(id).hasName())
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Logs a missing ID; the result is then null.
	 */
	public Action getProfile(int id)
	{
		if (!profiles.containsKey(id))
			Logger.logWarn(TAG, "no profile ID: " + id);
		return (Action) profiles.get(id);
	}

	/**
	 * Rebuilds activeTaskIds from the actions of every task, linked or not, plus the actions of
	 * items in every scene's list elements. recalcActive is the narrower, profile-based version.
	 */
	public void rebuildActive()
	{
		activeTaskIds.clear();

		for (Object aTask : tasks.values())
		{
			Task2 task = (Task2)aTask;
			collectReferencedIds(task, activeTaskIds);
		}

		for (Object aScene : scenes.values())
		{
			Content scene = (Content)aScene;
			for (Object o : scene.getElementsOfType(ElementKind.LIST))
			{
				SceneElement element = (SceneElement) o;
				for (ListItem item : (List<ListItem>) element.asList().getItems())
				{
					if (item.hasAction())
						activeTaskIds.add(item.getAction().getCode());
				}
			}
		}
	}

	public boolean hasProject(String name)
	{
		return indexOfProject(name) != -1;
	}

	public int getTaskCount()
	{
		return tasks.size();
	}

	public int indexOfProject(String name)
	{
		int i = 0;

		for (Object project : projects)
		{
			Project proj = (Project) project;
			if (proj.getName().equals(name))
				return i;

			i++;
		}

		return -1;
	}

	@Override
	public boolean hasProfileId(int profileId)
	{
		return profiles.containsKey(profileId);
	}

	public int getNameCount()
	{
		return taskIdsByName.size();
	}

	/**
	 * Each profile ID appears once, even if both of its slots hold taskId.
	 */
	public List getProfileIdsForTask(int taskId)
	{
		List profiles = new ArrayList();

		for (Object profile1 : this.profiles.values())
		{
			Action profile = (Action) profile1;

			int[] taskIds = profile.getTaskIds();
			for (int id : taskIds)
			{
				if (id == taskId)
				{
					profiles.add(profile.getId());
					break;
				}
			}
		}

		return profiles;
	}

	@Override
	public boolean hasSceneName(String item)
	{
		return scenes.containsKey(item);
	}

	public int countProfilesFor(int tid)
	{
		List profiles = getProfileIdsForTask(tid);

		return profiles.size();
	}

	/**
	 * Returns the map's live key set, so later changes to profiles show through it.
	 */
	public Set getProfileIdSet()
	{
		return profiles.keySet();
	}

	public Content getSceneByName(String pid)
	{
		return (Content) scenes.get(pid);
	}

	public int getSceneCount()
	{
		return scenes.size();
	}

	/**
	 * Packs the store into a bundle rooted at TaskerData: header keys tv and dvi, then tasks,
	 * profiles, projects if any, and scenes if any. When there are scenes and ioStyle bit 0x20 or
	 * 2 is set, dmetric records this screen's size so readFromBundle can rescale scenes on another
	 * device.
	 */
	@Override
	public ConfigBundle buildXmlData(final int ioStyle)
	{
			ConfigBundle configBundle;

			configBundle = new ConfigBundle("TaskerData", 1);
			configBundle.addKeys(new String[]{"dvi", "tv"});

			configBundle.putString("tv", "4.2u3");
			configBundle.putString("dvi", String.valueOf(1));

			configBundle.putEntities("task", tasks, ioStyle);
			configBundle.putEntities("prof", profiles, ioStyle);

			if (projects.size() > 0)
				configBundle.putList("proj", projects, ioStyle);

			if (scenes.size() > 0)
			{
				configBundle.putEntities("scene", scenes, ioStyle);

				if (((ioStyle & 0x20) > 0 || (ioStyle & 2) > 0) && TaskerUtils.hasScreenSize())
				{
					configBundle.putString("dmetric", TaskerUtils.getScreenSizeString());
				}
			}

			return configBundle;
	}

	/**
	 * Drops the scene, unfiles it from every project, and deletes the anonymous tasks among its
	 * notify keys; named ones stay.
	 */
	public void removeScene(String pid)
	{
		Content scene = (Content) scenes.remove(pid);

		for (Object project : projects)
		{
			((Project) project).removeScene(pid);
		}

		for (Object oldRef : (Set<Integer>) scene.getSceneNotifyKeys(true))
		{
			int tid = (Integer) oldRef;
			if (hasTaskId(tid) && !getTaskById(tid).hasName())
				deleteTask(tid);
		}

		dirty = true;
	}

	/**
	 * Clears references from every profile and flags every scene's elements for the task before
	 * removing it, so nothing is left naming the ID.
	 */
	public void deleteTask(int tid)
	{
		Logger.logDebug(TAG, "delete task: " + tid);
		for (Object o1 : profiles.values())
		{
			Action profile = (Action) o1;
			profile.clearTaskRef(tid);
		}

		for (Object aScene : scenes.values())
		{
			Content scene = (Content) aScene;
			Logger.logDebug(TAG, "scene: " + scene.getName() + " delete task refs by id: " + tid);
			scene.setElementsFlag(tid);
		}

		deleteTaskAux(tid);

	}

	@Override
	public boolean isScenePinned(String name)
	{
		Content scene = getSceneByName(name);

		return scene != null && scene.isPinned();
	}

	/**
	 * Unbinds and releases the profile, deletes its anonymous tasks, and unfiles it. Named tasks
	 * remain.
	 */
	public void deleteProfile(int pid)
	{
		Action profile = (Action) profiles.get(pid);
		profile.unbind();
		profile.release();

		int[] taskIDS = profile.getTaskIds();

		for (int tid : taskIDS)
		{
			if (!getTaskById(tid).hasName())
				deleteTaskAux(tid);
		}

		profiles.remove(pid);

		for (Object project : projects)
		{
			((Project) project).removeProfile(pid);
		}

		dirty = true;
	}

	public boolean isDirty()
	{
		return dirty;
	}

	@Override
	public boolean isDefined(String name)
	{
		return ((Content) scenes.get(name)).hasContent();
	}

	/**
	 * Always adds bit 1 to ioStyle when building the bundle, while toText gets the original style.
	 * A build failure is logged and gives null. With bit 4 set, the key is removed afterwards
	 * whatever happened.
	 */
	public String getXmlString(final int ioStyle)
	{
		ConfigBundle dataBundle = null;

		try
		{
			dataBundle = buildXmlData(ioStyle | 1);
		} catch (Exception e) {
			Logger.logErrorWithCause(TAG, "getAsXMLString", e);
		} finally {
			if ((ioStyle & 4) > 0) StreamCrypt.removeKey("!(%)(DJJJ!!");
		}

		return dataBundle == null ? null :  dataBundle.toText(ioStyle);

	}

	/**
	 * Returns a deep copy, so edits don't touch the stored scene. Unknown names are logged and
	 * give null.
	 */
	@Override
	public Content getSceneCopy(String pid)
	{
		Content scene = null;

		if (scenes.containsKey(pid))
			scene = ((Content) scenes.get(pid)).deepCopy();
		else
			Logger.logError(TAG, "getSceneCopy: unknown scene: " + pid);
		return scene;
	}

	public void markDirty()
	{
		dirty = true;
	}

	/**
	 * Returns null unless a named task has this name.
	 */
	@Override
	public ComponentSpec getTaskIconSpec(String name)
	{
		ComponentSpec icon = null;

		if (hasItem(name))
			icon = getItemByName(name).getIcon().getSpec();

		return icon;
	}

	/**
	 * Deletes profiles that are both empty and disabled. IDs are gathered first because
	 * deleteProfile edits the map.
	 */
	public void deleteUnlinkedProfiles()
	{
		Set toDelete = new HashSet();

		for (Object o : profiles.values())
		{
			Action profile = (Action) o;
			if (profile.isEmpty())
				if (!profile.isEnabled())
					toDelete.add(profile.getId());
		}

		for (Object aToDelete : toDelete)
		{
			int pid = (Integer) aToDelete;
			deleteProfile(pid);
		}
	}

	/**
	 * Returns -1 when no task has this name.
	 */
	public int getTaskIdByName(String name)
	{
		int tid = -1;

		if (hasItem(name))
			tid = getItemByName(name).getId();

		return tid;
	}

	/**
	 * Returns the names of all named tasks in alphabetical order.
	 */
	@Override
	public ArrayList getAllNames()
	{
		return filterItems(getTasksFor(-2, ListFilter.Alpha));
	}

	/**
	 * Checks the context type on every profile.
	 */
	public boolean hasContextOfType(int type)
	{
		boolean has = false;

		for (Object aProfile : profiles.values())
		{
			Action profile = (Action) aProfile;
			if (profile.hasContext(type))

			{
				has = true;
				break;
			}
		}

		return has;
	}

	public int getProfileCount()
	{
		return profiles.size();
	}

	/**
	 * ridx -2 takes every task, named or not; any other index takes the project's task IDs in
	 * project order.
	 */
	public ArrayList getTasksIn(int ridx)
	{
		ArrayList tmp = new ArrayList();
		Collection ids;

		if (ridx == -2)
		{
			ids = this.tasks.keySet();
		}
		else
		{
			ids = ((Project) projects.get(ridx)).getTaskIds();
		}

		for (Object id : ids)
		{
			int tid = (Integer) id;
			tmp.add(tasks.get(tid));
		}

		return tmp;
	}

	@Override
	public WindowMode getSceneProperties(String name)
	{
		return getSceneByName(name).getPropsViewer();
	}

	/**
	 * Returns the index of the first project that files pid, or -1.
	 */
	public int getProjectIndexOfProfile(int pid)
	{
		int ridx = 0;

		for (Object project : projects)
		{
			Project proj = (Project) project;
			if (proj.hasProfile(pid))
				return ridx;

			ridx++;
		}

		return -1;
	}

	public List getEnabledProfiles()
	{
		List enabled = new ArrayList();

		for (Object anAll : profiles.values())
		{
			Action profile = (Action) anAll;
			if (profile.isEnabled())
				enabled.add(profile);
		}

		return enabled;
	}

	@Override
	public int getProjectIndexOfTask(int tid)
	{
		int index = 0;

		for (Object project : projects)
		{
			Project proj = (Project) project;
			if (proj.hasTask(tid))
				return index;

			index++;
		}

		return -1;
	}

	/**
	 * True when any shared profile holds tid in slot 0 or 1.
	 */
	public boolean isProfileTarget(int tid)
	{
		boolean active = false;

		for (Object aProfile : profiles.values())
		{
			Action profile = (Action) aProfile;
			if (profile.isShared())
			{
				if (profile.getTaskId(0) == tid || profile.getTaskId(1) == tid)
				{
					active = true;
					break;
				}
			}
		}

		return active;
	}

	public int getProjectCount()
	{
		return projects.size();
	}

	/**
	 * Keeps only profiles whose context at index type also reports that type.
	 */
	public List getContextsOfType(int type)
	{
		List contexts = new ArrayList();

		for (Object aSelected : profilesWithContext(null, type))
		{
			Action profile = (Action)aSelected;
			TaskerItem ci = profile.getContext(type);
			if (ci.getType() == type)
				contexts.add(ci);
		}

		return contexts;

	}

	/**
	 * Returns the live list, not a copy; changes made through it do not set the dirty flag.
	 */
	public List getProjects()
	{
		return projects;
	}

	/**
	 * Collects the names of contexts of the type; duplicates are dropped and first-seen order
	 * kept.
	 */
	public List getContextNames(int type)
	{
		List names = new ArrayList();
		String cname;

		for (TaskerItem ci1 : (List<TaskerItem>)this.getContextsOfType(type))
		{
			TaskerItem ci = (TaskerItem)ci1;
			if (ci.hasComponentName())
			{
				cname = ci.getComponentName();
				if (!names.contains(cname))
					names.add(cname);
			}
		}
		return names;
	}

	@Override
	public String getLabel(int ridx)
	{
		return ((Project) projects.get(ridx)).getName();
	}

	/**
	 * Clears the shared flag on every profile, task and scene, undoing what updateDependencies
	 * set.
	 */
	public void clearModifiedFlags()
	{
		for (Object o2 : profiles.values())
			((Action)o2).setShared(false);
		for (Object o2 : tasks.values())
			((Task2)o2).setShared(false);
		for (Object o2 : scenes.values())
			((Content)o2).setShared(false);
	}

	public Project getProject(int ridx)
	{
		return (Project) projects.get(ridx);
	}

	/**
	 * Deletes anonymous tasks that no profile slot and no scene notify key names. Named tasks are
	 * never removed here. IDs are gathered first because deleteTask edits the map.
	 */
	public void removeOrphanTasks()
	{
		Set refTids = new HashSet();

		for (Object aProfile : profiles.values())
		{
			Action profile = (Action) aProfile;

			int[] tids = profile.getTaskIds();

			for (int tid : tids)
			{
				Task2 task = getTaskById(tid);
				if (task != null)
					if (!task.hasName())
						refTids.add(tid);
			}
		}

		for (Object aScene : scenes.values())
		{
			Content scene = (Content) aScene;

			for (Integer oldRef : (Set<Integer>) scene.getSceneNotifyKeys(false))
			{
				int tid = (Integer) oldRef;
				Task2 task = getTaskById(tid);
				if (task != null)
					if (!task.hasName())
						refTids.add(tid);
			}
		}

		List deleteTids = null;
		for (Object aTask : tasks.values())
		{
			Task2 task = (Task2) aTask;

			if (!task.hasName())
			{
				if (!refTids.contains(task.getId()))
				{
					if (deleteTids == null)
						deleteTids = new ArrayList();

					deleteTids.add(task.getId());
				}
			}
		}

		if (deleteTids != null)
		{
			for (Object deleteTid : deleteTids)
			{
				int tid = (Integer) deleteTid;
				Logger.logDebug(TAG, "removing orphan anonymous task " + tid);
				deleteTask(tid);
			}
		}
	}

	/**
	 * -2 gives every profile in map order; any other index gives the project's profiles in project
	 * order, looked up through getProfile.
	 */
	public List getProfilesIn(int projIdx)
	{
		List profiles = new ArrayList();

		if (projIdx == -2)
		{
			for (Object aProfile : this.profiles.values())
			{
				profiles.add(aProfile);
			}
		}
		else

		{
			for (Object o1 : ((Project) projects.get(projIdx)).getProfileIds())
			{
				profiles.add(getProfile((Integer) o1));
			}
		}

		return profiles;
	}

	/**
	 * True when any zoom action code is in activeTaskIds, so the answer reflects the last
	 * recalcActive or rebuildActive.
	 */
	public boolean usesSceneActions()
	{
		boolean active = false;

		for (Object aSceneTaskIds : ActionSpecs.getZoomActionCodes())
		{
			int tid = (Integer) aSceneTaskIds;
			if (isActiveTask(tid))
			{
				active = true;
				break;
			}
		}

		return active;
	}

	/**
	 * Flips the project's lock and returns the new state.
	 */
	public boolean toggleProjectLock(int ridx)
	{
		Project project = getProject(ridx);

		project.setLocked(!project.isLocked());

		dirty = true;

		return project.isLocked();
	}
}

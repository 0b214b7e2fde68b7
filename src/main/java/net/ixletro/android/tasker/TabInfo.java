/*
 * Keeps per-tab settings (a type code, a visibility flag and an optional icon) and loads them from
 * preferences keyed tib0, tib1 and so on, or from a file bundle keyed 0, 1 and so on. In both
 * loaders a slot with no stored entry gets a default TabInfo. A static map shared by all callers
 * separately records process ids per tab.
 */
package net.ixletro.android.tasker;

import android.content.SharedPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class TabInfo {
	private ComponentSpec icon = null;
	private int tabType = ProfileKind.User.ordinal();
	private boolean visible = false;
		
    /**
     * Tab number to an ArrayList of "pid,index" strings; null before the first recordPid and after
     * clearPidMap, so getPidMap can return null.
     */
    private static Map pidsByTab = null;

	/**
	 * Example: recordPid(1234, 2, 0) adds "1234,0" to tab 2's list, creating the map and list on
	 * first use; duplicates are kept.
	 */
	public static void recordPid(int pid, int tab, int index) {
		if (index == -1) // invalid index
			return;
		if (pidsByTab == null)
			pidsByTab = new HashMap();
		if (!pidsByTab.containsKey(tab))
			pidsByTab.put(tab, new ArrayList());
		Logger.logDebug("TABS", "pid " + pid + " -> " + tab + "/" + index);
		ArrayList pids = (ArrayList)pidsByTab.get(tab);
		pids.add(String.valueOf(pid) + "," + index);		
	}
	
	/**
	 * The icon stays null when "i" is absent, so hasIcon then reports false.
	 */
	private TabInfo(ConfigBundle d) {
		tabType = d.getInt("s");
		visible = d.getBoolean("v");
		if (d.hasKey("i"))
			icon = new ComponentSpec(d.getBundle("i"));
	}
	
	public TabInfo() {
	}
	
	public static void clearTabPrefs(SharedPreferences prefs) {
		SharedPreferences.Editor editor = prefs.edit();
		// Always removes the seven keys tib0 to tib6, whatever array length loadTabPrefs filled.
		for (int i = 0; i <= 6; i++)
			editor.remove("tib" + i);
		editor.commit();
	}

	public static void loadTabPrefs(SharedPreferences prefs, TabInfo[] tabInfos) {		
		for (int i = 0; i < tabInfos.length; i++) {
			String key = "tib" + i;
			if (prefs.contains(key)) {
				String tibs = prefs.getString(key, "");
				ConfigBundle d = new ConfigBundle(tibs);
				tabInfos[i] = new TabInfo(d);
			}
			else
				tabInfos[i] = new TabInfo();
		}
	}

	public static void deleteTabFile(File tasksDir, String variableName) {
		File tabFile = new File(tasksDir, variableName);
		if (tabFile.exists())
			if (!tabFile.delete())
				Logger.logWarn("TabInfo", "failed to delete old tabinfo file " + variableName);		
	}

	/**
	 * True only when the file exists, parses cleanly and every slot is filled; after an exception
	 * part-way, earlier slots keep their new values and false is returned.
	 */
	public static boolean loadTabsFromFile(File tasksDir, String variableName, TabInfo[] tabInfos) {
		boolean ok = false;
		if (tasksDir != null) {
			File tabFile = new File(tasksDir, variableName);
			if (tabFile.exists()) {
				ConfigBundle d = new ConfigBundle(tabFile);
				if (!d.hasError()) {
					try {				
						for (int i = 0; i < tabInfos.length; i++) {
							String key = String.valueOf(i);
							if (d.hasKey(key))
								tabInfos[i] = new TabInfo(d.getBundle(key));
							else
								tabInfos[i] = new TabInfo();								
						}
						ok = true;
					}
					catch (Exception e) {
						Logger.logException("TabInfo", "fromPackedObject", e);
					}								
				}
			}
		}
		return(ok);
	}

	public static Map getPidMap() {
		return(pidsByTab);
	}

	public static void clearPidMap() {
		pidsByTab = null;
	}
	
	public final boolean isVisible() { return(visible); }
	public final boolean hasIcon() { return(icon != null); }
	public final int getTabType() { return(tabType); }
	/**
	 * Creates an empty spec on first call, so hasIcon is true from then on.
	 */
	public final ComponentSpec getIcon() { 
		if (icon == null)
			icon = new ComponentSpec();
		return(icon);
	}
}

package net.ixletro.android.tasker;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The plugin actions and conditions (codes of 1000 and up) known by code and name, in the order
 * they were registered.
 */
public final class ConditionRegistry {
	/**
	 * Per type, code to name in registration order. Every access that touches it is synchronized
	 * on the class.
	 */
	private static final Map<IconType, LinkedHashMap<Integer, String>> entries = new LinkedHashMap<IconType, LinkedHashMap<Integer, String>>();

	/**
	 * Created on first use, so an unknown type reads as empty, never null.
	 */
	private static synchronized LinkedHashMap<Integer, String> of(IconType type) {
		LinkedHashMap<Integer, String> map = entries.get(type);
		if (map == null) {
			map = new LinkedHashMap<Integer, String>();
			entries.put(type, map);
		}
		return map;
	}

	/** Records the plugin of a loaded item under its code, named by the item's arg 2. */
	public static synchronized void register(ElementOwner item, int code, IconType type) {
		// The first registration of a code wins. Items with no arg 2 are skipped, since the name
		// comes from there.
		if (!of(type).containsKey(code) && item.getArgCount() > 2)
			of(type).put(code, item.getStringArg(2).getValue());
	}

	public static synchronized int getCount(IconType type) {
		return of(type).size();
	}

	/** The code of the entry at index. */
	public static synchronized int getId(IconType type, int index) {
		// index follows registration order, the same order as getItemTitles and getDetails; out of
		// range throws IndexOutOfBoundsException.
		List<Integer> codes = new ArrayList<Integer>(of(type).keySet());
		return codes.get(index);
	}

	/** The name of code, or null when it is not registered. */
	public static synchronized String getName(IconType type, int code) {
		return of(type).get(code);
	}

	public static synchronized boolean containsEntry(IconType type, String name) {
		return of(type).containsValue(name);
	}

	/** The code of the entry named name, or -1. */
	public static synchronized int getCodeByName(IconType type, String name) {
		// Linear search; when names repeat, the first code in registration order is returned.
		for (Map.Entry<Integer, String> e : of(type).entrySet())
			if (e.getValue() != null && e.getValue().equals(name))
				return e.getKey();
		return -1;
	}

	static ResolveInfo findActivity(PackageManager pm, IconType type, int code) {
		String name = getName(type, code);
		if (name == null)
			return null;
		// These are the Locale plugin edit intents. A plugin is matched by its activity label, so
		// a plugin whose label differs from the stored name is not found.
		Intent intent = new Intent(type == IconType.Action
				? "com.twofortyfouram.locale.intent.action.EDIT_SETTING"
				: "com.twofortyfouram.locale.intent.action.EDIT_CONDITION");
		// When several activities share the label, the first one returned by the query wins.
		for (ResolveInfo info : pm.queryIntentActivities(intent, 0))
			if (name.equals(String.valueOf(info.loadLabel(pm))))
				return info;
		return null;
	}

	public static boolean isPluginInstalled(Activity activity, IconType type, int code) {
		return findActivity(activity.getPackageManager(), type, code) != null;
	}

	/** Installed, and its activity and app are enabled. */
	public static boolean isPluginValid(PackageManager pm, IconType type, int code) {
		ResolveInfo info = findActivity(pm, type, code);
		// Needs both the activity and its application enabled; a missing plugin is invalid.
		return info != null && info.activityInfo.enabled && info.activityInfo.applicationInfo.enabled;
	}

	/** The known plugins' names, for the list where the user looks one up in the store. */
	public static synchronized List<String> getItemTitles(IconType type) {
		return new ArrayList<String>(of(type).values());
	}

	/** One detail line per title: the plugin's code. */
	public static synchronized String[] getDetails(Resources res, IconType type) {
		List<String> details = new ArrayList<String>();
		for (Integer code : of(type).keySet())
			details.add(String.valueOf(code));
		return details.toArray(new String[0]);
	}

	/** A store search for the index'th plugin's name. */
	public static synchronized String getUrl(IconType type, int index) {
		// The name is URI-encoded so spaces and & do not break the query; index follows
		// getItemTitles.
		return "market://search?q=" + Uri.encode(getItemTitles(type).get(index));
	}
}

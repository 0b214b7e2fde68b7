/*
 * Holds the fixed catalogue of built-in states and answers lookups about them and their parameters
 * for editors and XML export. The static block builds several views of one StateDescriptor array:
 * stateIds in declaration order, a map from code to descriptor, and statesByGroup keyed by the ten
 * groups in labelIds. Ids of 1000 and up are plugin conditions, served by ConditionRegistry and
 * the shared pluginState. initStateNames must run before any name lookup, because stateNames stays
 * null until then and is indexed in step with stateDescriptors. refreshUnavailable fills a
 * lock-guarded set of unsupported states that isStateAvailable reads.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class StateRegistry {
	/**
	 * Ids the device cannot support. This is null until refreshUnavailable first runs, and while
	 * it is null every state counts as available.
	 */
	private static Set unavailableStates;
	/**
	 * Built-in codes in stateDescriptors order until sortStates reorders them; writeStatesXml and
	 * writeStateTags walk this order.
	 */
	private static List stateIds;
	/**
	 * Group numbers taken from labelIds' key set, so their starting order is HashMap iteration
	 * order. Positions in this list are the groupIndex arguments of getParamValueAt, getParamCount
	 * and getStateIdAt.
	 */
	private static List groupKeys;
	/**
	 * Group number to the list of built-in codes in that group, kept in declaration order. Group
	 * 50 stays empty because no built-in descriptor uses it.
	 */
	private static Map statesByGroup;
	/**
	 * Group number to label string id. Its key set defines the groups, so a descriptor whose group
	 * is missing here makes the static block fail.
	 */
	public static final Map labelIds;
	/**
	 * Group number to a theme attribute for its icon, with the same ten keys as labelIds.
	 */
	private static final Map iconAttrs;
	/**
	 * Eleven built-in ids, each of which is present in stateDescriptors.
	 */
	public static final int[] compatStateIds;
	/**
	 * One descriptor shared by every id of 1000 or more, so all plugin conditions report the same
	 * parameter layout.
	 */
	private static final StateDescriptor pluginState;
	/**
	 * Every args array here is a run of five-value groups: int, int, spec String, int, int.
	 */
	private static final StateDescriptor[] stateDescriptors;
	/**
	 * Code to descriptor for built-in states only; pluginState is not in it.
	 */
	private static Map stateDescriptorsById;
	/**
	 * Translated names at the same positions as stateDescriptors, filled by initStateNames and
	 * null before that.
	 */
	private static String[] stateNames;

	static {
		unavailableStates = null;
		stateIds = new ArrayList();
		groupKeys = new ArrayList();
		statesByGroup = new HashMap();
		labelIds = new HashMap();
		labelIds.put(Integer.valueOf(10), Integer.valueOf(678));
		labelIds.put(Integer.valueOf(15), Integer.valueOf(0));
		labelIds.put(Integer.valueOf(20),  Integer.valueOf(1516));
		labelIds.put(Integer.valueOf(30), Integer.valueOf(1182));
		labelIds.put(Integer.valueOf(40), Integer.valueOf(273));
		labelIds.put(Integer.valueOf(50), Integer.valueOf(54));
		labelIds.put(Integer.valueOf(60), Integer.valueOf(280));
		labelIds.put(Integer.valueOf(70), Integer.valueOf(1091));
		labelIds.put(Integer.valueOf(75), Integer.valueOf(548));
		labelIds.put(Integer.valueOf(80), Integer.valueOf(1329));
		iconAttrs = new HashMap();
		iconAttrs.put(Integer.valueOf(10), Integer.valueOf(R.attr.iconContextApp));
		iconAttrs.put(Integer.valueOf(15), Integer.valueOf(R.attr.iconDisplay));
		iconAttrs.put(Integer.valueOf(20), Integer.valueOf(R.attr.iconComputer));
		iconAttrs.put(Integer.valueOf(70), Integer.valueOf(R.attr.iconSensor));
		iconAttrs.put(Integer.valueOf(40), Integer.valueOf(R.attr.iconPhone));
		iconAttrs.put(Integer.valueOf(60), Integer.valueOf(R.attr.iconBattery));
		iconAttrs.put(Integer.valueOf(80), Integer.valueOf(R.attr.iconVariable));
		iconAttrs.put(Integer.valueOf(30), Integer.valueOf(R.attr.iconNetwork));
		iconAttrs.put(Integer.valueOf(50), Integer.valueOf(R.attr.iconPlugin));
		iconAttrs.put(Integer.valueOf(75), Integer.valueOf(R.attr.iconAction));
		compatStateIds = new int[] { 5, 147, 3, 160, 170, 7, 40, 107, 142, 143, 165 };
		// Id 1000 is the lowest id isConditionState treats as a plugin id.
		pluginState = new StateDescriptor(1000, -1, 50, null, null,
				"plugin", new Object[] { Integer.valueOf(5), Integer.valueOf(1413), "", Integer.valueOf(0), Integer.valueOf(1),
				Integer.valueOf(1), Integer.valueOf(483), "", Integer.valueOf(0), Integer.valueOf(0),
				Integer.valueOf(1), Integer.valueOf(1255), "", Integer.valueOf(0), Integer.valueOf(0)
		});
		// Codes here must stay below 1000 and unique. getStateDescriptor and getStateName route
		// larger ids to plugin handling, and a duplicate code would appear twice in stateIds while
		// the map kept only the later descriptor. Start and end actions are equal for most
		// broadcast-driven states, differ for power, dreaming and usb_connect, and are null where
		// no broadcast is named.
		stateDescriptors = new StateDescriptor[]{
			new StateDescriptor(100, 718, 30, "android.intent.action.AIRPLANE_MODE", "android.intent.action.AIRPLANE_MODE", null),
			new StateDescriptor(12, 1157, 20, "android.intent.action.HDMI_PLUGGED", "android.intent.action.HDMI_PLUGGED", null),
			new StateDescriptor(140, 1628, 60, "android.intent.action.BATTERY_CHANGED", "android.intent.action.BATTERY_CHANGED", "battery_level",
					new Object[] { Integer.valueOf(0), Integer.valueOf(1375), "0:100", Integer.valueOf(0), Integer.valueOf(1), Integer.valueOf(0), Integer.valueOf(585), "0:100", Integer.valueOf(0), Integer.valueOf(1)
			}),
			new StateDescriptor(3, 1828, 30, null, null, "bt_connect",
					new Object[] { Integer.valueOf(1), Integer.valueOf(1255), "btn:1:?", Integer.valueOf(1), Integer.valueOf(1), Integer.valueOf(1), Integer.valueOf(1615), "bta:1:?", Integer.valueOf(1), Integer.valueOf(0)
			}),
			new StateDescriptor(2, 1318, 30, "android.bluetooth.adapter.action.STATE_CHANGED", "android.bluetooth.adapter.action.STATE_CHANGED", "bt_status",
					new Object[] { Integer.valueOf(0), Integer.valueOf(1270), "", Integer.valueOf(0), Integer.valueOf(1) }),
			new StateDescriptor(5, 1537, 10, null, null, "calendar_entry",
					new Object[] { Integer.valueOf(1), Integer.valueOf(560), "ctit:1:?", Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(1), Integer.valueOf(731), "cloc:1:?", Integer.valueOf(1), Integer.valueOf(0),
							Integer.valueOf(1), Integer.valueOf(1000), "t:1:?", Integer.valueOf(1), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(444), "", Integer.valueOf(0), Integer.valueOf(0),
							Integer.valueOf(1), Integer.valueOf(1877), "ccal:2:?", Integer.valueOf(1), Integer.valueOf(0)
					}),
			new StateDescriptor(7, 318, 40, null, null, "cells_near",
					new Object[] { Integer.valueOf(1), Integer.valueOf(1155), "t:8", Integer.valueOf(1), Integer.valueOf(0),
							Integer.valueOf(1), Integer.valueOf(1292), "t:4:?", Integer.valueOf(1), Integer.valueOf(0)
			}),
			new StateDescriptor(80, 1227, 20, "android.intent.action.DOCK_EVENT", "android.intent.action.DOCK_EVENT", "docked",
					new Object[] { Integer.valueOf(0), Integer.valueOf(1790), "", Integer.valueOf(0), Integer.valueOf(1) }),
			new StateDescriptor(30, 1672, 20, "android.intent.action.HEADSET_PLUG", "android.intent.action.HEADSET_PLUG", "headset",
					new Object[] { Integer.valueOf(0), Integer.valueOf(1790), "", Integer.valueOf(0), Integer.valueOf(1) }),
			new StateDescriptor(40, 1207, 40, "android.intent.action.PHONE_STATE", "android.intent.action.PHONE_STATE", "call",
					new Object[] { Integer.valueOf(0), Integer.valueOf(646), "", Integer.valueOf(0), Integer.valueOf(1),
							Integer.valueOf(1), Integer.valueOf(769), "p:3:?", Integer.valueOf(1), Integer.valueOf(1)
			}),
			new StateDescriptor(50, 1200, 20, "android.intent.action.CONFIGURATION_CHANGED", "android.intent.action.CONFIGURATION_CHANGED", "keyboard_out",
					new Object[0]),
			new StateDescriptor(103, 1140, 70, null, null, "light_level", new Object[] {
				Integer.valueOf(0), Integer.valueOf(1375), "0:100", Integer.valueOf(0), Integer.valueOf(1), Integer.valueOf(0), Integer.valueOf(585), "0:100", Integer.valueOf(0), Integer.valueOf(1)
			}),
			new StateDescriptor(106, 239, 70, null, null, "magnetic_field", new Object[] {
				Integer.valueOf(0), Integer.valueOf(1649), "", Integer.valueOf(0), Integer.valueOf(1),
				Integer.valueOf(0), Integer.valueOf(1375), "0:1000", Integer.valueOf(0), Integer.valueOf(1),
				Integer.valueOf(0), Integer.valueOf(585), "0:1000", Integer.valueOf(0), Integer.valueOf(1)
			}),
			new StateDescriptor(104, 401, 70, null, null, "pressure", new Object[] {
				Integer.valueOf(0), Integer.valueOf(1375), "0:2000", Integer.valueOf(0), Integer.valueOf(1),
				Integer.valueOf(0), Integer.valueOf(585), "0:2000", Integer.valueOf(0), Integer.valueOf(1)
			}),
			new StateDescriptor(105, 488, 20, "android.intent.action.MEDIA_BUTTON", "android.intent.action.MEDIA_BUTTON", "media_button",
					new Object[] { Integer.valueOf(0), Integer.valueOf(895), "", Integer.valueOf(0), Integer.valueOf(1),
							Integer.valueOf(3), Integer.valueOf(1811), "", Integer.valueOf(0), Integer.valueOf(1),
							Integer.valueOf(3), Integer.valueOf(313), "", Integer.valueOf(0), Integer.valueOf(1),
							Integer.valueOf(3), Integer.valueOf(1604), "", Integer.valueOf(0), Integer.valueOf(1)
					}),
			new StateDescriptor(107, 575, 40, null, null, "missed_call",
					new Object[] { Integer.valueOf(1), Integer.valueOf(449), "p:3:?", Integer.valueOf(1), Integer.valueOf(1) }),
			new StateDescriptor(110, 375, 30, "android.net.conn.CONNECTIVITY_CHANGE", "android.net.conn.CONNECTIVITY_CHANGE",
					"mobile_connect", new Object[] { Integer.valueOf(3), Integer.valueOf(466), "", Integer.valueOf(0), Integer.valueOf(0),
							Integer.valueOf(3), Integer.valueOf(1478), "", Integer.valueOf(0), Integer.valueOf(0),
							Integer.valueOf(3), Integer.valueOf(1666), "", Integer.valueOf(0), Integer.valueOf(0),
							Integer.valueOf(3), Integer.valueOf(894), "", Integer.valueOf(0), Integer.valueOf(0)
					}),
			new StateDescriptor(122, 1230, 15, null, null, "display_orientation",
					new Object[] { Integer.valueOf(0), Integer.valueOf(919), "", Integer.valueOf(0), Integer.valueOf(1) }),
			new StateDescriptor(123, 91, 15, null, null, "display_state",
					new Object[] { Integer.valueOf(0), Integer.valueOf(919), "", Integer.valueOf(0), Integer.valueOf(1) }),
			new StateDescriptor(175, 1818, 15, "android.intent.action.DREAMING_STARTED", "android.intent.action.DREAMING_STOPPED", "dreaming",
					new Object[0]),
			new StateDescriptor(142, 1276, 75, null, null, "profile_active",
					new Object[]{ Integer.valueOf(1), Integer.valueOf(1255), "prof:1", Integer.valueOf(0), Integer.valueOf(1) }),
			new StateDescriptor(143, 461, 75, null, null, "task_running",
					new Object[]{ Integer.valueOf(1), Integer.valueOf(1255), "m:1", Integer.valueOf(0), Integer.valueOf(1) }),
			new StateDescriptor(120, 591, 70, null, null, "orientation",
					new Object[] { Integer.valueOf(0), Integer.valueOf(919), "", Integer.valueOf(0), Integer.valueOf(1) }),
			new StateDescriptor(125, 306, 70, null, null, "proximity",
					new Object[]{ }),
			new StateDescriptor(180, 1041, 70, null, null, "temperature", new Object[] {
				Integer.valueOf(0), Integer.valueOf(1375), "0:50", Integer.valueOf(0), Integer.valueOf(1),
				Integer.valueOf(0), Integer.valueOf(585), "0:50", Integer.valueOf(0), Integer.valueOf(1)
			}),
			new StateDescriptor(10, 1603, 60, "android.intent.action.ACTION_POWER_CONNECTED", "android.intent.action.ACTION_POWER_DISCONNECTED", "power",
					new Object[] { Integer.valueOf(0), Integer.valueOf(1697), "", Integer.valueOf(0), Integer.valueOf(1) }),
			new StateDescriptor(145, 1431, 40, null, null, "signal_strength", new Object[] {
				Integer.valueOf(0), Integer.valueOf(1375), "0:8", Integer.valueOf(0), Integer.valueOf(1),
				Integer.valueOf(0), Integer.valueOf(585), "0:8", Integer.valueOf(0), Integer.valueOf(1)
			}),
			new StateDescriptor(147, 443, 10, null, null, "unread_ms", new Object[] {
				Integer.valueOf(0), Integer.valueOf(1790), "", Integer.valueOf(0), Integer.valueOf(1),
				Integer.valueOf(1), Integer.valueOf(20), "sms:2:?", Integer.valueOf(1), Integer.valueOf(1),
				Integer.valueOf(1), Integer.valueOf(59), "t:2:?", Integer.valueOf(0), Integer.valueOf(0)
			}),
			new StateDescriptor(150, 1183, 20, "android.intent.action.UMS_CONNECTED", "android.intent.action.UMS_DISCONNECTED", "usb_connect",
					new Object[] { Integer.valueOf(0), Integer.valueOf(456), "", Integer.valueOf(0), Integer.valueOf(1) }),
			new StateDescriptor(165, 1874, 80, null, null, "variable_value", new Object[] { 
				Integer.valueOf(1), Integer.valueOf(1255), "var:1", Integer.valueOf(0), Integer.valueOf(1),
				Integer.valueOf(0), Integer.valueOf(1548), "", Integer.valueOf(0), Integer.valueOf(1),
				Integer.valueOf(1), Integer.valueOf(856), "t:3", Integer.valueOf(0), Integer.valueOf(1)}),
			new StateDescriptor(160, 1186, 30, "android.net.conn.CONNECTIVITY_CHANGE", "android.net.conn.CONNECTIVITY_CHANGE",
					"wifi_connect", new Object[] { Integer.valueOf(1), Integer.valueOf(321), "ssid:1:?", Integer.valueOf(1), Integer.valueOf(0),
							Integer.valueOf(1), Integer.valueOf(1522), "mac:1:?", Integer.valueOf(1), Integer.valueOf(0),
							Integer.valueOf(1), Integer.valueOf(307), "t:1:?", Integer.valueOf(1), Integer.valueOf(0)
					}),
			new StateDescriptor(170, 1097, 30, null, null, "wifi_near",
					new Object[] { Integer.valueOf(1), Integer.valueOf(321), "ssid:1:?", Integer.valueOf(1), Integer.valueOf(0),
							Integer.valueOf(1), Integer.valueOf(1522), "mac:1:?", Integer.valueOf(1), Integer.valueOf(0),
							Integer.valueOf(1), Integer.valueOf(1508), "let:1:?", Integer.valueOf(0), Integer.valueOf(0),
							Integer.valueOf(0), Integer.valueOf(1072), "0:9", Integer.valueOf(0), Integer.valueOf(0),
							Integer.valueOf(0), Integer.valueOf(612), "0:14:?", Integer.valueOf(0), Integer.valueOf(0),
							Integer.valueOf(3), Integer.valueOf(1367), "", Integer.valueOf(0), Integer.valueOf(0)
					})
		};
		stateDescriptorsById = new HashMap();
		// Creates an empty list for every group before filling, so each group, including 50 which
		// gets no built-in state, has a list for getParamCount.
		for (Integer group : (Set<Integer>) labelIds.keySet()) {
			groupKeys.add(group);
			statesByGroup.put(group, new ArrayList());
		}
		// Each descriptor goes into all three views. statesByGroup.get returns null for a group
		// without a labelIds entry, and the add would then throw during class initialisation.
		for (int i = 0; i < stateDescriptors.length; i++) {
			StateDescriptor desc = stateDescriptors[i];
			stateIds.add(Integer.valueOf(desc.code));
			stateDescriptorsById.put(desc.code, desc);
			((List) statesByGroup.get(desc.group)).add(Integer.valueOf(desc.code));
		}
		// Names need a Context, so initStateNames loads them later.
		stateNames = null;
	}

	/**
	 * Counts group keys, which is ten with the current labelIds table.
	 */
	public static int getStateCount() {
		return groupKeys.size();
	}

	/**
	 * Also works for plugin ids, since getStateDescriptor returns pluginState for them. An unknown
	 * built-in id gives a null descriptor and a NullPointerException.
	 */
	public static int getParamType(int stateId, int paramId) {
		return FilterUtils.getType(getStateDescriptor(stateId).getArg(paramId));
	}

	/**
	 * Maps a display name back to a code through its position in stateNames, which lines up with
	 * stateDescriptors. For example, a name at position 3 returns code 3 (bt_connect). The result
	 * is -1 for a null name or when indexOf reports -1.
	 */
	public static int findStateId(String name) {
		int result = -1;
		if (name != null) {
			int index = TaskerUtils.indexOf(name, stateNames);
			if (index != -1) {
				result = stateDescriptors[index].code;
			}
		}
		return result;
	}

	/**
	 * Built-in ids only: plugin and unknown ids have no map entry, so the call throws
	 * NullPointerException.
	 */
	public static String getStartAction(int stateId) {
		return ((StateDescriptor) stateDescriptorsById.get(Integer.valueOf(stateId))).getStartAction();
	}

	/**
	 * Looks up labelIds, whose keys are the group numbers 10 to 80. A number not in that table
	 * fails on unboxing with NullPointerException.
	 */
	public static String getLabel(Resources res, int stateId) {
		return ResourceUtils.getString(res, ((Integer)labelIds.get(Integer.valueOf(stateId))).intValue(), new Object[0]);
	}

	public static String getParamLabel(Resources res, int stateId, int paramId) {
		return ResourceUtils.getString(res, getStateDescriptor(stateId).getOptionNameRes(paramId), new Object[0]);
	}

	/**
	 * Only parameter 2 of state 106 gets text, string 1448, and only when value equals that
	 * parameter's kind. Every other value is printed as a decimal, so 42 becomes "42".
	 * getParamKind runs first for any id, so a plugin id throws even though the special case
	 * cannot apply.
	 */
	public static String getParamValueText(Resources res, int stateId, int paramId, int value) {
		int config = getParamKind(stateId, paramId);
		if (stateId == 106 && paramId == 2 && value == config) {
			return ResourceUtils.getString(res, 1448, new Object[0]);
		}
		return Integer.toString(value);
	}

	/**
	 * Must run before names are looked up through findStateId, getStateName, getSortedNames or
	 * writeStatesXml. It replaces the whole array, so calling it again re-reads every name from
	 * ctx.
	 */
	public static void initStateNames(Context ctx) {
		stateNames = new String[stateDescriptors.length];
		for (int i = 0; i < stateDescriptors.length; i++) {
			stateNames[i] = ResourceUtils.getString(ctx, stateDescriptors[i].getLabelResId(), new Object[0]);
		}
	}

	/**
	 * Passes the names and descriptors, whose positions match, together with the string "sh" to
	 * BaseAction.addFeatureActions.
	 */
	public static void populateStateList(Context context, EditContext resources, boolean longTitles, List multiSelector) {
		BaseAction.addFeatureActions(context, resources, FeatureType.FeatureState, stateNames, "sh", stateDescriptors, longTitles, multiSelector);
	}

	/**
	 * Builds the set on the first call, or on any call when force is set. A new set is made each
	 * time, so a forced refresh drops states that have since become supported. This method and
	 * isStateAvailable share the class lock, so readers never see a half-filled set.
	 */
	public static synchronized void refreshUnavailable(Context context, boolean force) {
		if (unavailableStates == null || force) {
			unavailableStates = new HashSet();
			PackageManager pm = context.getPackageManager();
			// Stays false when no package manager is returned, and that makes state 5 unavailable
			// below.
			boolean clockPluginInstalled = false;
			if (pm != null) {
				// One installed provider is enough; the loop keeps running, but nothing in it
				// clears the flag.
				for (int i = 0; i < Clock.getProviderCount(); i++) {
					if (Clock.isProviderInstalled(pm, i)) {
						clockPluginInstalled = true;
					}
				}
				if (!TaskerUtils.checkMessagingProviders(pm)) {
					unavailableStates.add(Integer.valueOf(147));
				}
				// State 175 becomes unavailable when no service answers this intent, and
				// separately when the SDK level is below 17.
				Intent dreamIntent = new Intent("android.service.dreams.DreamService");
				dreamIntent.addCategory("android.intent.category.DEFAULT");
				if (TaskerUtils.isEmpty((Collection) pm.queryIntentServices(dreamIntent, 0))) {
					unavailableStates.add(Integer.valueOf(175));
				}
			}
			// Both bluetooth states, 3 and 2, need an adapter to be present.
			if (!BluetoothUtils.hasAdapter(context)) {
				unavailableStates.add(Integer.valueOf(3));
				unavailableStates.add(Integer.valueOf(2));
			}
			if (TaskerUtils.getSdkVersion() < 17) {
				unavailableStates.add(Integer.valueOf(175));
			}
			if (!clockPluginInstalled) {
				unavailableStates.add(Integer.valueOf(5));
			}
			// Each sensor check marks one state: 1 for 120, 8 for 125, 5 for 103, 6 for 104, 13
			// for 180 and 2 for 106.
			if (!TaskerUtils.hasSensor(context, 1)) {
				unavailableStates.add(Integer.valueOf(120));
			}
			if (!TaskerUtils.hasSensor(context, 8)) {
				unavailableStates.add(Integer.valueOf(125));
			}
			if (!TaskerUtils.hasSensor(context, 5)) {
				unavailableStates.add(Integer.valueOf(103));
			}
			if (!TaskerUtils.hasSensor(context, 6)) {
				unavailableStates.add(Integer.valueOf(104));
			}
			if (!TaskerUtils.hasSensor(context,13)) {
				unavailableStates.add(Integer.valueOf(180));
			}
			if (!TaskerUtils.hasSensor(context,2)) {
				unavailableStates.add(Integer.valueOf(106));
			}
			// Without a phone service, the call, cells_near and signal_strength states (40, 7,
			// 145) are marked unavailable.
			if (context.getSystemService("phone") == null) {
				unavailableStates.add(Integer.valueOf(40));
				unavailableStates.add(Integer.valueOf(7));
				unavailableStates.add(Integer.valueOf(145));
			}
			// Only wifi_near depends on the wifi service here; wifi_connect (160) stays available.
			if (context.getSystemService("wifi") == null) {
				unavailableStates.add(Integer.valueOf(170));
			}
		}
	}

	/**
	 * Emits one state element per built-in id, in the current stateIds order, using labels and
	 * option lists from res and names from stateNames. A state with parameters is opened with ">",
	 * gets one arg entry per parameter and closes with a newline-wrapped </state>. A state with
	 * none is closed with "/>".
	 */
	public static void writeStatesXml(Resources res, boolean includeUnavailable, StringBuilder result) {
		for (Integer tag : (List<Integer>) stateIds) {
			int paramCount = getStateDescriptor(tag.intValue()).getArgCount();
			EventSpecs.appendEventTagHeader(result, "state", tag.intValue(), getStateName(tag.intValue()), paramCount, null);
			if (paramCount > 0) {
				result.append(">");
				for (int i = 0; i < paramCount; i++) {
					String type;
					String[] valueItems;
					int paramType = getParamTypeAt(tag.intValue(), i);
					String paramTypeName = FilterUtils.getTypeName(paramType);
					// A type-0 parameter that has an option list is written as "option" with its
					// items; without one it becomes "valueOrVariable". Any other type uses
					// FilterUtils' name for that type and carries no items.
					if (paramType == 0) {
						valueItems = getParamOptions(res, tag.intValue(), i);
						if (valueItems != null) {
							type = "option";
						} else {
							type = "valueOrVariable";
							valueItems = null;
						}
					} else {
						type = paramTypeName;
						valueItems = null;
					}
					String paramLabel = getParamLabel(res, tag.intValue(), i);
					int intValue = tag.intValue();
					paramType = getParamTypeAt(intValue, i);
					// A type-0 parameter is optional when isParamChecked is false, and a type-1
					// parameter when isParamEnabled is false. Every other type is written as
					// required.
					boolean argIsOptional = paramType == 0 && !isParamChecked(intValue, i) || paramType == 1 && !isParamEnabled(intValue, i);
					Privacy privacy = getParamAt(tag.intValue(), i);
					EventSpecs.appendArgXml(result, i, paramLabel, paramTypeName, type, valueItems, argIsOptional, privacy);
				}
				result.append("\n</state>\n");
			} else {
				result.append("/>\n");
			}
		}
	}

	/**
	 * Writes a self-closing tag for every built-in id, then one for every condition id from
	 * ConditionRegistry. Only ids that isConditionState accepts carry a name; the others are
	 * written with null.
	 */
	public static void writeStateTags(StringBuilder buf) {
		List states = new ArrayList();
		states.addAll(stateIds);
		for (int i = 0; i < ConditionRegistry.getCount(IconType.Condition); i++) {
			states.add(Integer.valueOf(ConditionRegistry.getId(IconType.Condition, i)));
		}
		for (Integer val : (List<Integer>) states) {
			EventSpecs.appendOpenEventTag(buf, "state", val.intValue(), isConditionState(val.intValue()) ? getStateName(val.intValue()) : null);
			buf.append("/>\n");
		}
	}

	/**
	 * Returns a new list of names in natural String order, skipping descriptors whose group is 90.
	 * The counter i keeps each name paired with the descriptor at the same position.
	 */
	public static List getSortedNames() {
		List matches = new ArrayList();
		int i = 0;
		for (String name : stateNames) {
			if (stateDescriptors[i].group != 90) {
				matches.add(name);
			}
			i++;
		}
		Collections.sort(matches);
		return matches;
	}

	/**
	 * Searches all names, including any that getSortedNames leaves out.
	 */
	public static List getMatchingNames(String name) {
		return TaskerUtils.filterContaining(stateNames, name);
	}

	/**
	 * Reorders groupKeys through ActionSpecRegistry.sort, passing 85, 90 and labelIds, then sorts
	 * stateIds with StateComparator. Group positions used by getParamValueAt, getParamCount and
	 * getStateIdAt can change here, so positions must not be held across this call.
	 */
	public static void sortStates(Context context) {
		ActionSpecRegistry.sort(context, 85, 90, groupKeys, labelIds);
		Collections.sort(stateIds, new StateComparator());
	}

	/**
	 * True only for built-in codes, because plugin ids are not in the map.
	 */
	public static boolean isKnownState(int state) {
		return stateDescriptorsById.containsKey(Integer.valueOf(state));
	}

	/**
	 * Applies the same FilterUtils.isRequired test as isParamChecked.
	 */
	public static boolean isParamEnabled(int stateId, int paramId) {
		return FilterUtils.isRequired(getStateDescriptor(stateId).getArg(paramId));
	}

	/**
	 * Returns the choice list for a parameter, or null when the parameter has none. State 150
	 * parameter 0 returns the USB mode names at once, and state 106 parameter 0 a one-item list.
	 * States 40, 123 and 2 build their list from string ids for any paramId. The remaining listed
	 * states pick a string array by optionsId; for example, state 10 reads array 21.
	 */
	public static String[] getParamOptions(Resources res, int stateId, int paramId) {
		String[] result = null;
		int optionsId = -1;
		if (stateId == 150 && paramId == 0 ) {
			return USBHandler.getModeNames(res);
		}
		if (stateId == 40) {
			result = ResourceUtils.getStrings(res, new int[]{ 1020, 1702, 1448 });
		} else if (stateId == 80) {
			optionsId = 48;
		} else if (stateId == 122) {
			optionsId = 11;
		} else if (stateId == 123 || stateId == 2) {
			result = ResourceUtils.getStrings(res, new int[]{ 1063, 295 });
		} else if (stateId == 106 && paramId == 0) {
			return ResourceUtils.getStrings(res, new int[]{ 470 });
		} else if (stateId == 10) {
			optionsId = 21;
		} else if (stateId == 120) {
			optionsId = 87;
		} else if (stateId == 30) {
			optionsId = 30;
		} else if (stateId == 5) {
			optionsId = 0;
		} else if (stateId == 165) {
			optionsId = 76;
		} else  if (stateId == 105) {
			optionsId = 72;
		} else if (stateId == 147) {
			optionsId = 37;
		}
		// result wins when it is set. When neither result nor optionsId is set, as for state 106
		// parameter 1 or any unlisted state, the answer is null.
		return (optionsId == -1 || result != null) ? result : ResourceUtils.getStringArray(res, optionsId);
	}

	/**
	 * Built-in ids only, as with getStartAction.
	 */
	public static String getEndAction(int stateId) {
		return ((StateDescriptor) stateDescriptorsById.get(Integer.valueOf(stateId))).getEndAction();
	}

	/**
	 * writeStatesXml uses this for type-0 parameters and isParamEnabled for type-1 parameters.
	 */
	public static boolean isParamChecked(int stateId, int paramId) {
		return FilterUtils.isRequired(getStateDescriptor(stateId).getArg(paramId));
	}

	public static String getParamDefault(int stateId, int paramId) {
		return FilterUtils.getSpec(getStateDescriptor(stateId).getArg(paramId));
	}

	// ids from 1000 upwards are plugin conditions
	public static boolean isConditionState(int tag) {
		return tag >= 1000;
	}

	/**
	 * Reads the map directly rather than through getStateDescriptor, so only built-in ids work;
	 * plugin ids throw NullPointerException.
	 */
	public static int getParamKind(int stateId, int paramId) {
		return FilterUtils.getKind(((StateDescriptor) stateDescriptorsById.get(Integer.valueOf(stateId))).getArg(paramId));
	}

	/**
	 * Built-in ids are found by a linear scan, and the name comes from the same position in
	 * stateNames. An unknown id below 1000 returns null, and ids of 1000 and up are named by
	 * ConditionRegistry.
	 */
	public static String getStateName(int state) {
		if (state < 1000) {
			for (int i = 0; i < stateDescriptors.length; i++) {
				if (stateDescriptors[i].code == state) {
					return stateNames[i];
				}
			}
			return null;
		}
		return ConditionRegistry.getName(IconType.Condition, state);
	}

	/**
	 * Built-in ids only, like getParamKind.
	 */
	public static int getParamFlags(int stateId, int paramId) {
		return FilterUtils.getFlags(((StateDescriptor) stateDescriptorsById.get(Integer.valueOf(stateId))).getArg(paramId));
	}

	/**
	 * Returns null for an unknown id below 1000 and pluginState for every id of 1000 or more.
	 */
	public static StateDescriptor getStateDescriptor(int tag) {
		if (tag < 1000) {
			return (StateDescriptor) stateDescriptorsById.get(Integer.valueOf(tag));
		}
		return pluginState;
	}

	public static String getStateDescription(int stateId) {
		return getStateDescriptor(stateId).getDescription();
	}

	/**
	 * True when the parameter's kind is at most 1000, for any parameter of state 104, and for
	 * parameters 1 and 2 of state 106. getParamKind is evaluated first, so a plugin id throws.
	 */
	public static boolean isParamLimited(int stateId, int paramId) {
		return getParamKind(stateId, paramId) <= 1000 || stateId == 104 || (stateId == 106 && (paramId == 1 || paramId == 2));
	}

	public static int getStateParamCount(int stateId) {
		return getStateDescriptor(stateId).getArgCount();
	}

	public static int getParamTypeAt(int stateId, int paramId) {
		return getStateDescriptor(stateId).getArgType(paramId);
	}

	/**
	 * groupIndex is a position in groupKeys, and index is a position inside that group. Group 50
	 * holds no built-in states, so its entries come from ConditionRegistry. Other groups return
	 * codes in declaration order, which sortStates leaves alone; if groupKeys held 70 at
	 * groupIndex 0, index 0 would give 103 (light_level).
	 */
	public static int getParamValueAt(int groupIndex, int index) {
		int group = ((Integer) groupKeys.get(groupIndex)).intValue();
		if (group == 50) {
			return ConditionRegistry.getId(IconType.Condition, index);
		}
		return ((Integer) ((List) statesByGroup.get(Integer.valueOf(group))).get(index)).intValue();
	}

	/**
	 * Before the first refreshUnavailable call every id counts as available; after it, an id is
	 * available unless it is in the set.
	 */
	public static synchronized boolean isStateAvailable(int stateId) {
		boolean z;
		synchronized (StateRegistry.class) {
			z = unavailableStates == null || !unavailableStates.contains(Integer.valueOf(stateId));
		}
		return z;
	}

	/**
	 * Returns the group number stored at that position in groupKeys.
	 */
	public static int getStateIdAt(int groupIndex) {
		return ((Integer) groupKeys.get(groupIndex)).intValue();
	}

	public static Privacy getParamAt(int stateId, int paramId) {
		return getStateDescriptor(stateId).getPrivacy(paramId);
	}

	/**
	 * Counts entries for the same group positions that getParamValueAt reads, taking group 50's
	 * count from ConditionRegistry.
	 */
	public static int getParamCount(int groupIndex) {
		int group = ((Integer) groupKeys.get(groupIndex)).intValue();
		if (group == 50) {
			return ConditionRegistry.getCount(IconType.Condition);
		}
		return ((List) statesByGroup.get(Integer.valueOf(group))).size();
	}

	/**
	 * Throws NullPointerException for any number that is not one of the ten group keys.
	 */
	public static int getIconAttr(int group) {
		return ((Integer) iconAttrs.get(Integer.valueOf(group))).intValue();
	}
}

/*
 * Holds the static catalogue of built-in actions and answers lookups about them by numeric code.
 * At class load the actionSpecs table is indexed into a code-to-position map, a list of group
 * codes, and per-group lists of action codes, which the editor, list and XML export methods then
 * read. Codes of 1000 or more skip the table: they share pluginActionSpec, and their names and
 * counts come from ConditionRegistry. Runtime state is set up by separate calls: initActionNames
 * fills the display names, checkAppsInstalled builds the set of unavailable codes that
 * recheckAvailability and isActionAvailable then use, and sortGroups reorders the group lists. It
 * also builds and fills the scene editors used by the few actions that show a scene, and holds
 * smaller lookup tables for media keys, camera modes, audio streams and settings intents.
 */
package net.ixletro.android.tasker;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.hardware.Camera;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.speech.RecognizerIntent;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every member is static, so all state below is shared by all callers and lives for the whole
 * process once the class has loaded.
 */
public final class ActionSpecs {
	/**
	 * String resource ids that getOptionValues turns into the choices for option 1 of action 369.
	 */
	public static final int[] defaultResourceIds = { 320, 1577, 67, 551, 374, 915, 577, 190, 558, 1647, 1068, 662 };
	public static String[] colourFilterNames = { "bw", "eblue", "egreen", "ered", "grey", "alpha" };

	/**
	 * Read by position through getFlagMask; an index outside 0 to 3 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final int[] flagMasks = { 0x01, 0x02, 0x0, 0x08 };

	public static final String[] rebootModes = { "normal", "recovery", "bootloader", "shutdown" };

	public static final String[] componentTypes = { "receiver", "activity", "service" };

	/**
	 * Pairs by index with mediaKeyCodes below, so both arrays must keep the same length and order;
	 * for example index 3, "toggle", sits beside KEYCODE_MEDIA_PLAY_PAUSE.
	 */
	public static final String[] mediaCommands = { "next", "pause", "previous", "toggle", "stop", "play" };
	/** The key of each media command. */
	public static final int[] mediaKeyCodes = { KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.KEYCODE_MEDIA_PREVIOUS,
		KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_STOP, KeyEvent.KEYCODE_MEDIA_PLAY };

	public static final String[] audioStreamNames = { "call", "system", "ringer", "media", "alarm", "notification" };
	public static final String[] keyNames = { "back", "call", "camera", "endcall", "menu", "volup", "voldown", "search" };
	public static final String[] dpadDirections = {"up", "down", "left", "right", "press"};
	/**
	 * Returned as the choices for option 1 of action 191 by getOptionValues.
	 */
	public static final String[] rotationAngles = { "45", "90", "135", "180" };

	public static String[] whiteBalanceNames = {
		"auto",
		"cloudy-daylight",
		"daylight",
		"fluorescent",
		"incandescent",
		"shade",
		"twilight",
		"warm-fluorescent",
	};
	// label ids, same order as whiteBalanceNames
	public static int[] flashModeIds = { 736, 1303, 1429, 1483, 702, 46, 1710, 775 };
	public static String[] flashModeNames = {
		"auto",
		"off",
		"on",
		"red-eye",
		"torch"
	};
	public static String[] focusModeNames = {
		"auto",
		"fixed",
		"macro",
		"infinity",
		"edof",
		"continuous-picture",
	};
	// ordering must match focusModeNames
	public static int[] focusModeIds = { 736, 586, 116, 1278, R.string.pl_edof, 1409 };
	// label ids, same order as flashModeNames
	public static int[] cameraValueIds = { 736, 1063, 295, 1161, 918 };
	/**
	 * Sixteen names, one per entry of sceneModeIds. getOptionValues offers the labels from
	 * sceneModeIds for option 6 of action 101, so a chosen index lines up with the name at the
	 * same index here.
	 */
	public static String[] sceneModeNames = {
		"auto",
		"action",
		"barcode",
		"beach",
		"candlelight",
		"fireworks",
		"landscape",
		"night",
		"night-portrait",
		"party",
		"portrait",
		"snow",
		"sports",
		"steadyphoto",
		"sunset",
		"theatre"
		} ;
	// label ids, same order as sceneModeNames
	public static int[] sceneModeIds = { 736, 1187, 1736, 1624, 1139, 1670, 1192, 783, 657, 567, 1622, 1260, 386, 1725, 900, 1171 };
	public static String[] conversionNames = {
		"byteToKbyte", "byteToMbyte", "byteToGbyte", "datetimeToSec", "secToDatetime",
		"secToDatetimeM", "secToDatetimeL", "htmlToText", "celsToFahr", "fahrToCels",
		"centToInch", "inchToCent", "metreToFeet", "feetToMetre", "kgToPound",
		"poundToKg", "kmToMile", "mileToKm", "urlDecode", "urlEncode",
		"binToDec", "decToBin", "hexToDec", "decToHex", "base64encode",
		"base64decode", "toMd5", "toSha1", "toLowerCase", "toUpperCase", "toUpperCaseFirst"

	};

	// colours tasker palette
	private static final int[] colourPalette = {
		0xffff0000, 0xff00ff00, 0xff0000ff, 0xffffff00,
		0xff00ffff, 0xffff00ff, 0xffffa500, 0xffff69b4, 0xffffffff,
	};

	/**
	 * Codes reported by isIntervalAction; in the table these are the entries described as wait
	 * (30), wait_until (35) and run_action (134).
	 */
	private static final int[] checkedActionCodes = { 30, 35, 134 };

	/**
	 * Codes judged unusable on this device. Stays null until checkAppsInstalled runs; while it is
	 * null, isActionAvailable reports any code as available and recheckAvailability does nothing.
	 * checkAppsInstalled, recheckAvailability and isActionAvailable are synchronized on the class,
	 * so they do not interleave with each other.
	 */
	private static Set unavailableActions = null;

	/**
	 * Shared spec for every code of 1000 or more: getActionSpec returns this one object for any
	 * such code, so plugin actions all share one group, one argument layout and one set of option
	 * strings.
	 */
	private static final ActionSpec pluginActionSpec = new ActionSpec(1000, -1, 100, 4, "plugin", 5, 1413, "", 0, 1, 1, 483, "", 0, 0,
			1, 1255, "", 0, 0, 0, 821, "0:3600:0", 0, 0);

	/**
	 * The built-in action table. Position matters: the static block records each entry's index in
	 * actionIndexMap, initActionNames stores names at the same index, and actionCodeList and each
	 * group list keep this order until sortGroups runs. Each code must appear once, since a
	 * repeated code would overwrite the earlier index. The third value of every entry matches a
	 * key of settingGroupNameIds; a group with no key there would make the static block fail with
	 * a NullPointerException when it appends to that group's list.
	 */
	private static final ActionSpec[] actionSpecs = {
		new ActionSpec(411, 1057, 140, 0, "deprecated", 1, 1057, "s:4", 0, 0),
		new ActionSpec(151, 1057, 140, 0, "deprecated", 3, 1057, "", 0, 0, 3, 1057, "", 0, 0, 3, 1057, "", 0, 0),
		new ActionSpec(594, 1057, 140, 0, "deprecated"), new ActionSpec(876, 1057, 140, 0, "deprecated"),
		new ActionSpec(500, 1057, 140, 0, "deprecated"), new ActionSpec(510, 1057, 140, 0, "deprecated"),
		new ActionSpec(520, 1057, 140, 0, "deprecated"), new ActionSpec(777, 1057, 140, 0, "deprecated"),
		new ActionSpec(540, 1057, 140, 0, "deprecated"), new ActionSpec(530, 1057, 140, 0, "deprecated"),
		new ActionSpec(696, 1057, 140, 0, "deprecated"), new ActionSpec(557, 1057, 140, 0, "deprecated"),
		new ActionSpec(548, 1149, 10, 0, "flash", 1, 1835, "s:4", 0, 1, 3, 454, "", 0, 0),
		new ActionSpec(523, 1017, 10, 0, "notification", 1, 560, "w:1", 0, 1, 1, 1835, "s:3:?", 0, 0, 4, 372, "", 0, 0, 0,
				769, "0:99", 0, 0, 3, 911, "", 0, 0, 0, 402, "1:5:3", 0, 0),
		new ActionSpec(525, 829, 10, 0, "notification_led", 1, 560, "w:1", 0, 1, 1, 1835, "s:3:?", 0, 0, 4, 372, "", 0, 0,
				0, 769, "0:99", 0, 0, 0, 1474, "", 0, 0, 0, 1854, "1:1000:500", 0, 0, 0, 402, "1:5:3", 0, 0),
		new ActionSpec(538, 1654, 10, 0, "notification_sound", 1, 560, "w:1", 0, 1, 1, 1835, "s:3:?", 0, 0, 4, 372, "", 0,
				0, 0, 769, "0:99", 0, 0, 1, 1368, "f:2:?", 0, 0, 0, 402, "1:5:3", 0, 0),
		new ActionSpec(536, 405, 10, 0, "notification_vibrate", 1, 560, "w:1", 0, 1, 1, 1835, "s:3:?", 0, 0, 4, 372, "", 0,
				0, 0, 769, "0:99", 0, 0, 1, 980, "v:4:?", 0, 0, 0, 402, "1:5:3", 0, 0),
		new ActionSpec(551, 588, 10, 0, "menu", 1, 560, "w:1:?", 0, 1, 1, 1382, "b:2:?", 0, 0, 1, 1031, "sname", 0, 0, 0,
				821, "1:600:30", 0, 0, 3, 1841, "true", 0, 0),
		new ActionSpec(779, 87, 10, 0, "cancel_notification", 1, 560, "w:1:?", 0, 1, 3, 24, "", 0, 0),
		new ActionSpec(550, 1352, 10, 0, "popup", 1, 560, "w:1:?", 0, 1, 1, 1835, "s:5", 0, 1, 1, 1382, "b:2:?", 0, 0, 1,
				1031, "sname", 0, 0, 0, 821, "1:600:5", 0, 0, 3, 1841, "true", 0, 0),
		new ActionSpec(941, 1546, 10, 0, "html_popup", 1, 1599, "s:12", 0, 1, 1, 1031, "sname", 0, 0, 0, 821, "1:600:5", 0,
				0, 3, 1841, "true", 0, 0),
		new ActionSpec(552, 5, 10, 0, "popup_task_buttons", 1, 1835, "w:5:?", 0, 1, 0, 1208, "", 0, 0, 1, 1792, "m:1:?", 0,
				1, 1, 1792, "m:1:?", 0, 1, 1, 1792, "m:1:?", 0, 1, 1, 1382, "b:2:?", 0, 0, 1, 1031, "sname", 0, 0, 0, 821,
				"1:600:10", 0, 0, 3, 1841, "true", 0, 0),
		new ActionSpec(999, 1611, 10, 0, "set_light", 1, 69, "light:1", 0, 1, 0, 585, "0:255", 0, 1),
		new ActionSpec(511, 918, 10, 1, "torch", 3, 69, "", 0, 1),
		new ActionSpec(61, 1058, 10, 0, "vibrate", 0, 1104, "1:1000:200", 0, 1),
		new ActionSpec(62, 350, 10, 0, "vibrate_pattern", 1, 980, "v:2", 0, 0),
		new ActionSpec(566, 259, 15, 0, "set_alarm", 0, 846, "0:23", 0, 1, 0, 1558, "0:59", 0, 1, 1, 953, "t:1:?", 0, 0, 3,
				361, "", 0, 0),
		new ActionSpec(567, 390, 15, 4, "calendar_insert", 1, 603, "t:1:?", 0, 0, 1, 1877, "ccal:1", 1, 0, 1, 560, "ctit:1",
				1, 0, 1, 1000, "t:3:?", 0, 0, 1, 731, "cloc:1:?", 1, 0, 3, 444, "", 0, 0, 3, 1679, "", 0, 0),
		new ActionSpec(25, 196, 15, 0, "go_home", 0, 997, "0:20", 0, 1),
		new ActionSpec(18, 7, 15, 4, "kill_app", 2, 782, "", 0, 1, 3, 1078, "", 0, 1),
		new ActionSpec(20, 1676, 15, 4, "load_app", 2, 782, "", 0, 1, 1, 1116, "t:5:?", 0, 1, 3, 203, "", 0, 0),
		new ActionSpec(22, 1333, 15, 0, "load_last_app"),
		new ActionSpec(119, 1364, 15, 4, "open_map", 0, 1208, "", 0, 1, 1, 1615, "t:2:?", 0, 1, 1, 1001, "latlong:2:?", 0,
				0, 0, 565, "1:23", 0, 0, 1, 994, "w:1:?", 0, 0),
		new ActionSpec(303, 965, 20, 1, "alarm_volume", 0, 1302, "0:255", 0, 1, 3, 636, "", 0, 0, 3, 101, "", 0, 0),
		new ActionSpec(311, 463, 20, 1, "bt_voice_volume", 0, 1302, "0:255", 0, 1, 3, 636, "", 0, 0, 3, 101, "", 0, 0),
		new ActionSpec(309, 812, 20, 1, "dtmf_volume", 0, 1302, "0:255", 0, 1, 3, 636, "", 0, 0, 3, 101, "", 0, 0),
		new ActionSpec(177, 935, 20, 2, "haptic_feedback", 3, 69, "", 0, 1),
		new ActionSpec(306, 1519, 20, 1, "call_volume", 0, 1302, "0:255", 0, 1, 3, 636, "", 0, 0, 3, 101, "", 0, 0),
		new ActionSpec(307, 1386, 20, 1, "music_volume", 0, 1302, "0:255", 0, 1, 3, 636, "", 0, 0, 3, 101, "", 0, 0),
		new ActionSpec(301, 597, 20, 1, "mic_mute", 3, 69, "", 0, 1),
		new ActionSpec(259, 79, 20, 2, "notification_pulse", 3, 69, "", 0, 1),
		new ActionSpec(305, 332, 20, 1, "notification_volume", 0, 1302, "0:255", 0, 1, 3, 636, "", 0, 0, 3, 101, "", 0, 0),
		new ActionSpec(258, 1701, 20, 1, "system_notification_vibrate", 3, 69, "", 0, 1),
		new ActionSpec(304, 598, 20, 1, "ringer_volume", 0, 1302, "0:255", 0, 1, 3, 636, "", 0, 0, 3, 101, "", 0, 0),
		new ActionSpec(256, 119, 20, 1, "ringer_vibrate", 3, 69, "", 0, 1),
		new ActionSpec(308, 544, 20, 1, "system_volume", 0, 1302, "0:255", 0, 1, 3, 636, "", 0, 0, 3, 101, "", 0, 0),
		new ActionSpec(310, 1045, 20, 1, "silent_mode", 0, 1208, "", 0, 1),
		new ActionSpec(136, 743, 20, 2, "sound_effects", 3, 69, "", 0, 1),
		new ActionSpec(254, 1381, 20, 1, "speakerphone", 3, 69, "", 0, 1), new ActionSpec(200, 1428, 30, 0, null),
		new ActionSpec(236, 33, 30, 0, null), new ActionSpec(199, 1344, 30, 0, null), new ActionSpec(201, 422, 30, 0, null),
		new ActionSpec(202, 842, 30, 0, null), new ActionSpec(216, 1763, 30, 0, null), new ActionSpec(251, 1251, 30, 0, null),
		new ActionSpec(226, 476, 30, 0, null), new ActionSpec(218, 562, 30, 0, null), new ActionSpec(203, 790, 30, 0, null),
		new ActionSpec(198, 1380, 30, 0, null), new ActionSpec(234, 1750, 30, 0, null), new ActionSpec(222, 1061, 30, 0, null),
		new ActionSpec(210, 107, 30, 0, null), new ActionSpec(204, 624, 30, 0, null), new ActionSpec(224, 305, 30, 0, null),
		new ActionSpec(208, 1359, 30, 0, null), new ActionSpec(227, 800, 30, 0, null), new ActionSpec(228, 779, 30, 0, null),
		new ActionSpec(257, 383, 30, 0, null), new ActionSpec(238, 1796, 30, 0, null), new ActionSpec(229, 1689, 30, 0, null),
		new ActionSpec(230, 310, 30, 0, null), new ActionSpec(220, 471, 30, 0, null), new ActionSpec(231, 1229, 30, 0, null),
		new ActionSpec(232, 1039, 30, 0, null), new ActionSpec(211, 1857, 30, 0, null), new ActionSpec(206, 106, 30, 0, null),
		new ActionSpec(212, 1067, 30, 0, null), new ActionSpec(214, 1833, 30, 0, null),
		new ActionSpec(808, 1248, 40, 2, "screen_brightness_auto", 3, 69, "", 0, 1),
		new ActionSpec(150, 1060, 40, 1, "keyguard", 3, 69, "", 0, 1),
		new ActionSpec(15, 1511, 40, 0, "lock", 1, 560, "w:1:?", 0, 1, 1, 1599, "c:1", 0, 0, 3, 600, "", 0, 0, 3, 431, "",
				0, 0, 3, 1735, "", 0, 0, 1, 1382, "b:2:?", 0, 0, 1, 1031, "sname", 0, 0),
		new ActionSpec(16, 1291, 40, 0, "system_lock"),
		new ActionSpec(810, 1101, 40, 2, "screen_brightness", 0, 1302, "0:255:128", 0, 1, 3, 806, "", 0, 0, 3, 1640, "", 0,
				0, 3, 451, "true", 0, 0),
		new ActionSpec(812, 108, 40, 2, "screen_timeout", 0, 1294, "0:59", 0, 1, 0, 85, "0:59", 0, 1, 0, 846, "0:23", 0, 1),
		new ActionSpec(822, 554, 40, 2, "accelerometer", 3, 69, "", 0, 1),
		new ActionSpec(109, 906, 40, 1, "set_wallpaper", 1, 873, "b:2:?", 0, 1),
		new ActionSpec(512, 1309, 40, 0, "status_bar", 0, 69, "", 0, 1),
		new ActionSpec(820, 124, 40, 2, "stay_on", 0, 1208, "", 0, 1), new ActionSpec(806, 815, 40, 0, "poke_display"),
		new ActionSpec(988, 265, 40, 1, "car_mode", 3, 69, "", 0, 1, 3, 196, "", 0, 0),
		new ActionSpec(989, 1201, 40, 1, "night_mode", 0, 1208, "", 0, 1),
		new ActionSpec(900, 135, 50, 0, "browse_files", 1, 392, "d:2:?", 0, 1, 1, 885, "t:1:?", 0, 1, 3, 339, "", 0, 1),
		new ActionSpec(412, 285, 50, 4, "list_files", 1, 392, "d:2", 0, 1, 1, 885, "t:1:?", 0, 0, 3, 339, "", 0, 0, 1, 1709,
				"uvar:1", 0, 1),
		new ActionSpec(409, 1418, 50, 4, "make_dir", 1, 392, "d:2", 0, 1, 3, 97, "", 0, 0, 3, 1078, "", 0, 0),
		new ActionSpec(408, 930, 50, 4, "delete_dir", 1, 392, "d:2", 0, 1, 3, 9, "", 0, 0, 3, 1078, "", 0, 0),
		new ActionSpec(405, 1589, 50, 4, "copy_dir", 1, 1375, "f:2", 0, 1, 1, 585, "d:2", 0, 1, 3, 1078, "", 0, 0),
		new ActionSpec(404, 1385, 50, 4, "copy_file", 1, 1375, "f:2", 0, 1, 1, 585, "d:2", 0, 1, 3, 1078, "", 0, 0),
		new ActionSpec(406, 230, 50, 4, "delete_file", 1, 768, "f:2", 0, 1, 0, 836, "0:10:0", 0, 0, 3, 1078, "", 0, 0),
		new ActionSpec(400, 1402, 50, 4, "move_file", 1, 1375, "f:2", 0, 1, 1, 585, "d:2", 0, 1, 3, 1078, "", 0, 0),
		new ActionSpec(102, 773, 50, 4, "view_file", 1, 768, "f:2", 0, 1, 1, 154, "mime:1:?", 0, 1),
		new ActionSpec(417, 415, 50, 4, "read_file", 1, 768, "f:2", 0, 1, 1, 1151, "uvar:1", 0, 1),
		new ActionSpec(415, 83, 50, 4, "read_file_part", 1, 768, "f:2", 0, 1, 1, 547, "var:1:?", 0, 1, 1, 1151, "uvar:1", 0,
				1),
		new ActionSpec(416, 338, 50, 4, "read_file_part", 1, 768, "f:2", 0, 1, 1, 703, "var:1:?", 0, 1, 1, 1151, "uvar:1",
				0, 1),
		new ActionSpec(410, 1467, 50, 4, "write_file", 1, 768, "f:2", 0, 1, 1, 1835, "t:5", 0, 0, 3, 1769, "", 0, 1, 3,
				1342, "true", 0, 0), new ActionSpec(422, 668, 50, 4, "unzip_file", 1, 768, "f:2", 0, 1, 3, 215, "", 0, 1),
		new ActionSpec(420, 413, 50, 4, "zip_file", 1, 768, "f:2", 0, 1, 3, 1523, "", 0, 1, 0, 1302, "1:9:8", 0, 1),
		new ActionSpec(434, 1180, 45, 4, "encrypt_file", 1, 768, "f:2", 1, 1, 1, 235, "k:1:?", 1, 1, 3, 1864, "", 0, 0, 3,
				874, "", 0, 0),
		new ActionSpec(435, 1639, 45, 4, "decrypt_file", 1, 768, "f:2", 1, 1, 1, 235, "k:1:?", 1, 1, 3, 1153, "", 0, 1),
		new ActionSpec(428, 1053, 45, 4, "encrypt_file", 1, 392, "d:2", 1, 1, 1, 235, "k:1:?", 1, 1, 3, 1864, "", 0, 0, 3,
				874, "", 0, 0),
		new ActionSpec(429, 542, 45, 4, "decrypt_file", 1, 392, "d:2", 1, 1, 1, 235, "k:1:?", 1, 1, 3, 1153, "", 0, 1),
		new ActionSpec(436, 864, 45, 4, "enter_passphrase", 1, 560, "t:3:?", 0, 0, 1, 235, "k:1:?", 1, 1, 3, 361, "", 0, 1,
				1, 1382, "b:2:?", 0, 0, 1, 1031, "sname", 0, 0, 0, 821, "1:600:120", 0, 0, 3, 1841, "true", 0, 0),
		new ActionSpec(423, 983, 45, 0, "set_passphrase", 1, 1255, "k:1:?", 1, 1, 1, 235, "pp:1", 1, 0),
		new ActionSpec(437, 177, 45, 0, "clear_passphrase", 1, 1255, "k:1:?", 1, 1),
		new ActionSpec(513, 1868, 55, 0, "close_system_dialogs"), new ActionSpec(703, 1028, 55, 4, "button", 0, 895, "", 0, 1),
		new ActionSpec(701, 1096, 55, 4, "dpad", 0, 895, "", 0, 1, 0, 793, "1:10", 0, 1),
		new ActionSpec(702, 1715, 55, 4, "type", 1, 1835, "t:2", 0, 1, 0, 793, "1:10", 0, 1),
		new ActionSpec(903, 1742, 55, 0, "get_voice", 1, 560, "w:1:?", 0, 1, 0, 1453, "", 0, 0, 0, 1746, "1:50", 0, 0, 0,
				821, "3:40:30", 0, 1), new ActionSpec(804, 1253, 55, 0, "input_method_select"), new ActionSpec(987, 671, 55, 0, null),
		new ActionSpec(904, 289, 55, 0, "voice_command"),
		new ActionSpec(443, 1557, 65, 0, "android_media_control", 0, 304, "", 0, 1, 3, 3, "true", 0, 1),
		new ActionSpec(189, 879, 52, 0, "crop_image", 0, 1298, "0:100:0", 0, 0, 0, 1492, "0:100:0", 0, 0, 0, 1460,
				"0:100:0", 0, 0, 0, 493, "0:100:0", 0, 0), new ActionSpec(190, 620, 52, 0, "flip_image", 0, 1572, "", 0, 1),
		new ActionSpec(193, 818, 52, 0, "resize_image", 0, 25, "", 0, 1, 0, 220, "", 0, 1),
		new ActionSpec(188, 927, 52, 0, "load_image", 4, 1697, "?", 0, 1),
		new ActionSpec(185, 1869, 52, 0, "filter_image", 0, 1208, "", 0, 1, 0, 856, "1:255:200", 0, 1),
		new ActionSpec(187, 34, 52, 0, "save_image", 1, 768, "f:2", 0, 1, 0, 1426, "1:100:85", 0, 0, 3, 656, "true", 0, 0),
		new ActionSpec(191, 1600, 52, 0, "rotate_image", 0, 1572, "", 0, 1, 0, 635, "", 0, 1),
		new ActionSpec(490, 171, 65, 0, "grab_media_button", 0, 1758, "", 0, 1),
		new ActionSpec(445, 41, 65, 4, "music_play", 1, 768, "f:2", 0, 1, 0, 115, "0:300", 0, 1, 3, 1473, "", 0, 1, 0, 742,
				"0:0:3", 0, 0),
		new ActionSpec(447, 1608, 65, 4, "music_play_dir", 1, 392, "d:2", 0, 1, 3, 1326, "", 0, 1, 3, 354, "", 0, 1, 3,
				1150, "", 0, 1, 3, 425, "", 0, 0, 0, 1399, "0:60", 0, 1),
		new ActionSpec(451, 962, 65, 4, "music_forward", 0, 1852, "0:300:5", 0, 1),
		new ActionSpec(453, 251, 65, 4, "music_back", 0, 1852, "0:300:5", 0, 1),
		new ActionSpec(449, 833, 65, 4, "music_stop", 3, 508, "", 0, 1),
		new ActionSpec(192, 972, 65, 0, "play_ringtone", 0, 1790, "", 0, 1, 1, 101, "rtn:1:?", 0, 1, 0, 742, "0:0:4", 0, 0),
		new ActionSpec(101, 237, 65, 4, "take_photo", 0, 137, "", 0, 1, 1, 1479, "t:1", 0, 1, 0, 593, "", 0, 0, 3, 357,
				"true", 0, 0, 3, 1288, "", 0, 0, 1, 715, "psize:1:?", 0, 1, 0, 1543, "", 0, 1, 0, 1265, "", 0, 1, 0, 674,
				"", 0, 1, 0, 908, "", 0, 1),
		new ActionSpec(455, 348, 65, 4, "sound_record", 1, 768, "f:2", 0, 1, 0, 1697, "", 0, 1, 0, 1277, "0:500", 0, 0, 0,
				473, "", 0, 0, 0, 1493, "", 0, 0), new ActionSpec(657, 1451, 65, 4, "sound_record_stop"),
		new ActionSpec(457, 1714, 20, 1, "ringtone", 0, 1790, "", 0, 1, 1, 101, "rtn:1", 0, 1),
		new ActionSpec(459, 1115, 65, 0, "scan_card", 1, 768, "f:2:?", 0, 0),
		new ActionSpec(115, 429, 70, 4, "test", 0, 1790, "", 0, 1, 1, 1116, "", 0, 1, 1, 1675, "uvar:1", 0, 0),
		new ActionSpec(877, 584, 70, 4, "send_intent", 1, 1758, "t:1:?", 0, 1, 0, 377, "", 0, 0, 1, 154, "mime:1:?", 0, 0,
				1, 1116, "t:4:?", 0, 0, 1, 132, "t:1:?", 0, 0, 1, 132, "t:1:?", 0, 0, 1, 483, "t:1:?", 0, 1, 1, 456,
				"t:1:?", 0, 1, 0, 64, "", 0, 0), new ActionSpec(901, 639, 70, 0, "stop_fix", 0, 1697, "", 0, 1),
		new ActionSpec(902, 653, 70, 4, "get_fix", 0, 1697, "", 0, 1, 0, 821, "10:240:100", 0, 1, 3, 10, "", 0, 0, 3, 1166,
				"", 0, 0),
		new ActionSpec(915, 394, 70, 5, "setcpu", 0, 1496, "", 0, 1, 1, 692, "cpug:1", 0, 1, 0, 266, "", 0, 1, 0, 1593, "",
				0, 1), new ActionSpec(332, 664, 70, 5, "gps_status", 3, 69, "", 0, 1),
		new ActionSpec(59, 1687, 70, 4, "reboot", 0, 1790, "", 0, 1),
		new ActionSpec(112, 1021, 103, 4, "run_script", 1, 1255, "r:1", 0, 1, 3, 1686, "", 0, 0, 1, 21, "t:2:?", 0, 0),
		new ActionSpec(123, 1775, 103, 4, "run_shell", 1, 528, "t:3", 0, 1, 0, 821, "0:120", 0, 0, 3, 1078, "", 0, 0, 1,
				1875, "uvar:1:?", 0, 0, 1, 1673, "uvar:1:?", 0, 0, 1, 1675, "uvar:1:?", 0, 0),
		new ActionSpec(124, 1202, 50, 0, "remount", 0, 1731, "", 0, 1, 3, 637, "", 0, 1),
		new ActionSpec(559, 173, 70, 4, "say", 1, 1835, "s:4", 0, 1, 1, 816, "l:1", 0, 1, 0, 742, "0:0:3", 0, 0, 0, 714,
				"1:10:5", 0, 0, 0, 1267, "1:10:5", 0, 0, 3, 393, "true", 0, 0, 3, 10, "", 0, 0),
		new ActionSpec(699, 1014, 70, 4, "say", 1, 1835, "s:4", 0, 1, 1, 816, "l:1", 0, 0, 1, 768, "d:2", 0, 1, 0, 714,
				"1:10:5", 0, 0, 0, 1267, "1:10:5", 0, 0, 3, 10, "", 0, 0), new ActionSpec(697, 571, 70, 0, "shut_up"),
		new ActionSpec(100, 1023, 70, 0, "search", 1, 514, "t:1", 0, 1),
		new ActionSpec(105, 50, 70, 0, "set_clipboard", 1, 1835, "t:5", 0, 1, 3, 1658, "", 0, 0),
		new ActionSpec(440, 996, 70, 0, null, 1, 974, "tz:1", 0, 1),
		new ActionSpec(333, 150, 80, 2, "airplane_mode", 3, 69, "", 0, 1),
		new ActionSpec(323, 234, 80, 1, "airplane_radios", 3, 1287, "", 0, 1, 3, 1018, "", 0, 1, 3, 830, "", 0, 1, 3, 763,
				"", 0, 1, 3, 1120, "", 0, 1), new ActionSpec(331, 384, 80, 1, "auto_sync", 3, 69, "", 0, 1),
		new ActionSpec(294, 1287, 80, 5, "bluetooth_status", 3, 69, "", 0, 1),
		new ActionSpec(296, 1533, 90, 1, "bluetooth_sco", 3, 69, "", 0, 1),
		new ActionSpec(295, 1778, 80, 1, "bluetooth_name", 1, 1255, "t:1", 0, 1),
		new ActionSpec(104, 8, 80, 0, "view_url", 1, 1691, "t:2", 0, 1),
		new ActionSpec(125, 1050, 80, 0, "email_compose", 1, 936, "t:2:?", 0, 1, 1, 984, "w:2:?", 0, 1, 1, 953, "s:5:?", 0,
				0),
		new ActionSpec(118, 1682, 80, 4, "http_get", 1, 851, "t:1", 0, 1, 1, 1731, "t:2:?", 0, 0, 1, 1591, "t:3:?", 0, 0, 1,
				446, "t:2:?", 0, 0, 0, 133, "1:120:10", 0, 0, 1, 154, "mime:1:?", 0, 0, 1, 1525, "f:2:?", 0, 0),
		new ActionSpec(116, 253, 80, 4, "http_post", 1, 851, "t:1", 0, 1, 1, 1731, "t:2:?", 0, 0, 1, 23, "f:3:?", 0, 0, 1,
				446, "t:2:?", 0, 0, 0, 133, "1:120:10", 0, 0, 1, 1506, "mime:1:?", 0, 0, 1, 1525, "f:2:?", 0, 0),
		new ActionSpec(433, 1847, 80, 1, "mobile_data_direct", 3, 69, "", 0, 1),
		new ActionSpec(450, R.string.an_mobile_data_status, 130, 0, "mobile_data_apn", 3, 1723,
				"", 0, 1, 3, 589, "", 0, 0, 3, 417, "", 0, 0),
		new ActionSpec(735, 1331, 80, 1, "mobile_network_mode", 0, 1208, "", 0, 1),
		new ActionSpec(114, 1411, 80, 1, "tether_usb", 3, 69, "", 0, 1),
		new ActionSpec(425, 540, 80, 1, "wifi_status", 3, 69, "", 0, 1),
		new ActionSpec(426, 1832, 80, 0, "wifi_control", 0, 1758, "", 0, 1, 3, 80, "", 0, 0, 3, 1159, "", 0, 0),
		new ActionSpec(427, 68, 80, 2, "wifi_sleep_policy", 0, 1106, "", 0, 1),
		new ActionSpec(113, 1804, 80, 1, "tether_wifi", 3, 69, "", 0, 1),
		new ActionSpec(439, 1514, 80, 1, "wimax_status", 3, 69, "", 0, 1),
		new ActionSpec(90, 760, 90, 0, "make_phonecall", 1, 769, "pv:1:?", 1, 1, 3, 1010, "", 0, 0),
		new ActionSpec(910, 951, 90, 0, "call_log", 0, 1758, "", 0, 1),
		new ActionSpec(95, 366, 90, 1, "block_phonecalls", 1, 206, "pv:2:?", 1, 1, 3, 1552, "", 0, 0),
		new ActionSpec(97, 758, 90, 1, "divert_phonecalls", 1, 1531, "pv:2:?", 1, 1, 1, 1823, "pv:2", 1, 1, 3, 1552, "", 0,
				0), new ActionSpec(99, 104, 90, 0, "revert_phonecalls", 1, 769, "pv:1:?", 1, 1, 3, 1552, "", 0, 0),
		new ActionSpec(111, 860, 90, 0, "mms_compose", 1, 769, "pv:1:?", 1, 1, 1, 984, "t:1:?", 0, 1, 1, 953, "s:5:?", 0, 0,
				1, 683, "f:2", 0, 0), new ActionSpec(250, 682, 90, 0, "sms_compose", 1, 769, "pv:1:?", 1, 1, 1, 953, "s:5:?", 0, 0),
		new ActionSpec(909, 1327, 90, 0, "contacts", 0, 1790, "", 0, 1), new ActionSpec(733, 421, 90, 0, null),
		new ActionSpec(732, 1633, 90, 1, "radio_status", 3, 69, "", 0, 1),
		new ActionSpec(41, 880, 90, 4, "send_sms", 1, 769, "pv:3", 1, 1, 1, 953, "s:5", 0, 0, 3, 146, "", 0, 0),
		new ActionSpec(42, 296, 90, 4, "data_sms", 1, 769, "pv:3", 1, 1, 0, 1781, "0:65566:60000", 0, 0, 1, 1116, "t:5", 0,
				0), new ActionSpec(734, 652, 90, 0, "silence_ringer"), new ActionSpec(731, 482, 90, 0, "take_call"),
		new ActionSpec(46, 948, 102, 4, "create_scene", 1, 1255, "sname:1", 0, 1),
		new ActionSpec(69, 1550, 102, 4, "scene_element_create", 1, 368, "sname:1", 0, 1, 0, 1790, "", 0, 0, 3, 1759,
				"true", 0, 0, 1, 59, "t:20", 0, 0),
		new ActionSpec(73, 231, 102, 4, "scene_element_destroy", 1, 368, "sname:1", 0, 1, 1, 409, "sename:1", 0, 1),
		new ActionSpec(47, 1079, 102, 0, "show_scene", 1, 1255, "sname:1", 0, 1, 0, 1482, "", 0, 1, 0, 1747, "0:200:100", 0,
				0, 0, 71, "0:200:100", 0, 0, 0, 99, "", 0, 0, 3, 342, "true", 0, 0, 3, 10, "true", 0, 0),
		new ActionSpec(48, 1783, 102, 4, "hide_scene", 1, 1255, "sname:1", 0, 1, 0, 99, "", 0, 0),
		new ActionSpec(49, 388, 102, 4, "destroy_scene", 1, 1255, "sname:1", 0, 1),
		new ActionSpec(194, 1458, 102, 4, "test_scene", 1, 1255, "sname:1", 0, 1, 0, 1419, "", 0, 0, 1, 1675, "uvar:1", 0,
				0),
		new ActionSpec(195, 559, 102, 4, "scene_element_test", 1, 368, "sname:1", 0, 1, 1, 409, "sename:1", 0, 1, 0, 1419,
				"", 0, 0, 1, 1675, "uvar:1", 0, 0),
		new ActionSpec(60, 201, 102, 4, "scene_element_add_geomarker", 1, 368, "sname:1", 0, 1, 1, 409, "sename:1", 0, 1, 1,
				1001, "latlong:1", 0, 0, 1, 994, "t:1:?", 0, 0, 1, 1422, "col:1:?", 0, 0, 0, 314, "6:100:14", 0, 0, 0, 1285,
				"", 0, 0, 1, 120, "col:1:?", 0, 0, 4, 372, "", 0, 0),
		new ActionSpec(63, 1379, 102, 4, "scene_element_delete_geomarker", 1, 368, "sname:1", 0, 1, 1, 409, "sename:1", 0,
				1, 1, 1001, "latlong:1:?", 0, 0, 1, 994, "t:1:?", 0, 0),
		new ActionSpec(57, 381, 102, 0, "scene_element_position", 1, 368, "sname:1", 0, 1, 1, 409, "sename:1", 0, 1, 0,
				1065, "", 0, 0, 0, 1576, "", 0, 1, 0, 1125, "", 0, 1, 0, 1002, "0:5000:400", 0, 0),
		new ActionSpec(58, 1032, 102, 0, "scene_element_size", 1, 368, "sname:1", 0, 1, 1, 409, "sename:1", 0, 1, 0, 1065,
				"", 0, 0, 0, 25, "", 0, 1, 0, 220, "", 0, 1, 0, 1002, "0:4000:400", 0, 0),
		new ActionSpec(67, 1430, 102, 0, "scene_element_depth", 1, 368, "sname:1", 0, 1, 1, 409, "sename:1", 0, 1, 0, 909,
				"1:200:1", 0, 1),
		new ActionSpec(53, 228, 102, 4, "scene_element_web_control", 1, 368, "sname:1", 0, 1, 1, 409, "sename:1", 0, 1, 0,
				1208, "", 0, 1, 1, 856, "", 0, 1),
		new ActionSpec(64, 460, 102, 4, "scene_element_map_control", 1, 368, "sname:1", 0, 1, 1, 409, "sename:1", 0, 1, 0,
				1208, "", 0, 1, 1, 856, "latlong:1", 0, 0),
		new ActionSpec(66, 1716, 102, 0, "scene_element_image", 1, 368, "sname:1", 0, 1, 1, 409, "sename:1", 0, 1, 4, 873,
				"", 0, 1),
		new ActionSpec(54, 77, 102, 0, "scene_element_text_colour", 1, 368, "sname:1", 0, 1, 1, 409, "sename:1", 0, 1, 1,
				1474, "col:1", 0, 1),
		new ActionSpec(71, 453, 102, 0, "scene_element_text_size", 1, 368, "sname:1", 0, 1, 1, 409, "sename:1", 0, 1, 0,
				314, "6:160:16", 0, 1),
		new ActionSpec(51, 14, 102, 0, "scene_element_text", 1, 368, "sname:1", 0, 1, 1, 409, "sename:1", 0, 1, 0, 1147, "",
				0, 1, 1, 1835, "t:3:?", 0, 1),
		new ActionSpec(50, 1323, 102, 0, "scene_element_value", 1, 368, "sname:1", 0, 1, 1, 409, "sename:1", 0, 1, 0, 856,
				"", 0, 1),
		new ActionSpec(55, 478, 102, 0, "scene_element_background_colour", 1, 368, "sname:1", 0, 1, 1, 409, "sename:1", 0,
				1, 1, 1474, "col:1", 0, 1, 1, 1369, "col:1", 0, 1),
		new ActionSpec(56, 261, 102, 0, "scene_element_border", 1, 368, "sname:1", 0, 1, 1, 409, "sename:1", 0, 1, 0, 25,
				"0:100:1", 0, 1, 1, 1474, "col:1", 0, 1),
		new ActionSpec(65, 791, 102, 0, "scene_element_visibility", 1, 368, "sname:1", 0, 1, 1, 1225, "sename:1", 0, 1, 3,
				69, "", 0, 1, 0, 1002, "0:5000:400", 0, 0), new ActionSpec(300, 1457, 105, 8, "anchor"),
		new ActionSpec(140, 1222, 110, 0, "change_icon_set", 1, 1231, "i:1:?", 0, 1, 1, 219, "i:1", 0, 1),
		new ActionSpec(135, 979, 105, 0, "goto", 0, 1790, "", 0, 1, 0, 769, "1:60", 0, 1, 1, 994, "w:1", 0, 1),
		new ActionSpec(37, 283, 105, 0, "if"), new ActionSpec(43, 345, 105, 0, "else"), new ActionSpec(38, 1169, 105, 8, "if"),
		new ActionSpec(39, 1505, 105, 0, "for", 1, 1709, "uvar:1", 0, 1, 1, 1009, "t:1", 0, 1),
		new ActionSpec(40, 1236, 105, 8, "for"),
		new ActionSpec(126, 1322, 105, 0, "return", 1, 856, "t:1", 0, 1, 3, 214, "true", 0, 1),
		new ActionSpec(131, 1362, 103, 0, "javascript", 1, 1731, "f:1", 0, 1, 1, 1129, "jsl:3:?", 0, 0, 3, 1219, "true", 0,
				0, 0, 821, "1:50:45", 0, 0),
		new ActionSpec(129, 1297, 103, 0, "javascriptlet", 1, 1599, "js:999", 0, 1, 1, 1129, "jsl:3:?", 0, 0, 3, 1219,
				"true", 0, 0, 0, 821, "1:50:45", 0, 0),
		new ActionSpec(130, 1708, 105, 0, "run_task", 1, 1255, "m:1", 0, 1, 3, 214, "", 0, 0, 0, 402, "0:10", 0, 0, 1, 61,
				"t:1:?", 0, 1, 1, 1471, "t:1:?", 0, 1, 1, 407, "uvar:1:?", 0, 0),
		new ActionSpec(159, 752, 110, 0, "toggle_profile", 1, 1255, "prof:1", 0, 1, 0, 69, "", 0, 1),
		new ActionSpec(134, 176, 110, 4, "run_action", 1, 1758, "act:2:?", 0, 1),
		new ActionSpec(152, 1707, 110, 0, "change_widget_icon", 1, 1255, "a:1", 0, 1, 4, 372, "", 0, 0),
		new ActionSpec(155, 649, 110, 0, "change_widget_text", 1, 1255, "a:1", 0, 1, 1, 994, "t:1:?", 0, 1),
		new ActionSpec(139, 925, 110, 0, "disable_tasker"), new ActionSpec(138, 1286, 110, 0, "set_tasker_icon", 4, 372, "", 0, 0),
		new ActionSpec(133, 1365, 110, 4, "set_tasker_pref", 0, 69, "", 0, 1, 0, 856, "", 0, 0, 3, 856, "", 0, 0),
		new ActionSpec(137, 814, 105, 0, "stop", 3, 1397, "", 0, 0, 1, 1792, "m:1:?", 0, 1),
		new ActionSpec(30, 367, 105, 0, "wait", 0, 1559, "0:999", 0, 1, 0, 406, "0:59", 0, 1, 0, 1558, "0:59", 0, 1, 0, 846,
				"0:23", 0, 1, 0, 22, "0:60", 0, 1),
		new ActionSpec(35, 878, 105, 0, "wait_until", 0, 1559, "0:999", 0, 1, 0, 406, "0:59", 0, 1, 0, 1558, "0:59", 0, 1,
				0, 846, "0:23", 0, 1, 0, 22, "0:60", 0, 1),
		new ActionSpec(355, 74, 120, 0, "array_push", 1, 1255, "uvar:1", 0, 1, 0, 1147, "1:999999", 0, 1, 1, 856, "t:1", 0,
				1, 3, 658, "", 0, 0),
		new ActionSpec(356, 1561, 120, 0, "array_pop", 1, 1709, "uvar:1", 0, 1, 0, 1147, "1:999999", 0, 1, 1, 1151, "t:1:?",
				0, 1), new ActionSpec(369, 139, 120, 0, "array_process", 1, 1709, "uvar:1", 0, 1, 0, 1790, "", 0, 1),
		new ActionSpec(357, 163, 120, 0, "array_clear", 1, 1255, "uvar:1", 0, 1),
		new ActionSpec(549, 76, 120, 0, "clear_variable", 1, 1255, "uvar:1:?", 0, 1, 3, 1224, "", 0, 0),
		new ActionSpec(596, 618, 120, 0, "convert_variable", 1, 1255, "uvar:1", 0, 1, 0, 1605, "", 0, 1, 1, 1675,
				"uvar:1:?", 0, 0), new ActionSpec(890, 1128, 120, 0, "dec_variable", 1, 1255, "uvar:1", 0, 1, 0, 856, "1:60", 0, 1),
		new ActionSpec(888, 1774, 120, 0, "inc_variable", 1, 1255, "uvar:1", 0, 1, 0, 856, "1:60", 0, 1, 0, 142, "", 0, 0),
		new ActionSpec(592, 1252, 120, 0, "join_variable", 1, 1255, "uvar:1", 0, 1, 1, 1191, "t:1", 0, 1, 3, 223, "", 0, 0),
		new ActionSpec(597, 947, 120, 0, "section_variable", 1, 1255, "uvar:1", 0, 1, 0, 1375, "1:100:1", 0, 1, 0, 1734,
				"1:100:1", 0, 1, 3, 563, "", 0, 0, 1, 1675, "uvar:1:?", 0, 0),
		new ActionSpec(595, 539, 120, 0, "query_variable", 1, 560, "t:3:?", 0, 0, 1, 1709, "uvar:1", 0, 1, 0, 672, "", 0, 0,
				1, 1131, "t:1:?", 0, 0, 1, 1382, "b:2:?", 0, 0, 1, 1031, "sname", 0, 0, 0, 821, "1:600:40", 0, 0, 3, 1841,
				"true", 0, 0),
		new ActionSpec(598, 698, 120, 0, "search_replace_variable", 1, 1709, "uvar:1", 0, 1, 1, 1023, "t:1", 0, 1, 3, 610,
				"", 0, 0, 3, 1858, "", 0, 0, 3, 423, "", 0, 0, 1, 1845, "uvar:1:?", 0, 0, 3, 792, "", 0, 0, 1, 1665,
				"t:1:?", 0, 1),
		new ActionSpec(547, 767, 120, 0, "set_variable", 1, 1255, "uvar:1", 0, 1, 1, 585, "t:3", 0, 1, 3, 243, "", 0, 0, 3,
				1769, "", 0, 0),
		new ActionSpec(590, 1809, 120, 0, "split_variable", 1, 1255, "var:1", 0, 1, 1, 2, "t:1:?", 0, 1, 3, 1648, "", 0, 0),
		new ActionSpec(545, 789, 120, 0, "set_variable_random", 1, 1255, "uvar:1", 0, 1, 0, 347, "", 0, 1, 0, 982, "", 0, 1),
		new ActionSpec(558, R.string.an_android_notifier, 130, 0, "android_notifier", 1, 560,
				"t:1", 0, 1, 1, 953, "t:4", 0, 0),
		new ActionSpec(371, R.string.an_astrid, 130, 0, "astrid", 0, 304, "", 0, 1),
		new ActionSpec(555, R.string.an_beyondpod, 130, 0, "beyondpod", 0, 304, "", 0, 1),
		new ActionSpec(568, R.string.an_dailyroads, 130, 0, "dailyroads", 0, 304, "", 0, 1),
		new ActionSpec(599, R.string.an_duetoday, 130, 0, "duetoday", 0, 304, "", 0, 1),
		new ActionSpec(911, R.string.an_gentlealarm, 130, 0, "gentlealarm", 1, 1255, "w:1:?",
				0, 1, 3, 69, "", 0, 1),
		new ActionSpec(456, R.string.an_jd_data, 130, 0, "jd_data", 0, 69, "", 0, 1),
		new ActionSpec(395, R.string.an_jd_status, 130, 0, "jd_status", 3, 69, "", 0, 1),
		new ActionSpec(556, R.string.an_newsrob, 130, 0, "newsrob", 0, 304, "", 0, 1),
		new ActionSpec(643, R.string.an_officetalk, 130, 0, null, 0, 304, "", 0, 1, 0, 1270,
				"", 0, 1),
		new ActionSpec(442, R.string.an_sleepbot, 130, 0, "sleepbot", 0, 257, "", 0, 1, 1, 510,
				"t:4:?", 0, 0), new ActionSpec(553, R.string.an_smsbackup, 130, 0, "smsbackup"),
		new ActionSpec(444, R.string.an_teslaled, 130, 0, "teslaled", 0, 69, "", 0, 1, 0, 939,
				"0:100:0", 0, 0),
		new ActionSpec(458, R.string.an_widgetlocker, 130, 0, "widgetlocker", 0, 304, "", 0, 1),
		new ActionSpec(794, 770, 125, 0, "zoom_element_position", 1, 409, "zelem:1", 0, 1, 0, 1065, "", 0, 0, 0, 1576, "",
				0, 1, 0, 1125, "", 0, 1),
		new ActionSpec(795, 291, 125, 0, "zoom_element_size", 1, 409, "zelem:1", 0, 1, 0, 1065, "", 0, 0, 0, 25, "", 0, 1,
				0, 220, "", 0, 1),
		new ActionSpec(793, 491, 125, 0, "zoom_element_state", 1, 409, "zelem:1", 0, 1, 0, 1350, "1:20", 0, 1),
		new ActionSpec(761, 1539, 125, 0, "zoom_element_image", 1, 409, "zelem:1", 0, 1, 1, 472, "iuri:3:?", 0, 1),
		new ActionSpec(760, 1569, 125, 0, "zoom_element_alpha", 1, 409, "zelem:1", 0, 1, 0, 69, "0:255:255", 0, 1),
		new ActionSpec(740, 183, 125, 0, "zoom_element_text", 1, 409, "zelem:1", 0, 1, 1, 1835, "w:3", 0, 1),
		new ActionSpec(741, 109, 125, 0, "zoom_element_text_size", 1, 409, "zelem:1", 0, 1, 0, 314, "6:160:20", 0, 1),
		new ActionSpec(742, 1004, 125, 0, "zoom_element_text_colour", 1, 409, "zelem:1", 0, 1, 1, 1474, "col:1", 0, 1),
		new ActionSpec(762, 197, 125, 0, "zoom_element_colour", 1, 409, "zelem:1", 0, 1, 1, 1474, "col:1", 0, 1, 1, 1369,
				"col:1", 0, 1),
		new ActionSpec(721, 1007, 125, 0, "zoom_element_visibility", 1, 409, "zelem:1", 0, 1, 3, 69, "", 0, 1)
	};

	public static boolean isMediaKeyAction(int code) {
		return code == 39 || code == 37;
	}
	/**
	 * True for the seven codes that getActionSubtype maps to an argument index: 15, 436, 550, 551,
	 * 552, 595 and 941.
	 */
	public static boolean hasPluginCode(int code) {
		return getActionSubtype(code) != -1;
	}
	/**
	 * True for the five scene-level codes 46, 47, 48, 49 and 194; isTaskAction uses it to separate
	 * them from the element actions that share group 102.
	 */
	public static boolean isSceneAction(int code) {
		return code == 48 ||
			code == 47 ||
			code == 49 ||
			code == 46 ||
			code == 194;
	}
	/**
	 * Group 102 minus the scene-level codes, so an element code such as 69 counts and show_scene
	 * (47) does not. getActionGroup throws for a code below 1000 that is missing from the table.
	 */
	public static boolean isTaskAction(int code) {
		return getActionGroup(code) == 102 && !isSceneAction(code);
	}
	/**
	 * Returns the argument index that carries a scene editor for this code, the same index
	 * getEditorNameFor accepts: 436 gives 4 for "Enter Key", 15 gives 6 for "Lock", 941 gives 1
	 * for "HTML Popup". Any other code gives -1. The two switches must change together, because
	 * isEditorOption and isDisplayedOption compare option indexes against this value.
	 */
	public static int getActionSubtype(int code) {
		switch (code) {
		case 436: 	return 4;
		case 15:	return 6;
		case 552:	return 6;
		case 941:	return 1;
		case 551:	return 2;
		case 550:	return 3;
		case 595:	return 5;
		}
		return -1;
	}
	/**
	 * True for 355, 356 and 357, the entries described as array push, pop and clear.
	 */
	public static boolean isVariableAction(int code) {
		return code == 355 || code == 356 || code == 357 ;
	}
	/**
	 * True for the four notification entries 523, 525, 536 and 538.
	 */
	public static boolean isNotificationAction(int code) {
		return code == 538 || code == 536 || code == 525 || code == 523;
	}
	/**
	 * Returns -1 for a code not in actionSpecs, or before the map is built.
	 */
	private static int indexOfAction(int code) {
		return actionIndexMap == null || !actionIndexMap.containsKey(code) ? -1 : ((Integer) actionIndexMap.get(code)).intValue();
	}
	/**
	 * Delegates to the spec; a code below 1000 must be in the table or getActionSpec throws.
	 */
	public static int getOptionKind(int code, int optionIndex) {
		return getActionSpec(code).getKind(optionIndex);
	}
	/**
	 * Treats index as a position in groupCodeList, so the result depends on the current group
	 * order, which sortGroups changes. For the plugin group 100 the code is ConditionRegistry's
	 * optionIndex-th registered action; for any other group it is the optionIndex-th code in that
	 * group's list, and an index past its end throws.
	 */
	public static int getOptionCode(int index, int optionIndex, int count) {
		int actionCode = (Integer) groupCodeList.get(index);
		return (actionCode == 100) ? ConditionRegistry.getId(IconType.Action, optionIndex)
				: ((Integer) ((List) actionsByGroup.get(actionCode)).get(optionIndex)).intValue();
	}
	// android.text.InputType flag combinations
	public static int getInputType(InputType kind) {
		// Starting value, returned unchanged for any kind the switch below does not name.
		int flag = 524289;

		switch (kind) {
		// PassCode sets 2 and then falls into CapWords, so it returns 2 | 0x2000 = 8194; CapWords
		// alone ORs onto the starting value, giving 524289 | 0x2000 = 532481.
		case PassCode:
			flag = 2;
			// fall through

		case CapWords:
			flag |= 0x2000;
			break;

		case CapLetters:
			flag = 528385;
			break;

		case NumericDecimal:
			flag = 12290;
			break;

		case NumericInteger:
			flag = 4098;
			break;

		case Password:
			flag = 524417;
			break;

		case PhoneNumber:
			flag = 3;
			break;

		default:
			break;
		}

		return flag;
	}
	public static Intent createAlarmIntent(int hours, int mins, String name, boolean doUi) {
		// A new intent on each call; checkAppsInstalled also builds one with 0, 0, null and false
		// just to ask whether any activity handles it.
		Intent i = new Intent(AlarmClock.ACTION_SET_ALARM);

		i.putExtra(AlarmClock.EXTRA_HOUR, hours);
		i.putExtra(AlarmClock.EXTRA_MINUTES, mins);
		// A null or empty name leaves the message extra out altogether rather than sending an
		// empty one.
		if (!TextUtils.isEmpty(name))
			i.putExtra(AlarmClock.EXTRA_MESSAGE, name);
		// The skip-UI extra is the inverse of doUi, so doUi true asks the handling activity to
		// show its screen and false asks it to set the alarm silently.
		i.putExtra(AlarmClock.EXTRA_SKIP_UI, !doUi );

		return i;
	}

	/**
	 * Gives for example "Plugin7" for 7; isPluginName tests for the same prefix.
	 */
	public static String pluginName(long id) {
		return "Plugin" + id;
	}

	/**
	 * Picks a label string for a few action codes, mostly the "Scene Group" names that match the
	 * editor scenes or fixed group names; any other built-in code gives null. Plugin codes get
	 * "Plugin" plus mapCount, for example "Plugin2" for 2, before the switch is reached.
	 */
	public static String getActionLabel(Context context, TaskAction action, Bundle bundleOrNull, int mapCount) {
		int actionType = action.getCode();
		String label;

		if (isPluginAction(actionType)) {
			label = pluginName((long) mapCount);
		} else {
			switch (actionType) {
			case 15:
				label = getLockGroupName();
				break;
			// Resolves the scene name in argument 0 through the variables in bundleOrNull;
			// getTaskerLabel then returns null when boolean argument 6 is true, otherwise "Scene
			// Group " followed by that name.
			case 47:
				label = getTaskerLabel(TaskerVariables.getVariableValue(context, action.getStringArg(0).getValue(), bundleOrNull),
						action.getBoolArg(6).getValue());
				break;
			case 101:
			case 134:
			case 810:
				label = "Proxy Group";
				break;
			// The shell label carries the count, for example "Shell4" for mapCount 4.
			case 123:
				label = getShellName(mapCount);
				break;
			// Scripts whose source contains dialogs share "Proxy Group"; the others get a
			// per-count name, for example "JSI3" for mapCount 3.
			case 129:
			case 131:
				if (ErrorUtils.scriptHasDialogs(ErrorUtils.getScriptFromAction(context, action, bundleOrNull))) {
					label = "Proxy Group";
					break;
				}
				Logger.logDebug("ActionSpecs", "non-proxy");
				label = getJsiName(mapCount);
				break;
			case 436:
				label = getEnterKeyGroupName();
				break;
			case 550:
				label = getPopupGroupName();
				break;
			case 551:
				label = getMenuGroupName();
				break;
			case 552:
				label = getPopupTaskButtonsGroupName();
				break;
			case 559:
			case 699:
				label = "Speech Group";
				break;
			case 595:
				label = getVariableQueryGroupName();
				break;
			case 902:
				label = "Fix Group";
				break;
			case 903:
				label = "Voice Group";
				break;
			case 941:
				label = getHtmlPopupGroupName();
				break;
			default:
				label = null;
				break;
			}
		}

		return label;
	}

	/**
	 * The value passed in is a group code, as writeActionsXml shows; a code with no entry in
	 * settingGroupNameIds unboxes null and throws NullPointerException. Group 40 is stored with id
	 * 0, which reaches ResourceUtils unchanged.
	 */
	public static String getActionName(Resources resources, int actionType) {
		int groupId = ((Integer) settingGroupNameIds.get(actionType)).intValue();
		return ResourceUtils.getString(resources, groupId);
	}
	/**
	 * Reads the option's label id from the spec; the code must resolve through getActionSpec.
	 */
	public static String getOptionName(Resources resources, int actionCode, int index) {
		return ResourceUtils.getString(resources, getActionSpec(actionCode).getOptionNameRes(index));
	}

	// group label string ids, keyed by group code
	public static final Map settingGroupNameIds = new HashMap();
	static {
		// These keys are the full set of group codes: the static block below makes one list per
		// key in each group map, and every spec's group must be among them. They include 100 for
		// plugins and 140 for removed actions. The values are the label ids getActionName reads.
		settingGroupNameIds.put(10, 850);
		settingGroupNameIds.put(15, 678);
		settingGroupNameIds.put(20, 746);
		settingGroupNameIds.put(30, 1193);
		settingGroupNameIds.put(40, 0);
		settingGroupNameIds.put(45, 1146);
		settingGroupNameIds.put(50, 1754);
		settingGroupNameIds.put(52, 1659);
		settingGroupNameIds.put(55, 973);
		settingGroupNameIds.put(65, 669);
		settingGroupNameIds.put(70, 299);
		settingGroupNameIds.put(80, 1182);
		settingGroupNameIds.put(90, 273);
		settingGroupNameIds.put(100, 54);
		settingGroupNameIds.put(102, 968);
		settingGroupNameIds.put(103, 1214);
		settingGroupNameIds.put(105, 1090);
		settingGroupNameIds.put(110, 548);
		settingGroupNameIds.put(120, 1329);
		settingGroupNameIds.put(125, 94);
		settingGroupNameIds.put(130, 52);
		settingGroupNameIds.put(140, R.string.blank);
	}

	/**
	 * Theme attribute per group for getGroupIconAttr. Group 140 has no entry here, so it has no
	 * icon attribute.
	 */
	private static final Map groupIconAttrs;
	static {
		groupIconAttrs = new HashMap();
		groupIconAttrs.put(10, R.attr.iconAlert);
		groupIconAttrs.put(15, R.attr.iconContextApp);
		groupIconAttrs.put(20, R.attr.iconAudio);
		groupIconAttrs.put(30, R.attr.iconProperties);
		groupIconAttrs.put(40, R.attr.iconDisplay);
		groupIconAttrs.put(45, R.attr.iconLocked);
		groupIconAttrs.put(50, R.attr.iconDir);
		groupIconAttrs.put(52, R.attr.iconCrop);
		groupIconAttrs.put(55, R.attr.iconMouse);
		groupIconAttrs.put(65, R.attr.iconCamera);
		groupIconAttrs.put(70, R.attr.iconHelp);
		groupIconAttrs.put(80, R.attr.iconNetwork);
		groupIconAttrs.put(90, R.attr.iconPhone);
		groupIconAttrs.put(100, R.attr.iconPlugin);
		groupIconAttrs.put(102, R.attr.iconPicture);
		groupIconAttrs.put(103, R.attr.iconScript);
		groupIconAttrs.put(105, R.attr.iconTask);
		groupIconAttrs.put(110, R.attr.iconAction);
		groupIconAttrs.put(120, R.attr.iconVariable);
		groupIconAttrs.put(125, R.attr.iconAppZoom);
		groupIconAttrs.put(130, R.attr.iconThirdParty);
	}

	/**
	 * System setting key names keyed by action code, returned by getSettingKeyName. The static
	 * block compares this map's size, ten entries, with its own count of specs and logs an error
	 * when they differ, so adding a matching spec needs an entry here too.
	 */
	private static final Map settingKeyNames;
	static {
		settingKeyNames = new HashMap();
		settingKeyNames.put(808, "screen_brightness_mode");
		settingKeyNames.put(810, "screen_brightness");
		settingKeyNames.put(333, "airplane_mode_on");
		settingKeyNames.put(822, "accelerometer_rotation");
		settingKeyNames.put(136, "sound_effects_enabled");
		settingKeyNames.put(177, "haptic_feedback_enabled");
		settingKeyNames.put(812, "screen_off_timeout");
		settingKeyNames.put(820, "stay_on_while_plugged_in");
		settingKeyNames.put(427, "wifi_sleep_policy");
		settingKeyNames.put(259, "notification_light_pulse");
	}

	/**
	 * Returns the live map itself, not a copy, so callers see the same entries that
	 * getSettingsIntent and checkAppsInstalled use.
	 */
	public static final Map getSettingsActions() {
		return settingsActions;
	}

	/**
	 * The intent that opens the settings screen of code. Codes 251 and 257 name a component class
	 * in the settings package, not an intent action, so they need an explicit ComponentName. Every
	 * other entry is used as an action string.
	 */
	public static Intent getSettingsIntent(int code) {
		// A code missing from settingsActions gives a null name; codes other than 251 and 257 then
		// produce an intent with a null action.
		String name = (String) settingsActions.get(code);
		return code != 251 && code != 257 ? new Intent(name, null) : settingsIntent(name);
	}

	/**
	 * Settings screens keyed by action code. Used both to open a screen through getSettingsIntent
	 * and, in checkAppsInstalled, to mark a code unavailable when no activity answers its intent.
	 */
	private static final Map settingsActions;
	static {
		settingsActions = new HashMap();
		settingsActions.put(200, "android.settings.SETTINGS");
		settingsActions.put(236, "android.settings.ACCESSIBILITY_SETTINGS");
		settingsActions.put(199, "android.settings.ADD_ACCOUNT_SETTINGS");
		settingsActions.put(201, "android.settings.AIRPLANE_MODE_SETTINGS");
		settingsActions.put(202, "android.settings.APN_SETTINGS");
		settingsActions.put(216, "android.settings.APPLICATION_SETTINGS");
		settingsActions.put(251, "com.android.settings.BatteryInfo");
		settingsActions.put(205, "android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
		settingsActions.put(198, "android.settings.DEVICE_INFO_SETTINGS");
		settingsActions.put(218, "android.settings.BLUETOOTH_SETTINGS");
		settingsActions.put(220, "android.settings.DATA_ROAMING_SETTINGS");
		settingsActions.put(203, "android.settings.DATE_SETTINGS");
		settingsActions.put(222, "android.settings.DISPLAY_SETTINGS");
		settingsActions.put(210, "android.settings.INPUT_METHOD_SETTINGS");
		settingsActions.put(204, "android.settings.INTERNAL_STORAGE_SETTINGS");
		settingsActions.put(224, "android.settings.LOCALE_SETTINGS");
		settingsActions.put(208, "android.settings.LOCATION_SOURCE_SETTINGS");
		settingsActions.put(226, "android.settings.MANAGE_APPLICATIONS_SETTINGS");
		settingsActions.put(227, "android.settings.MEMORY_CARD_SETTINGS");
		settingsActions.put(228, "android.settings.NETWORK_OPERATOR_SETTINGS");
		settingsActions.put(257, "com.android.settings.fuelgauge.PowerUsageSummary");
		settingsActions.put(238, "android.settings.PRIVACY_SETTINGS");
		settingsActions.put(229, "android.settings.QUICK_LAUNCH_SETTINGS");
		settingsActions.put(231, "android.search.action.SEARCH_SETTINGS");
		settingsActions.put(230, "android.settings.SECURITY_SETTINGS");
		settingsActions.put(232, "android.settings.SOUND_SETTINGS");
		settingsActions.put(211, "android.settings.SYNC_SETTINGS");
		settingsActions.put(234, "android.settings.USER_DICTIONARY_SETTINGS");
		settingsActions.put(212, "android.settings.WIFI_IP_SETTINGS");
		settingsActions.put(206, "android.settings.WIFI_SETTINGS");
		settingsActions.put(214, "android.settings.WIRELESS_SETTINGS");
	}

	// volume action code -> audio stream
	private static final Map streamTypes;
	static {
		// getStreamType falls back to -1 for codes that are not here, and checkAppsInstalled reads
		// each stream's volume to find streams this device rejects.
		streamTypes = new HashMap();
		streamTypes.put(307, AudioManager.STREAM_MUSIC);
		streamTypes.put(304, AudioManager.STREAM_RING);
		streamTypes.put(308, AudioManager.STREAM_SYSTEM);
		streamTypes.put(306, AudioManager.STREAM_VOICE_CALL);
		streamTypes.put(309, AudioManager.STREAM_DTMF);
		streamTypes.put(305, AudioManager.STREAM_NOTIFICATION);
		streamTypes.put(303, AudioManager.STREAM_ALARM);
		// bluetooth SCO stream
		streamTypes.put(311, 6);
	}

	/**
	 * Every table code in table order; writeActionsXml and writeUnsetActionsXml walk it.
	 */
	private static List actionCodeList;
	/**
	 * Group codes in HashMap key order until sortGroups sorts them. Positions in this list are the
	 * group indexes used by getOptionCode, getActionCodeAt, getCountIn, getMaxGroupIndex and
	 * indexOfGroup.
	 */
	private static List groupCodeList;
	/**
	 * Action code to its position in actionSpecs, filled once by the static block.
	 */
	private static Map actionIndexMap;

	/**
	 * Group code to the list of its action codes; sortGroups sorts these lists in place and
	 * getZoomActionCodes hands one out directly.
	 */
	private static Map actionsByGroup;
	/**
	 * Codes whose spec has option arguments, split per group; the next map holds the codes of the
	 * same group whose spec has none.
	 */
	private static Map optionalActionsByGroup;
	private static Map nonOptionalActionsByGroup;

	/**
	 * Display names by table index, null until initActionNames runs. getActionDisplayName,
	 * getActionCodeByName, getSortedActionNames, getActionsMatching and addFeatureActions all read
	 * it.
	 */
	private static String[] actionNames = null;

	static {
		// Static initialisers run in textual order, so this block comes after the maps above;
		// settingGroupNameIds must already hold every group when the loop below asks for its keys.
		actionCodeList = new ArrayList();
		groupCodeList = new ArrayList();
		actionIndexMap = new HashMap();
		actionsByGroup = new HashMap();
		optionalActionsByGroup = new HashMap();
		nonOptionalActionsByGroup = new HashMap();

		// One empty list per group in each of the three group maps, so the spec loop can append
		// without creating lists.
		for (Integer code : (Set<Integer>) settingGroupNameIds.keySet()) {
			groupCodeList.add(code);
			actionsByGroup.put(code, new ArrayList());
			optionalActionsByGroup.put(code, new ArrayList());
			nonOptionalActionsByGroup.put(code, new ArrayList());
		}
		// Counts specs that have option arguments but are not settable; the total is compared with
		// the ten setting key names once the loop ends.
		int visibleActions = 0;
		for (int i = 0; i < actionSpecs.length; i++) {
			ActionSpec spec = actionSpecs[i];
			int code = spec.code;

			// A repeated code would overwrite the earlier index here while still being appended
			// twice to the code lists.
			actionIndexMap.put(code, i);
			actionCodeList.add(Integer.valueOf(code));
			((List) actionsByGroup.get(spec.group)).add(Integer.valueOf(code));
			if (spec.hasOptionArgs()) {
				if (!spec.isSettable())
					visibleActions++;
				((List) optionalActionsByGroup.get(spec.group)).add(Integer.valueOf(code));
			} else {
				((List) nonOptionalActionsByGroup.get(spec.group)).add(Integer.valueOf(code));
			}
		}
		// Only logs the mismatch; class loading carries on either way.
		if (visibleActions != settingKeyNames.size())
			Logger.logError("ActionSpecs", "fewer android setting strings defined than settings action codes");
	}

	// output format data
	public static final int[] audioFormatIds = { 1, 2, 3 };
	/**
	 * Returned as the choices for option 3 of action 455 by getOptionValues; parallel by index to
	 * audioFormatIds and audioFormatCodes.
	 */
	private static final String[] audioFormatNames =  {
		"AMR Narrowband", "AMR Wideband", "AAC"
	};
	public static final String[] audioFormatCodes = { "amrn", "amrw", "aac" };

	public static final int[] videoFormatIds = { 2, 1, 3, 4, 3 };
	/**
	 * Returned as the choices for option 4 of action 455 by getOptionValues.
	 */
	public static final String[] videoFormatNames = {
		"MP4", "3GPP", "AMR Narrowband", "AMR Wideband", "AMR Narrowband"
	};
	public static final String[] videoFormatCodes = {
		"mp4", "3gpp", "amrn", "amrw"
	};
	public static final String[] audioFileExtensions = { "mp4", "3gp", "amr", "awb", "amr" };
	public static final String[] micSourceNames = { "def", "mic", "callout", "callin", "call" };

	/**
	 * Index 0 is null and the rest are Intent category constants; getCategoryName(0) returns null
	 * and an index past the last of the thirteen entries throws.
	 */
	private static String[] intentCategories = new String[] {
		null,
		Intent.CATEGORY_DEFAULT, Intent.CATEGORY_ALTERNATIVE, Intent.CATEGORY_BROWSABLE,
		Intent.CATEGORY_CAR_DOCK, Intent.CATEGORY_DESK_DOCK, Intent.CATEGORY_HOME,
		Intent.CATEGORY_INFO, Intent.CATEGORY_LAUNCHER, Intent.CATEGORY_PREFERENCE,
		Intent.CATEGORY_SELECTED_ALTERNATIVE, Intent.CATEGORY_TAB,
		Intent.CATEGORY_TEST,
	};
	public static String getCategoryName(int index) {
		return intentCategories[index];
	}

	// availability checks are expensive, so only done once
	private static boolean gpsChecked = false;
	/**
	 * These flags are never cleared, not even by checkAppsInstalled with retest, so each of the
	 * torch, camera and GPS probes runs at most once per process.
	 */
	private static boolean cameraChecked = false;
	private static boolean torchChecked = false;

	/**
	 * These getters each hand the spec's option string, such as "0:255" or "uvar:1", to its own
	 * FilterUtils parser.
	 */
	public static int getOptionInfo(int actionCode, int optionIndex) {
		return FilterUtils.getFilterId(getOptionString(actionCode, optionIndex));
	}
	public static String getOptionDefault(int actionCode, int optionIndex) {
		return FilterUtils.getFilterValue(getOptionString(actionCode, optionIndex));
	}
	public static int getOptionMinValue(int actionCode, int optionIndex) {
		return FilterUtils.getFilterMin(getOptionString(actionCode, optionIndex));
	}
	public static int getOptionMaxValue(int actionCode, int optionIndex) {
		return FilterUtils.getFilterMax(getOptionString(actionCode, optionIndex));
	}
	public static int getOptionStep(int actionCode, int optionIndex) {
		return FilterUtils.getFilterStep(getOptionString(actionCode, optionIndex));
	}
	public static boolean isOptionOptional(int actionCode, int optionIndex) {
		return FilterUtils.isFilterOptional(getOptionString(actionCode, optionIndex));
	}
	/**
	 * Compares the whole option string, so only an entry written exactly "true" counts; "" or
	 * "true:1" would not.
	 */
	public static boolean isOptionTrue(int actionCode, int optionIndex) {
		return getOptionString(actionCode, optionIndex).equals("true");
	}
	private static String getOptionString(int actionCode, int optionIndex) {
		return getActionSpec(actionCode).getOptionString(optionIndex);
	}
	/**
	 * The argument type comes from the spec; writeActionsXml compares it with 0, 1 and 4 to pick
	 * choices and the required flag.
	 */
	public static int getOptionType(int actionCode, int optionIndex) {
		return getActionSpec(actionCode).getArgType(optionIndex);
	}
	public static Privacy getPrivacy(int actionCode, int optionIndex) {
		return getActionSpec(actionCode).getPrivacy(optionIndex);
	}
	/**
	 * Group 140 holds the entries that getActionDisplayName shows with the "[REMOVED] " prefix.
	 */
	public static boolean isRemovedAction(int code) {
		return getActionGroup(code) == 140;
	}
	public static int getActionGroup(int actionCode) {
		return getActionSpec(actionCode).group;
	}
	/**
	 * Codes of 1000 or more share pluginActionSpec. A lower code must be in the table:
	 * indexOfAction would otherwise return -1, and indexing the array with it throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static ActionSpec getActionSpec(int actionCode) {
		return actionCode < 1000 ? actionSpecs[indexOfAction(actionCode)] : pluginActionSpec;
	}
	/**
	 * Checks only the first argument: it must exist, have type 1, and the default read from option
	 * 0's string must be "m".
	 */
	public static boolean isVariableReference(TaskAction action, int i) {
		return action.getArgCount() > 0 && action.getArgType(0) == 1 &&
			getOptionDefault(action.getCode(), 0).equals("m");
	}
	/**
	 * True when the action has at least one argument and the first is of type 2.
	 */
	public static boolean isFirstArgIndexed(TaskAction action, int i) {
		return action.getArgCount() > 0 && action.getArgType(0) == 2;
	}
	/**
	 * -1 marks a code with no stream, which is how checkAppsInstalled's stream keys differ from
	 * all other codes.
	 */
	public static int getStreamType(int actionCode) {
		return streamTypes.containsKey(Integer.valueOf(actionCode)) ? ((Integer) streamTypes.get(Integer.valueOf(actionCode))).intValue() : -1;
	}

	/**
	 * Adds codes that a later probe finds unusable and never removes one. Does nothing before
	 * checkAppsInstalled has built the set, or when the code is already marked. It runs under the
	 * class lock, so the GPS probe's one-second sleep holds that lock too.
	 */
	public static synchronized void recheckAvailability(Context context, int actionCode) {
		if (unavailableActions != null && !unavailableActions.contains(actionCode)) {
			if (actionCode == 114) {
				if (!TetheringHelper.isUsbTetheringAvailable(context)) {
					unavailableActions.add(114);
				}
			} else if (actionCode == 113) {
				if (!TetheringHelper.isTetheringAvailable(context)) {
					unavailableActions.add(113);
				}
			} else if (actionCode == 439) {
				if (!TelephonyCheck.isSupported(context)) {
					unavailableActions.add(439);
				}
			} else if (actionCode == 433) {
				if (!TetheringHelper.isMobileDataControllable()) {
					unavailableActions.add(433);
				}
			} else if (actionCode == 512) {
				if (!StatusBarHelper.isStatusBarControllable(context)) {
					unavailableActions.add(512);
				}
			} else if (actionCode == 511) {
				// The once-only flag is set whether or not the torch turned out to be available.
				if (!torchChecked) {
					if (!CameraUtils.isTorchAvailable(context)) {
						unavailableActions.add(511);
					}
					torchChecked = true;
				}
			} else if (actionCode == 332) {
				// canToggleGps flips the GPS setting and flips it back, sleeping a second between,
				// which is why it runs at most once.
				if (!gpsChecked) {
					if (!canToggleGps(context)) {
						unavailableActions.add(332);
					}
					gpsChecked = true;
				}
			} else if (actionCode == 101 && !cameraChecked) {
				if (!CameraUtils.isCameraAvailable()) {
					unavailableActions.add(101);
				}
				cameraChecked = true;
			}
		}
	}

	/**
	 * Rebuilds the unavailable set from scratch when none exists yet or retest is true, discarding
	 * codes recheckAvailability added earlier. The probes below only add codes, except
	 * checkMessagingProviders, which also removes them. The once-only flags used by
	 * recheckAvailability are left unchanged.
	 */
	public static synchronized void checkAppsInstalled(Context context, boolean retest) {
		if (unavailableActions == null || retest) {
			unavailableActions = new HashSet();

			int sdkVer = TaskerUtils.getSdkVersion();
			PackageManager pm = context.getPackageManager();
			// Without a package manager, the intent and package probes inside this block are
			// skipped, so their codes stay available.
			if (pm != null) {
				// A code whose settings intent no activity answers is marked unavailable; codes
				// 251 and 257 are probed with their explicit component intent.
				for (Map.Entry element : (Set<Map.Entry>) settingsActions.entrySet()) {
					int key = (Integer) element.getKey();
					Intent i = getSettingsIntent(key);
					if (TaskerUtils.isEmpty(pm.queryIntentActivities(i, 0))) {
						unavailableActions.add(element.getKey());
					}
				}

				// No receiver for the network-mode broadcast marks 735.
				if (TaskerUtils.isEmpty(pm.queryBroadcastReceivers(new Intent("com.android.internal.telephony"
						+ ".MODIFY_NETWORK_MODE"), 0))) {
					unavailableActions.add(735);
				}

				// No receiver for the media-mounted intent marks scan_card (459).
				if (TaskerUtils.isEmpty(
						pm.queryBroadcastReceivers(TaskerUtils.mediaMountedIntent(), 0))) {
					unavailableActions.add(459);
				}

				// Builds the same kind of intent set_alarm (566) sends, only to see whether any
				// activity handles it.
				if (TaskerUtils.isEmpty(pm.queryIntentActivities(createAlarmIntent(0, 0, null, false), 0))) {
					unavailableActions.add(566);
				}
				// No speech recogniser activity marks get_voice (903).
				if (TaskerUtils.isEmpty(pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0))) {
					unavailableActions.add(903);
				}

				if (TaskerUtils.isEmpty(pm.queryIntentActivities(new Intent("com.google.code.apndroid.intent.action.CHANGE_REQUEST"), 0))) {
					unavailableActions.add(450);
				}

				// Without that package, every code in group 125 is marked, taking the list
				// straight from actionsByGroup.
				if (!PackageUtil.isPackageInstalled(pm, "net.ixletro.android.zoom")) {
					for (Integer code : (List<Integer>) actionsByGroup.get(125)) {
						unavailableActions.add(code);
					}
				}

				// Runs here, while the new set exists and the class lock is held.
				checkMessagingProviders(pm);
			}
			// No Bluetooth adapter marks 294 and 296.
			if (!BluetoothUtils.hasAdapter(context)) {
				unavailableActions.add(294);
				unavailableActions.add(296);
			}

			// From API level 17 the four codes of getAutomaticActionIds are marked.
			if (sdkVer >= 17) {
				for (int code : getAutomaticActionIds())
					unavailableActions.add(code);
			}

			if (sdkVer >= 16) {
				unavailableActions.add(258);
			}

			// No camera at all marks take_photo (101) and torch (511).
			if (Camera.getNumberOfCameras() <= 0) {
				unavailableActions.add(101);
				unavailableActions.add(511);
			}

			// These two are marked on any device, whatever the probes above found.
			unavailableActions.add(22);
			unavailableActions.add(511);

			// No location service marks get_fix (902) and gps_status (332).
			if (context.getSystemService(Context.LOCATION_SERVICE) == null) {
				unavailableActions.add(902);
				unavailableActions.add(332);
			}

			// Each volume code is probed by reading its stream's volume; a null AudioManager, or
			// an IllegalArgumentException from the read, marks that code.
			AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			for (Integer streamKey : (Set<Integer>) streamTypes.keySet()) {
				if (am == null) {
					unavailableActions.add(streamKey);
					continue;
				}
				try {
					am.getStreamVolume((Integer) streamTypes.get(streamKey));
				}
				catch (IllegalArgumentException e) {
					unavailableActions.add(streamKey);
				}
			}

			// 151 is marked on every run.
			unavailableActions.add(151);

			// No vibrator marks the two vibrate actions, 258 and notification_vibrate (536).
			if (!TaskerUtils.hasVibrator(context)) {
				unavailableActions.add(61);
				unavailableActions.add(62);
				unavailableActions.add(258);
				unavailableActions.add(536);
			}

			// Without root, the button, dpad, type, setcpu, reboot and remount codes are marked.
			if (!RootChecker.isRooted(context)) {
				Logger.logDebug("ActionSpecs", "no root");
				unavailableActions.add(701);
				unavailableActions.add(703);
				unavailableActions.add(702);
				unavailableActions.add(915);
				unavailableActions.add(59);
				unavailableActions.add(124);
			}

			// 999 needs the "sh" service; 915 and 59 can also be marked by the next two checks
			// even when root is present.
			if (!ServiceChecker.isServiceAvailable("sh"))
				unavailableActions.add(999);

			if (!CpuFreq.isCpuAvailable())
				unavailableActions.add(915);

			if (!ServiceChecker.isServiceAvailable("reboot"))
				unavailableActions.add(59);

			TaskerUtils.isDisabled();

			// No default SmsManager marks both SMS actions.
			if (SmsManager.getDefault() == null) {
				unavailableActions.add(42);
				unavailableActions.add(41);
			}

			// No telephony service marks 733, 732 and 734; the radio check below can mark 732 and
			// 734 again.
			if (TaskerUtils.getTelephonyService(context) == null) {
				unavailableActions.add(733);
				unavailableActions.add(732);
				unavailableActions.add(734);
			}

			if (!RootChecker.isRadioAvailable(context)) {
				unavailableActions.add(732);
				unavailableActions.add(734);
			}

			// 806 is marked on every run as well.
			unavailableActions.add(806);
		}
	}

	/**
	 * Each check adds the code when no listed package qualifies and removes it when one does, so
	 * calling again after an install or removal brings the set up to date. unavailableActions must
	 * already exist; checkAppsInstalled calls this right after creating it.
	 */
	public static void checkMessagingProviders(PackageManager pm) {
		// Either of the two packages keeps 444 available.
		if (!PackageUtil.isPackageInstalled(pm, "com.teslacoilsw.flashlight") &&
				!PackageUtil.isPackageInstalled(pm, "com.teslacoilsw.flashlightDonate")) {
			unavailableActions.add(444);
		} else {
			unavailableActions.remove(444);
		}
		// Either package keeps both 456 and 395 available; neither marks both.
		if (!PackageUtil.isPackageInstalled(pm, "com.latedroid.juicedefender") &&
				!PackageUtil.isPackageInstalled(pm, "com.latedroid.juicedefender.beta")) {
			unavailableActions.add(456);
			unavailableActions.add(395);
		} else {
			unavailableActions.remove(395);
			unavailableActions.remove(456);
		}

		// The apps count as usable only through PackageUtil.isPackageUsable with 75, unlike the
		// plain install checks around it.
		if (!PackageUtil.isPackageUsable(pm, "com.mobitobi.android.gentlealarm", 75) &&
				!PackageUtil.isPackageUsable(pm, "com.mobitobi.android.gentlealarmbeta", 75) &&
				!PackageUtil.isPackageUsable(pm, "com.mobitobi.android.gentlealarmtrial", 75)) {
			unavailableActions.add(911);
		} else {
			unavailableActions.remove(911);
		}

		// Parallel to actionCodes by index: the package at position i decides the code at position
		// i, for example position 0 decides 458. Both arrays must keep the same length and order.
		String[] availablePackages = new String[] {
			"com.teslacoilsw.widgetlocker", "com.lslk.sleepbot", "org.damazio.notifier",
			"mobi.beyondpod", "ocs.android.pro", "com.timsu.astrid", "com.grazerss",
			"com.zegoggles.smssync", "com.lakeridge.DueToday",
			"com.dailyroads.v"
		};
		int[] actionCodes = new int[] { 458, 442, 558, 555, 643, 371, 556, 553, 599, 568 };

		int idx = 0;
		for (String name : availablePackages) {
			if (!PackageUtil.isPackageInstalled(pm, name))
				unavailableActions.add(actionCodes[idx]);
			else
				unavailableActions.remove(actionCodes[idx]);
			idx++;
		}
	}

	/**
	 * Writes one action element per table code in table order: a header with the code, display
	 * name, option count and group name, then one argument entry per option. Needs actionNames
	 * from initActionNames, because getActionDisplayName reads it.
	 */
	public static void writeActionsXml(Resources resources, boolean reallyWrite, StringBuilder sb) {
		for (Integer actionEnum : (List<Integer>) actionCodeList) {
			int code = actionEnum;
			int optionCount = getActionSpec(code).getArgCount();
			int group = getActionGroup(code);
			EventSpecs.appendEventTagHeader(sb, "action", code, getActionDisplayName(code), optionCount, getActionName(resources, group));

			// An action without options closes the tag at once with "/>".
			if (optionCount > 0) {
				sb.append(">");
				for (int j = 0; j < optionCount; j++) {
					int kind  = getOptionType(code, j);
					String filterOrTypeValue = FilterUtils.getTypeName(kind);
					String typeValue = filterOrTypeValue;
					String[] choices = null;
					// Type 0 options get their choice labels and are written as "option" when a
					// list exists, otherwise as "valueOrVariable". The action passed is null, so
					// choices that depend on an action's values, such as option 1 of 133, come
					// back null.
					if (kind == 0) {
						choices = getOptionValues(resources, code, j, (TaskAction)null);
						typeValue = choices != null ? "option" : "valueOrVariable";
					}
					// An argument is marked required when it is type 1 or type 4 and its option
					// string is not optional.
					EventSpecs.appendArgXml(sb, j,
							getOptionName(resources, code, j), filterOrTypeValue, typeValue,
							choices, (kind == 1 && !isOptionOptional(code, j))
							|| (kind == 4 && !FilterUtils.isFilterOptional(getOptionString(code, j))),
							getPrivacy(code, j));
				}
				sb.append("\n</action>\n");
			} else
				sb.append("/>\n");
		}
	}

	/**
	 * Writes an empty action tag for each table code and each registered plugin id that is not in
	 * unavailableActions. Plugin tags carry their display name; built-in ones pass null. The set
	 * must exist, so checkAppsInstalled has to run before this.
	 */
	public static void writeUnsetActionsXml(StringBuilder sb) {
		List<Integer> codes = new ArrayList();
		codes.addAll(actionCodeList);
		for (int i = 0; i < ConditionRegistry.getCount(IconType.Action); i++) {
			codes.add(Integer.valueOf(ConditionRegistry.getId(IconType.Action, i)));
		}
		for (Integer code : codes) {
			if (!unavailableActions.contains(code)) {
				EventSpecs.appendOpenEventTag(sb, "action", code,
						isPluginAction(code) ? getActionDisplayName(code) : null);
				sb.append("/>\n");
			}
		}
	}

	/**
	 * Appends five test actions (code 115) on the same file, one per attribute: command i goes
	 * into argument 0 and its variable name into argument 2, for example i = 2 pairs command 2
	 * with "%FNAME". The two arrays are parallel and must stay the same length.
	 */
	public static void addFileOperands(List actions, String filename) {
		int[] commandIds = new int[] { 0, 1, 2, 3, 4 };
		String[] varNames = { "%FDIR", "%FMODS", "%FNAME", "%FSIZE", "%FTYPE" };

		for (int i = 0; i < commandIds.length; i++) {
			TaskAction a = new TaskAction(115);
			a.setStringArg(1, filename);
			a.setIntArg(0, commandIds[i]);
			a.setStringArg(2, varNames[i]);
			a.setSilent(false);
			actions.add(a);
		}
	}

	/**
	 * Only table codes count; plugin codes give false.
	 */
	public static boolean hasAction(int actionCode) {
		return actionIndexMap.containsKey(actionCode);
	}
	/**
	 * For 551 either menu style name matches; a code or index without an editor yields a single
	 * null name, which never matches.
	 */
	public static boolean containsOption(String theseOptions, int actionCode, int widgetArgNum) {
		for (String editorName : getEditorNames(actionCode, widgetArgNum))
		if (editorName != null && editorName.equals(theseOptions))
			return true;
		return false;
	}
	/**
	 * Validates an editor scene and returns its info for the same code and argument pairs
	 * getEditorNameFor knows; any other pair gives null.
	 */
	public static SceneInfo getEditorInfo(Resources resources, int actionCode, int widgetArgNum, Content scene) {
		SceneInfo info = null;
		switch (actionCode) {
		case 15:
			if (widgetArgNum == 6) info = SceneBuilder.getInfo(resources, SceneBuilder.validateDigits(resources, scene));
			break;
		case 436:
			if (widgetArgNum == 4) info = SceneBuilder.getInfo(resources, SceneBuilder.validateTextEdit(resources, scene));
			break;
		case 550:
			if (widgetArgNum == 3) info = SceneBuilder.getInfo(resources, SceneBuilder.validateText1(resources, scene));
			break;
		case 551:
			if (widgetArgNum == 2) info = SceneBuilder.getInfo(resources, SceneBuilder.validateMenu(resources, scene));
			break;
		case 552:
			if (widgetArgNum == 6) info = SceneBuilder.getInfo(resources, SceneBuilder.validateTextOrButtons(resources, scene));
			break;
		case 595:
			if (widgetArgNum == 5) info = SceneBuilder.getInfo(resources, SceneBuilder.validateTextEdit(resources, scene));
			break;
		case 941:
			if (widgetArgNum == 1) info = SceneBuilder.getInfo(resources, SceneBuilder.validateWeb1(resources, scene));
			break;
		}
		if (info != null) {
			// Puts the action's display name first, separated from the validation text by a blank
			// line.
			info.text = TaskerUtils.joinWith("\n\n", new String[] { getActionDisplayName(actionCode), info.text });
		}
		return info;
	}
	/**
	 * Builds a fresh default editor scene for the code and argument pairs getEditorNameFor knows;
	 * any other pair gives null. 551 builds the standard menu style.
	 */
	public static Content createEditor(Context context, int actionCode, int widgetArgNum) {
		Content scene = null;
		switch (actionCode) {
		case 550:
			if (widgetArgNum == 3) scene = SceneBuilder.createPopup(context);
			break;
		case 551:
			if (widgetArgNum == 2) scene = SceneBuilder.createMenuScene(context, ListItemStyle.Standard, -1);
			break;
		case 15:
			if (widgetArgNum == 6) scene = SceneBuilder.createLockScene(context);
			break;
		case 436:
			if (widgetArgNum == 4) scene = SceneBuilder.createPasswordScene(context);
			break;
		case 595:
			if (widgetArgNum == 5) scene = SceneBuilder.createVariableQueryScene(context);
			break;
		case 941:
			if (widgetArgNum == 1) scene = SceneBuilder.createHtmlPopup();
			break;
		case 552:
			if (widgetArgNum == 6) scene = SceneBuilder.createPopupTaskButtons(context);
			break;
		}
		return scene;
	}
	/**
	 * Maps a scene name to a fresh default scene; the two menu style names pick the icon grid,
	 * passing 3, or the standard list. An unknown name gives null, and a null scriptName throws.
	 */
	public static Content createEditor(Context context, String scriptName) {
		return scriptName.equals(SceneBuilder.getIconGridMenuName()) ?
		    SceneBuilder.createMenuScene(context, ListItemStyle.IconGrid, 3) :
		    scriptName.equals(SceneBuilder.getIconAndTextMenuName()) ?
			SceneBuilder.createMenuScene(context, ListItemStyle.Standard, -1) :
		    scriptName.equals("Lock") ? SceneBuilder.createLockScene(context) :
		    scriptName.equals("Popup") ? SceneBuilder.createPopup(context) :
		    scriptName.equals("HTML Popup") ? SceneBuilder.createHtmlPopup() :
		    scriptName.equals("Popup Task Buttons") ? SceneBuilder.createPopupTaskButtons(context) :
		    scriptName.equals("Variable Query") ? SceneBuilder.createVariableQueryScene(context) :
		    scriptName.equals("Enter Key") ? SceneBuilder.createPasswordScene(context) :
		    	null;
	}
	/**
	 * Copies an action's arguments into its editor scene. specName must be non-null, so the code
	 * and widgetArgNum must be a pair getEditorNameFor knows. isNamedMatch is true when the
	 * scene's name equals that editor name, and applyTitle moves the data element only then,
	 * except in the Menu branch, which always passes true.
	 */
	public static void populateActionView(Context context, TaskerDataStore data, Content contents, TaskAction action, int widgetArgNum, Bundle extras) {
		String specName = getEditorNameFor(action.getCode(), widgetArgNum);
		boolean isNamedMatch = contents.getName().equals(specName);
		if (specName.equals("Menu")) {
			String title = ExecuteService.localiseArg(context, 0, action, extras);
			String items = ExecuteService.localiseArg(context, 1, action, extras);
			List menuItems = action.getMenuItems();

			ListElement menu = (ListElement)contents.getElement("Menu");

			// needDivider leads to layoutMenuWithTitle and useTitle to layoutMenu: the
			// icon-and-text style takes the first, the icon grid the second, and any other scene
			// the first only when its item template has both an Index and a Label element.
			boolean needDivider = false;
			boolean useTitle = false;
			if (contents.getName().equals(SceneBuilder.getIconAndTextMenuName())) {
				needDivider = true;
			} else if (!contents.getName().equals(SceneBuilder.getIconGridMenuName())) {
				Content subScene = menu.getItemList();
				if (subScene.hasElement("Index") && subScene.hasElement("Label"))
					needDivider = true;
				else
					useTitle = true;
			} else {
				useTitle = true;
			}

			applyTitle(contents, true, title, menu);

			// The first time, the scene's own items are copied onto the action; later calls push
			// the action's stored items back into the scene instead.
			if (menuItems == null) {
				menuItems = menu.getItems();
				action.setMenuItems(menuItems);
			} else
				menu.setItems(menuItems);

			// Lays out for the resolved item count, whichever source the items came from.
			if (useTitle) {
				SceneBuilder.layoutMenu(contents, menuItems.size());
			} else if (needDivider) {
				SceneBuilder.layoutMenuWithTitle(contents, menuItems.size());
			}

			contents.setRawText(items);
			// Both orientations are resized after the new items and text are in place.
			contents.resizeFirstElement(Orientation.Land);
			contents.resizeFirstElement(Orientation.Port);

		} else if (specName.equals("Popup")) {
			// Argument 0 is the title, 1 the body placed in Text1, and 2 the OK button text, which
			// goes to the scene's raw text.
			String title = ExecuteService.localiseArg(context, 0, action, extras);
			String text = ExecuteService.localiseArg(context, 1, action, extras);
			String okButtonText = ExecuteService.localiseArg(context, 2, action, extras);

			applyTitle(contents, isNamedMatch, title, contents.getElement("Text1"));

			contents.setElementText("Text1", text);
			contents.setRawText(okButtonText);
		} else if (specName.equals("HTML Popup")) {
			String source = ExecuteService.localiseArg(context, 0, action, extras);

			WebElement web = (WebElement)contents.getElement("Web1");
			SceneElement title = contents.getElement("Title");
			SceneElement ok = contents.getElement("Footer");

			// The web element is stretched between the title and footer for the first two
			// orientations: top = title bottom, height = footer top minus that new top, for
			// example title bottom 40 and footer top 300 give a height of 260. Without both
			// elements its size is left alone.
			if (ok != null && title != null) {
				for (int i=0; i<2; i++) {
					Orientation o = Orientation.values()[i];
					web.setTop(o, title.getBottomFor(o));
					web.setHeightFor(o, ok.getTopFor(o) - web.getTopFor(o));
				}
			}

			web.setMode(WebMode.Direct);

			web.setSource(source);
			web.setDirty(true);
		} else if (specName.equals("Lock")) {
			// Boolean argument 2 is passed to the passcode button's layout flag and argument 4 to
			// the title's; argument 5 becomes the scene's raw text.
			String title = ExecuteService.localiseArg(context, 0, action, extras);
			boolean showPasscode = action.getBoolArg(2).getValue();
			boolean showPassword = action.getBoolArg(4).getValue();
			String message = ExecuteService.localiseArg(context, 5, action, extras);

			contents.setRawText(message);

			SceneElement passcodeButton = contents.getElement("CancelButton");
			if (passcodeButton != null)
				passcodeButton.setLayoutDirty(showPasscode);

			if (showPassword) {
				SceneElement titleEdit = contents.getElement("Title");
				if (titleEdit != null)
					titleEdit.setLayoutDirty(false);
			}

			// The title is checked again: empty text passes false to its layout flag, otherwise
			// the text is set, and the header then follows whether text was set, whatever argument
			// 4 held.
			TextElement titleEdit = (TextElement) contents.getElement("Title");
			boolean haveEditTitle = false;
			if (titleEdit != null) {
				if (TextUtils.isEmpty(title))
					titleEdit.setLayoutDirty(false);
				else {
					titleEdit.setRawText(title);
					haveEditTitle = true;
				}
			}

			SceneElement titleGroup = contents.getElement("Header");
			if (titleGroup != null)
				titleGroup.setLayoutDirty(haveEditTitle);
		} else if (specName.equals("Variable Query")) {
			String title = ExecuteService.localiseArg(context, 0, action, extras);
			// The stored int is used as an ordinal, so it must lie within the InputType
			// values, or this throws.
			InputType kind = InputType.values()[action.getIntArg(2).getValue()];
			// Argument 3 replaces the text edit's text only when non-empty, and its arrays are
			// reset afterwards; argument 4 becomes the scene's raw text.
			String okText = ExecuteService.localiseArg(context, 3, action, extras);
			String intro = ExecuteService.localiseArg(context, 4, action, extras);

			EditTextElement textEdit = (EditTextElement) contents.getElement("TextEdit1");
			if (textEdit != null) {
				applyTitle(contents, isNamedMatch, title, textEdit);

				textEdit.setInputKind(kind);
				if (okText.length() > 0) {
					textEdit.setRawText(okText);
					textEdit.resetArrays();
				}
			}
			contents.setRawText(intro);
		} else if (specName.equals("Enter Key")) {
			// Boolean argument 2 sets the scene variable %bpar to "1"; argument 3 becomes the
			// scene's raw text.
			String title = ExecuteService.localiseArg(context, 0, action, extras);
			ExecuteService.localiseArg(context, 1, action, extras);
			boolean canShowPassword = action.getBoolArg(2).getValue();
			String text = ExecuteService.localiseArg(context, 3, action, extras);
			applyTitle(contents, isNamedMatch, title, (EditTextElement) contents.getElement("TextEdit1"));
			if (canShowPassword)
				contents.setVariable("%bpar", "1");
			contents.setRawText(text);
		} else if (specName.equals("Popup Task Buttons")) {
			// Argument 1 selects icon, text or both; arguments 2 to 4 are the three button labels
			// and 5 the body text.
			String title = ExecuteService.localiseArg(context, 0, action, extras);
			int buttonType = action.getIntArg(1).getValue();
			String button1Text = ExecuteService.localiseArg(context, 2, action, extras);
			String button2Text = ExecuteService.localiseArg(context, 3, action, extras);
			String button3Text = ExecuteService.localiseArg(context, 4, action, extras);
			String text = ExecuteService.localiseArg(context, 5, action, extras);

			contents.setElementText("Text1", title);

			List<String> names = new ArrayList();

			// Empty labels are dropped, so the kept names close up: with only buttons 2 and 3 set,
			// names holds two entries and they fill slots 0 and 2.
			if (button1Text.length() > 0) names.add(button1Text);
			if (button2Text.length() > 0) names.add(button2Text);
			if (button3Text.length() > 0) names.add(button3Text);

			ButtonElement[] buttons = new ButtonElement[] {
				(ButtonElement)contents.getElement("Button1"),
				(ButtonElement)contents.getElement("Button2"),
				(ButtonElement)contents.getElement("Button3")
			};

			// If any of the three buttons is missing the method returns here, before the body text
			// is set.
			for (ButtonElement button : buttons) {
				if (button == null) {
					return;
				}
			}

			// which button slots are shown
			boolean[] inList = new boolean[3];

			// With no names, or more than three, no case sets a slot, so every slot stays false.
			switch (names.size()) {
			case 1:
				// One name stretches the first button to the right edge of the third, for example
				// first left 10 and third right 310 give a width of 300.
				inList[0] = true;
				// stretch the first button across to the right edge of the third
				buttons[0].setWidth(buttons[2].getRight() - buttons[0].getLeft());
				break;

			case 2: {
				// split around the centre of the middle button
				int landLeft = buttons[0].getLeft();
				// For example first left 10, middle left 120 and width 80 give right = 160; the
				// first button becomes 160 - 20 = 140 wide, the third starts at 170 and, in a
				// 320-wide scene, is 320 - 170 - 10 = 140 wide, leaving matching margins.
				int right = buttons[1].getLeft() + buttons[1].getWidth()/2;

				inList[0] = true;
				buttons[0].setWidth(right - landLeft*2);
				inList[2] = true;
				buttons[2].setLeft(right + landLeft);
				buttons[2].setWidth(contents.getWidth() - buttons[2].getLeft() - landLeft);

				break;
			}

			case 3:
				Arrays.fill(inList, true);
				break;

			default:
				break;
			}

			// n walks names in slot order, so the i-th shown slot takes the i-th kept name.
			int n = 0;
			for (int slot=0; slot < inList.length; slot++) {
				if (inList[slot]) {
					String buttonText = names.get(n++);
					// Icon and text are applied only when the data store has an item of that name;
					// otherwise the slot keeps its existing content.
					if (data.hasItem(buttonText)) {
						// Type 0 shows the icon only, 1 the text only, and 2 both, left-aligned.
						boolean showIcon = buttonType == 0 || buttonType == 2;
						boolean showText = buttonType >  0;

						if (showIcon) {
							ComponentSpec spec = data.getTaskIconSpec(buttonText);
							if (spec != null)
								buttons[slot].setParamObject(6, spec);
						}
						buttons[slot].setRawText(buttonText);
						if (!showText)
							buttons[slot].clearText();

						if (showIcon && showText)
							buttons[slot].setAlignment(Alignment.Left);
					}
				}
				// Every slot's layout flag is set from inList, unused slots included.
				buttons[slot].setLayoutDirty(inList[slot]);
			}
			contents.setRawText(text);
		}
	}

	/**
	 * Hands the table and its names to BaseAction; actionNames must be built first.
	 */
	public static void addFeatureActions(Context context, EditContext ec, boolean enabledOnly, List actions) {
		BaseAction.addFeatureActions(context, ec, FeatureType.FeatureAction, actionNames,
			"ah", actionSpecs, enabledOnly, actions);
	}
	/**
	 * Names sit at the same index as their spec, which getActionDisplayName, getActionCodeByName
	 * and getSortedActionNames rely on.
	 */
	public static void initActionNames(Context context) {
		actionNames = new String[actionSpecs.length];
		for (int i=0; i<actionSpecs.length; i++) {
			actionNames[i] = ResourceUtils.getString(context, actionSpecs[i].getLabelResId());
		}
	}
	/**
	 * Shows the header only when the title has text, writes the title even when it is empty, and
	 * when the title is empty and isNamedMatch holds, moves dataElement up into the space the
	 * title leaves.
	 */
	private static void applyTitle(Content contents, boolean isNamedMatch, String title, SceneElement dataElement) {
		SceneElement titleEdit = contents.getElement("Title");
		SceneElement titleGroup = contents.getElement("Header");
		boolean dropTitle = TextUtils.isEmpty(title);

		if (titleGroup != null)
			titleGroup.setLayoutDirty(!dropTitle);

		if (titleEdit != null) {
			if (title != null)
				contents.setElementText("Title", title);

			if (isNamedMatch && dataElement != null) {
				if (dropTitle) {

					SceneElement footerEdit = contents.getElement("Footer");

					// A missing footer or one no taller than 4 dp moves the data element up by
					// half the title height and, unless it is a text edit, grows it by the same
					// amount; a 60-pixel title moves it up 30.
					if (footerEdit == null || footerEdit.getHeight() <= ThemeUtils.dpToPx(4)) {
						// move the data element up by half the title height
						for (int i=0; i<2; i++) {

							Orientation o = Orientation.values()[i];

							int h = titleEdit.getHeightFor(o);
							dataElement.setTop(o, dataElement.getTopFor(o) - h / 2);
							if (dataElement.getType() != ElementKind.TEXTEDIT)
								dataElement.setHeightFor(o, dataElement.getHeightFor(o) + h / 2);
						}
					} else {
						for (int i=0; i<2; i++) {
							Orientation o = Orientation.values()[i];
							int titleHeight = titleEdit.getHeightFor(o);
							int footerHeight = footerEdit.getHeightFor(o);
							// The title shrinks to half the footer height when it was no taller
							// than the footer, otherwise to the footer height: title 40 and footer
							// 60 give reduction 10 and a 30 title; title 80 and footer 50 give
							// reduction 30 and a 50 title. The data element moves up and grows by
							// that reduction.
							int reduction =
								(titleHeight <= footerHeight) ? titleHeight - footerHeight / 2 : titleHeight - footerHeight;
							titleEdit.setHeightFor(o, titleHeight - reduction);

							dataElement.setTop(o, dataElement.getTopFor(o) - reduction);
							dataElement.setHeightFor(o, dataElement.getHeightFor(o) + reduction);
						}
					}
				}
			}
		}
	}
	/**
	 * Codes below 1000 missing from the table give "[UNKNOWN]", group 140 entries get the
	 * "[REMOVED] " prefix, and plugin codes ask ConditionRegistry. actionNames must already be
	 * built.
	 */
	public static String getActionDisplayName(int actionCode) {
		String name;
		if (actionCode < 1000) {
			int index = indexOfAction(actionCode);
			if (index == -1) {
				name = "[UNKNOWN]";
			} else {
				name = actionNames[index];
				if (isRemovedAction(actionCode)) {
					name = "[REMOVED] " + name;
				}
			}
		} else {
			name = ConditionRegistry.getName(IconType.Action, actionCode);
		}
		return name;
	}

	/**
	 * Searches the display names built by initActionNames.
	 */
	public static List getActionsMatching(String namePart) {
		return TaskerUtils.filterContaining(actionNames, namePart);
	}
	/**
	 * 551 offers both menu style names, since either scene can edit a menu; other codes wrap the
	 * single name, which may be null.
	 */
	public static String[] getEditorNames(int actionCode, int valueNumber) {
		String[] result;
		if (actionCode == 551) {
			result = new String[] { SceneBuilder.getIconGridMenuName(), SceneBuilder.getIconAndTextMenuName() };
		} else {
			result = new String[] { getEditorNameFor(actionCode, valueNumber) };
		}
		return result;
	}
	/**
	 * Each code has its editor on one argument only; the index must match getActionSubtype for the
	 * same code.
	 */
	public static String getEditorNameFor(int actionCode, int valueNumber) {
		String result = null;
		switch (actionCode) {
		case 436:
			if (valueNumber == 4)
				result = "Enter Key";
			break;
		case 15:
			if (valueNumber == 6)
				result = "Lock";
			break;
		case 941:
			if (valueNumber == 1)
				result = "HTML Popup";
			break;
		case 551:
			if (valueNumber == 2)
				result = "Menu";
			break;
		case 550:
			if (valueNumber == 3)
				result = "Popup";
			break;
		case 552:
			if (valueNumber == 6)
				result = "Popup Task Buttons";
			break;
		case 595:
			if (valueNumber == 5) {
				result = "Variable Query";
			}
			break;
		}
		return result;
	}
	public static boolean isActionEditorName(String name) {
		return name.equals("Menu")
			|| name.equals("Popup")
			|| name.equals("HTML Popup")
			|| name.equals("Variable Query")
			|| name.equals("Enter Key")
			|| name.equals("Popup Task Buttons")
			;
	}
	/**
	 * Built-in names are tried first, so a plugin registered under a built-in name is never
	 * reached; null or unmatched names give -1.
	 */
	public static int getActionCodeByName(String name) {
		int result = -1;
		if (name != null) {
			int index = TaskerUtils.indexOf(name, actionNames);
			if (index != -1) {
				result = actionSpecs[index].code;
			} else if (ConditionRegistry.containsEntry(IconType.Action, name)) {
				// For a plugin name, the code it is registered under is the action code.
				result = ConditionRegistry.getCodeByName(IconType.Action, name);
			}
		}
		return result;
	}

	/**
	 * Finds choice labels for one option. Some branches return a list at once, some set
	 * textValues, and others only set labelRes, which the tail turns into a string array. The
	 * first matching branch wins, and anything unmatched returns null.
	 */
	public static String[] getOptionValues(Resources resources, int actionCode, int optionIndex, TaskAction action) {
		String[] textValues = null;
		int labelRes = -1;

		// Element codes from SceneElement become the choices for option 1 of 69.
		if (actionCode == 69 && optionIndex == 1) {
			textValues = ResourceUtils.getStrings(resources, SceneElement.getElementCodes());
		} else if (actionCode == 369 && optionIndex == 1) {
			textValues = ResourceUtils.getStrings(resources, defaultResourceIds);
		} else if (actionCode == 185 && optionIndex == 0) {
			textValues = ResourceUtils.getStrings(resources, new int[] { 1195, 408, 18, 1123, 1824, 105 });
		} else if (actionCode == 51 && optionIndex == 2) {
			textValues = TextElement.getLabels(resources);
		} else if (actionCode == 455) {
			if (optionIndex == 3) {
				return audioFormatNames;
			} else if (optionIndex == 4) {
				return videoFormatNames;
			} else if (optionIndex == 1) {
				labelRes = 62;
			}
		} else if (actionCode == 190) {
			if (optionIndex == 0) {
				return ResourceUtils.getStrings(resources, new int[] { 999, 1377 });
			}
		} else if (actionCode == 191) {
			if (optionIndex == 0) {
				return ResourceUtils.getStrings(resources, new int[] { 1850, 1098 });
			} else if (optionIndex == 1) {
				textValues = rotationAngles;
			}
		} else if (actionCode == 910 && optionIndex == 0) {
			return ResourceUtils.getStrings(resources,
					new int[] { 1330, 1436, 1650, 524, 380, 1713, 349 });
		} else if (actionCode == 101) {
			// Options 6 to 9 of take_photo draw their labels from sceneModeIds, flashModeIds,
			// cameraValueIds and focusModeIds; option 0 only sets a label array.
			if (optionIndex == 0) {
				labelRes = 16;
			} else if (optionIndex == 2) {
				return ResourceUtils.getStrings(resources, new int[] { 1674, 502, 1678 });
			} else if (optionIndex == 6) {
				return ResourceUtils.getStrings(resources, sceneModeIds);
			} else if (optionIndex == 8) {
				return ResourceUtils.getStrings(resources, cameraValueIds);
			} else if (optionIndex == 9) {
				return ResourceUtils.getStrings(resources, focusModeIds);
			} else if (optionIndex == 7) {
				return ResourceUtils.getStrings(resources, flashModeIds);
			}
		} else if (actionCode == 552 && optionIndex == 1) {
			return ResourceUtils.getStrings(resources, new int[] { 372, 1835, 1549 });
		} else if (actionCode == 133 && optionIndex == 1) {
			// Option 1 of 133 depends on the action's own int argument 0: only types 12 to 16 list
			// the option names, so 14 does and 17 does not; without an action it is null.
			if (action != null) {
				int type = action.getIntArg(0).getValue();
				if (type >= 12 && type <= 16)
					return Settings.getOptionNames(resources);
			}
			return null;
		} else if (actionCode == 133 && optionIndex == 0) {
			return ResourceUtils.getStrings(resources, new int[] {
				1764, 222, 494, 329, 1788, 1718, 1801, 1266, 1042, 572, 1283, 1610, 538, 1434,
				1373, 708, 1025
			});
		} else if (actionCode == 135 && optionIndex == 0) {
			labelRes = 24;
		} else if (actionCode == 820) {
			labelRes = 17;
		} else if (actionCode == 53 && optionIndex == 2) {
			textValues = WebElement.getModeLabels(resources);
		} else if (actionCode == 64 && optionIndex == 2) {
			textValues = MapElement.getLabels(resources);
		} else if (actionCode == 989) {
			labelRes = 22;
		} else if (actionCode == 443) {
			labelRes = 92;
		} else if (actionCode == 735) {
			labelRes = 82;
		} else if (actionCode == 310) {
			labelRes = 70;
		} else if (actionCode == 877) {
			if (optionIndex == 8) {
				labelRes = 64;
			} else {
				labelRes = 55;
			}
		} else if (actionCode == 525 && optionIndex == 4) {
			labelRes = 28;
		} else if (actionCode == 159) {
			labelRes = 73;
		} else if (actionCode == 444 && optionIndex == 0) {
			labelRes = 73;
		} else if ((actionCode == 902 && optionIndex == 0) || (actionCode == 901 && optionIndex == 0)) {
			labelRes = 5;
		} else if (actionCode == 555) {
			labelRes = 9;
		} else if (actionCode == 555) {
			labelRes = 9;
		} else if (actionCode == 568) {
			labelRes = 36;
		} else if (actionCode == 701 && optionIndex == 0) {
			labelRes = 79;
		} else if (actionCode == 703) {
			labelRes = 42;
		} else if ((actionCode == 794 || actionCode == 795) && optionIndex == 1) {
			labelRes = 32;
		} else if ((actionCode == 57 || actionCode == 58) && optionIndex == 2) {
			labelRes = 32;
		} else if (actionCode == 643 && optionIndex == 0) {
			labelRes = 38;
		} else if (actionCode == 643 && optionIndex == 1) {
			labelRes = 19;
		} else if (actionCode == 371) {
			labelRes = 39;
		} else if (actionCode == 490) {
			labelRes = 10;
		} else if (actionCode == 442 && optionIndex == 0) {
			labelRes = 41;
		} else if (actionCode == 124) {
			textValues = new String[] { "/system" };
		} else if (actionCode == 915) {
			// One entry per CPU, for example four CPUs give "0" to "3"; other setcpu options get
			// no list.
			if (optionIndex == 0) {
				int cpuCount = CpuFreq.getCpuCount();
				textValues = new String[cpuCount];
				for (int i=0; i<cpuCount; i++)
					textValues[i] = String.valueOf(i);
			}
		} else if (actionCode == 458) {
			labelRes = 75;
		} else if (actionCode == 903 && optionIndex == 1) {
			labelRes = 49;
		} else if (actionCode == 59) {
			labelRes = 85;
		} else if (actionCode == 456) {
			labelRes = 80;
		} else if (actionCode == 556) {
			labelRes = 35;
		} else if (actionCode == 599) {
			labelRes = 67;
		} else if ((actionCode == 559 && optionIndex == 2) || (actionCode == 445 && optionIndex == 3)) {
			labelRes = 1;
		} else if (actionCode == 47 && optionIndex == 1) {
			textValues = Content.getDisplayTypeLabels(resources);
		} else if (actionCode == 47 && optionIndex == 4) {
			textValues = Content.getAnimationLabels(resources);
		} else if (actionCode == 48 && optionIndex == 1) {
			textValues = Content.getAnimationLabels(resources);
		} else if (actionCode == 192 && optionIndex == 2) {
			labelRes = 1;
		} else if (actionCode == 192 && optionIndex == 0) {
			labelRes = 18;
		} else if (actionCode == 195 && optionIndex == 2) {
			textValues = SceneElement.getTypeNames(resources);
		} else if (actionCode == 194 && optionIndex == 1) {
			textValues = Content.getStringLabels(resources);
		} else if (actionCode == 457) {
			labelRes = 18;
		} else if (actionCode == 115) {
			labelRes = 59;
		} else if (actionCode == 595 && optionIndex == 2) {
			labelRes = 27;
		} else if (actionCode == 426) {
			labelRes = 50;
		} else if (actionCode == 427) {
			labelRes = 47;
		} else if (actionCode == 909) {
			labelRes = 57;
		} else if (actionCode == 512) {
			labelRes = 25;
		} else if (actionCode == 596) {
			labelRes = 88;
		} else if (actionCode == 119 && optionIndex == 0) {
			labelRes = 15;
		}

		// labelRes stays -1 when no branch chose a resource, and the result is then null.
		if (textValues == null) {
			if (labelRes != -1) {
				if (labelRes != 92) {
					textValues = ResourceUtils.getStringArray(resources, labelRes);
				} else {
					textValues = ResourceUtils.getStringArray(resources, labelRes);
				}
			}
		}
		return textValues;
	}
	/**
	 * Null for any code without a key in settingKeyNames.
	 */
	public static String getSettingKeyName(int actionExtra) {
		return (String)settingKeyNames.get(actionExtra);
	}
	/**
	 * Searches intentCategories, whose first entry is null.
	 */
	public static int indexOfSettingName(String value) {
		return TaskerUtils.indexOf(value, intentCategories);
	}
	public static boolean isPluginName(String name) {
		return name.startsWith("Plugin");
	}
	public static boolean isPluginAction(int actionCode) {
		return actionCode >= 1000;
	}
	/**
	 * Argument 0 of any spec with option arguments is read-only except for 323, plus three fixed
	 * code and argument pairs.
	 */
	public static boolean isOptionReadOnly(int actionCode, int argNumber) {
		return
			(actionCode != 323 && getActionSpec(actionCode).hasOptionArgs() && argNumber == 0) ||
			(actionCode == 65 && argNumber == 2)||
			(actionCode == 58 && argNumber == 5) ||
			(actionCode == 57 && argNumber == 5)
		;
	}
	/**
	 * True only on the index getActionSubtype gives; codes without an editor give -1, which no
	 * option index equals.
	 */
	public static boolean isEditorOption(int actionCode, int optionIndex) {
		return getActionSubtype(actionCode) == optionIndex;
	}
	/**
	 * The last test parses the option's minimum value, so it needs a spec that getActionSpec can
	 * find.
	 */
	public static boolean isDisplayedOption(int actionCode, int argNum) {
		return
			(isPluginAction(actionCode) && argNum == 3) ||
			(actionCode == 65 && argNum == 3) ||
			isEditorOption(actionCode, argNum) ||
			(actionCode == 58 && argNum == 5) ||
			(actionCode == 57 && argNum == 5) ||
			getOptionMinValue(actionCode, argNum) <= 1000;
	}
	public static boolean isSpecSettable(int actionCode) {
		return getActionSpec(actionCode).isSettable();
	}
	public static boolean isSpecialAction(int actionCode) {
		return getActionSpec(actionCode).isSpecial();
	}
	public static boolean hasOptionArgs(int actionCode) {
		return getActionSpec(actionCode).hasOptionArgs();
	}
	public static String getSpecName(int actionCode) {
		return getActionSpec(actionCode).getDescription();
	}
	public static String getShellName(int mapCount) {
		return "Shell" + mapCount;
	}
	public static String getJsiName(int mapCount) {
		return "JSI" + mapCount;
	}
	public static String getLockGroupName() {
		return "Scene Group " + "Lock";
	}
	public static String getEnterKeyGroupName() {
		return "Scene Group " + "Enter Key";
	}
	public static String getPopupGroupName() {
		return "Scene Group " + "Popup";
	}
	public static String getMenuGroupName() {
		return "Scene Group " + "Menu";
	}
	public static String getHtmlPopupGroupName() {
		return "Scene Group " + "HTML Popup";
	}
	public static String getPopupTaskButtonsGroupName() {
		return "Scene Group " + "Popup Task Buttons";
	}
	public static String getVariableQueryGroupName() {
		return "Scene Group " + "Variable Query";
	}

	public static String getTaskerLabel(String name, boolean autoGenerated) {
		return !autoGenerated ? "Scene Group " + name : null;
	}
	/**
	 * Reads bit 4 of the spec's flags.
	 */
	public static boolean canReturnValue(int actionCode) {
		return (getActionSpec(actionCode).flags & 4) != 0;
	}
	/**
	 * A set bit 8 in the spec's flags hides the entry.
	 */
	public static boolean isVisibleInList(int actionCode) {
		return (getActionSpec(actionCode).flags & 8) == 0;
	}
	/**
	 * True for the three codes in checkedActionCodes.
	 */
	public static boolean isIntervalAction(int value) {
		return TaskerUtils.indexOf(value, checkedActionCodes) != -1;
	}
	public static synchronized boolean isActionAvailable(int actionCode) {
		return unavailableActions == null || !unavailableActions.contains(actionCode);
	}

	public static final int getFlagMask(int index) {
		return flagMasks[index];
	}
	/**
	 * Index 0 gives 4, 1 gives 2 and 2 gives 1; any other index throws.
	 */
	public static int getDirectionFlag(int index) {
		return (new int[] { 4, 2, 1 })[index];
	}
	public static int getPaletteColour(int index) {
		return colourPalette[index];
	}
	public static int getPaletteSize() {
		return colourPalette.length;
	}
	/**
	 * Unboxes the map value, so a group without an entry, such as 140, throws
	 * NullPointerException.
	 */
	public static int getGroupIconAttr(int group) {
		return (Integer) groupIconAttrs.get(group);
	}
	/**
	 * Type 1 matches only value 0 and type 2 only value 1; any other type matches every value.
	 */
	public static boolean matchesType(int value, int type) {
		boolean matches = true;
		if (type == 1) {
			if (value != 0) {
				matches = false;
			}
		} else if (type == 2 && value != 1) {
			matches = false;
		}
		return matches;
	}
	/**
	 * Array id 63 for option 2 of 65 and 73 for everything else.
	 */
	public static int getStateLabelsArrayId(int actionCode, int optionIndex) {
		return actionCode == 65 && optionIndex == 2 ? 63 : 73;
	}
	// true when all three wait fields are fixed at their maximum
	public static boolean isMaximumWait(TaskAction action) {
		// Variable arguments are excluded because their values are not known here.
		return !action.getIntArg(0).isVariable() && !action.getIntArg(1).isVariable() && !action.getIntArg(2).isVariable()
				&& action.getIntArg(0).getValue() == 59 && action.getIntArg(1).getValue() == 59
				&& action.getIntArg(2).getValue() == 23;
	}
	// comma-separated durations; only the first may be zero or negative
	public static long[] parseVibratePattern(String pattern) {
		// Spaces are stripped before splitting, so "0, 200, 100" parses to 0, 200, 100. A later
		// entry of 0 or less, or any entry parseInt rejects, returns null, for example "100,0" or
		// "a,5"; an empty string also fails. A null pattern throws before the try.
		long[] result = null;
		String[] parts = pattern.replaceAll(" ", "").split(",");
		long[] values = new long[parts.length];
		int i = 0;
		try {
			for (; i < parts.length; i++) {
				// Each value is parsed as an int, so one above Integer.MAX_VALUE fails even though
				// the array holds longs.
				values[i] = Integer.parseInt(parts[i]);
				if (values[i] <= 0L && i > 0) {
					return result;
				}
			}
			return values;
		} catch (Exception e) {
		}
		return result;
	}
	/**
	 * False for the listed codes and true for any other, plugin codes included.
	 */
	public static boolean isSafeAction(int actionCode) {
		boolean safe;
		switch (actionCode) {
		case 15:
		case 16:
		case 18:
		case 41:
		case 42:
		case 53:
		case 59:
		case 90:
		case 95:
		case 97:
		case 112:
		case 116:
		case 118:
		case 123:
		case 124:
		case 129:
		case 131:
		case 150:
		case 151:
		case 333:
		case 400:
		case 404:
		case 405:
		case 406:
		case 408:
		case 409:
		case 701:
		case 702:
		case 703:
		case 731:
		case 732:
		case 733:
		case 734:
		case 877:
		case 915:
		case 941:
			safe = false;
			break;
		default:
			safe = true;
			break;
		}
		return safe;
	}

	/**
	 * Orders groupCodeList through ActionSpecRegistry with groups 130 and 140 passed in, then
	 * sorts each group's code list in place with ActionComparator; group indexes taken before this
	 * call no longer line up afterwards.
	 */
	public static void sortGroups(Context context) {
		ActionSpecRegistry.sort(context, 130, 140, groupCodeList, settingGroupNameIds);
		for (List list : (Collection<List>) actionsByGroup.values()) {
			Collections.sort(list, new ActionComparator());
		}
	}

	/**
	 * Leaves out group 140 entries and sorts the rest in String natural order, which puts upper
	 * case before lower case.
	 */
	public static List getSortedActionNames() {
		List<String> actions = new ArrayList();
		int index = 0;
		for (String name : actionNames) {
			if (actionSpecs[index].group != 140) {
				actions.add(name);
			}
			index++;
		}
		Collections.sort(actions);
		return actions;
	}
	public static int getActionCodeAt(int groupIndex) {
		return (Integer) groupCodeList.get(groupIndex);
	}
	public static int getCountIn(int groupIndex, int subGroupIndex) {
		int code = (Integer) groupCodeList.get(groupIndex);
		// The plugin group 100 counts registered plugins; any other group counts its list.
		return code == 100 ? ConditionRegistry.getCount(IconType.Action) : ((List) actionsByGroup.get(Integer.valueOf(code))).size();
	}
	public static int getMaxGroupIndex() {
		return groupCodeList.size() - 1;
	}
	public static int indexOfGroup(int group) {
		return groupCodeList.indexOf(group);
	}
	/**
	 * Returns the live group-125 list, the one checkAppsInstalled walks and sortGroups sorts.
	 */
	public static List getZoomActionCodes() {
		return (List) actionsByGroup.get(125);
	}
	/**
	 * A new array on each call, so callers cannot change what checkAppsInstalled marks.
	 */
	public static int[] getAutomaticActionIds() {
		return new int[] { 820, 427, 333, 323 };
	}
	/**
	 * An explicit component in the settings package, for the two codes whose entry is a class
	 * name.
	 */
	public static Intent settingsIntent(String actionName) {
		Intent i = new Intent();
		i.setComponent(new ComponentName("com.android.settings", actionName));
		return i;
	}

	// toggles GPS twice and reports whether the provider state changed in between
	private static boolean canToggleGps(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Intent intent = TaskerUtils.buildSettingsIntent();
		intent.setData(Uri.parse("3"));
		boolean canToggle;
		// A missing LocationManager means false, without any broadcast.
		if (lm != null) {
			boolean wasEnabled = lm.isProviderEnabled("gps");
			try {
				// A failed broadcast is only logged, and the check still goes ahead.
				context.sendBroadcast(intent);
			} catch (Exception e) {
				Logger.logThrowable("ActionSpecs", "testGPS", e);
			}
			try {
				// Waits a second for the provider to react before comparing.
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
				Logger.logThrowable("ActionSpecs", "testGPS", e);
			}
			if (wasEnabled != lm.isProviderEnabled("gps")) {
				Logger.logDebug("ActionSpecs", "value changed, we can toggle GPS");
				canToggle = true;
			} else {
				canToggle = false;
			}
			try {
				// Sent with the same intent whatever the comparison found.
				context.sendBroadcast(intent);
			} catch (Exception e) {
				Logger.logThrowable("ActionSpecs", "testGPS", e);
			}
		} else {
			canToggle = false;
		}
		return canToggle;
	}
}

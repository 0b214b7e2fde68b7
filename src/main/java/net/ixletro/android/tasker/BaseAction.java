package net.ixletro.android.tasker;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

/**
 * A code with its label, group, help name and argument table: the base of ActionSpec (actions),
 * ActionItem (events) and StateDescriptor (states). Each argument takes fieldsPerArg entries of
 * argSpec: type (0 int, 1 string, 2 app, 3 bool, 4 icon, 5 bundle), label id, option spec,
 * privacy (0 public, 1 private) and, with 5 fields, kind (1 = shown in the summary).
 */
public class BaseAction {
	public final int code;
	public final int group;
	private final int labelResId;
	private final String helpName;
	private final int[] types;
	private final int[] nameIds;
	private final String[] options;
	private final int[] privacy;
	private final int[] kinds;
	private final Object[] argSpec;
	private final int fieldsPerArg;

	public BaseAction(int code, int labelResId, int group, String helpName, int fieldsPerArg, Object... argSpec) {
		this.code = code;
		this.labelResId = labelResId;
		this.group = group;
		this.helpName = helpName;
		this.argSpec = argSpec;
		this.fieldsPerArg = fieldsPerArg;

		// Integer division, so trailing entries that do not fill a whole argument are ignored. For
		// example, 9 entries with 4 fields per argument give 2 arguments.
		int count = argSpec.length / fieldsPerArg;
		types = new int[count];
		nameIds = new int[count];
		options = new String[count];
		privacy = new int[count];
		kinds = new int[count];
		for (int i = 0; i < count; i++) {
			int at = i * fieldsPerArg;
			// The entries must be Integer, Integer, String, Integer (and Integer for kind) at
			// these offsets. Otherwise a ClassCastException is thrown, and a null Integer throws
			// on unboxing.
			types[i] = (Integer) argSpec[at];
			nameIds[i] = (Integer) argSpec[at + 1];
			options[i] = (String) argSpec[at + 2];
			privacy[i] = (Integer) argSpec[at + 3];
			// With 4 fields per argument, every kind stays 0.
			if (fieldsPerArg > 4)
				kinds[i] = (Integer) argSpec[at + 4];
		}
	}

	public final int getLabelResId() {
		return labelResId;
	}

	/** The help name, such as "flash" or "wifi_connect". */
	public final String getDescription() {
		return helpName;
	}

	public final int getArgCount() {
		return types.length;
	}

	public final int getArgType(int argIndex) {
		return types[argIndex];
	}

	public final int getOptionNameRes(int argIndex) {
		return nameIds[argIndex];
	}

	public final String getOptionString(int argIndex) {
		return options[argIndex];
	}

	/** The table entries of argument argIndex (type, label id, option spec, privacy[, kind]). */
	public final Object[] getArg(int argIndex) {
		// A copy, so changing the result leaves the table as it was. For example, argIndex 1 with
		// 5 fields gives entries 5 to 9.
		return Arrays.copyOfRange(argSpec, argIndex * fieldsPerArg, (argIndex + 1) * fieldsPerArg);
	}

	public final Privacy getPrivacy(int argIndex) {
		return privacy[argIndex] == 1 ? Privacy.Private : Privacy.Public;
	}

	public final int getKind(int argIndex) {
		return kinds[argIndex];
	}

	/** Appends a default argument for each entry of the table. */
	public final void initArgs(List args) {
		for (int i = 0; i < types.length; i++)
			fillArg(i, null, args);
	}

	/** Appends argument argIndex, read from data, or the table's default when data is null. */
	public final void fillArg(int argIndex, ConfigBundle data, List args) {
		BaseArg arg;
		switch (types[argIndex]) {
		case 0:
			arg = data == null ? new IntArg(defaultInt(options[argIndex])) : new IntArg(data);
			break;
		case 1:
			arg = data == null ? new CommandArg() : new CommandArg(data, false);
			break;
		case 2:
			arg = data == null ? new AppArg() : new AppArg(data);
			break;
		case 3:
			// The default is true only for the exact option "true". A null option throws.
			arg = data == null ? new BoolArg(options[argIndex].equals("true")) : new BoolArg(data);
			break;
		case 4:
			arg = data == null ? new ComponentSpec() : new ComponentSpec(data);
			break;
		case 5:
			arg = data == null ? new BundleArg() : new BundleArg(data);
			break;
		default:
			// An unknown type appends nothing, so args ends up shorter and later arguments move to
			// lower indexes.
			Logger.logError("BaseAction", "code " + code + ": unknown arg type " + types[argIndex]);
			return;
		}
		args.add(arg);
	}

	/** Stores each argument of args in data under ConfigBundle.argKey("arg", i). */
	public final void saveArgs(ConfigBundle data, List args, int flags) {
		for (int i = 0; i < args.size(); i++)
			data.putBundle(ConfigBundle.argKey("arg", i), ((BaseArg) args.get(i)).serialize(flags));
	}

	// "min:max:default" gives default, "min:max" gives min, anything else 0
	private static int defaultInt(String option) {
		// "0:100:50" gives 50, "0:100" gives 0, "7" gives 7 and "x:y" gives 0. A null option
		// throws NullPointerException.
		String[] parts = option.split(":");
		try {
			return parts.length > 2 ? Integer.parseInt(parts[2]) : Integer.parseInt(parts[0]);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Adds a search hit of type for each entry whose name matches ec. With withHelpNames the help
	 * name is matched too. The hit's object is its help page stem, as HasArgsEdit.helpFileName
	 * takes it (helpStem "ah", "eh" or "sh" and the help name).
	 */
	public static void addFeatureActions(Context context, EditContext ec, FeatureType type, String[] names,
			String helpStem, BaseAction[] specs, boolean withHelpNames, List out) {
		for (int i = 0; i < specs.length; i++) {
			// names runs parallel to specs and must be at least as long.
			String help = specs[i].helpName;
			if (ec.matches(names[i]) || (withHelpNames && help != null && ec.matches(help)))
				out.add(new MatchResult(type, names[i], true, help == null ? null : helpStem + "_" + help));
		}
	}
}

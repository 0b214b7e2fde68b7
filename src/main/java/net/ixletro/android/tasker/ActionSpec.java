package net.ixletro.android.tasker;

/**
 * One entry of the action table (ActionSpecs): a task action code with its argument table.
 * Flag bits: 1 and 2 mark setting actions (2 those with a named system setting), 4 an action
 * that can return a value, 8 one left out of the action list.
 */
public final class ActionSpec extends BaseAction {
	public final int flags;

	public ActionSpec(int code, int labelResId, int group, int flags, String helpName, Object... argSpec) {
		super(code, labelResId, group, helpName, 5, argSpec);
		this.flags = flags;
	}

	public final boolean hasOptionArgs() {
		// True for either setting bit.
		return (flags & 3) != 0;
	}

	public final boolean isSettable() {
		return (flags & 1) != 0;
	}

	public final boolean isSpecial() {
		return (flags & 2) != 0;
	}
}

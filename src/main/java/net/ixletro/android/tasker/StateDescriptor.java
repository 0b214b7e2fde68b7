/*
 * Describes one built-in state: everything BaseAction holds, plus the intent action that starts
 * the state and the one that ends it, either of which may be null.
 */
package net.ixletro.android.tasker;

public final class StateDescriptor extends BaseAction {
	private String startAction;
	private String endAction;

	public StateDescriptor(int id, int resId, int group, String startAction, String endAction, String name, Object... args) {
		super(id, resId, group, name, 5, args);
		this.startAction = startAction;
		this.endAction = endAction;
	}

	public final String getStartAction() {
		return startAction;
	}

	public final String getEndAction() {
		return endAction;
	}
}

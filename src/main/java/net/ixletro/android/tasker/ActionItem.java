/*
 * Wraps a BaseAction with a name, a label and enabled and visible flags; the constructor hands the
 * shared fields and a fixed 4 to the superclass.
 */
package net.ixletro.android.tasker;

public final class ActionItem extends BaseAction {
	private boolean enabled;
	private String label;
	private String name;
	private boolean visible;

	public ActionItem(int code, int icon, int help, String category, String label0, String name0, boolean enabled0, boolean visible0, Object... params) {
        super(code, icon, help, category, 4, params);
		name = name0;
		label = label0;
		enabled = enabled0;
		visible = visible0;
    }

	public final boolean isEnabled() {
        return enabled;
    }

	/**
	 * An item that is enabled but hidden, or visible but disabled, reports false.
	 */
	public final boolean isShown() {
		return enabled && visible;
	}

	public final String getLabel() {
        return label;
	}

	public final String getName() {
        return name;
	}
}

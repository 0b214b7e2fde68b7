/*
 * Pairs a string resource id with format arguments; show displays them through
 * TaskerUtils.showErrorResource.
 */
package net.ixletro.android.tasker;

import android.content.Context;

public final class FormattedToast {

	public int resId;
	public String[] args;

	public FormattedToast(int resId, String[] args) {
		this.resId = resId;
		this.args = args;
	}

	public final void show(Context cxt) {
		TaskerUtils.showErrorResource(cxt, resId, (Object[]) args);
	}
}

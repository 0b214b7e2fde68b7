package net.ixletro.android.tasker;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

/**
 * Common code for dialog fragments. Provides padding conversions for its subclasses, with
 * a {@link #applyDefaultPadding(android.view.View)} method.
 */
public abstract class BaseDialogFragment extends DialogFragment {

	/**
	 * Optional. When it is null, hasHandler dismisses the dialog, and cancel or state save send
	 * nothing.
	 */
	protected Handler handler = null;

	public BaseDialogFragment() {}

	public BaseDialogFragment(Handler handler) {this.handler = handler;}

	protected static void setPaddingDp(View view, int paddingDp) {
		int pad = ThemeUtils.dpToPx(paddingDp);
		view.setPadding(pad, pad, pad, pad);
	}

	/** Calls {@link #show(android.app.FragmentManager, String)} catching {@link IllegalStateException} if arising. */
	public final void showSafely(Activity activity, String tag){
		try {
			show(activity.getFragmentManager(), tag);
		} catch (IllegalStateException e) {
			// Showing after the activity has saved its state throws. The dialog is then not shown,
			// and the exception is only logged.
			Logger.logException("MDF", "myShow", e);
		}
	}

	/** Pads the view 10 dp on every side */
	protected final void applyDefaultPadding(View view) {
		setPaddingDp(view, 10);
	}

	/**
	 * Dismisses the dialog when no handler was supplied, so a caller needs only one check before
	 * using it. Returns whether a handler is present.
	 */
	protected final boolean hasHandler() {
		if (handler == null) {
			dismissAllowingStateLoss();
			return false;
		}
		return true;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Cancel reports 99 to the handler after a 300 ms delay rather than at once.
		if (handler != null)
			handler.sendEmptyMessageDelayed(99, 300);
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		// The dialog is never kept across a state save. The handler gets 99 immediately, and the
		// dialog is dismissed without saving state.
		if (handler != null)
			handler.sendEmptyMessage(99);
		dismissAllowingStateLoss();
	}
}

/*
 * create puts every setting into the fragment's argument bundle rather than fields, so
 * onCreateDialog and onClick read them back through getArguments, also after recreation through
 * the public no-argument constructor. A button id of -1 leaves that button out.
 */
package net.ixletro.android.tasker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;

/**
 * A message dialog with up to three buttons; a press sends what 0 (positive), 1 (negative) or
 * 2 (neutral) to the handler. A help page id adds a help button in the neutral place when that is
 * free.
 */
public final class AlertDialogBuilder extends BaseDialogFragment implements DialogInterface.OnClickListener
{
	public AlertDialogBuilder() {}

	private AlertDialogBuilder(Handler h)
	{
		super(h);
	}

	public static AlertDialogBuilder create(Context c, Handler h, int titleId, String msg, int posId, int negId, int neuId, int helpId)
	{
		AlertDialogBuilder d = new AlertDialogBuilder(h);
		Bundle args = new Bundle();
		args.putString("title", ResourceUtils.getString(c, titleId));
		args.putString("msg", msg);
		args.putInt("pos", posId);
		args.putInt("neg", negId);
		args.putInt("neu", neuId);
		// The title's resource id is kept as well, because HelpLauncher.showHelp takes it along
		// with the help page id.
		args.putInt("titleId", titleId);
		args.putInt("help", helpId);
		d.setArguments(args);
		return d;
	}

	public final void show(Activity a)
	{
		showSafely(a, "alert");
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Bundle args = getArguments();
		Activity a = getActivity();
		AlertDialog.Builder b = new AlertDialog.Builder(a)
				.setTitle(args.getString("title"))
				.setMessage(args.getString("msg"));
		if (args.getInt("pos") != -1)
			b.setPositiveButton(ResourceUtils.getString(a, args.getInt("pos")), this);
		if (args.getInt("neg") != -1)
			b.setNegativeButton(ResourceUtils.getString(a, args.getInt("neg")), this);
		// A neutral button given by id wins over help; help takes the neutral place only when neu
		// is -1.
		if (args.getInt("neu") != -1)
			b.setNeutralButton(ResourceUtils.getString(a, args.getInt("neu")), this);
		else if (args.getInt("help") != -1)
			b.setNeutralButton(R.string.help, this);
		return b.create();
	}

	@Override
	public final void onClick(DialogInterface d, int which)
	{
		Bundle args = getArguments();
		// Example: neu -1 and help set means the neutral press opens help and the handler gets no
		// message.
		if (which == DialogInterface.BUTTON_NEUTRAL && args.getInt("neu") == -1)
			HelpLauncher.showHelp(getActivity(), args.getInt("titleId"), args.getInt("help"));
		else if (handler != null)
			handler.sendEmptyMessage(which == DialogInterface.BUTTON_POSITIVE ? 0 : which == DialogInterface.BUTTON_NEGATIVE ? 1 : 2);
	}
}

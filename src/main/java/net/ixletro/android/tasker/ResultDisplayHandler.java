/*
 * For any message, looks up a certificate fingerprint using the bundle's "text". If none is found,
 * it shows an error. Otherwise it shows a dialog with the fingerprint and an OK button.
 */
package net.ixletro.android.tasker;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

final class ResultDisplayHandler extends Handler
{
	final Main main;

	ResultDisplayHandler(Main m)
	{
		main = m;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		Bundle b = msg.getData();
		String fingerprint = KeystoreManager.getCertFingerprint(
				main, b.getString("text"));
		if (fingerprint == null)
			TaskerUtils.showErrorResource(main, 940,
					ResourceUtils.getString(main, 1108));
		else
			AlertDialogBuilder.create(main, null, 1108,
					fingerprint, R.string.button_label_ok,
					-1, -1, 521).show(main);
	}
}

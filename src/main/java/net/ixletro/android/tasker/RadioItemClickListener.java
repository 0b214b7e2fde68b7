/*
 * Reports a tap in the radio dialog. It sends code 1 to the fragment's handler with a copy of the
 * fragment arguments plus the tapped text and index, then dismisses the dialog. With no handler
 * the tap does nothing and the dialog stays open.
 */
package net.ixletro.android.tasker;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

final class RadioItemClickListener implements AdapterView.OnItemClickListener {
	final RadioDialogFragment frag;
	final Dialog ad;

	RadioItemClickListener(final RadioDialogFragment f, final Dialog ad) {
		this.frag = f; this.ad = ad;
	}
	
	@Override
	public final void onItemClick(final AdapterView parent, final View clickedView,
			final int position, final long id) {
		Handler h = frag.handler;
		if (h != null) {
			Message msg = h.obtainMessage();
			msg.what = 1;

			Bundle b = new Bundle();
			b.putAll(frag.getArguments());

			b.putString("text", (String)parent.getAdapter().getItem(position));

			// need to translate indices if items have been sorted
			int itemNo = frag.iconNames != null ? 
					TaskerUtils.indexOf(frag.items[position], frag.iconNames) : position;

			    	b.putInt("index", itemNo);
			    	msg.setData(b);

			    	h.sendMessage(msg);
			    	ad.dismiss();
		}
	}
}

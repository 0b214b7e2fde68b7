/*
 * View references for one radio row; detail stays null unless the details layout was inflated.
 */
package net.ixletro.android.tasker;

import android.widget.ImageView;
import android.widget.TextView;

final class RadioItemHolder {
	final RadioAdapter owner;
	TextView label, detail;
	ImageView icon;

	RadioItemHolder(final RadioAdapter a) {
		owner = a;
	}
}

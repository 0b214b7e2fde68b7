/*
 * Holds the view references and a checked flag for one list row, tied to the ProfileListAdapter
 * that created it. It has no behavior of its own, and every view field stays null until set.
 */
package net.ixletro.android.tasker;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class LayoutHolder {
	boolean checked;
	LinearLayout row;
	ImageView[] icons;
	TextView[] labels;
	LinearLayout[] rowList;
	LinearLayout header;
	LinearLayout[] details;
	ImageView[] extraIcons;
	TextView[][] labelGrid;
	ImageView[] iconViews;
	ImageView[] leftIcons;
	ImageView[] rightIcons;
	TextView title;
	MySwitch toggle;
	ImageView iconA;
	ImageView iconB;
	View divider;
	TextView[] subLabels;
	final ProfileListAdapter owner;

	LayoutHolder(final ProfileListAdapter owner) {
		this.owner = owner;
	}
}

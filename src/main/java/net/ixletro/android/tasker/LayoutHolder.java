package net.ixletro.android.tasker;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Per-row view cache for the profile list; each field holds views found once so rows can be
 * rebound without repeated lookups.
 */
final class LayoutHolder {
	boolean checked;
	LinearLayout row;
	ImageView[] rowIcons;
	TextView[] rowTitles;
	LinearLayout[] rowList;
	LinearLayout header;
	LinearLayout[] details;
	ImageView[] groupIcons;
	TextView[][] labels;
	ImageView[] badgeIcons;
	ImageView[] flagIcons;
	ImageView[] markerIcons;
	TextView title;
	MySwitch toggle;
	ImageView image;
	ImageView edit;
	View divider;
	TextView[] extraLabels;
	final ProfileListAdapter owner;

	LayoutHolder(final ProfileListAdapter owner) {
		this.owner = owner;
	}
}

/*
 * Cycles an item's privacy on each tap. It takes the effective privacy (the default when none is
 * set), moves to the next value from IconResolver, stores it on the item and redraws the icon to
 * match.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

final class IconClickListener implements View.OnClickListener {
	final TaskerItem item;
	final ImageView iconView;
	final Context context;
	IconClickListener(TaskerItem item, ImageView iconView, Context context) {
		this.item = item;
		this.iconView = iconView;
		this.context = context;
	}
	@Override 
	public final void onClick(View v) {
		final Privacy privacy = IconResolver.nextPrivacy(item.getPrivacy());
		item.setPrivacy(privacy);
		iconView.setImageResource(IconResolver.iconFor(context, privacy));
	}
}

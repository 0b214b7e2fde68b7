package net.ixletro.android.tasker;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ListView;

/**
 * Layout helpers of the main screen lists: the drag margin at the right of each row, and the
 * row under a point.
 */
public final class LayoutUtils
{
	private static final int DRAG_ZONE_DP = 52;

	/**
	 * Shows the drag margin (dp wide, at most a quarter of the list width) only when the list can
	 * be reordered.
	 */
	public static void setDragMargin(Context c, View margin, boolean show, int parentWidth, int dp, boolean dark)
	{
		if (show)
		{
			// The width is capped at a quarter of the list. A parentWidth of 0 or less leaves it
			// uncapped. Example: 52 dp at 2x density is 104 px, and a 300 px list caps it at 75.
			int w = ThemeUtils.dpToPx(dp);
			if (parentWidth > 0 && w > parentWidth / 4)
				w = parentWidth / 4;
			margin.getLayoutParams().width = w;
			// Translucent white on a dark theme and translucent black on a light one, both at the
			// same alpha.
			margin.setBackgroundColor(dark ? 0x30FFFFFF : 0x30000000);
			margin.setVisibility(View.VISIBLE);
		}
		else
			margin.setVisibility(View.GONE);
	}

	public static boolean isWideLayout(Context c)
	{
		return c.getResources().getConfiguration().smallestScreenWidthDp >= 600;
	}

	/**
	 * The drag zone is the strip at the right edge where the rows show their drag margin.
	 */
	public static boolean isInDragZone(Context c, int x, int width)
	{
		// x and width must be in the same coordinates. The zone is counted back from width, so any
		// x past width also counts.
		return x >= width - ThemeUtils.dpToPx(DRAG_ZONE_DP);
	}

	/**
	 * Index of the visible child under the point, or -1.
	 */
	public static int childIndexAt(ListView lv, int x, int y)
	{
		Rect r = new Rect();
		for (int i = 0; i < lv.getChildCount(); i++)
		{
			lv.getChildAt(i).getHitRect(r);
			if (r.contains(x, y))
				return i;
		}
		return -1;
	}

	/**
	 * Adapter position under the point, or -1.
	 */
	public static int positionAt(ListView lv, int x, int y)
	{
		return lv.pointToPosition(x, y);
	}

	public static int insertionIndex(ListView lv, int childIdx)
	{
		// Child indexes count from the first visible row; adding that row's position turns the
		// index into an adapter position.
		return lv.getFirstVisiblePosition() + childIdx;
	}

	/**
	 * Shows or hides a view, fading it when animate is set and animations are on; a hidden view
	 * is GONE when gone is set, else INVISIBLE.
	 */
	public static void animateVisibility(Context c, View v, boolean visible, boolean animate, boolean gone)
	{
		int vis = visible ? View.VISIBLE : (gone ? View.GONE : View.INVISIBLE);
		// Returning early keeps a repeated call from restarting the fade.
		if (v.getVisibility() == vis)
			return;
		if (animate && TaskerUtils.getPrefs(c).getBoolean("anm", true))
		{
			AlphaAnimation a = visible ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
			a.setDuration(200);
			v.startAnimation(a);
		}
		// The visibility is set at once and the fade only draws over it, so visibility checks see
		// the final state straight away.
		v.setVisibility(vis);
	}
}

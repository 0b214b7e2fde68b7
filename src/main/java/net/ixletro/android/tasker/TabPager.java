package net.ixletro.android.tasker;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Main's tabs: one page and one tab label per EntityType; only the current page shows.
 */
public final class TabPager
{
	private final View[] pages;
	private final TextView[] tabs;
	private final ListView[] lists;
	private int current = 0;

	public TabPager(View[] p, TextView[] t, ListView[] l)
	{
		pages = p;
		tabs = t;
		lists = l;
	}

	public final void showPage(int index)
	{
		current = index;
		// pages and tabs must have the same length. An index outside the range hides every page.
		for (int i = 0; i < pages.length; i++)
		{
			pages[i].setVisibility(i == index ? View.VISIBLE : View.GONE);
			tabs[i].setSelected(i == index);
			tabs[i].setAlpha(i == index ? 1.0f : 0.5f);
		}
	}

	/**
	 * Shows the page and scrolls every list back to its top.
	 */
	public final void reset(int index)
	{
		// lists need not match pages in length. Lists are scrolled to the top before the page is
		// shown.
		for (ListView lv : lists)
			lv.setSelection(0);
		showPage(index);
	}

	public final int getCurrent()
	{
		return current;
	}
}

/*
 * A single-choice dialog fragment whose labels and optional icons, colors and details live in
 * parallel arrays indexed like items. The builder-style setters fill those arrays, and sortItems
 * can reorder them all by label. It keeps the original order in iconNames so a tap can be mapped
 * back to its caller index. onSaveInstanceState and onCreate carry the arrays across recreation.
 * onCreateDialog shows them as a list or grid through RadioAdapter, and taps are reported by
 * RadioItemClickListener.
 */
package net.ixletro.android.tasker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

public final class RadioDialogFragment extends BaseDialogFragment {

	/**
	 * iconNames holds the labels in their order before sortItems, not icon names; when it is null,
	 * positions need no translation.
	 */
	String[] items = null, iconNames = null;
	int[] colors = null;
	ComponentSpec[] icons = null;
	String[] itemDetails = null;

	
	/**
	 * The title is resolved into the arguments at creation. setSelected and setIconResource write
	 * into this arguments bundle, so they need a fragment made here.
	 */
	public static RadioDialogFragment newInstance(final Context c, final Handler h, final int titleId) {
		final String title = ResourceUtils.getString(c, titleId);
		final RadioDialogFragment frag = new RadioDialogFragment(h);
		
		Bundle args = new Bundle();
		args.putString("title", title);
		frag.setArguments(args);
		
		return frag;
	}

	private RadioDialogFragment(final Handler h) {
		super(h);
	}

	
	public final RadioDialogFragment setSelected(final int n) {
		getArguments().putInt("selected", n);
		return this;
	}
	

	/**
	 * _icons must be at least as long as texts. Empty specs become null, so their rows keep a
	 * blank icon slot.
	 */
	public final RadioDialogFragment setItemsWithIcons(final List<String>texts, final List<ComponentSpec>_icons) {
		String[] items2 = new String[texts.size()]; 
		icons = (_icons == null) ? null : new ComponentSpec[_icons.size()];
		int j = 0;
		for (String s : texts) {
			items2[j] = s;
			if (icons != null) {
				icons[j] = _icons.get(j);
				if (icons[j].isEmpty()) icons[j] = null;
			}
			j++;
		}

		setItemsAndIcons(items2, icons);
		
		return this;
	}

	
	
	public final RadioDialogFragment setItemTitles(final List<String>titleList) {
		// Passing null icon ids leaves icons null, so the rows are laid out without an icon
		// column.
		setItemsFromResources((Resources)null, titleList, null);
		return this;
	}

	
	
	
	public final RadioDialogFragment setItemsFromResources(final Resources res,
			final List<String> titles, final List<Integer>iconIds) {
				
		String[] items2 = new String[titles.size()]; 
		icons = (iconIds == null) ? null : new ComponentSpec[iconIds.size()];
		int j = 0;
		for (String s : titles) {
			items2[j] = s;
			if (icons != null)
				icons[j] = new ComponentSpec(res, iconIds.get(j));
			j++;
		}

		setItemsAndIcons(items2, icons);
		return this;
	}


	/**
	 * iconAttrIds must not be null. Each entry is a theme attribute resolved to a resource for the
	 * current theme.
	 */
	public final RadioDialogFragment setItemsFromContext(final Context cont,
			final List<String> titles, final List<Integer>iconAttrIds) {
				
		String[] items2 = new String[titles.size()]; 
		icons = new ComponentSpec[iconAttrIds.size()];

		int j = 0; int resId; 
		for (String s : titles) {
			items2[j] = s;
			resId = ThemeUtils.resolveAttr(cont, iconAttrIds.get(j));
			icons[j] = new ComponentSpec(cont.getResources(), resId);
			j++;
		}
			
		setItemsAndIcons(items2, icons);
		return this;
	}


	public final void show3(final Activity a) { showSafely(a, "radio"); }
	

	
	/**
	 * Null elements are skipped.
	 */
	public final RadioDialogFragment setSortedItems(final Set<String> itemSet) {
		// For example, {"b", null, "a"} becomes ["a","b"]. The array is trimmed to the non-null
		// count before sorting. Setting the names this way also drops any icons.
		String [] items2 = new String[itemSet.size()];
		
		int i = 0;
		for (String item : itemSet) {
			if (item == null) {
				Logger.logWarn("RDF", "null list element");
				continue;
			}
			items2[i++] = item;
		}
		items2 = Arrays.copyOf(items2, i);
		Arrays.sort(items2);
		setItemNames(items2); 
		return this;
	}
	
	public final RadioDialogFragment setItemNames(final String[] items2) { 
		setItemsAndIcons(items2, null); return this; 
	}

	/**
	 * Clears iconNames, so any earlier sort mapping is lost. items is copied, but icons is kept by
	 * reference.
	 */
	public final RadioDialogFragment setItemsAndIcons(final String[] items2, final ComponentSpec[] icons) {
		iconNames = null;

		items = new String[items2.length];
			for (int i = 0; i < items2.length; i++)
				items[i] = items2[i];

		this.icons = icons;
		
		return this; 
	}
	

	public final RadioDialogFragment setColors(final int[] colors) { this.colors = colors; return this; }
	
	
	/** this is useful if the dialog itself must be sorted on text (ie custom elements in a list) but passes back 
	 * some data with an unsorted list (ie a list of ids) **/
	public final RadioDialogFragment sortItems() {
		iconNames = new String[items.length];
		for (int i = 0; i < items.length; i++)
			iconNames[i] = items[i];
		
		TaskerUtils.sortStrings(items, null, null);

		if (icons != null || colors != null || itemDetails != null) {
			ComponentSpec[] oldIcons = null;
			int[] oldColors = null;
			String[] oldDetails = null;
			if (icons != null) {
				oldIcons = icons;
				icons = new ComponentSpec[oldIcons.length];
			}
			if (colors != null) {
				oldColors = colors;
				colors = new int[oldColors.length];
			}
			if (itemDetails != null) {
				oldDetails = itemDetails;
				itemDetails = new String[oldDetails.length];
			}
			for (int i = 0; i < items.length; i++) {
				int j = TaskerUtils.indexOf(items[i], iconNames);
				if (oldIcons != null) icons[i] = oldIcons[j];
				if (oldColors != null) colors[i] = oldColors[j];
				if (oldDetails != null) itemDetails[i] = oldDetails[j];
			}
		}
		return this;
	}

	public RadioDialogFragment() {
	}

    @Override
    public void onCreate(final Bundle savedInstanceState) {

    	super.onCreate(savedInstanceState);
    	// setItemsAndIcons clears iconNames, so iconNames is restored after it. The presence of
    	// "itr" decides whether icons are rebuilt from their saved text form.
    	if (savedInstanceState != null) {

    		// there are combos: with and without icons, with and without detail, with color
    		ComponentSpec[] icons2 = savedInstanceState.containsKey("itr") ? new ComponentSpec[4] : null;
    		if (icons2 != null) {
    			String [] icons1 = savedInstanceState.getStringArray("itr");
    			
    			icons2 = new ComponentSpec[icons1.length];
    			for (int i = 0; i < icons1.length; i++)
    				icons2[i] = (icons1[i] == null) ? null : new ComponentSpec(new ConfigBundle(icons1[i]));
    		}
    		setItemsAndIcons(savedInstanceState.getStringArray("icn"), icons2);
    		
    		iconNames = savedInstanceState.containsKey("ico") ?
    				savedInstanceState.getStringArray("ico") : null;

    		itemDetails = savedInstanceState.containsKey("de") ?
    				savedInstanceState.getStringArray("de") : null;

    		colors = savedInstanceState.containsKey("col") ?
    				savedInstanceState.getIntArray("col") : null;

    	}
    }
	
	@Override
	public final void onSaveInstanceState(final Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		if (icons != null) {
			String[] icons1 = new String[icons.length];
			for (int i = 0; i < icons.length; i++)
				icons1[i] = (icons[i] == null)? null : icons[i].serialize(0).toText(0);
			
			savedInstanceState.putStringArray("itr", icons1);
		}

		savedInstanceState.putStringArray("icn", items);
		if (iconNames != null)
			savedInstanceState.putStringArray("ico", iconNames);
		if (itemDetails != null)
			savedInstanceState.putStringArray("de", itemDetails);
		if (colors != null) 
			savedInstanceState.putIntArray("col", colors);
	}

	    
    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
		AbsListView listViewOrGrid = null;
		ListView listView = null;
		boolean useGrid;

    	hasHandler();

    	final Bundle args = getArguments();
		final String title = args.getString("title");
    	
		final Activity a = getActivity();

    	// A missing noCols reads as 0, so anything up to 1 gives a ListView that scrolls to the
    	// selected row. Only the grid ignores the selection.
    	int noCols = args.getInt("noCols");
    	useGrid = noCols > 1;

    	if (useGrid) {

    		GridView gv = new GridView(a);
    		listViewOrGrid = gv;
    		gv.setNumColumns(noCols);
    		gv.setAdapter(new RadioAdapter(this));

    	} else {

    		ListView lv = new ListView(a);
    		listView = lv;
    		listViewOrGrid = lv;
	    	
    		lv.setAdapter(new RadioAdapter(this));
	    	lv.setPadding(10, 10, 10, 10);
	    	lv.setDividerHeight(1);

	    	if (args.containsKey("selected"))
	    		lv.setSelection(args.getInt("selected"));
    	}
    	
    	AlertDialog.Builder b = new AlertDialog.Builder(a);
    	b.setTitle(title);

    	AbsListView inputView;
    	if (useGrid) inputView = listViewOrGrid; else inputView = listView;

    	applyDefaultPadding(inputView);

    	b.setView(useGrid? listViewOrGrid : listView);

    	if (args.containsKey("icon"))
    		b.setIcon(args.getInt("icon"));
    	
    	// The click listener is attached after create because it needs the dialog in order to
    	// dismiss it.
    	AlertDialog ad = b.create();
    	listViewOrGrid.setOnItemClickListener(new RadioItemClickListener(this, ad));

    	return ad;

    }


	public final RadioDialogFragment setIconResource(final int resId) {
		getArguments().putInt("icon", resId);
		return this;
	}

	public final RadioDialogFragment setDetails(final String[] detailList) {
		itemDetails = detailList;
		return this;
	}
    
    
}

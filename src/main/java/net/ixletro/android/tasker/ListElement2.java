/*
 * Base for list scene elements whose items are typed in, read from one comma-separated variable,
 * or read from an indexed variable array, as chosen by the item-source parameter. refillItems
 * rebuilds the items from variables, checkCondition marks the element dirty when a watched
 * variable changes, and pack saves items only for the manual source.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

public abstract class ListElement2 extends ItemListElement
{
	private static int resourceIds[] =
	{
		676, 
		707,
		1709
	};

	public ListElement2(ElementKind kind)
	{
		super(kind);
	}

	public ListElement2(ElementKind kind, ConfigBundle bundle, String tag, int version)
	{
		super(kind, bundle, tag, version);
	}

    public abstract int getPrimaryIndex();

    public abstract int getSecondaryIndex();
    
    public abstract int getListIndex();

    /**
     * Appends without clearing, so callers clear items first. Example: "a,b,c" gives three items;
     * String.split drops trailing empties, so "a,b," gives two. An empty value adds none, and
     * running out of memory clears the list.
     */
    private void loadItemsFromVariable(Context context)
    {
    	try
    	{
        	String value = TaskerVariables.getStoredOrEmpty(context, getParamText(ListElement2.param_variable_name));
    		if (!TextUtils.isEmpty(value))
        		for (String s : value.split(","))
        			items.add(new ListItem(s, null, null));
    	}
    	catch (OutOfMemoryError e)
    	{
    		Logger.logWarn("SELB", "fillFromVar: oom");
    		items.clear();
    	}
    }

    @Override
    public final boolean hasActiveEvent()
    {
    	return super.hasActiveEvent() || hasConfiguredItem();
    }
    
    @Override
    public final ListAdapter2 createAdapter(Context context, LayoutUtils layoutUtils, DisplayMode dMode, Bundle satbs)
    {
    	// Kept in the adapter field, which applyValue checks before scaling.
    	adapter = new ListAdapter2(context, layoutUtils, dMode, items, getItemList(), satbs);
    	adapter.setSelectionMode(getSelectionMode());
    	return adapter;
    }

    public Content getItemList()
    {
    	return getStateAt(getListIndex());
    }
    
    @Override
    public final void appendDescription(Resources res, StringBuilder s)
    {
        super.appendDescription(res, s);
    	if (items.size() > 0)
    	{
    		s.append("\tItems:\n");
    		int i = 1;
    		for (ListItem li : (java.util.List<ListItem>) items)
    			s.append("\t\t").append(i++).append(". ").append(li.describe(res)).append('\n');
    	}
    }

    @Override
    public final void pack(ConfigBundle bundle, int extras)
    {
    	// Only manual items are saved; items fed from variables are rebuilt by refillItems.
    	if (getItemSource() == ItemSourceType.Manual)
    		saveItems(items, bundle, extras);
        super.pack(bundle, extras);
    }

   public final void setItemSource(ItemSourceType itemSource)
   {
	   setIntParam(item_source_type_param_index, itemSource.ordinal());
   }

    public final ItemSourceType getItemSource()
    {
    	// The parameter holds the ordinal written by setItemSource (0 Manual, 1 VarArray, 2 Var),
    	// so it must stay within 0 to 2.
    	return ItemSourceType.values()[getParamIndex(item_source_type_param_index)];
    }
 
    @Override
    public final ListItem getTemplateItem()
   {
	   Content content = getItemList();

	   // Builds a sample item from the layout's Icon and Label elements, each used only when
	   // present and header-visible; otherwise the icon is null and the label empty.
	   ImageElement ie = (ImageElement)content.getElement("Icon");
	   TextElement te = (TextElement)content.getElement("Label");

	   ComponentSpec cs =  ((ie != null) && ie.isHeaderVisible()) ? ie.getImage() : null;
	   String s = ((te != null) && te.isHeaderVisible()) ? te.getRawText() : "";

	   return new ListItem(s, cs, null);
   }

    @Override
	public double applyScale(double scalePercent)
	{
    	double scaled = super.applyScale(scalePercent);
    	// The item layout and adapter are rescaled only once createAdapter has run.
    	applyValue(scalePercent);
    	return scaled;
	}

    protected final void applyValue(double scalePercent)
    {
    	if (adapter != null)
        {
            Content content = getItemList();
            content.setScale(scalePercent);
            adapter.setScale(scalePercent);
        }
    }
    
    public final void refillItems(Context context)
    {
	   	switch (getItemSource())
	   	{
	   		case VarArray:
	   			items.clear();

	   			// Example: for name %arr with a count of 3, the loop reads %arr1, %arr2 and %arr3,
	   			// and a missing value becomes an empty item. Local variables come from
	   			// elementState when it exists.
	   			String varName = getParamText(ListElement2.param_variable_name);
	   			try
	   			{
	   				Bundle localVars = (elementState == null) ? null : elementState.getVars();
	   				int xn = TaskerVariables.countIndexed(context, 
	   						varName, 
	   						-6, 
	   						localVars);
		           	for (int i = 1; i <= xn; i++)
		           	{
		           		String s = TaskerVariables.getStoredValue(context, 
		           				varName+i, 
		           				localVars);
			           		items.add(new ListItem((s != null) ? s : "", null, null));
		           	}
	   			}
	   			catch (OutOfMemoryError e)
	   			{
	   				Logger.logWarn("SELB", "fillFromVarArr: oom");
	   				items.clear();
	   			}
	   			break;

	   		case Var:   				
	   			items.clear();
	   			loadItemsFromVariable(context);
	   			break;

	   		default:
	   			break;
	   	}
    }

    @Override
	public boolean checkCondition(String conditionName, String value)
	{
		boolean matched = false;

		// A Var source matches its variable name exactly; a VarArray source matches any indexed
		// element of its array once the numeric suffix is trimmed.
		if (getItemSource() == ItemSourceType.Var)
			matched = getParamText(ListElement2.param_variable_name).equals(conditionName);
		else if (getItemSource() == ItemSourceType.VarArray)
		{
			// strip suffix off %blah5 -> %blah
			String vnTrimmed = TaskerVariables.trimNumericSuffix(conditionName);
			matched = getParamText(ListElement2.param_variable_name).equals(vnTrimmed);
		}

		if (!matched)
			matched = super.checkCondition(conditionName, value);
		
		if (matched)
			dirty = true;
		return matched;
	}

    @Override
    public String[] getParamNames(Resources res, int index)
    {
    	// Only parameter 1, the item-source parameter, has a list of value names.
    	return((index == 1) ? ResourceUtils.getStrings(res, resourceIds) : 
    		   null);
    }
    
    @Override
	public final String getSubtitle(Resources res)
	{
	   	String s = ResourceUtils.getString(res, 1009, new Object[0]);
	   	// Example: with 4 items the subtitle is the resource text, a newline, then "(4)"; with no
	   	// items it is the text alone.
	   	int n = getItemCount();
	   	if (n > 0)
	   		s += "\n" + "(" + n + ")";
	   	return s;
	}

    
    private static final int param_variable_name = 2;
    private static final int item_source_type_param_index = 1;
}

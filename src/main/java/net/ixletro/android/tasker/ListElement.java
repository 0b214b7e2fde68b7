/*
 * Grid-based list element: ItemListElement's items are shown in a GridView whose column count is
 * the element width divided by the item layout width. updateView applies spacing, refills dirty
 * items, creates or refreshes the adapter and recomputes columns; bindEvents uses the adapter, so
 * it needs updateView to have created it first. Parameter 3 holds the selection mode ordinal, 4
 * the item layout, and 5 and 6 the horizontal and vertical spacing.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.GridView;

public class ListElement extends ListElement2 implements EventMatcher
{
    private static final int labelResIds3[] =
    {
        1549, 1728
    };

    private static final int dimenResIds[] =
    {
        385, 1328
    };

    protected static final ElementDefinition defaultParams =
        new ElementDefinition(4, 1, 1255, "sename:1", 0, 0, 1697, "", 0, 1, 1709, "var:1", 0, 0, 1055, "",
            0, 6, 1538, "", 0, 0, 797, "0:100:1", 0, 0, 1432, "0:100:1", 0);

    private static final EventType eventTypes[] =
    {
        EventType.ItemClick, EventType.ItemLongClick
    };

    /**
     * -1 never equals a computed count, so the first updateDisplayColumns always sets the grid's
     * columns.
     */
    private int columnCount = -1;

    public ListElement(Context context, ListItemStyle itemStyle)
    {
        super(ElementKind.LIST);
        // A fresh item layout is created only when state 4 holds no scene yet.
        if (!getState(4).hasContent())
            setParamObject(4, SceneBuilder.createItemLayout(context, itemStyle));
    }

    public ListElement(ConfigBundle d)
    {
        super(ElementKind.LIST, d, "ListElement", 1);
    }

    public static String typeName()
    {
        return "ListElement";
    }

    public static int getVersion()
    {
        return 1;
    }

    public static String[] getLabels(Resources ress)
    {
        return ResourceUtils.getStrings(ress, labelResIds3);
    }

    @Override
    public final View createView(Context context, int version)
    {
        // Stretch mode 2 is GridView.STRETCH_COLUMN_WIDTH, so columns widen to fill the spare
        // width.
        GridView view = new GridView(context);
        view.setStretchMode(2);
        return view;
    }

    @Override
    public final SceneElement copy(boolean scaleDown)
    {
        return new ListElement(serialize(0));
    }

    @Override
    public final void updateView(Context context, TaskerDataStore taskDataStore, int containerType)
    {
        GridView view = (GridView)getDisplay();
        view.setHorizontalSpacing(getParamIndex(5));
        view.setVerticalSpacing(getParamIndex(6));

        // The 2 bit of containerType selects edit mode.
        boolean editMode = (containerType & 2) != 0;
        // dirty is saved before it is cleared so that an existing adapter gets
        // notifyDataSetChanged after a refill and only an invalidate otherwise.
        boolean recreate = dirty;
        if (dirty)
        {
            refillItems(context);
            dirty = false;
        }

        if (adapter == null)
        {
            // The returned adapter is ignored; the lines below read the adapter field, and the
            // scale is applied before the adapter is attached to the grid.
            createAdapter(context, null, editMode ? DisplayMode.DisplayEdit : DisplayMode.DisplayLive, getBundle());
            applyValue(getScale());
            view.setAdapter(adapter);
        }
        else
        if (recreate)
            adapter.notifyDataSetChanged();
        else
            adapter.notifyDataSetInvalidated();

        updateDisplayColumns("udcc");

        // In edit mode the grid is disabled while the element's display is marked enabled.
        if (editMode)
        {
            view.setEnabled(false);
            setDisplayEnabled(true);
        }
    }

    /**
     * Item clicks always reach the handler; the long-click listener is set only when ItemLongClick
     * is listened for and is cleared otherwise.
     */
    @Override
    public final void bindEvents(ElementListener2 eventHandler, FilterSet listenFor)
    {
        adapter.setItemClickListener(new ItemClickHandler(this, eventHandler));
        if (listenFor.hasFilter(EventType.ItemLongClick))
            adapter.setSelectionListener(new ItemLongClickHandler(this, eventHandler));
        else
            adapter.setSelectionListener((ItemSelectionListener)null);
    }

    public final void setSelectionMode(SelectionMode newValue)
    {
        setIntParam(3, newValue.ordinal());
        // None clears every selection; Single clears only when more than one item is selected, so
        // a lone selection survives. Example: switching to Single with two selected clears both.
        if (newValue == SelectionMode.None || newValue == SelectionMode.Single && getSelectedCount() > 1)
            deselectAll();
        if (adapter != null)
            adapter.setSelectionMode(newValue);
        notifyInvalidated();
    }

    @Override
    public final String[] getParamNames(Resources ress, int themeCode)
    {
        // themeCode 3 swaps in ItemListElement's resource ids as parameter names.
        return themeCode != 3 ? super.getParamNames(ress, themeCode) : ResourceUtils.getStrings(ress, getResIds());
    }

    public final int getVerticalSpacing()
    {
        return getParamIndex(6);
    }

    @Override
    public final int getPrimaryIndex()
    {
        return 1;
    }

    @Override
    public final int getSecondaryIndex()
    {
        return 2;
    }

    @Override
    public final int getListIndex()
    {
        return 4;
    }

    /**
     * A stored ordinal outside SelectionMode's range is logged with a stack trace and read as
     * None.
     */
    @Override
    public final SelectionMode getSelectionMode()
    {
        int p = getParamIndex(3);
        SelectionMode result;
        SelectionMode values[] = SelectionMode.values();
        if (p < values.length && p >= 0)
            result = values[p];
        else
        {
            Logger.logError("SEL", (new StringBuilder("getSelectionMode: bad value: ")).append(p).toString());
            Logger.logError("SEL", Logger.currentStackTrace());
            result = SelectionMode.None;
        }
        return result;
    }

    /**
     * The column count is recomputed for the new scale only once an adapter exists.
     */
    @Override
    public final double applyScale(double value)
    {
        double result = super.applyScale(value);
        if (adapter != null)
            updateDisplayColumns((new StringBuilder("setScale (")).append(value).append(")").toString());
        return result;
    }

    /**
     * Returns twice the item layout width when it is under 220, otherwise the width itself; units
     * is not used. Example: width 150 gives 300, width 300 gives 300.
     */
    @Override
    public final int toSteps(int units)
    {
        Content itemList = getItemList();
        return itemList.getWidth() < 220 ? 2 * itemList.getWidth() : itemList.getWidth();
    }

    /**
     * Uses integer division: element width 600 over item width 200 gives 3 columns, 350 over 200
     * gives 1. An item width of 0 or less logs a warning and uses 1. The grid is changed only when
     * the count differs from columnCount.
     */
    protected final void updateDisplayColumns(String dbgDescription)
    {
        if (getDisplay() != null)
        {
            int columnWidth = getItemList().getWidth();
            int newColumnCount = 1;
            if (columnWidth > 0)
                newColumnCount = getWidth() / columnWidth;
            else
                Logger.logWarn("SEL", (new StringBuilder("updateDisplayColumns: ")).append(dbgDescription).append(": layout width is ").append(columnWidth).toString());
            if (newColumnCount != columnCount)
            {
                if (hasDisplay())
                    ((GridView)getDisplay()).setNumColumns(newColumnCount);
                columnCount = newColumnCount;
            }
        }
    }

    @Override
    public final EventType[] getEvents()
    {
        return eventTypes;
    }

    /**
     * Doubles the item height when the item width is under 220 and triples it otherwise; steps is
     * not used.
     */
    @Override
    public final int toUnits(int steps)
    {
        Content itemList = getItemList();
        return itemList.getWidth() < 220 ? itemList.getHeight() * 2 : itemList.getHeight() * 3;
    }

    @Override
    public final int[] getDefaults()
    {
        return dimenResIds;
    }

    @Override
    protected final ElementDefinition getDefinition()
    {
        return defaultParams;
    }

    @Override
    public final View getContentView()
    {
        return (GridView)getDisplay();
    }

    /**
     * Horizontal spacing goes to parameter 5 and vertical to 6, the slots updateView reads.
     */
    public final void setSpacing(int h, int v)
    {
        setIntParam(5, h);
        setIntParam(6, v);
    }

    /**
     * Tags the bundle as ListElement version 1, then the superclass packs the parameters.
     */
    @Override
    public final ConfigBundle serialize(int version)
    {
        ConfigBundle result = new ConfigBundle("ListElement", 1);
        super.pack(result, version);
        return result;
    }
}

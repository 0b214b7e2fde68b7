/*
 * Base for scene elements that hold an ordered list of ListItem objects and show them through a
 * ListAdapter2. Items are loaded from indexed item bundles, changed through add, move, delete and
 * select calls that either mark the list dirty or notify the adapter, and turned into task events
 * carrying tap and selection variables. Subclasses supply the adapter, the template for new items
 * and the selection mode. Selection indices exposed to tasks are one-based.
 */
package net.ixletro.android.tasker;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public abstract class ItemListElement extends SceneElement
{
    /**
     * Raw list of ListItem; setItems replaces it wholesale and getItems hands out this same list,
     * so changes made through either are shared.
     */
    protected List items = new ArrayList();
    /**
     * True when items changed since the subclass last refilled its display; subclasses clear it
     * after refilling.
     */
    protected boolean dirty = true;
    /**
     * Released and set to null by releaseDisplay; while null, the notify methods do nothing.
     */
    protected ListAdapter2 adapter = null;

    public ItemListElement(ElementKind kind)
    {
        super(kind);
    }

    public ItemListElement(ElementKind _kind, ConfigBundle bundle, String type, int version)
    {
        super(_kind, bundle, type, version);

        // Restores the items that saveItems wrote into the same bundle.
        loadItems(bundle, items);
    }

    /**
     * Collects search matches over the items: a label match yields a MatchResult flagged true, and
     * an action match yields one flagged false when the label did not match, with the action's
     * result added as a child. Returns null rather than an empty list when nothing matches.
     */
    public static List resolveItems(Resources ress, EditContext editContext, List items)
    {
        List selections = null;

        for (Iterator iterator = items.iterator(); iterator.hasNext();)
        {
            ListItem item = (ListItem)iterator.next();
            MatchResult itemSelection = null;
            String label = item.getLabel();
            if (editContext.matches(label))
                itemSelection = new MatchResult(FeatureType.UserListItem, label, item.hasIcon() ? item.getIcon() : null, true, item);
            if (item.hasAction())
            {
                MatchResult actionMatches = item.getAction().findMatches(ress, editContext);
                if (actionMatches != null)
                {
                    if (itemSelection == null)
                        itemSelection = new MatchResult(FeatureType.UserListItem, label, item.hasIcon() ? item.getIcon() : null, false, item);
                    itemSelection.addChild(actionMatches);
                }
            }
            if (itemSelection != null)
            {
                if (selections == null)
                    selections = new LinkedList();
                selections.add(itemSelection);
            }
        }

        return selections;
    }


    /**
     * Writes nothing for an empty list, so hasItems on the saved bundle reports false.
     */
    public static void saveItems(List l, ConfigBundle d, int storableLevel)
    {
        if (l.size() > 0)
            d.putList("item", l, storableLevel);
    }


    /**
     * Reads indexed item bundles upward from 0 and stops at the first missing index, so a gap
     * drops every later item. Example: bundles at 0, 1 and 3 load two items.
     */
    public static void loadItems(ConfigBundle data, List items)
    {
        int index = 0;
        while (true)
        {
            String key = ConfigBundle.indexedKey("item", index++);
            if (!data.hasKey(key))
                break;
            items.add(new ListItem(data.getBundle(key)));
        }
    }

    /**
     * An index at or past the end is logged and ignored; a valid removal marks the list dirty.
     */
    public final void deleteItem(int index)
    {
        if (index >= items.size())
        {
            Logger.logError("SEHI", "deleteItem: bad index: " + index + " size " + items.size());
        }
        else
        {
            items.remove(index);
            dirty = true;
        }
    }

    public final ListItem getItem(int index)
    {
        return (ListItem)items.get(index);
    }

    public abstract ListAdapter2 createAdapter(Context context, LayoutUtils layoutUtils, DisplayMode displayMode, Bundle state);

    /**
     * Returns false for an index past the end so that toggleItem skips its change notification.
     */
    public final boolean deselect(int index)
    {
        if (index >= items.size())
        {
            Logger.logWarn("SEHI", "deselect: bad index: " + index + ", only " + items.size() + " items");
            return false;
        }
        else
        {
            ((ListItem)items.get(index)).deselect();
            return true;
        }
    }

    public static int[] getResIds()
    {
        return resIds;
    }

    /**
     * Selects without consulting the selection mode, so other selections stay as they are even in
     * None or Single mode.
     */
    public final void selectIgnoreMode(int itemIndex)
    {
        if (itemIndex >= items.size())
            Logger.logWarn("SEHI", "selectIgnoreMode: bad index: " + itemIndex + ", only " + items.size() + " items");
        else
            ((ListItem)items.get(itemIndex)).select();
    }

    /**
     * A null spec clears the item's icon. A spec naming an activity also looks up that activity's
     * label; when found, it becomes the item's label and the item gets action 20 built from the
     * package, class and label. When the label lookup fails, only the icon changes. The adapter is
     * invalidated in every case.
     */
    public final void setItemActivity(PackageManager pm, int index, ComponentSpec activityIcon)
    {
        String label1;
        label1 = null;
        ListItem item = getItem(index);
        if (activityIcon == null)
        {
            item.getIcon().clear();
        }
        else
        {
            item.setIcon(activityIcon);
            if (activityIcon.isActivity())
            {
                ComponentName cn = new ComponentName(activityIcon.getPackageName(), activityIcon.getClassName());
                label1 = PackageUtil.getLabel(pm, PackageUtil.findActivityInfo(pm, cn));
                if (label1 != null)
                {
                    item.setLabel(label1);
                    TaskAction act = new TaskAction(20);
                    act.setPairArg(0, activityIcon.getPackageName(), activityIcon.getClassName(), label1);
                    act.setStringArg(1, "");
                    act.setBoolArg(2, false);
                    item.setAction(act);
                }
            }
        }
        notifyInvalidated();
    }

    /**
     * Rejects negative and too-large indexes with a warning. In Single mode all others are cleared
     * first; in None mode nothing is selected, yet a valid index still returns true. Example:
     * Single with item 2 selected, selectItem(0) leaves only item 0 selected.
     */
    public final boolean selectItem(int index) // select
    {
        SelectionMode selectionMode;
        boolean result;
        selectionMode = getSelectionMode();
        result = false;
        if (index < 0)
            Logger.logWarn("SEHI", "select: bad index: " + index);
        else
        if (index >= items.size())
            Logger.logWarn("SEHI", "select: bad index: " + index + ", only " + items.size() + " items");
        else
        {
            if (selectionMode != SelectionMode.None)
            {
                if (selectionMode == SelectionMode.Single)
                    deselectAll();
                ((ListItem)items.get(index)).select();
            }
            result = true;
        }
        return result;
    }

    /**
     * A null list is ignored, leaving the current items and the dirty flag unchanged.
     */
    public final void setItems(List items1)
    {
        if (items1 != null)
        {
            items = items1;
            dirty = true;
        }
    }

    /**
     * Lets each item add what it references to the given set.
     */
    public final void applyTo(Set objectsInScope)
    {
        ListItem item;
        for (Iterator iterator = items.iterator(); iterator.hasNext(); item.collectReferences(objectsInScope))
            item = (ListItem)iterator.next();

    }

    /**
     * Sets the action on the item, then updates the item's look from argument 0. When ActionSpecs
     * marks that argument as indexed, it is read as an activity: the label becomes the app's label
     * and, if updateImage is set, the icon points at that activity. When it is a variable
     * reference, the name is looked up as a task. A null action changes nothing.
     */
    public final void setItemFromAction(TaskerDataStore tasks, PackageManager pm, int itemIndex, TaskAction act, boolean updateImage)
    {
        if (act == null)
            return;
        ListItem item = getItem(itemIndex);
        item.setAction(act);
        if (act.getArgCount() > 0)
        {
            if (ActionSpecs.isFirstArgIndexed(act, 0))
            {
                AppArg aa = act.getActivityArg(0);
                if (updateImage)
                {
                    ComponentSpec icon = new ComponentSpec();
                    icon.setComponent(aa.getPackageName(), aa.getActivityClass());
                    item.setIcon(icon);
                }
                String label = PackageUtil.getAppLabelFor(pm, aa.getPackageName());
                if (label != null)
                    item.setLabel(label);
            }
            else
            if (ActionSpecs.isVariableReference(act, 0))
            {
                String name = act.getStringArg(0).getValue();
                // Names beginning with % are not looked up as tasks and leave the label alone;
                // other names become the label even when no task matches.
                if (!name.startsWith("%"))
                {
                    if (tasks.hasItem(name))
                    {
                        Task2 task = tasks.getItemByName(name);
                        if (!task.getIcon().isEmpty())
                            item.setIcon(task.getIcon());
                    }
                    item.setLabel(name);
                }
            }
        }
        notifyInvalidated();
    }

    /**
     * Builds the event variables for one item and fires the event, attaching the item's action
     * only for ItemClick and ItemSelected. %tap_index is one-based; ItemSelected carries just the
     * tap pair, other events also carry the selection lists. Example: items 0 and 2 selected with
     * labels A and C, tapping item 2 gives %tap_index 3, %select_indices 1,3 and %select_labels
     * A,C; empty lists are passed as null.
     */
    public final void fireItemEvent(ElementListener2 sink, EventType event, int itemIndex)
    {
        ListItem item = (ListItem)items.get(itemIndex);
        TaskAction act = null;
        if ((event == EventType.ItemClick || event == EventType.ItemSelected) && item.hasAction())
            act = item.getAction();
        StringBuilder sb = new StringBuilder();
        String s;
        // The comma is appended in the loop body and the value in the update clause, so commas
        // fall only between values.
        for (Iterator iterator = getSelectedIndices().iterator(); iterator.hasNext(); sb.append(s))
        {
            s = iterator.next().toString();
            if (sb.length() > 0)
                sb.append(',');
        }

        String selectedIndices = sb.toString();
        String selectedLabels = joinSelectedLabels();
        NameValuePair namevalues[];
        TaskAction actions[];
        if (event == EventType.ItemSelected)
        {
            namevalues = (new NameValuePair[]{
                new NameValuePair("%tap_index", itemIndex + 1), new NameValuePair("%tap_label", item.hasLabel() ? item.getLabel() : ((String) (null)))
            });
        }
        else
        {
            namevalues = (new NameValuePair[] {
                new NameValuePair("%tap_index", itemIndex + 1), new NameValuePair("%tap_label", item.hasLabel() ? item.getLabel() : ((String) (null))), new NameValuePair("%select_indices", selectedIndices.length() != 0 ? selectedIndices : null), new NameValuePair("%select_labels", selectedLabels.length() != 0 ? selectedLabels : null)
            });
        }
        if (act == null)
            actions = new TaskAction[0];
        else
        {
            actions = new TaskAction[1];
            actions[0] = act;
        }
        fireEvent(sink, event, actions, namevalues);
    }

    /**
     * Selected items' labels joined by commas; selected items without a label are skipped, and no
     * selection gives an empty string.
     */
    private String joinSelectedLabels()
    {
        StringBuilder sb = new StringBuilder();
        for (Iterator iterator = items.iterator(); iterator.hasNext();)
        {
            ListItem li = (ListItem)iterator.next();
            if (li.isSelected() && li.hasLabel())
            {
                if (sb.length() > 0)
                    sb.append(',');
                sb.append(li.getLabel());
            }
        }

        return sb.toString();
    }

    @Override
    public String getSummary(Context context)
    {
        return joinSelectedLabels();
    }

    /**
     * Drops the adapter together with the display, so ListElement's next updateView builds a new
     * one.
     */
    @Override
    public final void releaseDisplay()
    {
        super.releaseDisplay();
        if (adapter != null)
        {
            adapter.release();
            adapter = null;
        }
    }

    public final void notifyChanged()
    {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    public final void notifyInvalidated()
    {
        if (adapter != null)
            adapter.notifyDataSetInvalidated();
    }

    /**
     * Positions are one-based to match %tap_index; e.g. the first and third items selected give
     * [1, 3].
     */
    public final List getSelectedIndices() // getSelectedIndices
    {
        List result = new ArrayList();
        if (items != null)
        {
            for (int i = 0; i < items.size(); i++)
                if (((ListItem)items.get(i)).isSelected())
                    result.add(Integer.valueOf(i + 1));

        }
        return result;
    }

    /**
     * True when an item bundle exists at index 0, which is the index loadItems starts from.
     */
    public static boolean hasItems(ConfigBundle b) // hasItems
    {
        return b.hasKey(ConfigBundle.indexedKey("item", 0));
    }

    @Override
    public final void applyToScene(boolean full, Set objectsInScope, boolean userVariablesOnly, boolean includeDisabled)
    {
        super.applyToScene(full, objectsInScope, userVariablesOnly, includeDisabled);
        for(Iterator iterator = items.iterator(); iterator.hasNext();)
            ((ListItem)iterator.next()).applyTo(full, objectsInScope, userVariablesOnly, includeDisabled);

    }

    /**
     * When the superclass does not match, an item whose name matches varName makes the result
     * true; val is not passed to the items.
     */
    @Override
    public boolean checkCondition(String varName, String val)
    {
        boolean result = super.checkCondition(varName, val);
        if (!result)
            for (Iterator iterator = items.iterator(); iterator.hasNext();)
                if (((ListItem)iterator.next()).matchesName(varName))
                    return true;

        return result;
    }

    /**
     * True as soon as one item has an action; false for an empty list.
     */
    public final boolean hasConfiguredItem()
    {
        Iterator iterator = items.iterator();
        do
        {
            if (!iterator.hasNext())
                break;
            ListItem li = (ListItem)iterator.next();
            if (li.hasAction())
                return true;
        } while (true);
        return false;
    }

    /**
     * Lets the adapter reload first, then invalidates so views are rebuilt from the reloaded data.
     */
    public final void refreshAdapter()
    {
        if (adapter != null)
        {
            adapter.refresh();
            adapter.notifyDataSetInvalidated();
        }
    }

    @Override
    public final boolean hasExtra()
    {
        return true;
    }

    public abstract ListItem getTemplateItem();

    public abstract SelectionMode getSelectionMode();

    public final List getItems()
    {
        return items;
    }

    public final int getItemCount()
    {
        return items.size();
    }

    /**
     * Appends a new item taken from the subclass's template and marks the list dirty.
     */
    public final void addItem()
    {
        ListItem item = getTemplateItem();
        items.add(item);
        dirty = true;
    }

    public final void deselectAll()
    {
        ListItem item;
        for (Iterator iterator = items.iterator(); iterator.hasNext(); item.deselect())
            item = (ListItem)iterator.next();

    }

    public final int getSelectedCount()
    {
        int result = 0;
        ListItem li;
        for (Iterator iterator = items.iterator(); iterator.hasNext();)
        {
            li = (ListItem)iterator.next();
            if (li.isSelected())
                result++;
        }

        return result;
    }

    /**
     * Flips one item through deselect or selectItem, so the selection mode still applies, and
     * notifies the adapter only when that call succeeded.
     */
    public final void toggleItem(int index, boolean invalidateViewsOnly)
    {
        boolean ok = false;
        if (index >= items.size())
            Logger.logWarn("SEHI", "toggleSelect: bad index: " + index + ", only " + items.size() + " items");
        else
        if (((ListItem)items.get(index)).isSelected())
            ok = deselect(index);
        else
            ok = selectItem(index);
        if (ok)
            notifyChanged();
    }

    /**
     * Hands the name/value result to each item's replaceText.
     */
    @Override
    public final void onResult(String name, String value)
    {
        if (items != null)
        {
            ListItem item;
            for (Iterator iterator = items.iterator(); iterator.hasNext(); item.replaceText(name, value))
                item = (ListItem)iterator.next();

        }
    }

    /**
     * Removes, then reinserts, so toPosition is an index in the final list. Example: [A, B, C]
     * moving 0 to 2 gives [B, C, A]. Indexes past the end are logged and ignored; moving to the
     * same place leaves dirty unchanged.
     */
    public final void moveItem(int fromPosition, int toPosition)
    {
        int itemCount = items.size();
        if (fromPosition > itemCount - 1)
            Logger.logError("SEHI", "moveItem: from too large (" + fromPosition + "/" + itemCount + ")");
        else
        if (toPosition > itemCount - 1)
            Logger.logError("SEHI", "moveAction: to too large (" + toPosition + "/" + itemCount + ")");
        else
        if (fromPosition != toPosition)
        {
            ListItem objToMove = (ListItem)items.remove(fromPosition);
            items.add(toPosition, objToMove);
            dirty = true;
        }
    }

    /**
     * Returned by getResIds; ListElement uses these as its parameter names when themeCode is 3.
     */
    private static int resIds[] =
    {
        1674, 1529, 1768
    };
}

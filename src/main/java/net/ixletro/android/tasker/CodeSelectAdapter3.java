/*
 * Feeds action codes to a selection dialog's list view in one of two ways. With no item list set,
 * the count, codes and labels come from ActionSpecs for the current mode; once setItems supplies a
 * list of action names, each name is mapped back to its code. getView turns each position's code
 * into a row whose label, icon and enabled tint depend on whether the action is available, is a
 * plugin action or takes option arguments.
 */
package net.ixletro.android.tasker;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public final class CodeSelectAdapter3 extends BaseAdapter
{
    int mode;
    private LayoutInflater inflater;
    private PackageManager packageManager;
    /**
     * Raw list of action name strings; null selects the ActionSpecs path in getCount, getItem and
     * getItemId.
     */
    private List items;
	final CodeSelectDialog2 activity;

    public CodeSelectAdapter3(CodeSelectDialog2 activity)
    {
        items = null;
        this.activity = activity;
        inflater = LayoutInflater.from(activity.getContext());
        packageManager = activity.getContext().getPackageManager();
    }
    
    public final int getModeCount()
    {
        return ActionSpecs.getActionCodeAt(mode);
    }

    public final void setItems(List list)
    {
        items = list;
    }

    public final int getMode()
    {
        return mode;
    }

    @Override
    public final int getCount()
    {
        return items != null ? items.size() : ActionSpecs.getCountIn(mode, 2);
    }

    @Override
    public final Object getItem(int i)
    {
        return items != null ? items.get(i) : ActionSpecs.getActionDisplayName((int)getItemId(i));
    }

    @Override
    public final long getItemId(int i)
    {
        if (items == null)
        {
            return (long)ActionSpecs.getOptionCode(mode, i, 2);
        } else
        {
        	int code = ActionSpecs.getActionCodeByName((String)items.get(i));
            return (long)code;
        }
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        ItemViewHolder itemviewholder;
        // The row is inflated once and its views are kept in a holder on the tag, so recycled rows
        // skip findViewById and restyling.
        if (view == null)
        {
            view = inflater.inflate(R.layout.codeselect_item, null);
            itemviewholder = new ItemViewHolder(this);
            itemviewholder.icon = (ImageView)view.findViewById(R.id.icon);
            itemviewholder.text = (TextView)view.findViewById(R.id.text);
            CodeSelectDialog2.styleListItem(true, true, itemviewholder.text, itemviewholder.icon);
            view.setTag(itemviewholder);
        } else
        {
            itemviewholder = (ItemViewHolder)view.getTag();
        }
        Drawable drawable = null;

        int code = (int)getItemId(i);
        String label = ActionSpecs.getActionDisplayName(code);
        boolean enabled = false;
        // Code 134 is shown disabled while the dialog's keepOpen flag is set, even when the action
        // is otherwise available.
        if (ActionSpecs.isActionAvailable(code) && (!activity.keepOpen || code != 134))
        {
        	if (ActionSpecs.isPluginAction(code))
			{
				drawable = PermissionUtil.resolveCodeIcon(CodeCategory.Action, packageManager, code);
			}
            enabled = true;
            // Icon order for an enabled row: the plugin's own icon, then the settings icon for
            // actions with option arguments, then the plain action icon.
            if (drawable == null)
            	if (ActionSpecs.hasOptionArgs(code))
            		drawable = activity.settingIcon;
            	else
            		drawable = activity.actionIcon;
        }
        // Disabled rows arrive here with no icon and fall through to the remove icon.
        if (drawable == null)
        {
            drawable = activity.removeIcon;
        }
        itemviewholder.icon.setImageDrawable(drawable);
        activity.tintText(itemviewholder.text, enabled);
        itemviewholder.text.setText(label);
        return view;
    }
}

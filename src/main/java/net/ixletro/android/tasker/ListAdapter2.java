/*
 * Turns a list of ListItem objects into row views in one of two ways. With an item layout, each
 * row is a fresh deep copy of that scene with Index, Label and Icon filled in, built, and wrapped
 * in a FrameLayout. Those copies are kept in shown until release clears their views. Without a
 * layout, each row is a plain LinearLayout with a check box, an icon and a button. Listeners and
 * selection mode are read when a row is built, so set them before the list draws, or call refresh
 * and redraw.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of a list element's items. Shown live (or in the editor's display) each item is a copy
 * of the item layout scene, with its Index, Label and Icon elements filled from the item; in Build
 * mode (the properties' item list) a row holds a check box, the icon and the label.
 */
public final class ListAdapter2 extends BaseAdapter
{
    /**
     * ARGB with alpha 0x55, laid over a row whose item is selected while a selection mode is on.
     */
    private static final int SELECTED_COLOUR = 0x550088cc;

    final Context context;
    final DisplayMode mode;
    private final List items;
    private final Content itemLayout;
    private final Bundle vars;
    /**
     * Each scene copy made by sceneRow that still holds views; release clears and forgets all of
     * them.
     */
    private final List<Content> shown = new ArrayList<Content>();
    private SelectionMode selectionMode = SelectionMode.None;
    /**
     * Applied to each new scene copy only, so rows already built keep the scale they had.
     */
    private double scale = 1.0;

    ItemActionListener actionListener = null;
    /**
     * Checked when a live row is built: rows made before this is set get no long-click handler.
     */
    ItemSelectionListener selectionListener = null;

    public ListAdapter2(Context context, LayoutUtils layoutUtils, DisplayMode mode, List items, Content itemLayout, Bundle vars)
    {
        this.context = context;
        this.mode = mode;
        this.items = items;
        this.itemLayout = itemLayout;
        this.vars = vars;
    }

    public void setSelectionMode(SelectionMode m)
    {
        selectionMode = m;
    }

    public void setScale(double s)
    {
        scale = s;
    }

    public void setItemClickListener(ItemActionListener l)
    {
        actionListener = l;
    }

    public void setSelectionListener(ItemSelectionListener l)
    {
        selectionListener = l;
    }

    /** Drops the item views made so far, so the next getView builds them again. */
    public void refresh()
    {
        release();
    }

    public void release()
    {
        // Each copy's views are cleared before the list is emptied, so no scene keeps views after
        // release.
        for (Content c : shown)
            c.clearViews();
        shown.clear();
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is the position, so ids follow rows rather than items when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ListItem item = (ListItem) items.get(position);
        // A recycled row is never reused; its scene is cleared only if it is still in shown, so a
        // scene already released is not cleared twice.
        if ((itemLayout != null) && (convertView != null) && (convertView.getTag() instanceof Content) && shown.remove(convertView.getTag()))
            ((Content) convertView.getTag()).clearViews();
        return (itemLayout == null) ? buildRow(position, item) : sceneRow(position, item);
    }

    private View sceneRow(int position, ListItem item)
    {
        // A deep copy lets each row fill its own elements without changing the template; position
        // 0 gets the Index text "1.".
        Content scene = itemLayout.deepCopy();
        scene.setVars(vars);
        scene.setScale(scale);
        if (scene.hasElement("Index"))
            ((TextElement) scene.getElement("Index")).setRawText((position + 1) + ".");
        if (scene.hasElement("Label"))
            ((TextElement) scene.getElement("Label")).setRawText(item.hasLabel() ? item.getLabel() : "");
        // With no icon on the item, the template's image stays as it is.
        if (scene.hasElement("Icon") && item.hasIcon())
            ((ImageElement) scene.getElement("Icon")).setImage(item.getIcon());

        scene.createParentLayout(context);
        scene.createElementDisplays(context, 0);
        // The last argument is 2 in DisplayEdit and 0 otherwise.
        scene.prepareElementDisplays(context, null, (mode == DisplayMode.DisplayEdit) ? 2 : 0);
        scene.attachElementsToParent();
        shown.add(scene);

        FrameLayout row = new FrameLayout(context);
        // The row takes the scene's own width and height.
        row.setLayoutParams(new AbsListView.LayoutParams(scene.getWidth(), scene.getHeight()));
        row.addView(scene.getParentLayout());
        // The tag is how getView finds this scene again when the row comes back as convertView.
        row.setTag(scene);
        // The selection colour wins only when a selection mode is set and the item is selected;
        // otherwise the colour comes from scene.typeCode(mode).
        row.setBackgroundColor(((selectionMode != SelectionMode.None) && item.isSelected()) ? SELECTED_COLOUR : scene.typeCode(mode));
        // Only live rows react to taps; rows in the editor's display have no click handlers.
        if (mode == DisplayMode.DisplayLive) {
            row.setOnClickListener(new ItemClickListener(this, row, scene, position));
            if (selectionListener != null)
                row.setOnLongClickListener(new ItemLongClickListener(this, position));
        }
        return row;
    }

    private View buildRow(int position, ListItem item)
    {
        ViewHolder h = new ViewHolder(this);
        LinearLayout layout = new LinearLayout(context);
        h.layout = layout;
        h.view = layout;
        h.checkBox = new CheckBox(context);
        h.checkBox.setChecked(item.isSelected());
        // Both the box and the button report the position fixed when the row was built.
        h.checkBox.setOnCheckedChangeListener(new ListCheckListener(this, position));
        h.imageView = new ImageView(context);
        if (item.hasIcon())
            h.imageView.setImageDrawable(item.getIcon().getDrawable(context));
        h.button = new Button(context);
        h.button.setText(item.hasLabel() ? item.getLabel() : "");
        h.button.setOnClickListener(new ActionClickListener(this, position));
        layout.addView(h.checkBox);
        layout.addView(h.imageView);
        layout.addView(h.button);
        layout.setTag(h);
        return layout;
    }
}

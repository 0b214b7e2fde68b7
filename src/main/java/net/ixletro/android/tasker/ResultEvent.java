/*
 * Builds and shows a modal dropdown list anchored to a view, with chainable methods for adding
 * items and marking one as checked. Each item is stored at the same index across four parallel
 * lists, which PopupAdapter reads to draw the rows. A row click stores that item's id in
 * selectedId and dismisses the popup. The callback set through setOnDismiss can then call
 * getSelectedId or hasNoSelection, where -1 means nothing was chosen. show sizes the list to its
 * content and can scroll the checked row into view.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class ResultEvent extends ListPopupWindow
{
    /**
     * Text color for each item; 0 means use the style's color.
     */
    List textColors;
    private boolean scrollToChecked;
    Context context;
    TextUtils.TruncateAt ellipsize;
    List icons;
    List labels;
    /**
     * Caller-chosen item ids, looked up by value rather than by position.
     */
    List ids;
    /**
     * Stays -1 until a row is clicked.
     */
    int selectedId;
    /**
     * Id of the item that gets the check marker; -1 means none.
     */
    int checkedId;
    boolean hasChecked;
    
    public ResultEvent(Context context, View view)
    {
        super(context, null, android.R.attr.actionDropDownStyle);

        labels = new ArrayList();
        icons = new ArrayList();
        ids = new ArrayList();
        textColors = new ArrayList();
        selectedId = -1;
        checkedId = -1;
        hasChecked = false;
        scrollToChecked = false;
        ellipsize = null;

        this.context = context;

        setAnchorView(view);
        setAdapter(new PopupAdapter(this));
        setModal(true);
        setInputMethodMode(ListPopupWindow.INPUT_METHOD_NOT_NEEDED);
        // Fixed width of 240dp, whatever the label lengths.
        setWidth(ThemeUtils.dpToPx(240));
        setOnItemClickListener(new PopupItemClickListener(this));
    }
    
    /**
     * A resid of -1 means no icon; text color 0 keeps the default.
     */
    private ResultEvent addIconItem(int id, String text, int resid, InsertPosition insertPos)
    {
        return 
            insertItem(
                       id, 
                       text, 
                       resid == -1 ? null :
                       ThemeUtils.getDrawable(context, resid, true), 
                       0, 
                       insertPos
                      );
    }
    
    /**
     * Sort places the item before the first existing label that it sorts below, ignoring case, or
     * at the end if there is none. For example, with [Apple, Cherry], "banana" goes to index 1,
     * and an equal label goes after its match. Top always uses index 0, so items added at Top
     * appear in reverse order. The same index is used in all four lists to keep them aligned.
     */
    private ResultEvent insertItem(int id, String text, Drawable icon, int textColor, InsertPosition insertPos)
    {
        int insertPt = 0;

             if(insertPos == InsertPosition.Sort)
        {
            insertPt = labels.size();
            for(int i = 0; i < labels.size(); i++)
                if(text.compareToIgnoreCase((String)labels.get(i)) < 0)
                { 
                    insertPt = i; 
                    break;
                }
        }
        else if(insertPos == InsertPosition.Bottom)
            insertPt = ids.size();

        labels.add(insertPt, text);
        ids.add(insertPt, Integer.valueOf(id));
        icons.add(insertPt, icon);
        textColors.add(insertPt, Integer.valueOf(textColor));

        return this;
    }
    
    /**
     * Typeface style 2 is ITALIC. The label gets 2dp of left padding and the theme's bright
     * foreground color.
     */
    public static void styleLabel(TextView label, String str)
    {
        Context context = label.getContext();
        int j;
        label.setText(str);
        label.setPadding(ThemeUtils.dpToPx(2), 0, 0, 0);
        label.setTypeface(Typeface.defaultFromStyle(2));
        j = context.getResources().getColor(ThemeUtils.isLightTheme(context) ? R.color.bright_foreground_light : R.color.bright_foreground_dark);
        label.setTextColor(j);
    }
    
    /**
     * Returns -1 when checkedId is not among the ids.
     */
    private int getCheckedPosition()
    {
        return TaskerUtils.indexOf(checkedId, ids);
    }
    
    /**
     * With no selection (-1) it throws.
     */
    public final String getSelectedLabel()
    {
        return (String)labels.get(TaskerUtils.indexOf(selectedId, ids));
    }
    
    /**
     * Sets the prompt header from string resource i; it adds no list item.
     */
    public final ResultEvent addResItem(int i)
    {
        return setPrompt(ResourceUtils.getString(context, i, new Object[0]));
    }
    
    public final ResultEvent addSortedResItem(int id, int textId, int resid)
    {
        return addResItemWithIcon(id, textId, resid, InsertPosition.Sort);
    }
    
    public final ResultEvent addResItemWithIcon(int id, int textId, int resid, InsertPosition insertPos)
    {
        return addIconItem(id, ResourceUtils.getString(context, textId, new Object[0]), resid, insertPos);
    }
    
    /**
     * Adds an item with no icon at the given position.
     */
    public final ResultEvent addResItemAt(int id, int i, InsertPosition insertPos)
    {
        return addIconItem(id, ResourceUtils.getString(context, i, new Object[0]), -1, insertPos);
    }
    
    public final ResultEvent addItemWithIcon(int id, String text, int resid)
    {
        return addIconItem(id, text, resid, InsertPosition.Sort);
    }
    
    /**
     * Uses a 32x32 icon only when the spec is present and not empty, otherwise no icon; the item
     * is always placed in sorted order.
     */
    public final ResultEvent addItemWithDrawable(int id, String text, ComponentSpec componentspec)
    {
        Object obj = null;
        if(componentspec != null && !componentspec.isEmpty())
            obj = componentspec.getDrawable(context, 32, 32);
        return insertItem(id, text, ((Drawable) (obj)), 0, InsertPosition.Sort);
    }
    
    /**
     * flag1 decides whether show scrolls to the checked row, and hasChecked turns on the marker in
     * PopupAdapter.
     */
    public final ResultEvent setChecked(int id, boolean flag, boolean flag1)
    {
        checkedId = id;
        scrollToChecked = flag1;
        hasChecked = true;
        return this;
    }
    
    public final ResultEvent setEllipsize(TextUtils.TruncateAt truncateat)
    {
        ellipsize = truncateat;
        return this;
    }
    
    public final ResultEvent setPrompt(String str)
    {
        TextView textview = new TextView(context);
        styleLabel(textview, str);
        // 0 is ListPopupWindow.POSITION_PROMPT_ABOVE, which puts the prompt above the list.
        setPromptPosition(0);
        setPromptView(textview);
        return this;
    }
    
    /**
     * Fires on every dismiss, including the one that follows an item click.
     */
    public final ResultEvent setOnDismiss(ResultCallback resultcallback)
    {
        setOnDismissListener(new PopupDismissListener(this, resultcallback));
        return this;
    }
    
    public final int getSelectedId()
    {
        return selectedId;
    }
    
    public final boolean hasNoSelection()
    {
        return selectedId == -1;
    }
    
    public final boolean hasCheckedItem()
    {
        return getCheckedPosition() != -1;
    }
    
    @Override
    public final void show()
    {
        // -2 is WRAP_CONTENT. It is set before super.show() so the window takes its height from
        // the content.
        setHeight(-2);
        ListView listview;
        int i;
        super.show();
        // The ListView exists only after super.show(), so the divider and the scroll must come
        // after it.
        listview = getListView();

        if(ThemeUtils.getThemeStyle(context) == R.style.MyLightDarkAB)
        {
            listview.setDivider(context.getResources().getDrawable(R.drawable.cust_list_divider_holo_dark));
        }
        
        if(!scrollToChecked || checkedId == -1)
            return;
        i = getCheckedPosition();
        // Skips scrolling if the checked item is missing or outside the list's current count.
        if(i < 0 || i >= listview.getCount())
        {
            return;
        }
        else
        {
            // Selects the row before the checked one so the checked row has context above it. For
            // example, checked position 5 selects 4, while position 0 stays 0.
            listview.setSelection(i > 0 ? i - 1 : i);
            return;
        }

    }
}

/*
 * Base class for a dialog that shows a grid of selectable codes with a text filter above it.
 * Subclasses supply the adapters, the titles and the item lookups. Each edit of the filter runs
 * FilterWatcher, which swaps the grid between defaultAdapter and filteredAdapter and calls back
 * into filterItems, setItems, indexOfItem and selectItem. When the filter is cleared,
 * FilterWatcher makes the dialog itself the grid's click listener, so a concrete subclass must
 * implement onItemClick. An optional plugin button opens a chooser through PluginClickListener.
 */
package net.ixletro.android.tasker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public abstract class CodeSelectDialog extends Dialog implements AdapterView.OnItemClickListener
{
    /**
     * Shown while the filter is empty; a subclass must set it before isShowingDefault is called,
     * because that method calls equals on it.
     */
    protected BaseAdapter defaultAdapter;
    protected BaseAdapter filteredAdapter;
    protected GridView gridView;
    protected Activity activity;
    protected ImageButton pluginButton;

    private EditText filterText;

    // may be null, for no plugin button
    public CodeSelectDialog(Activity activity, IconType plugin)
    {
        super(activity);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        this.activity = activity;

        setContentView(R.layout.codeselect);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        gridView = (GridView)findViewById(R.id.code_grid);

        filterText = (EditText)findViewById(R.id.filter_text);
        filterText.setHint(ResourceUtils.getString(this.activity, 844, new Object[0]));
        TextWatcher textWatcher = new FilterWatcher(this);
        filterText.addTextChangedListener(textWatcher);

        pluginButton = (ImageButton)findViewById(R.id.plugin_choose);
        if (plugin == null)
            pluginButton.setVisibility(View.GONE);
        else
        {
            View.OnClickListener pluginListener = new PluginClickListener(this, plugin);

            pluginButton.setOnClickListener(pluginListener);
        }
    }

    protected final void clearFilter()
    {
        // Emptying the text fires FilterWatcher, which restores the default adapter, the default
        // title and the click listener.
        filterText.getText().clear();
    }

    protected final boolean hasFilterText()
    {
        return filterText.length() > 0;
    }

    /**
     * The returned list must be mutable and must hold Strings: FilterWatcher casts its entries to
     * String, removes entries from it and sorts it in place.
     */
    public abstract List filterItems(String s);

    public abstract int indexOfItem(String item);

    public abstract void selectItem(int labelPos);

    /**
     * Called with null when the filter is cleared, and with the sorted list of matches otherwise.
     */
    public abstract void setItems(List newItems);

    protected final boolean isShowingDefault()
    {
        return defaultAdapter.equals(gridView.getAdapter());
    }

    public abstract int getDefaultTitleResId();

    /**
     * Resolved to a format string that setTitleWithArg fills with a single argument; the filter
     * path passes an empty string as that argument.
     */
    public abstract int getTitleResId();

    protected final void resetTitle()
    {
        setTitle(ResourceUtils.getString(this.activity, getDefaultTitleResId(), new Object[0]));
    }

    protected final void setTitleWithArg(String extraPart)
    {
        setTitle(
            TaskerUtils.formatSafe(
                ResourceUtils.getString(this.activity, getTitleResId(), new Object[0]), 
                new Object[] { extraPart })
        );
    }

    /**
     * With swl set, the text gets exactly two lines. If an icon exists and hasDifferentFirstLine
     * is also true, the icon is given LinearLayout params as an 18 dp square centred by gravity.
     * Without swl, the text is only made bold.
     */
    public static void styleListItem(boolean swl, boolean hasDifferentFirstLine, TextView object, ImageView icon)
    {
        if (swl)
        {
            object.setSingleLine(false);
            object.setLines(2);
            object.setMaxLines(2);
            if (icon != null && hasDifferentFirstLine)
            {
                int a = ThemeUtils.dpToPx(18);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(a, a);

                lp.gravity = Gravity.CENTER;
                icon.setLayoutParams(lp);
            }
        }
        else
            object.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    protected final void tintText(TextView text, boolean usable)
    {
        text.setTextColor(
            usable ? 
            ThemeUtils.resolveColor(this.activity, android.R.attr.textColorPrimary) : 
            ThemeUtils.resolveColor(this.activity, R.attr.colourRed)
        );
    }

    protected final void setFilterVisible(boolean bool)
    {
        filterText.setVisibility(bool ? View.VISIBLE : View.GONE);
    }
}

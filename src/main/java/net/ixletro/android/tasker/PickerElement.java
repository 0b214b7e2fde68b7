/*
 * A scene element backed by a NumberPicker whose minimum, maximum, starting value and wrap flag
 * come from its parameters. The starting value is read into currentValue when the element is
 * built, updateView pushes the range and value to the view, and bindEvents installs scroll and
 * value-change listeners. setCurrentValue reports changes through the stored change listener,
 * which releaseViews drops so no event reaches a discarded view.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

public final class PickerElement extends SceneElement implements EventMatcher
{
	protected static final ElementDefinition defaults = new ElementDefinition(
			4, 
			1, 
			1255, "sename:1", 0,
			0, 347, "", 0,
			0, 982, "", 0,
			0, 1131, "", 0,
			3, 142, "", 0
		);

	private static final int resourceIds[] =
	{
		389
    };
	
	private static final EventType[] events =
	{
		EventType.ValueSelected
	};

	public PickerElement()
	{
		super(ElementKind.PICKER);
		currentValue = getParamIndex(picker_current_value_param_index);
	}

	public PickerElement(ConfigBundle bundle)
    {
		super(ElementKind.PICKER, bundle, "PickerElement", 1);
		currentValue = getParamIndex(picker_current_value_param_index);
    }

	/**
	 * Calls the change listener with the old and new values before storing the new one, and only
	 * when a picker view and a listener both exist; setting the same value does nothing. Example:
	 * with currentValue 3 and value 7 it calls onValueChange(picker, 3, 7), then currentValue
	 * becomes 7.
	 */
	public final void setCurrentValue(int value)
	{
		if (currentValue != value)
		{
	        NumberPicker picker = (NumberPicker)getDisplay();
	        if ((changeListener != null) && (picker != null))
	        	changeListener.onValueChange(picker, currentValue, value);
	        currentValue = value;
		}
    }

	@Override
	public final void releaseViews()
	{
		changeListener = null;
		super.releaseViews();
	}
	
	@Override
	public final View createView(Context context, int controlId)
	{
		return new NumberPicker(context);
	}

	@Override
	public final String getSummary(Context context)
	{
		// While displayed, the view's value is reported so user scrolling counts; otherwise the
		// stored currentValue is used.
		return String.valueOf(hasDisplay() ? ((NumberPicker)getDisplay()).getValue() : currentValue);
	}
	
	public final int getMaxValue()
    {
    	return(getParamIndex(picker_max_value_param_index));
    }

    public final int getMinValue()
    {
    	return(getParamIndex(picker_min_value_param_index));
    }
    
	@Override
	public final SceneElement copy(boolean semanticCopy)
	{
		return new PickerElement(serialize(0));
	}

    @Override
    public final void updateView(Context context, TaskerDataStore priorityVars, int caller)
    {
    	NumberPicker picker = (NumberPicker)getDisplay();
    	
    	// The range is applied before setValue at the end, so the value is checked against the new
    	// bounds.
    	picker.setMinValue(getParamIndex(picker_min_value_param_index));
        picker.setMaxValue(getParamIndex(picker_max_value_param_index));

    	// Bit 2 of caller marks a deferred update: the picker is disabled, the text fields inside
    	// it are made read-only, and the wrap flag is left unchanged.
    	boolean deferred = (caller & 2) != 0;
        setDisplayEnabled(deferred);        
       	picker.setEnabled(!deferred);

       	if (deferred)
       	{
            for (int i = 0; i < ((NumberPicker)getDisplay()).getChildCount(); i++)
            {
                View child = ((NumberPicker)getDisplay()).getChildAt(i);
               	// Children that are an EditText or a direct subclass of it get editing disabled.
               	if ((child.getClass() == EditText.class) ||
               		(child.getClass().getSuperclass() == EditText.class))
               		EditTextElement.disableEditing((EditText)child);
            }
       	}
       	else
       	{
       		picker.setWrapSelectorWheel(isParamSet(picker_wrap_at_edge_param_index));
       	}
       	picker.setValue(currentValue);
    }

    private NumberPicker.OnValueChangeListener changeListener = null;

 	@Override
 	public final void bindEvents(final ElementListener2 taskListener, FilterSet fs)
    {
 		((NumberPicker)getDisplay()).setOnScrollListener(new NumberPickerScrollListener(this, taskListener));
 		
		// Kept in a field so setCurrentValue can raise the same event as a change made by the
		// user.
		changeListener = new NumberPickerValueListener(this, taskListener);
		((NumberPicker)getDisplay()).setOnValueChangedListener(changeListener);
    }
   	
    @Override
    public final String[] getParamNames(Resources res, int index)
    {
    	return null;
    }
    
	@Override
	public final EventType[] getEvents()
	{
		return events;
	}

	@Override
	public final int[] getDefaults()
    {
    	return(resourceIds);
    }
	
    @Override
    protected final ElementDefinition getDefinition()
    {
   		return defaults;
   }

    @Override
    public final View getContentView()
    {
       	return (NumberPicker)getDisplay();
   }

    
    @Override
    public final ConfigBundle serialize(int callType)
    {
        ConfigBundle bundle = new ConfigBundle("PickerElement", 1);
        super.pack(bundle, callType);
        return bundle;
    }

	int position;
	int currentValue = 0;
	int initialValue = 0;
	
	int lastValue = Integer.MIN_VALUE;
	
	public static final int picker_min_value_param_index 	= 1;
	public static final int picker_max_value_param_index 	= 2;
	static final int picker_current_value_param_index = 3;
	static final int picker_wrap_at_edge_param_index = 4;

}

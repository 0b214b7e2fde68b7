/*
 * Keeps its own copy of the change listener so that setCheckedNoSignal can detach it, change the
 * state, then reattach it.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * A Switch whose state can be set without calling its change listener.
 */
public class MySwitch extends Switch
{
	/**
	 * Needed because Switch offers no getter for its listener.
	 */
	private OnCheckedChangeListener listener;

	public MySwitch(Context c, AttributeSet attrs)
	{
		super(c, attrs);
	}

	@Override
	public void setOnCheckedChangeListener(OnCheckedChangeListener l)
	{
		listener = l;
		super.setOnCheckedChangeListener(l);
	}

	public final void setCheckedNoSignal(boolean checked)
	{
		// Calls super directly so the saved listener is not overwritten with null.
		super.setOnCheckedChangeListener(null);
		setChecked(checked);
		super.setOnCheckedChangeListener(listener);
	}
}

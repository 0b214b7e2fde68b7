/*
 * Mirrors a CompoundButton's check changes into its element's checked field and fires CheckChange
 * with "%old_val" and "%new_val" set to "on" or "off".
 */
package net.ixletro.android.tasker;

import android.widget.CompoundButton;

final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener
{
    final ElementListener2 listener;
    final CompoundButtonElement element;

    CheckChangeListener(CompoundButtonElement _element, ElementListener2 _listener)
    {
        element = _element;
        listener = _listener;
    }

    public final void onCheckedChanged(CompoundButton compoundbutton, boolean checked)
    {
        // Comparing first means a setChecked that repeats the stored value, as updateView does,
        // fires nothing. Example: stored false and user checks it, giving old "off" and new "on".
        if(element.checked != checked)
        {
            element.checked = checked;
            element.fireSimpleEvent(listener, EventType.CheckChange, new NameValuePair[] {
                new NameValuePair("%old_val", CompoundButtonElement.checkedState(!checked)), new NameValuePair("%new_val", CompoundButtonElement.checkedState(checked))
            });
        }
    }
}

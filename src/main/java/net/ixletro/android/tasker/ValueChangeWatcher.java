/*
 * Text watcher for an EditTextElement: before each edit it remembers the old text, and after the
 * edit it stores the new text on the element and, if ValueSelected is listened for, fires that
 * event with %old_val and %new_val.
 */
package net.ixletro.android.tasker;

import android.text.Editable;
import android.text.TextWatcher;

final class ValueChangeWatcher implements TextWatcher
{
    final EditTextElement owner;
    final FilterSet valueFilter;
    final ElementListener2 eventSink;

    /**
     * Text as it stood before the current edit, captured in beforeTextChanged.
     */
    String previousText;

    ValueChangeWatcher(EditTextElement _parent, FilterSet _valueFilter, ElementListener2 _eventSink)
    {
        owner = _parent;
        valueFilter = _valueFilter;
        eventSink = _eventSink;
        previousText = "";
    }

    @Override
    public final void afterTextChanged(Editable s)
    {
        // The raw text is stored on every change, even when no event is fired.
        owner.setRawText(s.toString());

        if (valueFilter.hasFilter(EventType.ValueSelected))
            owner.fireSimpleEvent(eventSink, EventType.ValueSelected,
                new NameValuePair("%old_val", previousText),
                new NameValuePair("%new_val", s.toString()));
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
        previousText = s.toString();
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

}

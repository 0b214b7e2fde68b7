/*
 * Maps event types to their EventFilter using two parallel lists, where position i in one matches
 * position i in the other. addFilter appends without checking for duplicates, so lookups return
 * the first filter added for a type.
 */
package net.ixletro.android.tasker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class FilterSet
{
    final SceneElement element;
    private List eventTypes;
    private List filters;

    public FilterSet(SceneElement _element)
    {
        element = _element;
        eventTypes = new ArrayList();
        filters = new ArrayList();
    }

    private int find(EventType eventType)
    {
        // A linear scan returning the index of the first equal type, or -1 when none matches.
        int i = 0;
        for(Iterator iterator = eventTypes.iterator(); iterator.hasNext();)
        {
            if((EventType)iterator.next() != eventType)
                i++;
            else
                return i;
        }

        i = -1;
        return i;
    }

    public final void addFilter(EventType eventType, EventFilter eventFilter)
    {
        eventTypes.add(eventType);
        filters.add(eventFilter);
    }

    public final boolean hasFilter(EventType eventType)
    {
        return find(eventType) != -1;
    }

    public final EventFilter getFilter(EventType eventType)
    {
        int i = find(eventType);
        EventFilter eventFilter;
        // A missing type logs an error and yields null, so callers expecting absence should check
        // hasFilter first.
        if(i == -1)
        {
            Logger.logError("SE", (new StringBuilder()).append("getFilter: no filter of type ").append(eventType.toString()).toString());
            eventFilter = null;
        } else
        {
            eventFilter = (EventFilter)filters.get(i);
        }
        return eventFilter;
    }
}

/*
 * Base for event filters that serialize to a ConfigBundle and report whether a matched event may
 * continue; forEventType picks the concrete filter for an event type.
 */
package net.ixletro.android.tasker;

public abstract class EventFilter
{
    public static EventFilter forEventType(EventType eventType)
    {
        EventFilter result = null;
        switch (eventType)
        {
            case Stroke: result = new StrokeFilter(); break;
            case LinkClick:
            case Key: result = new LinkClickFilter(); break;
            // Any other event type gets null.
            default:
                break;
        }
        return result;
    }

    public abstract ConfigBundle toData(int version);

    public abstract boolean allowsEvent();
}

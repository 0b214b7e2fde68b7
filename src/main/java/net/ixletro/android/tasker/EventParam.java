package net.ixletro.android.tasker;

/**
 * One variable set by a scene element event, such as %tap_label.
 */
public final class EventParam
{
    public final String name;
    public final String value;

    public EventParam(String name, String value)
    {
        this.name = name;
        this.value = value;
    }
}

/*
 * A single callback that receives an element's event type with an int, actions and a list.
 */
package net.ixletro.android.tasker;

import java.util.ArrayList;

public interface ElementListener2
{

    public abstract void onEvent(EventType eventtype, int i, TaskAction ataskaction[], ArrayList arraylist);
}

/*
 * The events a scene element can raise; each element lists its own through getEvents.
 */
package net.ixletro.android.tasker;

public enum EventType {
    Click,
    LongClick,
    ValueSelected,
    LinkClick,
    PageLoaded,
    Stroke,
    MapClick,
    MapLongClick,
    ItemClick,
    ItemLongClick,
    CheckChange,
    Key,
    IconClick,
    ItemSelected
}

/*
 * The kinds of scene element that each subclass passes to its SceneElement constructor.
 */
package net.ixletro.android.tasker;

public enum ElementKind {
    BUTTON,
    CHECKBOX,
    IMAGE,
    TEXT,
    TEXTEDIT,
    DOODLE,
    MAP,
    LIST,
    PICKER,
    OVAL,
    RECT,
    SLIDER,
    SPINNER,
    TOGGLE,
    WEB,
    PROPERTIES
}

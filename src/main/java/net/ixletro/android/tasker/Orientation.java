package net.ixletro.android.tasker;

/**
 * Scene orientation; the order matches Content.orientationNames.
 */
public enum Orientation
{
    /**
     * The ordinal indexes Content.orientationNames, so a new value needs a name there at the same
     * index.
     */
    Port, Land
}

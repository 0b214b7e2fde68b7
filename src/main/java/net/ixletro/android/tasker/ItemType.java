package net.ixletro.android.tasker;

/**
 * Kind of item a Dependency refers to.
 */
public enum ItemType
{
    Profile, Task, Scene, BuiltinIcon
}

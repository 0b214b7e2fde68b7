package net.ixletro.android.tasker;

/**
 * The declaration order indexes Entity's TYPE_CODES table, so reordering or adding constants
 * changes typeCode.
 */
public enum EntityType
{
    Profile, Task, Scene, Variable
}

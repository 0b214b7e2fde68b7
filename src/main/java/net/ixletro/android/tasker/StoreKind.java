package net.ixletro.android.tasker;

/**
 * The two TaskerData instances; TaskerData indexes its slots by ordinal.
 */
public enum StoreKind
{
    /**
     * TaskerData indexes its slots by ordinal, so order and count must stay as they are.
     */
    Active, Passive
}

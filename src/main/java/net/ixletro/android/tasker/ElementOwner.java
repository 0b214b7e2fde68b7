package net.ixletro.android.tasker;

/**
 * A holder of typed arguments (task actions, state and event contexts).
 * Argument types: 0 IntArg, 1 CommandArg, 2 AppArg, 3 BoolArg, 4 ComponentSpec, 5 BundleArg.
 */
public interface ElementOwner
{
    int getArgCount();

    /**
     * Returns one of the type codes listed above; the getter to use for an index follows from it.
     */
    int getArgType(int index);

    IntArg getIntArg(int index);

    CommandArg getStringArg(int index);

    void setStringArg(int index, String value);

    ComponentSpec getDataArg(int index);

    Privacy getArgSource(int index);
}

package net.ixletro.android.tasker;

/**
 * The parameters of one scene element kind. Built from flat entries of perEntry values each:
 * argument type (0 int, 1 text, 3 boolean, 4 icon, 6 scene), label id, spec and help id (0 none).
 * An int spec reads "min:max:default" ("0:100" has no default, so the minimum); a text spec
 * reads "kind:lines:?".
 */
public final class ElementDefinition
{
    private final int[] types;
    private final int[] labelIds;
    private final String[] specs;
    private final int[] helpIds;

    public ElementDefinition(int perEntry, Object... entries)
    {
        // Leftover entries that do not fill a whole group are dropped. perEntry must be at least
        // 4, because four values are read per group and any more are skipped. A perEntry of 0
        // throws.
        int n = entries.length / perEntry;
        types = new int[n];
        labelIds = new int[n];
        specs = new String[n];
        helpIds = new int[n];
        for (int i = 0; i < n; i++) {
            // Entries of the wrong class throw ClassCastException, and a null Integer throws on
            // unboxing.
            types[i] = (Integer) entries[i * perEntry];
            labelIds[i] = (Integer) entries[i * perEntry + 1];
            specs[i] = (String) entries[i * perEntry + 2];
            helpIds[i] = (Integer) entries[i * perEntry + 3];
        }
    }

    public int getCount()
    {
        return types.length;
    }

    public int getType(int index)
    {
        return types[index];
    }

    public int getLabelId(int index)
    {
        return labelIds[index];
    }

    /**
     * The spec of the parameter, such as "6:160:16" or "sename:1".
     */
    public String getName(int index)
    {
        return specs[index];
    }

    public int getHelpId(int index)
    {
        // A help id of 0 means there is no help, and is reported as -1.
        return (helpIds[index] == 0) ? -1 : helpIds[index];
    }

    private int specPart(int index, int part, int fallback)
    {
        // Take "6:160:16": the minimum is 6 and the default 16. "0:100" has a minimum of 0 and no
        // default. "sename:1" gives a minimum of 0, because a part that is not a number yields the
        // fallback.
        String[] parts = specs[index].split(":");
        if (part < parts.length) {
            try {
                return Integer.parseInt(parts[part]);
            }
            catch (NumberFormatException e) {
                return fallback;
            }
        }
        return fallback;
    }

    public int getMin(int index)
    {
        return specPart(index, 0, 0);
    }

    public int getDefault(int index)
    {
        // A missing or unreadable default falls back to the minimum.
        return specPart(index, 2, getMin(index));
    }
}

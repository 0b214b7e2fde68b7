package net.ixletro.android.tasker;

import java.util.Objects;

/**
 * Something an entity needs: a profile, task or scene (by id or name), a built-in icon (by
 * name), or an app (by package). Equal dependencies are equal values.
 */
public class Dependency
{
    private final ItemType type;
    private final int id;
    private final String name;
    private final String packageName;

    /**
     * With name and package null, isIdRef is true.
     */
    public Dependency(ItemType type, int id)
    {
        this.type = type;
        this.id = id;
        this.name = null;
        this.packageName = null;
    }

    public Dependency(ItemType type, String name)
    {
        this.type = type;
        // A name reference always has id -1, so two name references are equal when their type and
        // name match.
        this.id = -1;
        this.name = name;
        this.packageName = null;
    }

    /**
     * An app the entity needs installed.
     */
    public Dependency(String packageName)
    {
        // An app has no type, so isShared is false and only the package is checked.
        this.type = null;
        this.id = -1;
        this.name = null;
        this.packageName = packageName;
    }

    /**
     * The kind of item, or null for an app.
     */
    public final ItemType getItemType()
    {
        return type;
    }

    public final boolean isIdRef()
    {
        // A package reference also has a null name, so the package must be tested too.
        return name == null && packageName == null;
    }

    public final int getId()
    {
        return id;
    }

    public final String getName()
    {
        return name;
    }

    public final boolean hasPackage()
    {
        return packageName != null;
    }

    public final String getPackageName()
    {
        return packageName;
    }

    /**
     * True for a profile, task or scene: an entity that the store can resolve and share.
     */
    public final boolean isShared()
    {
        return type == ItemType.Profile || type == ItemType.Task || type == ItemType.Scene;
    }

    /**
     * The id of the task this refers to in data, or -1 when it cannot be resolved.
     */
    public final int resolveId(TaskerData data)
    {
        // An id reference needs only to be present. A name reference gives an id only when it
        // resolves to a Task2, so a profile or scene by name gives -1.
        if (isIdRef())
            return data.hasEntity(this) ? id : -1;
        Entity e = data.resolveEntity(this);
        return (e instanceof Task2) ? ((Task2) e).getId() : -1;
    }

    /**
     * An app must be installed; an entity must exist in the store; a built-in icon always is.
     */
    public final boolean isSatisfied(android.content.pm.PackageManager pm, TaskerDataStore store)
    {
        if (packageName != null)
        {
            try
            {
                // Throws NameNotFoundException when the package is not installed; flags 0 asks for
                // no extra details.
                pm.getPackageInfo(packageName, 0);
                return true;
            }
            catch (android.content.pm.PackageManager.NameNotFoundException e)
            {
                return false;
            }
        }
        if (isShared())
            return store.hasEntity(this);
        // Reached only by a type that is not shared, such as a built-in icon.
        return true;
    }

    @Override
    public final boolean equals(Object o)
    {
        if (!(o instanceof Dependency))
            return false;
        Dependency d = (Dependency) o;
        return type == d.type && id == d.id && Objects.equals(name, d.name)
                && Objects.equals(packageName, d.packageName);
    }

    @Override
    public final int hashCode()
    {
        // Uses the same four fields as equals, so equal dependencies hash alike in sets and maps.
        return Objects.hash(type, id, name, packageName);
    }
}

/*
 * Base for saved items (profiles, tasks, scenes and variables). It holds a name, a description,
 * lock and share flags, creation and edit times, privacy levels and an optional bundle of string
 * variables. loadFields and saveFields move these common fields to and from a ConfigBundle.
 * Subclasses give their type and their direct dependencies. getDependencies gathers dependencies
 * recursively, resolving shared ones through TaskerData to their entities and visiting those too.
 */
package net.ixletro.android.tasker;

import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class Entity
{
    public static void putString(Bundle bundle, String key, String value)
    {
        bundle.putString(key, value);
    }

    /**
     * Looks up TYPE_CODES by enum ordinal, so the table must follow EntityType's declaration
     * order.
     */
    public static int typeCode(EntityType type)
    {
        return TYPE_CODES[type.ordinal()];
    }

    private Bundle vars = null;
    private boolean shared = false;
    private String description = null;
    private Privacy nameLevel = Privacy.Unset;
    private Privacy descriptionLevel = Privacy.Unset;

    private String name = null;
    private boolean locked = false;
    /**
     * Both times start at construction. loadFields replaces them, and the touch methods reset them
     * to now.
     */
    private long editDate = System.currentTimeMillis();
    private long createDate = System.currentTimeMillis();

    public abstract EntityType getEntityType();

    public final Set getDependencies(PackageManager packageManager, TaskerData wrapperData)
    {
        HashSet dependends = new HashSet();
        collectDependencies(packageManager, wrapperData, this, dependends);
        return dependends;
    }

    public abstract Set listDependencies(PackageManager packageManager);

    /**
     * Without a bundle, the given bundle is adopted by reference. Otherwise only values whose
     * class is exactly String are copied over, overwriting equal keys; any other value, or null,
     * is logged and skipped.
     */
    public final void mergeVars(Bundle varBundle)    // merge new ones from bundle
    {
        if (hasVars())
        {
            for (Iterator i = varBundle.keySet().iterator(); i.hasNext(); )
            {
                String key = (String) i.next();
                Object val = varBundle.get(key);
                if (val != null && val.getClass() == String.class)
                    vars.putString(key, (String) val);
                else
                    Logger.logError("Entity", "mergeVars: non-string: " + val);
            }
        }
        else
            vars = varBundle;
    }

    public final void setName(String _name)
    {
        name = _name;
    }

    public final void setVariable(String name, String val)
    {
        if (vars == null)
            vars = new Bundle();
        vars.putString(name, val);
    }

    /**
     * Missing keys fall back to defaults: description null, unlocked, and both dates set to now. A
     * privacy level changes only when its attribute is present, so an absent one keeps the current
     * value.
     */
    public final void loadFields(ConfigBundle bundle)
    {
        name = bundle.getString("nme");
        description = bundle.getString("descr", null);
        locked = bundle.getBoolean("lk", false);
        editDate = bundle.getLong("edate", System.currentTimeMillis());
        createDate = bundle.getLong("cdate", System.currentTimeMillis());

        String st;
        st = bundle.getAttribute("nme", "privacy");
        if (st != null)
            nameLevel = IconResolver.parsePrivacy(st);
        st = bundle.getAttribute("descr", "privacy");
        if (st != null)
            descriptionLevel = IconResolver.parsePrivacy(st);
    }

    /**
     * Null name or description is left out. If bit 2 of flags is set, the lock is not written; an
     * unlocked item never writes one. Unset privacy is not written either, which loadFields reads
     * back as no change.
     */
    protected final void saveFields(ConfigBundle bundle, int flags)
    {
        if (name != null)
            bundle.putString("nme", name);
        if (description != null)
            bundle.putString("descr", description);

        if ((flags & 2) == 0 && locked)
            bundle.putBoolean("lk", locked);
        bundle.putLong("edate", editDate);
        bundle.putLong("cdate", createDate);

        if (nameLevel != Privacy.Unset)
            bundle.putAttribute("nme", "privacy", nameLevel.toString());
        if (descriptionLevel != Privacy.Unset)
            bundle.putAttribute("descr", "privacy", descriptionLevel.toString());
    }

    public final boolean isShared()
    {
        return shared;
    }

    public final void setShared(boolean _shared)
    {
        shared = _shared;
    }

    public final void setVars(Bundle _vars)
    {
        vars = _vars;
    }

    public final void removeVar(String pvName)
    {
        if (vars != null)
            vars.remove(pvName);
    }

    public final void setLocked(boolean flag)
    {
        locked = flag;
    }

    public final boolean isLocked()
    {
        return locked;
    }

    public final boolean hasVar(String key)
    {
        return vars != null && vars.containsKey(key);
    }

    /**
     * Returns null both when the key is missing and when no bundle exists; only the latter is
     * logged.
     */
    public final String getVariable(String key)
    {
        String val = null;

        if (vars == null)
            Logger.logError("Entity", "getVariable: no bundle");
        else
            val = vars.getString(key);

        return val;
    }

    public final boolean isLockedOrShared()
    {
        return locked || shared;
    }

    public final long getCreateDate()
    {
        return createDate;
    }

    public final void touchCreateDate()
    {
        createDate = System.currentTimeMillis();
    }

    /**
     * An unset name logs an error and returns "???" instead of null.
     */
    public final String getName()
    {
        String n;
        if (hasName())
            n = name;
        else
        {
            Logger.logError("Entity", "getName: " + getEntityType().toString() + ": not set");
            n = "???";
        }
        return n;
    }

    public final boolean hasName()
    {
        return name != null;
    }

    public final long getEditDate()
    {
        return editDate;
    }

    public final void touchEditDate()
    {
        editDate = System.currentTimeMillis();
    }

    /**
     * Never returns null: an unset description is "".
     */
    public final String getDescription()
    {
        return description == null ? "" : description;
    }

    public final boolean hasVars()
    {
        return vars != null;
    }

    /**
     * Creates the bundle on first use, so callers can always write into the result.
     */
    public final Bundle getVars()
    {
        if (vars == null)
            vars = new Bundle();
        return vars;
    }

    /**
     * Adds each direct dependency of e that is not already equal to one in deps. Only newly added
     * shared dependencies are resolved and descended into, so an entity already collected is not
     * expanded again and loops among shared entities end. A null entity adds nothing.
     */
    private static void collectDependencies(PackageManager packageManager,
                                                       TaskerData wrapperData,
                                                       Entity e,
                                                       Set deps)
    {
        if (e != null)
        {
            Set entityDeps = e.listDependencies(packageManager);
            for (Iterator i = entityDeps.iterator(); i.hasNext();)
            {
                Dependency nextEd = (Dependency) i.next();
                boolean flag = false;
                for (Iterator j = deps.iterator(); j.hasNext();)
                    if (((Dependency) j.next()).equals(nextEd))
                    {
                        flag = true;
                        break;
                    }

                if (!flag)
                {
                    deps.add(nextEd);
                    if (nextEd.isShared())
                        collectDependencies(packageManager, wrapperData, wrapperData.resolveEntity(nextEd), deps);
                }
            }
        }
    }

    /**
     * Four codes, one per EntityType, in declaration order.
     */
    private static int TYPE_CODES[] =
        {
            923,   // profile
            1250,  // task
            287,   // scene
            455    // var
        };
}

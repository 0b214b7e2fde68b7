/*
 * Holds an optional Content stored under "val" in a versioned ConfigBundle; restoring reads it
 * back only when that key exists, so an unset scene round-trips as null content.
 */
package net.ixletro.android.tasker;

/**
 * Wraps an optional Content so it can be stored as a typed, versioned argument.
 */
public final class Scene extends BaseArg implements EventMatcher {
    private Content content = null;

    public Scene() {
    }

    public Scene(ConfigBundle bundle) {
        super(bundle, getTypeName(), getVersion());
        if (bundle.hasKey("val")) {
            ConfigBundle sceneBundle = bundle.getBundle("val");
            content = new Content(sceneBundle);
        } else {
            content = null;
        }
    }

    public static String getTypeName() {
        return "Scene";
    }

    public static int getVersion() {
        return 1;
    }

    public final void setContent(Content scene) {
        content = scene;
    }

    public final Content getContent() {
        return content;
    }

    public final boolean hasContent() {
        return content != null;
    }

    public final String getDescription() {
        // An unset scene shows "<unset>" instead of a name.
        return hasContent() ? content.getName() : new String("<unset>");
    }

    @Override
    public final ConfigBundle serialize(int flags) {
        ConfigBundle bundle = new ConfigBundle(getTypeName(), getVersion());
        // BaseArg writes its own fields here and reads them back through the base constructor on
        // restore.
        super.writeBase(bundle);
        if (hasContent())
            bundle.putBundle("val", content.toXml(flags));
        return bundle;
    }
}

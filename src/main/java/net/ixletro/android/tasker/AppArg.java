/*
 * Holds an app reference as package name, activity class and label, and converts it to and from a
 * ConfigBundle of type "App" version 1 under the keys appPkg, appClass and label. Every
 * constructor except the empty one goes through setValues, which passes the package through
 * TaskerUtils.canonicalPackage. Icon lookup, dependency collection and availability all branch on
 * whether that package is non-null.
 */
package net.ixletro.android.tasker;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

public class AppArg extends BaseArg {

	private String packageName, activityClass, label;

    public AppArg() {}

	public AppArg(String packageName, String activityClass, String label) {
		setValues(packageName, activityClass, label);
	}
	
	/**
	 * Reads back the keys serialize writes; the base constructor is given the same type name "App"
	 * and version 1 that serialize uses.
	 */
	public AppArg(ConfigBundle bundle) {
    	super(bundle, "App", 1);	

    	setValues(bundle.getString("appPkg"),
    			bundle.getString("appClass"),
    			bundle.getString("label"));

	}

	static public String getAppArgName() { return "AppArg"; }
	static public String getBaseArgName() { return "Arg"; }
	static public String getAppTypeName() { return "App"; }
	
	static public int      getArgKindId()  { return 1; }
	
	/**
	 * Looks up the icon of the exact package and activity pair, and returns null when no package
	 * is set or PackageManager reports the component missing.
	 */
	public final Drawable getIcon(PackageManager pm)  { 
		Drawable d = null; 
		if (hasPackage()) {
				try {
					ComponentName cn = new ComponentName(packageName, activityClass); 
					d = pm.getActivityIcon(cn);
					
				} catch (PackageManager.NameNotFoundException nf) { }
		} else Logger.logWarn("ActionArgApp", "no icon specified yet");
		return d; 
	}

	/**
	 * Base fields are written first through writeBase, then the three values; the bundle
	 * constructor reads these same keys, so renaming one here stops saved configs from loading.
	 */
	public final ConfigBundle serialize(int flags) {
		ConfigBundle bundle = new ConfigBundle("App", 1);

		super.writeBase(bundle);

		bundle.putString("appPkg", packageName);
		bundle.putString("appClass", activityClass);
		bundle.putString("label", label);

    	return bundle;
	}

    public final void setValues(String packageName, String activityClass, String label) {
       	this.packageName = TaskerUtils.canonicalPackage(packageName);
    	this.activityClass = activityClass;
    	this.label = label;
    }

	public final String getActivityClass() { return activityClass; }
	public final boolean hasPackage() { return packageName != null; }	
	/**
	 * Display form falls back to "???", while toString returns the raw label, which may be null.
	 */
	public final String getLabel() { return label == null ? "???" : label; }
	public final String getPackageName() { return packageName; }
	
	public final ComponentSpec toComponent() {
		ComponentSpec cs = new ComponentSpec();
		cs.setComponent(packageName, activityClass);
		return cs;
	}

	@Override
	public String toString() { return label; }

	@Override
	public final void collectNames(java.util.Set names, int code, int index, String sceneName) {
		// Only a set package is reported as a dependency.
		if (hasPackage())
			names.add(new Dependency(packageName));
	}

	@Override
	protected final boolean isAvailable(PackageManager pm, TaskerDataStore store) {
		// An arg with no package counts as available; otherwise its package must be installed.
		return !hasPackage() || PackageUtil.isPackageInstalled(pm, packageName);
	}
}

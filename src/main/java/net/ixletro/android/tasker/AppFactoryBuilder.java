/*
 * Turns an export project into a list of string commands plus a Bundle of file contents, wrapped
 * in an Intent for a separate factory component that builds, signs and aligns a standalone APK
 * from the running app's own package. buildFactoryIntent drives the sequence: it lists the
 * package's zip entries, chooses which drawables, layouts, anims and xml resources to clear or
 * delete, moves custom icons into spare drawable names, and writes a manifest from what
 * collectManifestComponents derives from the project. Each step goes through addCommand, and text
 * generated here travels in the Bundle under its destination path, matched by an 'f' command.
 */
package net.ixletro.android.tasker;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Only static members; the state that steps share is passed explicitly as the commands list, the
 * files Bundle and the icon maps, so each build works on its own objects.
 */
public final class AppFactoryBuilder
{
	/**
	 * addPrunePaths skips these layouts in its blanket layout deletion; proxycamera and
	 * scene_list_item are then deleted only under their own conditions, while toastwithimage is
	 * not deleted by any later check.
	 */
	private static final String [] droppableLayoutFiles =
	{
		"proxycamera.xml",
		"scene_list_item.xml",
		"toastwithimage.xml"
	};

	/**
	 * Drawables whose file name starts with one of these names plus "." survive
	 * addIconDeleteCommands, and these names are kept out of the pool of spare names in
	 * convertIcons, so a converted icon never overwrites them.
	 */
	private static final String [] builtinIconNames =
	{
		"cust_transparent",
		"cust_warning",
		"hd_content_remove",
		ButtonElement.backgroundResourceName,
		"cust_scrubber_normal"
	};

	/**
	 * Added to the kept anim names in addPrunePaths when action code 65 is active; otherwise both
	 * files are deleted with the other unused anims.
	 */
	private static final String [] fadeAnimFiles =
	{
		"fadein.xml",
		"fadeout.xml"
	};

	/**
	 * Added to the kept anim names in addPrunePaths when action code 57 is active.
	 */
	private static final String [] moveAnimFiles =
	{
		"movedown.xml",
		"moveleft.xml",
		"moveright.xml",
		"moveup.xml"
	};

	/**
	 * These are the first paths added to the delete list in addPrunePaths, so each becomes a 'd'
	 * command under the build directory; AndroidManifest.xml is deleted here and later replaced by
	 * the compiled manifest unpacked from manifest.apk.
	 */
	private static final String [] keptPackageEntries =
	{
		"META-INF",
		"keys",
		"lib",
		"res" + File.separator + "drawable-land",
		"AndroidManifest.xml",
		"assets" + File.separator + "about.html",
		"assets" + File.separator + "licences.html",
		"res" + File.separator + "xml/appwidget_countdown_info.xml",
		"res" + File.separator + "xml/appwidget_info.xml",
		"res" + File.separator + "layout-land",
		"res" + File.separator + "layout-land-hdpi",
		"res" + File.separator + "layout-hdpi",
	};

	/**
	 * Relative to res; addCopyCommands copies the file at this path under bld/res over every png
	 * in the resource source tree, so only file names, not image content, reach the manifest
	 * compile step.
	 */
	private static final String transparentIconPath = "drawable" + File.separator + "cust_transparent.png";

	/**
	 * converts an icon that isn't builtin yet to a builtin drawable resource,
	 * returns the resource ID or 0
	 */
	private static int convertIcon(String debug,
			List commands, Context context, ComponentSpec icon,
			String dstDir, List availableIcons,
			HashMap iconsConverted)
	{
		// Stays 0 for builtin, app, variable-named and unconvertible icons, and also when
		// getIdentifier finds no drawable; 0 means the icon is left unchanged.
		int componentID = 0;

		// Builtin and app icons already resolve without a file, so they need no spare name and are
		// not counted in iconsConverted.
		if (icon.isBuiltin() || icon.isApp())
		{
			// nothing to do
		} 
		else
		{
			Uri uri = icon.getUri(context);
			String uriString = uri.toString();

			// A file icon whose name contains a variable only gets its real path at run time, so
			// there is nothing to copy now and the icon keeps its variable form.
			if (icon.isFile() && TaskerVariables.containsVar(icon.getName()))
			{
				Logger.logWarn("Spawn", "convert: not converting variable-specified URI " + icon.getName());
			} 
			else if (iconsConverted.containsKey(uriString))
				// already converted this icon, reuse the name
			{
				// iconsConverted maps the URI string to the ID already assigned, so two elements
				// showing the same file share one spare name and the image is copied once; for
				// example a second image element with the same file URI gets the first one's ID
				// and adds no command.
				componentID = (Integer) iconsConverted.get(uriString);
				Logger.logDebug("Spawn", debug + " convert: " + uriString + ": already converted, reuse name");
			}
			// icon hasn't been seen before, take the next free resource name
			else if (availableIcons.size() > 0)
			{
				// The caller passes one list for the whole convertIcons run, so each removal here
				// permanently uses up that name; icons are served in the order convertIcons visits
				// them.
				String resourceName = (String) availableIcons.remove(0);
				String pngFilename = 
						joinPath(
								dstDir,
								resourceName + ".png");
				
				// The ID is looked up by name in the running package's resources; getIdentifier
				// returns 0 when no drawable of that name exists, and then setBuiltin below is
				// skipped even though a copy command was added.
				componentID = context.getResources().getIdentifier(
						resourceName, 
						"drawable",
						context.getPackageName());

				// A file: URI is copied from the icon's name as a plain path with 'c'; any other
				// scheme is passed as the full URI string with 'i', leaving the factory to read
				// it.
				if (uri.getScheme().equals(ContentResolver.SCHEME_FILE))
					// local file: copy it
				{
					Logger.logDebug("Spawn", debug + " convert: uri: " + uriString + " isfile: " + icon.getName() + " -> " + pngFilename);

					addCommand(commands,
							'c',
							icon.getName(),
							pngFilename);
					
				} else
				{
					Logger.logDebug("Spawn", debug + " convert: other: " + uriString + " ->  " + pngFilename);
					
					addCommand(commands,
							'i',
							uriString,
							pngFilename);
				}

				// Recorded after the command is added, so later icons with the same URI string
				// take the branch above and reuse this ID.
				iconsConverted.put(uriString, componentID);
				
			} else
				Logger.logWarn("Spawn", "convertIconToBuiltin: ran out of resource IDs");
		}

		// Rewrites the icon spec in place as a builtin resource; convertIcons runs before the
		// project XML is produced in buildFactoryIntent, so that XML is taken from the objects
		// after this change.
		if (componentID > 0)
		{
			icon.setBuiltin(
					context.getResources(),
					componentID);
		}

		return componentID;
	}

	/**
	 * Builds the whole command script in execution order and returns the Intent for the factory,
	 * or null when the output cache directory cannot be obtained, in which case the prepared
	 * commands are dropped. Expects tdSpawn to hold the export project at index 0, as
	 * buildProjectForExport produces. The key file name is resolved under the app's files
	 * directory, and the alias and both passwords are placed as plain values inside the signing
	 * command.
	 */
	public static Intent buildFactoryIntent(Context ctx, TaskerData tdSpawn,
			String keyFilename,
			String keyAlias,
			String storepass, String keypass)
	{
		PackageManager pm = ctx.getPackageManager();
		Resources r = ctx.getResources();

		// Only project index 0 is read; every helper below also works on index 0.
		Project project = tdSpawn.getProject(0);
		String pkg = project.getExtraData().getPackageName();
		boolean debuggable = project.getExtraData().isDebuggable();

		// Called before getIdSet and collectItems so both read the data after this rebuild; the
		// many isActiveTask checks later read the same state.
		tdSpawn.rebuildActive();

		// Holds names that collectManifestComponents and anyCodeInRange compare with
		// TaskerVariables names to decide permissions and features.
		Set reqItems = tdSpawn.getIdSet(0, true);

		// determine which builtin icons are used so they are kept in the final package
		Set dependencies = project.collectItems(pm, tdSpawn);

		Set requiredIcons = new HashSet(); // resource names, warrant keeping
		// For each builtin icon dependency both the stored name and its theme-resolved name are
		// kept, so if a theme maps name n to n2, drawables n.png and n2.png both survive pruning.
		for (Object oDependency : dependencies)
		{
			Dependency dep = (Dependency) oDependency;

			if (dep.getItemType() == ItemType.BuiltinIcon)
			{
				String name = dep.getName();
				requiredIcons.add(name);
				String resName = ThemeUtils.resolveIconName(ctx, name);
				if (!resName.equals(name))
				{
					requiredIcons.add(resName);
				}
			}
		}

		// get list of files in the Tasker apk
		List allPackageFiles =
				FileUtil.listZipEntries(
						new File(ctx.getPackageCodePath()));
		// Keeps full paths starting with "res/" (stripPrefix false), because addCopyCommands needs
		// the res prefix to build its mirror tree.
		List packageFiles =
				filterByPrefix(
						allPackageFiles,
						"res" + File.separator,
						false);
		// Each per-folder list strips its folder prefix, so "res/drawable/icon.png" becomes
		// "icon.png"; the trailing separator in the prefix stops "res/drawable-hdpi/..." from
		// matching the plain drawable folder.
		List packageDrawableFiles =
				filterByPrefix(
						packageFiles,
						joinPath("res", "drawable" + File.separator),
						true);
		List packageDrawableFilesHd =
				filterByPrefix(
						packageFiles,
						joinPath("res", "drawable-hdpi" + File.separator),
						true);
		List packageDrawableFilesXhd =
				filterByPrefix(
						packageFiles,
						joinPath("res", "drawable-xhdpi" + File.separator),
						true);
		List packageDrawableFilesXxhd =
				filterByPrefix(
						packageFiles,
						joinPath("res", "drawable-xxhdpi" + File.separator),
						true);
		List packageLayoutFiles =
				filterByPrefix(
						packageFiles,
						joinPath("res", "layout" + File.separator),
						true);

		// get scripting files for SL4A and JavaScript
		List listScript = prefixScriptNames(tdSpawn, pkg);
		// prefixScriptNames also rewrites the script name argument of each matching action to the
		// pkg-prefixed form, which the project XML saved later contains, while listScript keeps
		// the original names used to find the source files. collectTaskNames reads its paths
		// without changing the actions.
		List listJavaScript = collectTaskNames(tdSpawn);

		// get SDK version
		int sdkVersion =
				project.getExtraData().getSdkVersion();

		// The factory receives these strings in list order; each is a type character followed by
		// its values joined with "____", and '+' entries carry a progress label shown before the
		// steps that follow them.
		ArrayList<String> commands = new ArrayList<String>(); // factory commands
		Bundle files = new Bundle(); // file contents by destination path

		// The first command selects the working storage: "e" when the fExtCache preference is
		// true, otherwise "i".
		boolean useExternal = TaskerUtils.getPrefs(ctx).getBoolean("fExtCache", false);
		addCommand(
				commands,
				'b',
				useExternal ? "e" : "i");

		// prepare (delete, create) dirs
		addCommand(commands, '+', "prepare directory");
		// Deleting and then recreating bld and tmp means nothing from an earlier build is packed
		// into this one.
		addCommand(
				commands,
				'd',
				"bld",
				"tmp");
		addCommand(
				commands,
				'n',
				"bld",
				"tmp");

		// get starting point for build
		String tmpTaskerAssets =
				joinPath("tmp", "Tasker.apk");

		addCommand(commands, '+', "unpack factory assets");
		// The package is first extracted from the factory's assets into tmp, then unzipped into
		// bld; every later prune, copy and pack step assumes bld holds that unpacked tree.
		addCommand(
				commands,
				't',
				"Tasker.apk",
				tmpTaskerAssets);

		// decompress Tasker assets
		addCommand(commands, '+', "decompress factory assets");
		addCommand(
				commands,
				'u',
				tmpTaskerAssets,
				"bld");

		// prune unused drawables
		addCommand(commands, '+', "shrink unneeded files");
		// Must run before convertIcons: unused drawables are emptied here, and convertIcons then
		// copies converted images over some of those same file names.
		addIconDeleteCommands(
				commands,
				"bld",
				packageDrawableFiles,
				packageDrawableFilesHd,
				packageDrawableFilesXhd,
				packageDrawableFilesXxhd,
				requiredIcons);

		// convert remaining items to builtin
		addCommand(commands, '+', "convert drawables to builtin");
		// requiredIcons must be complete before this call, since its names are excluded from the
		// spare-name pool and so are never overwritten.
		convertIcons(
				commands,
				ctx,
				tdSpawn,
				project,
				"bld",
				packageDrawableFiles,
				requiredIcons);

		// prune excess layouts, anims, other resources etc
		addCommand(commands, '+', "pre-prune package files");
		// Also receives the full entry list so language and anim checks can test which paths exist
		// in the package.
		addPrunePaths(
				commands,
				r,
				tdSpawn,
				reqItems,
				sdkVersion,
				allPackageFiles,
				packageLayoutFiles,
				"bld");

		// create resource sources for manifest generation
		addCommand(commands, '+', "generate resource sources");
		// A mirror of the res tree with placeholder content; the manifest compile step below reads
		// it with -S, so only the resource names need to exist, not real content.
		String resourcesSrc =
				joinPath("tmp", "res.src");
		addCopyCommands(
				commands,
				packageFiles,
				resourcesSrc,
				joinPath(
						joinPath("bld", "res"),
						transparentIconPath));

		// copy project data to be saved in kid
		addCommand(commands, '+', "store project data");
		// The saved project lands in bld/assets/kid/data.xml, written by an 'f' command from the
		// files Bundle.
		String dstDataPath =
				joinPath(
						joinPath("bld", "assets"),
						"kid" + "/data.xml");
		// When serialisation yields null, only a warning is logged and the build goes on without a
		// data file.
		String xmlData = tdSpawn.getXmlString(4);
		if (xmlData == null)
		{
			Logger.logWarn("Spawn", "bad project XML");
		} else
			storeFile(commands, files, xmlData, dstDataPath);

		// write manifest in src form
		addCommand(commands, '+', "write source manifest");
		String manifestSimplePath =
				joinPath("tmp", "AndroidManifest.xml");
		List activities =
				new ArrayList();
		List services =
				new ArrayList();
		List receivers =
				new ArrayList();
		Set permissions = new HashSet();
		Set features = new HashSet();
		List extraActions =
				new ArrayList();
		// Fills the component lists and permission and feature sets used for the manifest;
		// listScript is passed so any pending script name adds the external storage write
		// permission.
		collectManifestComponents(
				tdSpawn,
				debuggable,
				reqItems,
				(ArrayList) activities,
				(ArrayList) services,
				(ArrayList) receivers,
				permissions,
				features,
				(ArrayList) extraActions,
				listScript);
		String installLoc =
				services.size() > 0 ? "internalOnly" : "preferExternal";
		String kidName =
				project.getName();
		project.getIcon();
		// Writes the assembled manifest text as an 'f' entry at tmp/AndroidManifest.xml, the -M
		// input of the compile step below.
		writeManifest(
				commands,
				files,
				r,
				project,
				manifestSimplePath,
				installLoc,
				kidName,
				permissions,
				activities,
				services,
				receivers,
				extraActions);

		// compile the manifest
		addCommand(commands, '+', "create binary manifest");
		String manifestPath =
				joinPath("tmp", "manifest.apk");
		String tmpApkPath =
				joinPath("tmp", "android.jar");
		// android.jar is extracted to tmp to serve as the -I include for the manifest compile.
		addCommand(
				commands,
				't',
				"android.jar",
				tmpApkPath);
		// Tool arguments are joined with single spaces into one value, and every path in them
		// starts with the literal segment "basedir"; the last two values name files for the tool's
		// standard output and standard error.
		addCommand(
				commands,
				'a',
				TaskerUtils.joinWith(
						" ",
						new String []
								{
										"p",
										"-F", // output path
										joinPath("basedir", manifestPath),
										"-M", // manifest source path
										joinPath("basedir", manifestSimplePath),
										"-I", // jar path
										joinPath("basedir", tmpApkPath),
										"-S", // resources path
										joinPath("basedir", resourcesSrc)
								}),
				joinPath("tmp", "aapt.manifest.out"),
				joinPath("tmp", "aapt.manifest.err"));

		// take compiled manifest to build
		addCommand(commands, '+', "access new manifest");
		// The extra third value limits the unzip to AndroidManifest.xml, placing the compiled
		// manifest into bld where the original was deleted by addPrunePaths.
		addCommand(
				commands,
				'u',
				manifestPath,
				"bld",
				"AndroidManifest.xml");
		addCommand(commands, '+', "post-prune package files");
		// Removes bld/assets/kid/manifest, the template fragments that writeManifest read from the
		// running app's assets, so they are not packed into the built APK.
		List manifestPrefPaths =
				new ArrayList();
		manifestPrefPaths.add(
				joinPath(
						"assets",
						"kid" + "/manifest"));
		addDeleteCommands(
				commands,
				"bld",
				manifestPrefPaths);

		// store scripts
		addCommand(commands, '+', "store SL4A scripts");
		// storeSL4AScripts is only called when there are script names, while storeJavaScripts runs
		// unconditionally and creates its js directory even when the list is empty.
		if (listScript.size() > 0)
			storeSL4AScripts(
					commands,
					files,
					listScript,
					pkg,
					"bld");

		addCommand(commands, '+', "store JavaScripts");
		storeJavaScripts(
				commands,
				files,
				listJavaScript,
				"bld");

		// package bld directory
		addCommand(commands, '+', "package APK");
		// Packs the whole bld directory, including the files written by earlier 'f' and 'c'
		// commands, into unsigned.apk inside bld itself.
		String pathToApk =
				joinPath("bld", "unsigned.apk");
		addCommand(
				commands,
				'a',
				TaskerUtils.joinWith(
						" ",
						new String []
								{
										"p", "-F", // output path
										joinPath("basedir", pathToApk),
										joinPath("basedir", "bld") // finished bld path
								}),
				joinPath("tmp", "aapt.pack.out"),
				joinPath("tmp", "aapt.pack.err"));

		addCommand(commands, '+', "sign APK");

		// Returning here leaves no Intent; the caller gets null and the factory is never started.
		File kidsDir = TaskerUtils.getCacheFile("factory/kids");
		if (kidsDir == null)
			return null;

		// For example a project named "My App" with version code 3 yields "My App.3.apk" before
		// sanitizeFileName adjusts it.
		String finalKidName =
				TaskerUtils.sanitizeFileName(
						project.getName()
								+ "." + project.getExtraData().getVersionCode() + ".apk");

		String unalignedPath =
				joinPath("bld", "unaligned.apk");

		// Signs unsigned.apk into unaligned.apk using the key store at keyFilename under the app's
		// files directory.
		addCommand(
				commands,
				's',
				pathToApk,
				unalignedPath,
				new File(ctx.getFilesDir(), keyFilename).toString(),
				keyAlias,
				storepass,
				keypass);

		// The aligned output is written straight into kidsDir, outside bld and tmp, so the final
		// cleanup that deletes those directories leaves the finished APK in place.
		String finalOutputPath =
				new File(kidsDir, finalKidName).toString();
		addCommand(
				commands,
				'+',
				"align APK");
		addCommand(
				commands,
				'a',
				TaskerUtils.joinWith(
						" ",
						new String []
						{
								"z", "-F",
								finalOutputPath,
								joinPath("basedir", unalignedPath)
						}),
				joinPath("tmp", "aapt.align.out"),
				joinPath("tmp", "aapt.align.err"));

		// cleanup
		addCommand(commands, '+', "tidy up");
		addCommand(
				commands,
				'd',
				"bld",
				"tmp");
		
		// The progress title comes from string resource 1314 formatted with the project name.
		String progressTitle =
				ResourceUtils.getString(r, 1314, project.getName());
		// The "beginnerMode" preference is sent under the "beginner" extra.
		boolean fExpMode = TaskerUtils.getPrefs(ctx).getBoolean("beginnerMode", false);
		boolean light = ThemeUtils.isLightTheme(ctx);
		Intent i = new Intent();
		// The explicit component names the same package that isAppFactoryInstalled checks.
		i.setComponent(new ComponentName("net.ixletro.android.appfactory",
				"net.ixletro.android.appfactory.Factory"));
		i.putExtra("files", files);
		i.putExtra("title", progressTitle);
		i.putExtra("outDir", kidsDir.toString());
		i.putExtra("outName", finalKidName);
		i.putExtra("debug", debuggable);
		i.putExtra("beginner", fExpMode);
		i.putStringArrayListExtra("commands", commands);
		i.putExtra("light", light);

		return i;
	}
	
	/**
	 * Plain concatenation with File.separator and no normalisation, so joinPath("a/", "b") gives
	 * "a//b"; callers pass segments without trailing separators, except the prefixes built for
	 * filterByPrefix.
	 */
	private static String joinPath(String a, String b)
	{
		return a + File.separator + b;
	}

	/**
	 * Returns entries starting with prefix, in input order. With stripPrefix,
	 * "res/drawable/icon.png" and prefix "res/drawable/" give "icon.png", and the folder entry
	 * itself, which strips to an empty string, is dropped; deeper entries such as
	 * "res/drawable/a/b.png" come back as "a/b.png".
	 */
	private static List filterByPrefix(List names, String prefix, boolean stripPrefix)
	{
		List filtered = new ArrayList();
		int prefixLength = prefix.length();
		for (Object o : names)
		{
			String s = (String) o;
			if (s.startsWith(prefix))
			{
				if (stripPrefix)
				{
					String stripped =
							s.substring(prefixLength);
					if (stripped.length() > 0)
						filtered.add(stripped);
				} else
					filtered.add(s);
			}
		}
		return filtered;
	}

	/**
	 * Collects string argument 0 of every action with code 131 in project 0's tasks, in task
	 * order; the values are used as script file paths by storeJavaScripts. Empty when that code is
	 * not active, as collectActionsByCode returns nothing then.
	 */
	private static List collectTaskNames(TaskerData td)
	{
		List scripts = new ArrayList();
		List as = collectActionsByCode(
				td,
				131);
		for (Object oTA : as)
		{
			TaskAction ta = (TaskAction) oTA;
			CommandArg ca = ta.getStringArg(0);
			String name =
					ca.getValue();
			scripts.add(name);
		}
		return scripts;

	}

	/**
	 * For every action with code 112, returns the original script name and rewrites the action's
	 * argument to pkg + "." + name; with pkg "com.example.kid" and name "a.py" the argument
	 * becomes "com.example.kid.a.py". Calling it again on the same data would prefix the already
	 * prefixed names.
	 */
	private static List prefixScriptNames(TaskerData td, String pkg)
	{
		List scripts = new ArrayList();
		List as = collectActionsByCode(
				td,
				112);
		for (Object oTA : as)
		{
			TaskAction ta = (TaskAction) oTA;
			CommandArg ca = ta.getStringArg(0);
			String name =
					ca.getValue();
			String prefixedName = pkg + "." + name;
			scripts.add(name);
			ca.setValue(prefixedName);
		}
		return scripts;
	}

	/**
	 * Builds the anim file names that scenes shown through action codes 47 and 48 need, so
	 * addPrunePaths keeps them. The scene type of each action is turned into a resource ID through
	 * Content.portAnimId or landAnimId, and the ID into its entry name plus ".xml"; the set
	 * removes duplicates when several actions use the same type.
	 */
	private static Set collectResourceXmlNames(Resources r, TaskerData tdSpawn)
	{
		Set sceneMetas = new HashSet();

		List actions = collectActionsByCode(
				tdSpawn,
				47);
		for (Object o : actions)
		{
			TaskAction ta = (TaskAction) o;

			// Argument 4 is an ordinal into SceneType.values(), so a value outside the enum's
			// range throws ArrayIndexOutOfBoundsException; None and System types add no resource.
			SceneType dt = SceneType.values()[ta.getIntArg(4).getValue()];

			if (!(dt == SceneType.None || dt == SceneType.System))
				sceneMetas.add(Content.portAnimId(dt));
		}

		actions = collectActionsByCode(
				tdSpawn,
				48);
		for (Object o : actions)
		{
			TaskAction ta = (TaskAction) o;

			SceneType dt =
					SceneType.values()[ta.getIntArg(1).getValue()];
			if (!(dt == SceneType.None || dt == SceneType.System))
				sceneMetas.add(Content.landAnimId(dt));
		}

		// getResourceEntryName gives the bare entry name, e.g. "fadein", so adding ".xml" matches
		// the stripped anim file names compared in addPrunePaths.
		Set sceneResources = new HashSet();
		for (Object o : sceneMetas)
			sceneResources.add(
					r.getResourceEntryName((Integer) o)
							+ ".xml");

		return sceneResources;
	}

	/**
	 * Runs the full component collection with throwaway lists and returns only the features. The
	 * required-item set passed is empty, so no feature keyed on a variable name is added here, and
	 * the null script list counts as empty.
	 */
	public static Set collectHardwareFeatures(TaskerData tdSpawn, boolean debuggable)
	{
		HashSet features =
				new HashSet();
		HashSet requiredItems =
				new HashSet();
		HashSet permissions =
				new HashSet();
		collectManifestComponents(
				tdSpawn,
				debuggable,
				requiredItems,
				new ArrayList(),
				new ArrayList(),
				new ArrayList(),
				permissions,
				features,
				new ArrayList(),
				null);
		return features;
	}

	/**
	 * Builds a standalone TaskerData whose index 0 holds either a copy of pin or a new project
	 * around the single task, plus the shared entities that project depends on. When an encryption
	 * action is active and no scene named "Enter Key" exists, a password scene is added. The
	 * result is rebuilt from serialised data rather than returned directly.
	 */
	public static TaskerData buildProjectForExport(Context ctx, TaskerData tdAll, Project pin, Task2 task)
	{
		TaskerData tdSpawn =
				new TaskerData();

		Project projectForExport;
		// With no project, the task's name, icon, ID and extras form a new project; otherwise the
		// project is copied so the original in tdAll is not changed by the export.
		if (pin == null)
		{
			// no project given: build one around the single task
			projectForExport = new Project(task.getName());
			if (task.hasIcon())
				projectForExport.setIcon(task.getIcon());
			projectForExport.addTask(
					task.getId());
			projectForExport.setExtraData(task.getExtras());
		} else
			projectForExport = pin.copy();

		tdSpawn.addProject(projectForExport);

		// add the project dependencies
		Set projectDeps =
				projectForExport.collectItems(
						ctx.getPackageManager(),
						tdAll);

		// Only shared dependencies that tdAll can resolve are copied into index 0; task
		// dependencies referenced by ID are also registered as task references.
		for (Object o : projectDeps)
		{
			Dependency d = (Dependency) o;
			if (d.isShared() && tdAll.hasEntity(d))
			{
				tdSpawn.addEntityTo(
						tdAll.resolveEntity(d),
						0);
				if (d.getItemType() == ItemType.Task && d.isIdRef())
				{
					tdSpawn.addTaskRef(
							d.getId(),
							0);
				}
			}
		}

		tdSpawn.addTaskRefs(ctx);

		// Refreshed after all entities are added so the isActiveTask checks below see the copied
		// tasks.
		tdSpawn.rebuildActive();

		// encryption actions need the key entry scene
		if ((tdSpawn.isActiveTask(
				434) ||
				tdSpawn.isActiveTask(
						428)
				||
				tdSpawn.isActiveTask(
						435) ||
				tdSpawn.isActiveTask(
						429)
		) &&
				!tdSpawn.hasSceneName("Enter Key"))
			tdSpawn.addEntityTo(
					SceneBuilder.createPasswordScene(ctx),
					0);

		// Round-trips project 0 through buildXmlData and readFromBundle, so the caller gets a
		// fresh object built only from that serialised data.
		TaskerData tdTrimmed = new TaskerData();
		tdTrimmed.readFromBundle(
				ctx,
				tdSpawn.buildXmlData(0),
				false);

		return tdTrimmed;
	}

	/**
	 * adds a factory command: the type character followed by the values, separated by "____"
	 */
	public static void addCommand(List list, char cType, String... values)
	{
		StringBuilder cmd = new StringBuilder();
		cmd.append(cType);

		// The flag starts false and turns true after the first value, so "____" goes only between
		// values: addCommand(list, 'c', "a", "b") adds "ca____b", and a call with no values adds
		// just the type character.
		boolean first = false;

		for (String s : values)
		{
			if (first)
				cmd.append("____");
			cmd.append(s);
			first = true;

		}

		list.add(cmd.toString());
	}

	/**
	 * Gathers relative paths to delete from the unpacked package and emits one 'd' command per
	 * path under dstBase. Paths come from the fixed entry list, language assets, layouts, unused
	 * anims and several conditional xml and layout files; a path may be listed more than once,
	 * which only repeats its delete command.
	 */
	private static void addPrunePaths(List commands, Resources r,
			TaskerData tdSpawn, Set reqItems, int sdkVers,
			List packagePaths, List layoutPaths, String dstBase)
	{
		List prunePaths = new ArrayList();

		for (String s: keptPackageEntries) 
			prunePaths.add(s);

		// remove language assets
		for (String la: r.getStringArray(R.array.languages_short))
		{
			// Every listed language gets assets/<code> deleted; assets/values-<code> is added only
			// for codes other than "en" whose strings.xml appears in the package listing.
			prunePaths.add(joinPath(
					"assets", 
					la));
			if (!la.equals("en") &&
					packagePaths.contains(
							joinPath(
									joinPath("assets", "values-" + la),
									"strings.xml")))
			{
				prunePaths.add(joinPath(
						"assets",
						"values-" + la));
			}

		}

		// remove layouts, apart from the ones decided on below
		String prefsPrefixed =
				joinPath("res", "layout");
		// Deletes every layout not named in droppableLayoutFiles; for example "main.xml" is
		// deleted here, while "proxycamera.xml" waits for the camera check further down.
		for (Object o : layoutPaths)
		{
			String layout = (String) o;
			if (TaskerUtils.indexOf(
					layout,
					droppableLayoutFiles) == -1)
				prunePaths.add(
						joinPath(
								prefsPrefixed,
								layout));
		}

		// make sure to keep used scene resources
		final Set usedSceneResources = collectResourceXmlNames(
				r,
				tdSpawn);

		// keep fade/move animation resources if needs be
		if (tdSpawn.isActiveTask(
				65))
			for (String a : fadeAnimFiles)
				usedSceneResources.add(a);

		if (tdSpawn.isActiveTask(
				57))
			for (String a : moveAnimFiles)
				usedSceneResources.add(a);

		// prune anim (but not used ones)
		String animPrefixed = joinPath("res",
				"anim");
		// Anim names here are bare file names such as "fadein.xml", the same form as
		// usedSceneResources, so the contains check compares like with like.
		for (Object o: filterByPrefix(
				packagePaths,
				joinPath("res", "anim" + File.separator),
				true))
		{
			String anim = (String) o;
			if (!usedSceneResources.contains(anim))
				prunePaths.add(
						joinPath(animPrefixed, anim));
			else
				Logger.logDebug("Spawn", "keep anim: " + anim);			
		}

		// The device admin policy is deleted unless action code 16 is active or a script uses
		// systemLock, matching the receiver that collectManifestComponents adds for code 16.
		String xmlPrefixed = joinPath("res",
				"xml");

		// remove deviceadmin if needed
		if (!tdSpawn.isActiveTask(
				16) &&
				!(hasScriptAction(
						tdSpawn,
						"systemLock")))
			prunePaths.add(
					joinPath(
							xmlPrefixed,
							"device_admin_policy.xml"));

		// remove accessibility if needed
		if (!(needsNotificationAccess(tdSpawn, reqItems) &&
				sdkVers >= 16))
			prunePaths.add(
					joinPath(
							xmlPrefixed,
							"accesssibilityservice.xml"));

		// remove camera proxy if needs be
		if (!tdSpawn.isActiveTask(
				101) &&
				!(hasScriptAction(
						tdSpawn,
						"takePhoto")))
			prunePaths.add(
					joinPath(
							prefsPrefixed,
							"proxycamera.xml"));

		// remove list item container if needs be
		if (!tdSpawn.hasSceneElement(
				0,
				ElementKind.LIST))
		{
			// Deleted when no scene in project 0 has a LIST element, since the layout is only
			// needed for such elements.
			prunePaths.add(
					joinPath(
							prefsPrefixed,
							"scene_list_item.xml"));
		}

		addDeleteCommands(
				commands,
				dstBase,
				prunePaths);
	}

	/**
	 * Assembles the manifest from asset templates in this order: package header, collected
	 * permissions, the project's extra permissions, the project's hardware features, application
	 * header, activities, services, receivers, footer. Each component name selects the template
	 * kid/manifest/<name>.a.xml, .s.xml or .r.xml. The text is handed to storeFile, which adds an
	 * 'f' command and the bytes under manifestPathName.
	 */
	private static void writeManifest(List commands, Bundle files,
			Resources r,
			Project project,
			String manifestPathName,
			String installLoc, // "preferExternal" "internalOnly"
			String appName,
			Set permissions,
			List activities,
			List services,
			List receivers,
			List extraUserActions)
	{
		AppInfo extraData =
				project.getExtraData();

		String resHeaderPkg =
				ResourceUtils.readAsset(
						r,
						"kid/manifest/pkg_header.xml");
		String resHeaderApp =
				ResourceUtils.readAsset(
						r,
						"kid/manifest/app_header.xml");
		String iconResource =
				project.getIcon().getName();

		// String.replace substitutes every occurrence of each placeholder. The version name is
		// escaped with escapeXml while the package name is inserted as is; min and target SDK both
		// get the project's single SDK version.
		String pkgHeader =
				resHeaderPkg
						.replace("XXX_PACKAGE_NAME_XXX", extraData.getPackageName())
						.replace("XXX_VERSION_NAME_XXX", ConfigBundle.escapeXml(extraData.getVersionName()))
						.replace("XXX_VERSION_NUMBER_XXX", Integer.valueOf(extraData.getVersionCode()).toString())
						.replace("XXX_INSTALL_LOCATION_XXX", installLoc)
						.replace("XXX_MIN_SDK_VERSION_XXX", Integer.valueOf(extraData.getSdkVersion()).toString())
						.replace("XXX_TARGET_SDK_VERSION_XXX", Integer.valueOf(extraData.getSdkVersion()).toString());
		// The app name is escaped, while the icon placeholder receives the project icon's name,
		// which convertIcons may have changed to a builtin resource before this runs.
		String appHeader =
				resHeaderApp
						.replace("XXX_APP_NAME_XXX", ConfigBundle.escapeXml(appName))
						.replace("XXX_APP_ICON_NAME_XXX",iconResource)
						.replace("XXX_APP_DEBUGGABLE_XXX",
								extraData.isDebuggable()
										? "true"
										: "false");
		String appFooter =
				ResourceUtils.readAsset(
						r,
						"kid/manifest/footer.xml");

		StringBuilder manifest = new StringBuilder();
		manifest.append(pkgHeader).append("\n ");

		// permissions
		for (Object o : permissions)
			manifest.append(
					"<uses-permission android:name=\""
							+ (String) o + "\" />\n");

		// extra permissions
		if (extraData.hasExtraPermissions())
			for (Object perm : extraData.getExtraPermissions())
				manifest.append("<uses-permission android:name=\""
						+ (String) perm
						+ "\" />\n");

		manifest.append("\n");

		// hardware features
		if (extraData.hasFeatures())
		{
			// Features written here come only from the project's extra data, each with its own
			// required flag, e.g. a feature marked not required produces android:required="false".
			for (String feat: (Set<String>) extraData.getFeatures())
			{
				boolean reqd = extraData.isFeatureRequired(feat);
				manifest.append("<uses-feature android:name=\""
						+ feat
						+ "\" android:required=\""
						+ (reqd ? "true" : "false")
						+ "\" />\n");
			
			}
			manifest.append("\n");
		}

		// header
		manifest.append(appHeader).append("\n");

		// activities
		for (Object o : activities)
			manifest.append(
					ResourceUtils.readAsset(
							r,
							"kid/manifest/" + (String) o + ".a.xml"))
					.append("\n");
		manifest.append("\n");

		// services
		for (Object o : services)
			manifest.append(
					ResourceUtils.readAsset(
							r,
							"kid/manifest/" + (String) o + ".s.xml"))
					.append("\n");
		manifest.append("\n");

		// receivers
		for (Object o: receivers)
		{
			// The template is read from the running app's assets, not from bld, so deleting
			// kid/manifest from bld later does not affect this.
			String receiverManifestEntry = 
					ResourceUtils.readAsset(
							r,
							"kid/manifest/" + (String) o + ".r.xml");
			// for internal receiver, build extra actions
			if (((String) o).equals("ReceiverStaticInternal"))
			{
				// Builds one action line per extra action for the internal receiver; an empty list
				// replaces the placeholder with an empty string.
				StringBuilder extraActionText = new StringBuilder();
				for (Object userAction : extraUserActions)
					extraActionText.append(
							"\t<action android:name=" + "\"" + (String) userAction + "\""
									+ " />\n");
				// replaceFirst treats its replacement as a pattern replacement, where '$' and '\'
				// are special; the action names added in collectManifestComponents contain
				// neither, and only the first placeholder in the template is replaced.
				receiverManifestEntry =
						receiverManifestEntry.replaceFirst("XXX_EXTRA_ACTIONS_XXX",
								extraActionText.length() == 0 ? "" : extraActionText.toString());
			}
			manifest.append(receiverManifestEntry).append("\n");
		}

		manifest.append(appFooter);

		String manifestText =
				manifest.toString();

		storeFile(commands, files, manifestText, manifestPathName);

	}

	/**
	 * Pairs an 'f' command with the text bytes stored in the Bundle under the same path; the
	 * factory writes the file from that entry. Storing the same path twice replaces the Bundle
	 * entry but adds a second command.
	 */
	private static void storeFile(List commands, Bundle files, String text, String dstPath)
	{
		addCommand(
				commands,
				'f',
				dstPath);
		files.putByteArray(
				dstPath,
				FileUtil.toBytes(text));
	}

	/**
	 * Creates bld/assets/kid/js and stores each script found at build time under the name
	 * Kid.getAssetName gives for its path. Missing or empty files are skipped with a warning, so
	 * the built APK simply lacks them.
	 */
	private static void storeJavaScripts(List commands, Bundle files, List scriptPaths, String base)
	{
		String dstDir = joinPath(
				joinPath(base, "assets"),
				"kid" + "/js");

		addCommand(
				commands,
				'n',
				dstDir);

		for (Object oPath : scriptPaths)
		{
			String scriptPath = (String) oPath;

			File file = new File(TaskerUtils.absolutePath(scriptPath));
			if (file.exists())
			{
				String content = TaskerUtils.readFileText(file);
				if (TextUtils.isEmpty(content))
				{
					Logger.logWarn("Spawn", "storeJavaScripts: " + scriptPath + ": skipping empty");
				} else	
				{
					String dstPath = joinPath(dstDir, Kid.getAssetName(scriptPath));
					Logger.logDebug("Spawn", scriptPath + " -> " + dstPath);
					storeFile(commands, files, content, dstPath);
				}
			} else
				Logger.logWarn("Spawn", "storeJavaScripts: doesn't exist: " + scriptPath);

		}
	}

	/**
	 * Reads each named script from the "sl4a/scripts" folder on external storage and stores it as
	 * pkg.name.mp3 under bld/assets/kid/sl4a, matching the pkg-prefixed names written into the
	 * actions by prefixScriptNames. Without external storage no directory or file commands are
	 * added. Missing or empty files are skipped with a warning.
	 */
	private static void storeSL4AScripts(List commands, Bundle files, List scriptNames, String pkg, String base)
	{
		String dstDir = joinPath(
				joinPath(base, "assets"),
				"kid" + "/sl4a");
		File sdCard = TaskerUtils.getSdCardDir();
		if (sdCard != null)
		{
			addCommand(
					commands,
					'n',
					dstDir);
			for (Object oName : scriptNames)
			{
				String scriptName = (String) oName;

				File srcScriptsDir = new File(sdCard, "sl4a/scripts");
				File srcFile = new File(srcScriptsDir, scriptName);
				if (srcFile.exists())
				{
					String content =
							TaskerUtils.readFileText(srcFile);
					boolean fSkip =
							TextUtils.isEmpty(content);
					if (fSkip)
					{
						Logger.logWarn("Spawn", "storeSL4AScripts: " + scriptName + ": skipping empty");
					} else
					{
						String dstPath = joinPath(dstDir, pkg + "." + scriptName + ".mp3");
						Logger.logDebug("Spawn", srcFile + " -> " + dstPath);
						storeFile(commands, files, content, dstPath);
					}
				} else
					Logger.logWarn("Spawn", "storeSL4AScripts: doesn't exist: " + srcFile);

			}

		} else
			Logger.logWarn("Spawn", "storeSL4AScripts: no external storage");
	}

	/**
	 * One 'd' command per path, joined under prefix, in list order.
	 */
	private static void addDeleteCommands(List commands, String prefix, List paths)
	{
		for (Object oPath : paths)
		{
			String path = (String) oPath;
			addCommand(
					commands,
					'd',
					joinPath(prefix, path));
		}
	}

	/**
	 * Decides per mdpi drawable whether to keep it, and applies the same decision to the other
	 * densities. An mdpi file is kept when its name starts with a used icon name or a builtin icon
	 * name followed by ".", so "cust_warning" keeps "cust_warning.png" and "cust_warning.9.png"
	 * but not "cust_warning_big.png". Files at hdpi, xhdpi or xxhdpi are kept only when the same
	 * file name was kept at mdpi; a file found only in a higher density folder is always cleared.
	 */
	private static void addIconDeleteCommands(List commands, String dstBase, List packageDrawableFiles,
			List packageDrawableFilesHd,
			List packageDrawableFilesXhd,
			List packageDrawableFilesXxhd,
			final Set usedIcons)
	{
		String resourcesBase = joinPath(dstBase, "res");
		String drawableBase = joinPath(resourcesBase, "drawable");

		Set keptIcons = new HashSet();

		for (Object o : packageDrawableFiles)
		{
			String bit = (String) o;

			boolean keep = false;
			for (Object oIcon : usedIcons)
			{
				String iconName = (String) oIcon;
				if (bit.startsWith(iconName + "."))
				{
					keep = true;
					break;
				}
			}

			if (!keep)
				for (String biconName : builtinIconNames)
					if (bit.startsWith(biconName + "."))
					{
						keep = true;
						break;
					}

			// Unkept drawables are overwritten with empty content through 'w' rather than deleted,
			// so the file names stay in place for convertIcons to copy images over.
			if (!keep)
				addCommand(
						commands,
						'w',
						"",
						joinPath(
								drawableBase,
								bit));
			else
			{
				Logger.logDebug("Spawn", "keep icon mdpi: " + bit); 
				keptIcons.add(bit);
			}

		}

		String drawableBaseHd = joinPath(resourcesBase, "drawable-hdpi");

		for (Object o : packageDrawableFilesHd)
		{
			String bit = (String) o;
			boolean keep = keptIcons.contains(bit);
			if (!keep)
				addCommand(
						commands,
						'w',
						"",
						joinPath(
								drawableBaseHd,
								bit));
			else
				Logger.logDebug("Spawn", "keep icon hdpi: " + bit); 
		}

		String drawableBaseXhd = joinPath(resourcesBase, "drawable-xhdpi");

		for (Object o : packageDrawableFilesXhd)
		{
			String bit = (String) o;
			boolean keep = keptIcons.contains(bit);
			if (!keep)
				addCommand(
						commands,
						'w',
						"",
						joinPath(
								drawableBaseXhd,
								bit));
			else
				Logger.logDebug("Spawn", "keep icon xhdpi: " + bit); 
		}

		String drawableBaseXxhd = joinPath(resourcesBase, "drawable-xxhdpi");

		for (Object o : packageDrawableFilesXxhd)
		{
			String bit = (String) o;
			boolean keep = keptIcons.contains(bit);
			if (!keep)
				addCommand(
						commands,
						'w',
						"",
						joinPath(
								drawableBaseXxhd,
								bit));
			else
				Logger.logDebug("Spawn", "keep icon xxhdpi: " + bit); 
		}

	}

	/**
	 * works out the activities, services, receivers, permissions, hardware features
	 * and extra receiver actions the kid's manifest needs
	 */
	private static void collectManifestComponents(TaskerData tdSpawn,
			boolean debug,
			Set reqdItems,
			ArrayList activities, ArrayList services,
			ArrayList receivers,
			Set permissions, Set features,
			ArrayList extraUserActions,
			List usedScriptNames
	)
	{
		// Falls back to SDK 4 when the project has no extra data, which selects the older
		// accessibility service below.
		AppInfo ed = tdSpawn.getProject(0).getExtraData();
		int sdkVers = ed != null ? ed.getSdkVersion() : 4;

		// "Kid" and "DummyActivity" are added unconditionally; the other activities depend on
		// active or referenced codes.
		activities.add("Kid");

		if (tdSpawn.isReferencedContext(
				216))
			activities.add("LongPressSearch");

		if (tdSpawn.isActiveTask(
				903))
			activities.add("VoiceProxy");

		if (tdSpawn.isActiveTask(
				101) ||
				(hasScriptAction(
						tdSpawn,
						"takePhoto")))
		{
			activities.add("CameraProxy");
			activities.add("CameraProxyDiscrete");
		}
		
		if (tdSpawn.isActiveTask(
				810) ||
				tdSpawn.isActiveTask(
						129))
			activities.add("ProxyTransparent");

		if (tdSpawn.isReferencedTask(
				150))
			activities.add("USBHandler");

		activities.add("DummyActivity");

		// a contact filter in a condition or event needs the contacts permission
		boolean usingContactPicker = false;

		// Scans conditions of context types 4 to 6, casting each to StateCondition; codes 40 and
		// 107 read different argument positions. The flag is reassigned by every matching
		// condition until one is a contact filter, then the labelled break ends both loops.
		if (tdSpawn.isReferencedTask(
				40) ||
				tdSpawn.isReferencedTask(
						107))
			takeloop:
			{
				for (int taskerType = 4;
					 taskerType <= 6;
					 taskerType++)
				{
					for (TaskerItem ti : (List<TaskerItem>) tdSpawn.getContextsOfType(taskerType))
					{
						StateCondition condition = (StateCondition) ti;

						if (condition.getStateCode() == 40)
							usingContactPicker = ContactPicker.isContactFilter(
									condition.getStringArg(
											1)
											.getValue());
						else if (condition.getStateCode() == 107)
							usingContactPicker = ContactPicker.isContactFilter(
									condition.getStringArg(
											0)
											.getValue());
						if (usingContactPicker)
							break takeloop;
					}
				}

			}

		// Runs only when no condition set the flag; although the guard lists five event codes,
		// only events 2003 and 6 are inspected, both through string argument 0.
		if (!usingContactPicker &&
				(tdSpawn.isReferencedContext(
						2003) ||
				tdSpawn.isReferencedContext(
						6) ||
				tdSpawn.isReferencedContext(
						7)
				|| tdSpawn.isReferencedContext(
						2010) ||
				tdSpawn.isReferencedContext(
						2005))
		)
			takeloop:
			{
				for (TaskerItem event: (List<TaskerItem>) tdSpawn.getContextsOfType(7))
				{
					TaskEvent te = (TaskEvent) event;

					if (te.getEventCode() == 2003)
						usingContactPicker = ContactPicker.isContactFilter(
								te.getStringArg(
										0)
										.getValue());
					else if (te.getEventCode() == 6)
						usingContactPicker = ContactPicker.isContactFilter(
								te.getStringArg(
										0)
										.getValue());
					if (usingContactPicker)
						break takeloop;
				}
			}

		if (usingContactPicker)
			permissions.add("android.permission.READ_CONTACTS");

		// Argument 0 of each condition with code 80: 0 needs both dock activities, 1 only the car
		// one, 2 only the desk one, and any other value neither; flags accumulate across all such
		// conditions.
		boolean fThisReq,
		fDeskReq;
		fThisReq =
				fDeskReq =
						false;
		if (tdSpawn.isReferencedTask(
				80))
		{
			for (int taskerType = 4;
				 taskerType <= 6;
				 taskerType++)
			{
				for (TaskerItem t: (List<TaskerItem>) tdSpawn.getContextsOfType(taskerType))
				{
					StateCondition condition = (StateCondition) t;
					if (condition.getStateCode() == 80)
					{
						switch(condition.getIntArg(0).getValue())
						{
						case 0:
							fThisReq =
									true;
							fDeskReq =
									true;
							break;
						case 1:
							fThisReq =
									true;
							break;
						case 2:
							fDeskReq =
									true;
							break;
						}
					}
				}

			}

		}

		if (fThisReq)
			activities.add("DockActivityCar");

		if (fDeskReq)
			activities.add("DockActivityDesk");

		// Both scene activities are added together whenever the data holds at least one scene.
		if (tdSpawn.getSceneCount() > 0)
		{
			activities.add("SceneActivity");
			activities.add("SceneActivityResize");
		}

		// services
		services.add("ExecuteService");
		// Both services are added unconditionally, so the services list is never empty after this
		// method returns.
		services.add("MonitorService");

		// Below SDK 16 the older service name is used; addPrunePaths applies the same test and SDK
		// bound when keeping the accessibility xml.
		if (needsNotificationAccess(tdSpawn, reqdItems))
		{
			services.add(
					sdkVers < 16
							? "MyAccessibilityServiceOld"
							: "MyAccessibilityService");
		}

		// receivers
		receivers.add(
				"ReceiverStaticAlwaysOn");
		// ReceiverStaticInternal is the receiver whose template gets the extraUserActions lines in
		// writeManifest.
		receivers.add(
				"ReceiverStaticInternal");

		if (tdSpawn.isActiveTask(
				16
		))
			receivers.add(
					"MyDeviceAdminReceiver");

		if (tdSpawn.isReferencedContext(
				224) ||
				tdSpawn.isReferencedContext(
						230) ||
				tdSpawn.isReferencedContext(
						228) ||
				tdSpawn.isReferencedContext(
						222) ||
				tdSpawn.isReferencedContext(
						220) ||
				tdSpawn.isReferencedContext(
						226)
		)
			extraUserActions.add(
					"net.ixletro.android.tasker.FCHANGUM");

		if (tdSpawn.isReferencedContext(
				2010
		) ||
				tdSpawn.isReferencedContext(
						2005))
			extraUserActions.add(
					"net.ixletro.android.tasker.SMSEY");

		if (tdSpawn.hasItemsOfType(
				1))
			extraUserActions.add(
					"net.ixletro.android.tasker.ALARUM");

		// Any one active code among these adds the action once; the loop stops at the first match.
		int [] rawEventCodes =
				{
						525,
						523,
						538,
						536,
				};
		boolean foundRawEvent = false;
		for (int rawEvent : rawEventCodes)
		{
			if (tdSpawn.isActiveTask(
					rawEvent))
			{
				foundRawEvent =
						true;
				break;
			}
		}

		if (foundRawEvent)
			extraUserActions.add(
					"net.ixletro.android.tasker.WIDICKYUM");

		// Profiles in project 0 are cast to Action; one profile with a cooldown is enough to add
		// the action.
		boolean foundCooldown = false;
		for (Object o : tdSpawn.getProfilesIn(0))
		{
			if (((Action) o).hasCooldown())
			{
				foundCooldown =
						true;
				break;
			}
		}

		if (foundCooldown)
			extraUserActions.add(
					"net.ixletro.android.tasker.COOLORUM");

		if (tdSpawn.isActiveTask(
				159))
			extraUserActions.add(
					"net.ixletro.android.tasker.ANDPROFTUM");

		// conditions with a code of 1000 or more need the plugin query action
		boolean foundPluginCondition = false;
		// Any condition of types 4 to 6 with a code of 1000 or more adds the query action once,
		// via the labelled break.
		pluginloop:
		for (int taskerType = 4;
				taskerType <= 6;
				taskerType++)
			for (TaskerItem ti: (List<TaskerItem>) tdSpawn.getContextsOfType(taskerType))
			{
				if (((StateCondition) ti).getStateCode() >= 1000)
				{
					foundPluginCondition =
							true;
					break pluginloop;
				}
			}

		if (foundPluginCondition)
			extraUserActions.add(
					"com.twofortyfouram.locale.intent.action.REQUEST_QUERY");

		// check permissions 
		if (tdSpawn.isReferencedTask(
				7
		) ||
				tdSpawn.isReferencedTask(
						145) ||
				reqdItems.contains(
						TaskerVariables.getVarName(19))
				||
				reqdItems.contains(
						TaskerVariables.getVarName(17))
				||
				reqdItems.contains(
						TaskerVariables.getVarName(75))
				||
				reqdItems.contains(
						TaskerVariables.getVarName(18)))
		{
			// Adds the phone state receiver and telephony feature when either code is referenced
			// or any of four variable names is required.
			receivers.add(
					"ReceiverStaticPhoneState");
			features.add("android.hardware.telephony");

		}

		// Coarse and fine location are also added by the later location checks; the permissions
		// set removes the duplicates.
		if (reqdItems.contains(
				TaskerVariables.getVarName(17)) ||
				reqdItems.contains(
						TaskerVariables.getVarName(75)))
			permissions.add(
					"android.permission.ACCESS_COARSE_LOCATION");

		if (reqdItems.contains(
				TaskerVariables.getVarName(17)) ||
				tdSpawn.isReferencedTask(
						7))
			permissions.add(
					"android.permission.ACCESS_FINE_LOCATION");

		if (tdSpawn.isReferencedContext(
				2000))
			receivers.add(
					"ReceiverStaticNotification");

		if (tdSpawn.isActiveTask(
				490)
				|| tdSpawn.isReferencedTask(
						105))
			receivers.add(
					"ReceiverStaticMediaButton");

		if (tdSpawn.isActiveTask(
				97))
			receivers.add(
					"ReceiverStaticCallRewriter");

		if (tdSpawn.isActiveTask(
				95))
			receivers.add(
					"ReceiverStaticCallBlocker");

		// hasItemsOfType(0) is enough for GET_TASKS; no particular code is checked.
		if (tdSpawn.hasItemsOfType(
				0))
			permissions.add(
					"android.permission.GET_TASKS");

		if (
				tdSpawn.isActiveTask(
						455))
			features.add("android.hardware.microphone");

		// light sensor feature
		if (
				tdSpawn.isReferencedTask(
						103) ||
						reqdItems.contains(
								TaskerVariables.getVarName(47)))
		{
			features.add("android.hardware.sensor.light");
		}

		// proximity sensor feature
		if (
				tdSpawn.isReferencedTask(
						125))
		{
			features.add("android.hardware.sensor.proximity");
		}

		// barometer sensor feature
		if (
				tdSpawn.isReferencedTask(
						104) ||
						reqdItems.contains(
								TaskerVariables.getVarName(62)))
		{
			features.add("android.hardware.sensor.barometer");
		}

		// accelerometer sensor feature
		if (tdSpawn.isReferencedTask(
				120)
				||
				tdSpawn.isReferencedContext(
						3001) ||
				tdSpawn.isReferencedContext(
						3000))
			features.add("android.hardware.sensor.accelerometer");

		// check specific actions for needed permissions
		if (tdSpawn.isActiveTask(
				395))
			permissions.add(
					"com.latedroid.juicedefender.permission.CONTROL_JUICEDEFENDER");

		if (tdSpawn.isActiveTask(
				456))
			permissions.add(
					"com.latedroid.juicedefender.permission.TOGGLE_MOBILE_DATA");

		if (tdSpawn.isActiveTask(
				732)
				|| tdSpawn.isActiveTask(
						734)
				|| tdSpawn.isActiveTask(
						733))

			permissions.add("android.permission.MODIFY_PHONE_STATE");

		if (tdSpawn.isActiveTask(
				735))

			permissions.add(
					"com.android.phone.CHANGE_NETWORK_MODE");

		if (tdSpawn.isActiveTask(
				440))

			permissions.add("android.permission.SET_TIME_ZONE");

		// usesSceneActions alone decides this permission, independent of any code check.
		if (tdSpawn.usesSceneActions())
			permissions.add(
					"net.ixletro.android.zoom.permission.MAKE_CHANGES");

		if (tdSpawn.isActiveTask(
				331) || 
				hasScriptAction
				(
						tdSpawn,
						"setAutoSync"))
		{
			// Sync write and read permissions are added as a pair.
			permissions.add(
					"android.permission.WRITE_SYNC_SETTINGS");
			permissions.add(
					"android.permission.READ_SYNC_SETTINGS");
		}

		// write external storage?
		if (tdSpawn.isActiveTask(
				410) ||
				hasScriptAction(
						tdSpawn,
						"writeFile") ||
				tdSpawn.isActiveTask(
						400) ||
				tdSpawn.isActiveTask(
						404) ||
				tdSpawn.isActiveTask(
						405) ||
				tdSpawn.isActiveTask(
						406) ||
				tdSpawn.isActiveTask(
						408) ||
				tdSpawn.isActiveTask(
						409) ||
				tdSpawn.isActiveTask(
						420) ||
				hasScriptAction(
						tdSpawn,
						"zip") ||
				tdSpawn.isActiveTask(
						422) ||
				hasScriptAction(
						tdSpawn,
						"unzip") ||
				tdSpawn.isActiveTask(
						187) ||
				hasScriptAction(
						tdSpawn,
						"saveImage") ||
				tdSpawn.isActiveTask(
						101) ||
				hasScriptAction(
						tdSpawn,
						"takePhoto") ||
				tdSpawn.isActiveTask(
						434) ||
				hasScriptAction(
						tdSpawn,
						"encryptFile") ||
				tdSpawn.isActiveTask(
						435) ||
				hasScriptAction(
						tdSpawn,
						"decryptFile") ||
				tdSpawn.isActiveTask(
						428) ||
				hasScriptAction(
						tdSpawn,
						"encryptDir") ||
				tdSpawn.isActiveTask(
						429) ||
				hasScriptAction(
						tdSpawn,
						"decryptDir") ||
				tdSpawn.isActiveTask(
						699) ||
				tdSpawn.isActiveTask(
						116) ||
				tdSpawn.isActiveTask(
						118) ||
				tdSpawn.isActiveTask(
						455) ||
				hasScriptAction(
						tdSpawn,
						"audioRecord") ||
				tdSpawn.isActiveTask(
						112) ||
				hasScriptAction(
						tdSpawn,
						"sl4a") ||
				!TaskerUtils.isEmpty((Collection)usedScriptNames)	
				||
				debug)
			permissions.add(
					"android.permission.WRITE_EXTERNAL_STORAGE");
		else if (
				tdSpawn.isActiveTask(
						900) ||
				tdSpawn.isActiveTask(
						412) ||
				tdSpawn.isActiveTask(
						102) ||
				tdSpawn.isActiveTask(
						417) ||
				tdSpawn.isActiveTask(
						415) ||
				tdSpawn.isActiveTask(
						416) ||
				tdSpawn.isActiveTask(
						188) ||
				tdSpawn.isActiveTask(
						445) ||
				tdSpawn.isActiveTask(
						447))

			permissions.add(
					"android.permission.READ_EXTERNAL_STORAGE");

		// Three action codes or a vibrate script call add VIBRATE.
		if (tdSpawn.isActiveTask(
				61) ||
				tdSpawn.isActiveTask(
						62) ||
				tdSpawn.isActiveTask(
						530) ||
				hasScriptAction(
						tdSpawn,
						"vibrate"))
			permissions.add(
					"android.permission.VIBRATE");

		// Any profile at all adds the boot permission.
		if (tdSpawn.getProfileCount() > 0)
			permissions.add(
					"android.permission.RECEIVE_BOOT_COMPLETED");

		if (
				tdSpawn.isActiveTask(
						333) ||
				tdSpawn.isActiveTask(
						323) ||
				tdSpawn.isActiveTask(
						812) ||
				tdSpawn.isActiveTask(
						177) ||
				tdSpawn.isActiveTask(
						136) ||
				tdSpawn.isActiveTask(
						427) ||
				tdSpawn.isActiveTask(
						820) ||
				tdSpawn.isActiveTask(
						808) ||
				tdSpawn.isActiveTask(
						810) ||
				tdSpawn.isActiveTask(
						822) ||
				tdSpawn.isActiveTask(
						256) ||
				hasScriptAction(
						tdSpawn,
						"displayAutoRotate") ||
				hasScriptAction(
						tdSpawn,
						"displayAutoBright") ||

				hasScriptAction(
						tdSpawn,
						"haptics") ||
				hasScriptAction(
						tdSpawn,
						"soundEffects") ||
				hasScriptAction(
						tdSpawn,
						"setAirplaneMode") ||
				hasScriptAction(
						tdSpawn,
						"setAirplaneRadios") ||
				hasScriptAction(
						tdSpawn,
						"displayTimeout"))
			permissions.add(
					"android.permission.WRITE_SETTINGS");


		// The same code 455 and audioRecord script test also adds the microphone feature earlier
		// and the external storage write permission.
		if (
				tdSpawn.isActiveTask(
						455)
				||
				hasScriptAction(
						tdSpawn,
						"audioRecord")
		)
			permissions.add(
					"android.permission.RECORD_AUDIO");

		// contact variables used?
		boolean contactVarUsed =
				reqdItems.contains(
						TaskerVariables.getVarName(14)) ||
						reqdItems.contains(
								TaskerVariables.getVarName(12)) ||
						reqdItems.contains(
								TaskerVariables.getVarName(13)) ||
						reqdItems.contains(
								TaskerVariables.getVarName(15)) ||
						reqdItems.contains(
								TaskerVariables.getVarName(16));

		// anyCodeInRange(reqdItems, 8, 11) is inclusive, so a required builtin variable with index
		// 8, 9, 10 or 11 is enough.
		if (
				tdSpawn.isReferencedContext(
						4) ||
				tdSpawn.isReferencedContext(
						6) ||
				tdSpawn.isReferencedContext(
						2) ||

				tdSpawn.isReferencedTask(
						40) ||
				(anyCodeInRange(
						reqdItems,
						8,
						11)) ||
				reqdItems.contains(
						TaskerVariables.getVarName(61)) ||
				reqdItems.contains(
						TaskerVariables.getVarName(70)) ||
				reqdItems.contains(
						TaskerVariables.getVarName(30))
		)
			permissions.add(
					"android.permission.READ_PHONE_STATE");

		// check scripting too
		boolean sms =
				hasScriptAction(
						tdSpawn,
						"sendSMS");

		if (tdSpawn.isActiveTask(
				41) ||
				tdSpawn.isActiveTask(
						42) ||
				sms)
			permissions.add("android.permission.SEND_SMS");

		// WRITE_SMS needs either an sms script call or a code-41 action whose boolean argument 2
		// is true; the loop stops at the first such action.
		List smsActions = collectActionsByCode(
				tdSpawn,
				41);
		boolean smsFA = false;

		for (Object o : smsActions)
		{
			TaskAction ta =
					(TaskAction) o;
			if (ta.getBoolArg(2).getValue())
			{
				smsFA =
						true;
				break;
			}
		}
		if (smsFA ||
				sms)
			permissions.add(
					"android.permission.WRITE_SMS");

		if (
				tdSpawn.isReferencedTask(
						147) ||
						tdSpawn.isReferencedContext(
								7) ||
						anyCodeInRange(
								reqdItems,
								76,
								81))
			permissions.add(
					"android.permission.READ_SMS");

		// hasSpecialTaskArg(…, 1) also returns true for actions whose argument is 2, so such an
		// action requests both coarse and fine location.
		if (hasSpecialTaskArg(
				tdSpawn,
				1) ||
				hasLocationProvider(
						tdSpawn,
						"network") ||
				tdSpawn.isReferencedTask(7) ||
				anyCodeInRange(
						reqdItems,
						53,
						55))
		{
			permissions.add(
					"android.permission.ACCESS_COARSE_LOCATION");

			features.add("android.hardware.location.network");

			features.add("android.hardware.location");
		}

		// Fine location also adds the gps feature and the general location feature when the coarse
		// block has not already added it.
		if (hasSpecialTaskArg(
				tdSpawn,
				0) ||
				hasLocationProvider(
						tdSpawn,
						"gps") ||
				reqdItems.contains(
						TaskerVariables.getVarName(
								39))
				||
				anyCodeInRange(
						reqdItems,
						48,
						52) ||
				tdSpawn.isActiveTask(332))
		{
			permissions.add(
					"android.permission.ACCESS_FINE_LOCATION");

			features.add("android.hardware.location.gps");
			if (!features.contains("android.hardware.location"))
				features.add("android.hardware.location");
		}

		if (tdSpawn.isActiveTask(566) ||
				hasScriptAction
				(
						tdSpawn,
						"setAlarm"))
			permissions.add("com.android.alarm.permission.SET_ALARM");

		if (tdSpawn.isActiveTask(512) || hasScriptAction
		(
				tdSpawn,
				"statusBar"))
			permissions.add("android.permission.EXPAND_STATUS_BAR");

		if (tdSpawn.isActiveTask(
				433) ||
				hasScriptAction(
						tdSpawn,
						"mobileData") ||
				tdSpawn.isActiveTask(
						114) ||
				hasScriptAction(
						tdSpawn,
						"usbTether")
		)
			permissions.add("android.permission.CHANGE_NETWORK_STATE");

		if (tdSpawn.isActiveTask(
				433))
			permissions.add(
					"android.permission.CHANGE_BACKGROUND_DATA_SETTING");
		

		if (tdSpawn.isActiveTask(101) ||
				tdSpawn.isActiveTask(
						511) ||
				hasScriptAction(
						tdSpawn,
						"takePhoto"))
		{
			permissions.add(
					"android.permission.CAMERA");
			features.add("android.hardware.camera");
		}

		// check camera flash feature needs
		boolean fNeedFlash =
				tdSpawn.isActiveTask(
						511);

		// Flash is needed when action 511 is active or any code-101 action has flash mode "auto";
		// argument 8 indexes ActionSpecs.flashModeNames, so an index outside that array throws.
		if (!fNeedFlash)
			takeloop:
			for (TaskAction o: (List<TaskAction>) collectActionsByCode(
					tdSpawn,
					101))

			{
				int flash = o.getIntArg(8).getValue();

				if (ActionSpecs.flashModeNames[flash].equals("auto"))
				{
					fNeedFlash =
							true;
					break takeloop;
				}

			}

		// A takePhoto script call also requests the flash feature, since its flash mode cannot be
		// read here.
		if (fNeedFlash ||
				hasScriptAction(
						tdSpawn,
						"takePhoto"))
			features.add(
					PackageManager.FEATURE_CAMERA_FLASH);

		// The front camera feature is added when any code-101 action has argument 0 equal to 1;
		// the labelled break stops at the first.
		takeloop:
		for (TaskAction o: (List<TaskAction>) collectActionsByCode(
				tdSpawn,
				101))
		{

			int front = o.getIntArg(0).getValue();

			if (front == 1)
			{
				features.add(
						PackageManager.FEATURE_CAMERA_FRONT);
				break takeloop;
			}

		}

		// hasOverlayScene with false is true when a non-overlay scene show is found, so ordinary
		// scenes also add this permission.
		if (tdSpawn.isActiveTask(
				551) ||
				tdSpawn.isActiveTask(
						550) ||
				tdSpawn.isActiveTask(
						941) ||
				tdSpawn.isActiveTask(
						552) ||
				tdSpawn.isActiveTask(
						150) ||
				tdSpawn.isActiveTask(
						436) ||
				tdSpawn.isActiveTask(
						595) ||
				hasOverlayScene(
						tdSpawn,
						false) ||
				hasScriptAction(
						tdSpawn,
						"popup")
		)
		{
			permissions.add(
					"android.permission.DISABLE_KEYGUARD");
		}

		// Setting Bluetooth state needs both Bluetooth permissions and the feature; merely
		// referencing code 3 below adds only BLUETOOTH and the feature.
		if (tdSpawn.isActiveTask(
				295) ||
				hasScriptAction(
						tdSpawn,
						"setBTID") ||
				tdSpawn.isActiveTask(
						294) ||
				hasScriptAction(
						tdSpawn,
						"setBT") ||
				reqdItems.contains(
						TaskerVariables.getVarName(3)))

		{
			features.add("android.hardware.bluetooth");
			permissions.add("android.permission.BLUETOOTH_ADMIN");
			permissions.add("android.permission.BLUETOOTH");
		}

		if (
				tdSpawn.isReferencedTask(
						3)
		)
		{
			permissions.add(
					"android.permission.BLUETOOTH");
			features.add("android.hardware.bluetooth");
		}

		if (tdSpawn.isActiveTask(
				433) ||
				tdSpawn.isReferencedTask(
						110) ||
				tdSpawn.isActiveTask(
						114) ||
				hasScriptAction(
						tdSpawn,
						"usbTether") ||
				reqdItems.contains(
						TaskerVariables.getVarName(96)))
			permissions.add(
					"android.permission.ACCESS_NETWORK_STATE");

		if (tdSpawn.isActiveTask(109) || hasScriptAction
		(
				tdSpawn,
				"setWallpaper"))
			permissions.add("android.permission.SET_WALLPAPER");

		// Wifi setting actions add both wifi permissions, network state and the wifi feature
		// together.
		if (tdSpawn.isActiveTask(
				426) ||
				tdSpawn.isActiveTask(
						425) ||
				hasScriptAction(
						tdSpawn,
						"setWifi") ||
				tdSpawn.isActiveTask(
						113) ||
				hasScriptAction(
						tdSpawn,
						"wifiTether")) {
			permissions.add("android.permission.ACCESS_WIFI_STATE");
			permissions.add("android.permission.CHANGE_WIFI_STATE");
			permissions.add("android.permission.ACCESS_NETWORK_STATE");
			features.add("android.hardware.wifi");
		}

		// Referencing either code adds the read permissions, but CHANGE_WIFI_STATE only when some
		// code-170 condition has boolean argument 5 true.
		if (tdSpawn.isReferencedTask(
				170) 
				|| tdSpawn.isReferencedTask(160))
		{
			permissions.add(
					"android.permission.ACCESS_WIFI_STATE");
			permissions.add(
					"android.permission.ACCESS_NETWORK_STATE");
			features.add("android.hardware.wifi");

			takeloop:

			for (int taskerType = 4;
					taskerType <= 6;
					taskerType++)
				for (TaskerItem ti: (List<TaskerItem>) tdSpawn.getContextsOfType(taskerType))
				{
					StateCondition condition = (StateCondition) ti;

					if (condition.getStateCode() == 170
							&&
							condition.getBoolArg(
									5
							).getValue()
							)
					{
						permissions.add(
								"android.permission.CHANGE_WIFI_STATE");
						break takeloop;
					}
				}

		}

		if (reqdItems.contains(
				TaskerVariables.getVarName(97)) ||
				reqdItems.contains(
						TaskerVariables.getVarName(96)))

		{
			permissions.add("android.permission.ACCESS_WIFI_STATE");

		}

		if (tdSpawn.isActiveTask(
				296) ||
				tdSpawn.isActiveTask(
						254) ||
				hasScriptAction(
						tdSpawn,
						"speakerphone"))
			permissions.add(
					"android.permission.MODIFY_AUDIO_SETTINGS");

		// Three action codes add the permission directly; otherwise a code-40 condition with
		// direction argument 1 or 2 does, and the labelled break stops at the first.
		if (tdSpawn.isActiveTask(
				95) ||
				tdSpawn.isActiveTask(
						97) ||
				tdSpawn.isActiveTask(
						99)
		)
		{
			permissions.add(
					"android.permission.PROCESS_OUTGOING_CALLS");
		} else
			outerloop:
			{
				for (int taskerType = 4;
					 taskerType <= 6;
					 taskerType++)
				{
					for (TaskerItem ti: (List<TaskerItem>) tdSpawn.getContextsOfType(taskerType))
					{
						StateCondition condition = (StateCondition) ti;

						if (condition.getStateCode() == 40)
						{
							int direction = condition.getIntArg(0).getValue();
							if (direction == 1 ||
									direction == 2)
							{
								permissions.add(
										"android.permission.PROCESS_OUTGOING_CALLS");
								break outerloop;
							}

						}
					}
				}
			}

		// callLogUsed feeds both READ_CONTACTS and READ_CALL_LOG.
		boolean callLogUsed =
				tdSpawn.isReferencedTask(
						107) ||
						tdSpawn.isReferencedContext(
								2003);

		// hasTaskArgInRange(…, 20, 21) checks argument 0 of code-115 actions, inclusive of both
		// ends.
		if (
				hasTaskArgInRange(
						tdSpawn,
						20,
						21) ||

						reqdItems.contains(
								TaskerVariables.getVarName(9))
						||
						contactVarUsed
						||
						reqdItems.contains(
								TaskerVariables.getVarName(77))
						||
						callLogUsed
		)
		{
			permissions.add(
					"android.permission.READ_CONTACTS");

		}

		if (callLogUsed)
			permissions.add(
					"android.permission.READ_CALL_LOG");

		if (
				tdSpawn.isActiveTask(
						910))
		{
			permissions.add(
					"android.permission.WRITE_CONTACTS");
			permissions.add(
					"android.permission.WRITE_CALL_LOG");
		}

		// INTERNET is added for these codes, a type-3 context, map or web scene elements, or an
		// http/https URL in argument 1 of code-131 or code-129 actions.
		if (tdSpawn.isActiveTask(
				118) ||
				tdSpawn.isActiveTask(
						116) ||
				tdSpawn.isActiveTask(
						903)
				||
				tdSpawn.hasContextOfType(
						3) ||
				tdSpawn.hasSceneElement(
						0,
						ElementKind.MAP) || tdSpawn
						.hasSceneElement(
								0,
								ElementKind.WEB) ||
				hasUrlArgInCode(tdSpawn, 131, 1)
				||
				hasUrlArgInCode(tdSpawn, 129, 1)
		)
			permissions.add("android.permission.INTERNET");

		// A code-90 action adds CALL_PHONE only when its boolean argument 1 is true.
		boolean call = false;
		for (TaskAction o: (List<TaskAction>) collectActionsByCode(
				tdSpawn,
				90))
		{
			if (o.getBoolArg(1).getValue())
			{
				call =
						true;
				break;
			}
		}

		if (call ||
				hasScriptAction(
						tdSpawn,
						"call") ||
				tdSpawn.isActiveTask(
						733) ||
				hasScriptAction(
						tdSpawn,
						"endCall"))
			permissions.add(
					"android.permission.CALL_PHONE");

		// Calendar reading also adds the CALARUM action to the internal receiver, one of the few
		// places an extra action is tied to a permission.
		if (
				hasTaskArgInRange(
						tdSpawn,
						12,
						19)
						||
						tdSpawn.isReferencedTask(
								5)
						||
						anyCodeInRange(
								reqdItems,
								4,
								7)
		)
		{
			permissions.add(
					"android.permission.READ_CALENDAR");
			extraUserActions.add(
					"net.ixletro.android.tasker.CALARUM");
		}

		if (tdSpawn.isActiveTask(
				567))
		{
			permissions.add("android.permission.WRITE_CALENDAR");
			permissions.add(
					"android.permission.READ_CALENDAR");
		}

		if (tdSpawn.isActiveTask(
				18))
		{
			permissions.add(
					"android.permission.RESTART_PACKAGES");
			permissions.add(
					"android.permission.KILL_BACKGROUND_PROCESSES");
		}

		if (
				tdSpawn.isActiveTask(
						439)
		)
		{
			permissions.add(
					"android.permission.ACCESS_WIMAX_STATE");
			permissions.add(
					"android.permission.CHANGE_WIMAX_STATE");
		}

		// Required variable 98 adds the WiMAX state read without the change permission.
		if (
				reqdItems.contains(
						TaskerVariables.getVarName(98)))

		{
			permissions.add(
					"android.permission.ACCESS_WIMAX_STATE");
			permissions.add("android.permission.ACCESS_NETWORK_STATE");
		}

		// system overlay
		if (hasOverlayScene(
				tdSpawn,
				true) ||
				tdSpawn.isActiveTask(
						15) ||
				hasScriptAction(
						tdSpawn,
						"lock")
		)
			permissions.add("android.permission.SYSTEM_ALERT_WINDOW");

		// WAKE_LOCK is added unconditionally, so permissions is never empty after this method.
		permissions.add(
				"android.permission.WAKE_LOCK");
	}

	/**
	 * Moves every custom icon of project 0 into a spare drawable name of the package. It visits
	 * the project icon, then scene action bar icons and image, slider, button, list and doodle
	 * elements, then task icons and icon arguments; since names are taken from the front of one
	 * list, this order decides which icon gets which name. Returns false when a string argument
	 * names an image file that does not exist; running out of names only logs a warning.
	 */
	private static boolean convertIcons(List commands, Context ctx, TaskerData tdSpawn, Project project,
			String bldDir,
			List list,
			Set itemIconNames)
	{
		boolean ok = true;
		
		// to make sure not try to convert same icon twice
		HashMap iconsConverted =
				new HashMap();

		String drawableBase =
				joinPath(
						joinPath(bldDir, "res"),
						"drawable");

		// free drawable names that converted icons can take over
		List iconNames = new ArrayList();
		// Spare names are plain png drawables not kept by addIconDeleteCommands; nine-patch files
		// are excluded, e.g. "foo.png" yields "foo" while "bar.9.png" is skipped.
		for (Object o: list)
		{
			String sf = (String) o;
			if (sf.endsWith(".png") &&
					!sf.endsWith(".9.png"))
			{
				// Drops the 4-character ".png" suffix to get the resource name, as getIdentifier
				// expects.
				String name = sf.substring(0, sf.length() - 4);
				if (!itemIconNames.contains(name) && !Arrays.asList(builtinIconNames).contains(name))
					iconNames.add(name);
			}
		}

		if (project.hasIcon())
			convertIcon("proj",
					commands, ctx, project.getIcon(), drawableBase, iconNames, iconsConverted);

		for (Content s: (ArrayList<Content>) tdSpawn.getSceneList(0, true))
		{
			if (s.hasPropsDisplay())
				convertIcon("ab icon",
						commands, ctx, s.getActionBarIcon(), drawableBase, iconNames,
						iconsConverted);

			for (int i = 0; i < s.getElementCount(); i++)
			{
				SceneElement e =
						s.elementAt(i);

				if (e.getType() == ElementKind.IMAGE)
				{
					convertIcon("image el",
							commands, ctx, ((ImageElement) e).getImage(), drawableBase,
							iconNames,
							iconsConverted);
				} else if (e.getType() == ElementKind.SLIDER)
				{
					SliderElement bArc = (SliderElement) e;
					if (bArc.usesCustomThumb())
						convertIcon("slider el",
								commands, ctx, bArc.getThumbElement(), drawableBase, iconNames,
								iconsConverted);
				} else if (e.getType() == ElementKind.BUTTON)
				{
					ButtonElement bt = (ButtonElement) e;
					if (bt.isIconEnabled())
						convertIcon("button el",
								commands, ctx, bt.getFilterCount(), drawableBase, iconNames,
								iconsConverted);
				} else if (e.isList())
				{

					ListElement2 pelt = ((ListElement2) e);

					Iterator ili2 =
							pelt.getItems().iterator();
					while (ili2.hasNext())
					{
						ListItem ii = (ListItem) ili2.next();

						if (ii.hasIcon())
							convertIcon("list el",
									commands, ctx, ii.getIcon(), drawableBase, iconNames,
									iconsConverted);

					}
				} else if (e.getType() == ElementKind.DOODLE)
				{
					convertIcon("doodle el",
							commands, ctx, ((DoodleElement) e).getElementBase(), drawableBase,
							iconNames,
							iconsConverted);
				}
			}

		}

		for (Task2 t: (ArrayList<Task2>) tdSpawn.getTasksIn(0))
		{
			if (t.hasIcon())
				convertIcon("task",
						commands, ctx, t.getIcon(), drawableBase, iconNames,
						iconsConverted);

			// icon args, and string args whose 'b' option marks them as an image path
			for (TaskAction a: (List<TaskAction>) t.getActions())
			{
				for (int ii = 0; ii < a.getArgCount(); ii++)
				{

					// Argument type 4 is converted as an icon spec; a type 1 string argument is
					// treated as an image path only when its option default for that code and
					// position is "b".
					if (a.getArgType(ii) == 4)
					{
						convertIcon("icon arg",
								commands, ctx, a.getDataArg(ii), drawableBase, iconNames,
								iconsConverted);
					} else if (a.getArgType(ii) == 1)
					{
						if (ActionSpecs.getOptionDefault(a.getCode(), ii).equals("b"))
						{
							String path = a.getStringArg(ii).getValue();
							if (!TextUtils.isEmpty(path))
							{
								String absPath =
										TaskerUtils.absolutePath(path);
								File f = new File(absPath);
								
								// A missing file marks the run as failed and leaves the argument
								// unchanged; an empty path is skipped without affecting the
								// result.
								if (f.exists() )
								{
									ComponentSpec icon =
											new ComponentSpec();
									icon.setFilePath(absPath);
									int convertedID = 
											convertIcon("image string",
											commands, ctx,
											icon,
											drawableBase, iconNames,
											iconsConverted);

									// On success the string argument is replaced by an icon URI
									// naming the converted ID, so the built app loads the image
									// from its own resources instead of the original file.
									if (convertedID > 0)
										a.setStringArg(ii, 
												StringUtil2.makeIconUri(
														PackageUtil.getAppPackage(),
														Integer.toString(convertedID)).toString());
								}
								else
									ok = false;
							}
						}
					}
				}
			}
		}

		return ok;
	}

	/**
	 * Mirrors the res entries under srcBase with placeholder content for the manifest compile. The
	 * directory is the entry's parent with the leading "res/" removed, created once per directory
	 * through dstDirs. Xml files become "<resources/>", png files are copied from pngPath, and
	 * other files are copied from their unpacked copy in bld. For example
	 * "res/drawable-hdpi/a.9.png" becomes srcBase/drawable-hdpi/a.8.png copied from pngPath.
	 */
	private static boolean addCopyCommands(List commands, List entries, String srcBase, String pngPath)
	{
		Set dstDirs = new HashSet();
		for (Object o : entries)
		{
			String path = (String) o;
			File f = new File(path);
			String filename = f.getName();
			String dir = joinPath(srcBase,
					f.getParent().substring(("res" + File.separator).length()));
			String dstFilePath = 
					joinPath(dir, filename);

			if (!dstDirs.contains(dir))
			{
				addCommand(commands, 'n', dir);
				dstDirs.add(dir);
			}

			if (filename.endsWith(".xml"))
				addCommand(commands, 'w', "<resources/>", dstFilePath);
			else
			{
				String resPath = joinPath("bld", path);

				if (filename.endsWith(".png"))
				{
					// all drawables become the transparent icon
					if (filename.endsWith(".9.png"))
						// nine-patch names end in .8.png instead
						dstFilePath = joinPath(dir,
								filename.replaceAll("9\\.png$", "8.png"));

					// Every png, nine-patch or not, takes its content from the single transparent
					// image.
					resPath = pngPath;
				}

				addCommand(commands, 'c', resPath, dstFilePath);
			}
		}

		return false;
	}

	/**
	 * True when any builtin variable name in names has an index in the inclusive range; other
	 * names are ignored. With range 8 to 11, a set holding the builtin variable of index 10 gives
	 * true.
	 */
	private static boolean anyCodeInRange(Set names, int firstCode, int lastCode)
	{
		boolean test = false;

		for (Object otn : names)
		{
			String s = (String) otn;

			if (!TaskerVariables.isBuiltIn(s))
				continue;

			int iVarIndex =
					TaskerVariables.getVarIndex(s);

			if (iVarIndex >= firstCode &&
					iVarIndex <= lastCode)
			{
				test =
						true;
				break;
			}

		}

		return test;
	}

	/**
	 * True when any active code-902 action has argument 0 equal to codeTaskArg or to 2, so an
	 * action with 2 matches every queried code.
	 */
	private static boolean hasSpecialTaskArg(TaskerData tdSpawn, int codeTaskArg)
	{
		boolean found = false;

		for (TaskAction ta: (List<TaskAction>) collectActionsByCode(
				tdSpawn,
				902))

		{
			int taskCode =
					ta.getIntArg(
							0).getValue();
			if (taskCode == codeTaskArg ||
					// any
					taskCode == 2)
			{
				found = true;
				break;
			}

		}

		return found;
	}

	/**
	 * True when argument 0 of any active code-115 action falls in the inclusive range from
	 * firstCode to lastCode.
	 */
	private static boolean hasTaskArgInRange(TaskerData tdSpawn, int firstCode, int lastCode)
	{
		boolean found = false;

		for (TaskAction ta: (List<TaskAction>) collectActionsByCode(
				tdSpawn,
				115))


		{
			int taskCode =
					ta.getIntArg(
							0)
							.getValue();
			if (taskCode >= firstCode &&
					taskCode <= lastCode)
			{
				found =
						true;
				break;
			}
		}

		return found;
	}

	/**
	 * Shared by collectManifestComponents and addPrunePaths so the accessibility service and its
	 * xml file are decided by the same test.
	 */
	private static boolean needsNotificationAccess(TaskerData td, Set reqdItems)
	{
		return
				td.isReferencedContext(
						462) ||
						td.isReferencedContext(
								2000) ||
						td.isReferencedContext(
								461) ||
						td.isReferencedContext(
								463) ||
						reqdItems.contains(
								TaskerVariables.getVarName(60)) ||
						reqdItems.contains(
								TaskerVariables.getVarName(99));
	}

	/**
	 * Returns the actions with matchCode from every task in project 0, in task and action order,
	 * or an empty list when isActiveTask reports the code inactive. Every code-based helper in
	 * this class goes through here, so an inactive code is never inspected further.
	 */
	private static List collectActionsByCode(TaskerData td, int matchCode)
	{
		List matches = new ArrayList();

		if (td.isActiveTask(
				matchCode))
		{
			List projectTasks = td.getTasksIn(0);
			for (Object otask : projectTasks)
			{

				Task2 task = (Task2) otask;

				for (TaskAction ta: (List<TaskAction>) task.getActions())
					if (ta.getCode() == matchCode)
						matches.add(ta);
			}
		}

		return matches;
	}

	/**
	 * Runs collectManifestComponents with an empty required-item set and throwaway lists,
	 * returning only the permissions; with that empty set, no permission tied to a variable name
	 * is added.
	 */
	public static Set collectRequiredPermissions(TaskerData tdSpawn, boolean debuggable)
	{
		HashSet permits =
				new HashSet();
		HashSet requiredItems =
				new HashSet();
		collectManifestComponents(
				tdSpawn,
				false,
				requiredItems,
				new ArrayList(),
				new ArrayList(),
				new ArrayList(),
				permits,
				new HashSet(),
				new ArrayList(),
				null);
		return permits;
	}

	public static boolean isAppFactoryInstalled(Context ctx)
	{
		return PackageUtil.isPackageInstalled(
				ctx.getPackageManager(),
				"net.ixletro.android.appfactory");
	}

	/**
	 * setReadable(true, false) grants read access to all users rather than only the owner; its
	 * boolean result is not checked, and an empty path does nothing.
	 */
	public static void makeApkReadable(Context ctx)
	{
		// make own package readable by everyone
		String pkgPath = ctx.getPackageCodePath();
		if (!TextUtils.isEmpty(pkgPath))
		{
			File file =
					new File(pkgPath);
			file.setReadable(true, false);
		}
	}

	// true if an action with the code has an http(s) URL in its string arg
	private static boolean hasUrlArgInCode(TaskerData td, int code, int urlarg)
	{
		boolean uses = false;

		for (TaskAction a: (List<TaskAction>) collectActionsByCode(td, code))
		{
			String str = a.getStringArg(urlarg).getValue();
			if (str.contains(
					"http://") ||
					str.contains(
							"https://"))
			{
				uses =
						true;
				break;
			}
		}

		return uses;
	}

	/**
	 * Casts every context of type 3 to LocationElement; only "gps" and "network" can match, so any
	 * other name returns false.
	 */
	private static boolean hasLocationProvider(TaskerData td, String name)
	{
		boolean uses = false;

		for (TaskerItem el: (List<TaskerItem>) td.getContextsOfType(3))
		{
			LocationElement el2 = (LocationElement) el;
			if (el2.usesGps() && name.equals("gps"))
			{
				uses =
						true;
				break;
			} else if (el2.usesNetwork() && name.equals("network"))
			{
				uses =
						true;
				break;
			}

		}

		return uses;
	}

	/**
	 * True when string argument 0 of any active code-129 action uses actionName according to
	 * ErrorUtils.scriptHasAction.
	 */
	private static boolean hasScriptAction(TaskerData td,
			String actionName
	)
	{
		boolean uses = false;

		for (TaskAction a: (List<TaskAction>) collectActionsByCode(td, 129))
		{
			String str = a.getStringArg(0).getValue();

			if (ErrorUtils.scriptHasAction(str, actionName))
			{
				uses = true;
				break;
			}
		}

		return uses;
	}

	/**
	 * true if a scene is shown as an overlay (blockingTypeOnly true)
	 * or as a non-overlay (blockingTypeOnly false)
	 */
	private static boolean hasOverlayScene(TaskerData td, boolean blockingTypeOnly)
	{
		boolean uses = false;

		for (TaskAction a: (List<TaskAction>) collectActionsByCode(
				td,
				
				47))
		{
			// Argument 1 is compared with the ordinals of the three overlay kinds; with
			// blockingTypeOnly false, the first action showing any other kind makes the result
			// true.
			int dType = a.getIntArg(
					1).getValue();

			boolean overlay =
					dType == ElementListener.Overlay.ordinal() ||
							dType == ElementListener.OverlayBlocking.ordinal() ||
							dType == ElementListener.OverlayBlockingFullDisplay.ordinal();

			if (overlay && blockingTypeOnly ||
					!overlay && !blockingTypeOnly)
			{
				uses = true;
				break;
			}
		}

		// check scripts
		if (!uses)
		{
			for (TaskAction a: (List<TaskAction>) collectActionsByCode(
					td,
					129))

			{
				// Script text counts as an overlay only when it contains "showScene" and one of
				// the three overlay display type names; with blockingTypeOnly false, any code-129
				// script without such a call, for example one that only vibrates, makes the result
				// true.
				String str = a.getStringArg(0).getValue();
				boolean overlay =
						str.contains(
								"showScene") &&
								(str.contains(Content.displayTypeNames[ElementListener.Overlay.ordinal()]) ||
								str.contains(Content.displayTypeNames[ElementListener.OverlayBlocking.ordinal()]) ||
								str.contains(Content.displayTypeNames[ElementListener.OverlayBlockingFullDisplay.ordinal()]));

				if (overlay && blockingTypeOnly ||
						!overlay && !blockingTypeOnly)
				{
					uses = true;
					break;
				}
			}
		}

		return uses;
	}
}

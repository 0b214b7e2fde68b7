/*
 * Builds a task from action codes, queues it with ExecuteService.execute, and runs the queue on a
 * worker thread. The test then checks what the task left behind: files, the variables Bundle
 * passed in, stored globals and broadcasts. runQueued stands in for the started service, so every
 * test calls it after execute. While the queued thread runs, the main test thread supplies the
 * outside inputs the actions wait for: an HTTP server, simulated GPS fixes, looper idling and the
 * script proxy activity.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.*;
import static net.ixletro.android.tasker.ExecuteServiceTest.act;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class DataActionsTest
{
	private Main main;
	private File dir;

	@Before
	public void setUp()
	{
		Context c = RuntimeEnvironment.getApplication();
		TaskerUtils.getPrefs(c).edit().putBoolean("anm", false).commit();
		// Both stores are emptied and external storage is marked mounted before Main is built, so
		// every test starts from empty data and can create files under the external "data" folder.
		TaskerData.clearInstance(StoreKind.Active, false);
		TaskerData.clearInstance(StoreKind.Passive, false);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		main = Robolectric.buildActivity(Main.class).setup().get();
		dir = new File(Environment.getExternalStorageDirectory(), "data");
	}

	/** Runs the queued tasks in a thread, as the started service would (startService only records here). */
	private static Thread runQueued()
	{
		// A fresh service instance per call; ServiceRunnable drains the queue on the new thread,
		// so callers must join the returned thread before asserting.
		final ExecuteService service = Robolectric.buildService(ExecuteService.class).create().get();
		Thread t = new Thread(new ServiceRunnable(service));
		t.start();
		return t;
	}

	@Test
	public void aTaskFromMainWritesListsZipsCryptsFetchesRunsShellAndGetsAFix() throws Exception
	{
		// Port 0 lets the system pick a free port, which the fetch action reads back from
		// getAddress(); the handler echoes "page " plus the raw query, so a request with q=1
		// yields "page q=1".
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/page", ex -> {
			byte[] body = ("page " + ex.getRequestURI().getQuery()).getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		String note = dir + "/note.txt";
		// an archive whose second entry climbs out of its folder
		File box = new File(dir.getParentFile(), "box");
		box.mkdirs();
		File parts = new File(box, "parts.zip");
		try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(parts)))
		{
			zip.putNextEntry(new java.util.zip.ZipEntry("part.txt"));
			zip.putNextEntry(new java.util.zip.ZipEntry("../outside.txt"));
		}
		// Actions run in order, so later ones act on the note the first write leaves: "hello
		// %name" expands to "hello ann", 9 bytes, which is the "9" expected in %size, and the
		// "*.txt" listing puts the note's path in %files1.
		TaskAction[] actions = {
			act(409, dir.toString()),
			act(410, note, "hello %name", false, false),
			act(412, dir.toString(), "*.txt", false, "%files"),
			act(420, note, false, 9),
			act(423, "", "secret"),
			act(434, note, ""),
			act(435, note + ".tec", ""),
			act(118, "127.0.0.1:" + server.getAddress().getPort(), "page", "q=1", "", 5),
			act(123, "echo shell %name", 10, false, "%out"),
			// more output than a pipe holds
			act(123, "seq 30000", 5, false, "%lines"),
			act(115, 3, note, "%size"),
			act(902, 0, 10, false, false),
			act(422, parts.toString()),
		};
		Bundle vars = new Bundle();
		vars.putString("%name", "ann");
		// The task writes its local results (%files, %out, %lines, %size) into vars, which is why
		// the assertions read them from this same Bundle after the thread ends.
		ExecuteService.execute(main, actions, 5, false, vars, "Data");

		Thread run = runQueued();
		LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(51.5);
		fix.setLongitude(-0.1);
		fix.setAccuracy(5);
		// The location action blocks until a fix arrives, so each pass sends a fix with a current
		// time and idles the main looper so listeners receive it; 200 passes of 50 ms give the
		// task about 10 seconds before the thread is declared stuck.
		for (int i = 0; run.isAlive() && i < 200; i++)
		{
			fix.setTime(System.currentTimeMillis());
			shadowOf(lm).simulateLocation(fix);
			shadowOf(Looper.getMainLooper()).idle();
			run.join(50);
		}
		server.stop(0);
		assertFalse(run.isAlive());

		assertEquals("hello ann", TaskerUtils.readFileText(new File(note)));
		assertEquals(note, vars.getString("%files1"));
		assertTrue(new File(note + ".zip").length() > 0);
		assertTrue(new File(note + ".tec").length() > 0);
		assertEquals("page q=1", TaskerVariables.getStoredOrEmpty(main, "%HTTPD"));
		assertEquals("200", TaskerVariables.getStoredOrEmpty(main, "%HTTPR"));
		assertEquals("shell ann", vars.getString("%out"));
		assertTrue(vars.getString("%lines").endsWith("\n30000"));
		assertEquals("9", vars.getString("%size"));
		assertEquals("51.5,-0.1", TaskerVariables.resolveValue(main, "%LOC", ""));
		// An empty listener list shows the location action unregistered after its fix.
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		assertTrue(new File(box, "part.txt").exists());
		assertFalse(new File(dir.getParentFile(), "outside.txt").exists());
	}

	@Test
	public void aJavaScriptletEndsAtItsTimeoutSinceTheWebViewRunsNoScript() throws Exception
	{
		Bundle vars = new Bundle();
		ExecuteService.execute(main, new TaskAction[] { act(129, "tk.setLocal('x', '1');", "", true, 2) }, 5, false, vars, "Js");
		Thread run = runQueued();
		Intent started = null;
		// The script action starts a proxy activity from the worker thread; polling 100 times at
		// 20 ms waits about 2 seconds for that start.
		for (int i = 0; started == null && i < 100; i++, Thread.sleep(20))
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(started);
		ProxyTransparent proxy = Robolectric.buildActivity(ProxyTransparent.class, started).setup().get();
		ShadowWebView web = shadowOf(proxy.webView);
		assertTrue(web.getLastLoadDataWithBaseURL().data.contains("tk.setLocal('x', '1');"));
		assertNotNull(web.getJavascriptInterface("tk"));

		// Robolectric's WebView runs no JavaScript, so tk.setLocal never fires; advancing the main
		// looper by the action's 2-second timeout is what ends the action, finishes the proxy and
		// leaves %x unset.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		run.join(5000);
		assertFalse(run.isAlive());
		assertTrue(proxy.isFinishing());
		assertNull(vars.getString("%x"));
	}

	/** Installs plugin "Plug" (package org.example.plug). */
	static void installPlugin(Context c)
	{
		ResolveInfo info = new ResolveInfo();
		info.nonLocalizedLabel = "Plug";
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "org.example.plug";
		info.activityInfo.name = "org.example.plug.Edit";
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = "org.example.plug";
		// Registering the resolve info for the edit-setting action makes "Plug" discoverable by
		// the package manager as a plugin whose package is org.example.plug.
		shadowOf(c.getPackageManager()).addResolveInfoForIntent(
				new Intent("com.twofortyfouram.locale.intent.action.EDIT_SETTING"), info);
	}

	/** The plugin setting fired last, or null. */
	static Intent lastFired()
	{
		Intent fired = null;
		// Every recorded broadcast is scanned and the last fire-setting match wins, so an earlier
		// fire from the same test does not mask the newest one.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if ("com.twofortyfouram.locale.intent.action.FIRE_SETTING".equals(i.getAction()))
				fired = i;
		return fired;
	}

	@Test
	public void aPluginActionFiresItsSettingAtThePluginItsRegistryEntryNames() throws Exception
	{
		installPlugin(main);
		TaskAction plugin = act(1005, null, "blurb", "Plug");
		Bundle setting = new Bundle();
		setting.putString("say", "hi %name");
		plugin.setExtraArg(0, setting);
		// The registry entry tells the runner which plugin receives the setting; "hi %name" must
		// come back expanded to "hi ann", proving variables are replaced inside the plugin Bundle.
		ConditionRegistry.register(plugin, 1005, IconType.Action);
		Bundle vars = new Bundle();
		vars.putString("%name", "ann");
		ExecuteService.execute(main, new TaskAction[] { plugin }, 5, false, vars, "Plugin");
		runQueued().join(5000);

		Intent fired = lastFired();
		assertNotNull(fired);
		assertEquals("org.example.plug", fired.getPackage());
		assertEquals("hi ann", fired.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE").getString("say"));
	}

	/**
	 * Native graphics mode makes Robolectric decode and encode real bitmaps, so the saved file's
	 * bounds reflect the rotation.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void anImageIsLoadedRotatedAndSaved() throws Exception
	{
		dir.mkdirs();
		File in = new File(dir, "in.png"), out = new File(dir, "out.png");
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 20, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", in);
		TaskAction load = act(188);
		load.getDataArg(0).setFilePath(in.toString());
		ExecuteService.execute(main, new TaskAction[] { load, act(191, 1, 1), act(187, out.toString(), 90) }, 5, false, new Bundle(), "Image");
		runQueued().join(5000);

		// inJustDecodeBounds reads only the size of the saved image: the 40 by 20 input, turned by
		// 90, must come out 20 wide and 40 high.
		android.graphics.BitmapFactory.Options o = new android.graphics.BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		android.graphics.BitmapFactory.decodeFile(out.toString(), o);
		assertEquals(20, o.outWidth);
		assertEquals(40, o.outHeight);
	}
}

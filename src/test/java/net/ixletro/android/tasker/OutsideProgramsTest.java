/*
 * Tests exporting a project as an app and keystore handling through the app factory activity, and
 * the licence check at start. Each test drives Main's menu and text dialog, lets Factory answer
 * the request Main started, then checks files, preferences, dialogs or logs.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;

import net.ixletro.android.appfactory.Factory;
import net.ixletro.android.licence.LicenceServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Export as app through the app factory stand-in, keystores, and the licence check at start. */
@RunWith(RobolectricTestRunner.class)
public class OutsideProgramsTest
{
	private Context c;

	@Before
	public void setUp()
	{
		// Fresh context from the shared Main test reset.
		c = MainTest.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PackageInfo factory = new PackageInfo();
		factory.packageName = "net.ixletro.android.appfactory";
		// Registers a package under the factory's name, so Main finds the factory installed.
		shadowOf(c.getPackageManager()).installPackage(factory);
	}

	/** Runs the factory stand-in on the intent Main started last and hands its answer back to Main. */
	private static Intent runFactory(Main m)
	{
		// The intent Main last started for a result; Factory is built from it and its result code
		// and intent are handed back to Main.
		Intent sent = shadowOf(m).getNextStartedActivityForResult().intent;
		Factory f = Robolectric.buildActivity(Factory.class, sent).create().get();
		shadowOf(m).receiveResult(sent, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
		return sent;
	}

	private static void enter(Main m, String text)
	{
		// Main's open popup must be the text dialog; clicking it submits the text typed in.
		TextInputDialog d = (TextInputDialog)m.popup;
		d.field.setText(text);
		d.onClick(null);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void projectIsExportedAsAppThroughTheFactory() throws Exception
	{
		MainTest.fill(c, TaskerData.getPassive(c), "Night");
		// a notification whose icon was typed as a path
		TaskAction notify = new TaskAction(523);
		notify.getDataArg(2).setValue("/sdcard/bell.png");
		TaskerData.getPassive(c).getItemByName("QuietNight").addAction(notify);
		// this app's package, readable by its owner only until the export
		File apk = new File(c.getPackageCodePath());
		apk.setReadable(false, false);
		apk.setReadable(true, true);
		Main m = Robolectric.buildActivity(Main.class).setup().get();

		shadowOf(m).clickMenuItem(10);
		enter(m, "com.example.night");
		assertEquals("com.example.night", m.data.getProject(0).getExtraData().getPackageName());
		// The first factory round makes the automatic keystore; the second builds the app.
		Intent keystore = runFactory(m);
		assertTrue(keystore.getStringArrayListExtra("commands").get(0).startsWith("kBKS"));
		assertTrue(KeystoreManager.hasAutoKeystore(c));

		Intent build = runFactory(m);
		File out = new File(build.getStringExtra("outDir"));
		assertTrue(TaskerUtils.readFileText(new File(out, "bld/assets/kid/data.xml")).contains("/sdcard/bell.png"));
		assertTrue(Files.getPosixFilePermissions(apk.toPath()).contains(PosixFilePermission.OTHERS_READ));
		String manifest = TaskerUtils.readFileText(new File(out, "tmp/AndroidManifest.xml"));
		assertTrue(manifest, manifest.contains("com.example.night"));
		assertTrue(build.getStringArrayListExtra("commands").toString()
				.contains("keystore.auto____Cert____<keystore-password>____<cert-password>"));
	}

	@Test
	public void userKeystoreIsMadeByTheFactoryAndShowsItsFingerprint()
	{
		Main m = Robolectric.buildActivity(Main.class).setup().get();
		shadowOf(m).clickMenuItem(5);
		enter(m, "secret");
		runFactory(m);
		assertTrue(KeystoreManager.hasUserKeystore(c));

		shadowOf(m).clickMenuItem(6);
		enter(m, "secret");
		String shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// Sixteen two-digit uppercase hex groups separated by colons, such as "0A:1B:…:FF".
		assertTrue(shown, shown.matches("([0-9A-F]{2}:){15}[0-9A-F]{2}"));
	}

	@Test
	public void licenceCheckAtStartIsRefusedByTheServer() throws Exception
	{
		LicenceServer server = new LicenceServer();
		try
		{
			SharedPreferences prefs = c.getSharedPreferences(Constants.PREFS_NAME, 0);
			// Points the check at the local server, and the stored validated time makes Main check
			// at start.
			prefs.edit().putString(Licence.SERVER_PREF, server.getUrl()).putLong(LicenceKeys.VALIDATED_TIME, 1L).commit();
			Robolectric.buildActivity(Main.class).setup();
			boolean warned = false;
			// Polls every 20 ms, idling the main looper, until the warning is logged or 200 tries
			// (about 4 seconds) have passed.
			for (int i = 0; i < 200 && !warned; i++)
			{
				Thread.sleep(20);
				ShadowLooper.idleMainLooper();
				for (ShadowLog.LogItem item : ShadowLog.getLogs())
					warned |= item.msg.contains("server reports key no longer valid");
			}
			// 499 on the start's check (mode 1, errors not shown): a warning only, no revoke, nothing shown
			assertTrue(warned);
			assertEquals(1, server.requests.size());
			assertTrue(prefs.contains(LicenceKeys.VALIDATED_TIME));
			assertNull(ShadowToast.getLatestToast());
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		}
		finally
		{
			// The server is stopped even if an assertion fails.
			server.stop();
		}
	}
}

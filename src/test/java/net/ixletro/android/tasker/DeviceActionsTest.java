/*
 * Runs one temporary task, built from a started Main activity, whose actions reach into the
 * device, then reads what Robolectric's shadows recorded: the posted notification, the music
 * stream volume, the brightness setting, the Wi-Fi state, the camera screen that writes the photo,
 * the send intent carrying it, and the error text an unavailable action leaves. runTask only
 * queues the task and ExecuteServiceTest.drive runs it on the test thread, so every check comes
 * after drive returns.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DeviceActionsTest
{
	@Test
	public void aTaskStartedFromMainLeavesEachEffectOnTheDevice() throws Exception
	{
		Main m = Robolectric.buildActivity(Main.class).setup().get();
		// The shadow camera gets an entry with id 0, and the app availability check is rerun with
		// true, before any action is built.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		ActionSpecs.checkAppsInstalled(m, true);
		File photo = new File(m.getCacheDir(), "shot.jpg");

		Task2 t = TaskerData.newTempTask();
		t.setName("Device");
		TaskAction notify = new TaskAction(523);
		notify.setStringArg(0, "Hello");
		notify.setStringArg(1, "from a task");
		t.addAction(notify);
		TaskAction volume = new TaskAction(307);
		volume.setIntArg(0, 5);
		t.addAction(volume);
		TaskAction brightness = new TaskAction(810);
		brightness.setIntArg(0, 40);
		t.addAction(brightness);
		TaskAction wifi = new TaskAction(425);
		wifi.setBoolArg(0, false);
		t.addAction(wifi);
		TaskAction takePhoto = new TaskAction(101);
		takePhoto.setStringArg(1, photo.getPath());
		// This action is added ahead of takePhoto, which was built above, and both use the same
		// cache file path. The send intent read later carries that file as its stream.
		t.addAction(ExecuteServiceTest.act(111, "555", "Hi", "see this", photo.getPath()));
		t.addAction(takePhoto);
		// Load Last App is never available; its error is read by the action after it
		TaskAction unavailable = new TaskAction(22);
		// With setSilent(false) the task carries on past this action's failure, so the next action
		// still runs and can copy the error into %Err.
		unavailable.setSilent(false);
		t.addAction(unavailable);
		TaskAction readError = new TaskAction(547);
		readError.setStringArg(0, "%Err");
		readError.setStringArg(1, "%err:%errmsg");
		t.addAction(readError);
		ExecuteService.runTask(m, t, true);
		ExecuteServiceTest.drive();

		// alert
		Notification n = shadowOf((NotificationManager)m.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("Hello", n.extras.getString(Notification.EXTRA_TITLE));
		// audio
		assertEquals(5, ((AudioManager)m.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
		// display
		assertEquals(40, Settings.System.getInt(m.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
		// radios
		assertFalse(((WifiManager)m.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());
		// media: the photo is taken by the camera activity the action starts
		Intent started = shadowOf(m.getApplication()).getNextStartedActivity();
		// The photo file only exists once the camera proxy activity is built from the started
		// intent and the main looper idles. By then the proxy is finishing itself.
		assertEquals(CameraProxy.class.getName(), started.getComponent().getClassName());
		CameraProxy proxy = Robolectric.buildActivity(CameraProxy.class, started).setup().get();
		ShadowLooper.idleMainLooper();
		assertTrue(photo.exists());
		assertTrue(proxy.isFinishing());
		// phone: MMS compose's send screen, with the photo attached
		Intent mms = shadowOf(m.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mms.getAction());
		assertEquals("555", mms.getStringExtra("address"));
		assertEquals(android.net.Uri.fromFile(photo), mms.getParcelableExtra(Intent.EXTRA_STREAM));
		// the unavailable action's error
		assertEquals("7:" + ActionSpecs.getActionDisplayName(22) + ": " + ResourceUtils.getString(m, 694),
				TaskerVariables.getValueOrDefault(m, "%Err", null, null));
	}
}

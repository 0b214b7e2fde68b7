package net.ixletro.android.tasker;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;

import java.io.File;
import java.util.List;

/**
 * Takes the photo of action 101: opens the camera the intent names, sets its flash, white
 * balance, focus and scene modes and picture size, takes one picture, writes it to the file and
 * finishes. A camera error or the screen going off ends it early.
 */
public class CameraProxy extends Activity implements Camera.PictureCallback {
	private Camera camera = null;
	private ScreenOffReceiver screenOff = null;

	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		// Registered before the camera is opened, so turning the screen off during setup also ends
		// the activity.
		screenOff = new ScreenOffReceiver(this);
		registerReceiver(screenOff, new IntentFilter(Intent.ACTION_SCREEN_OFF));
		try {
			camera = Camera.open(getIntent().getIntExtra("camera", 0));
			camera.setErrorCallback(new CameraErrorCallback(this));
			camera.setParameters(withSettings(camera.getParameters()));
			// A detached SurfaceTexture lets the preview run without a visible view. The preview
			// must be running before takePicture.
			camera.setPreviewTexture(new SurfaceTexture(0));
			camera.startPreview();
			// The picture is taken from a handler message instead of here, so it happens after
			// onCreate returns.
			new CameraHandler(this).sendEmptyMessage(0);
		} catch (Exception e) {
			Logger.logWarn("CameraProxy", "camera: " + e.getMessage());
			// Any setup failure, including a bad extra, releases whatever was opened and finishes.
			end(this, "open", EventLevel.Error);
		}
	}

	@Override
	protected void onDestroy() {
		release();
		super.onDestroy();
	}

	/** Releases the camera and unregisters the screen-off receiver, each once. */
	private void release() {
		if (camera != null)
			camera.release();
		// Nulling both fields makes release run once, since end and onDestroy both call it.
		camera = null;
		if (screenOff != null)
			unregisterReceiver(screenOff);
		screenOff = null;
	}

	private Camera.Parameters withSettings(Camera.Parameters p) {
		// Must hold one table index per CameraParam, in ordinal order.
		int[] values = getIntent().getIntArrayExtra("params");
		String[][] names = { ActionSpecs.flashModeNames, ActionSpecs.whiteBalanceNames, ActionSpecs.focusModeNames, ActionSpecs.sceneModeNames };
		for (CameraParam param : CameraParam.values()) {
			// A mode the camera does not support is skipped, and the camera keeps its own setting.
			String name = names[param.ordinal()][values[param.ordinal()]];
			switch (CameraParamSwitchMap.caseNumbers[param.ordinal()]) {
			case 1:
				if (supports(p.getSupportedFlashModes(), name))
					p.setFlashMode(name);
				break;
			case 2:
				if (supports(p.getSupportedWhiteBalance(), name))
					p.setWhiteBalance(name);
				break;
			case 3:
				if (supports(p.getSupportedFocusModes(), name))
					p.setFocusMode(name);
				break;
			case 4:
				if (supports(p.getSupportedSceneModes(), name))
					p.setSceneMode(name);
				break;
			}
		}
		// Expects text such as "1920x1080". Any other shape keeps the camera's default size, and
		// parts that are not numbers throw.
		String[] size = getIntent().getStringExtra("size").split("x");
		if (size.length == 2)
			p.setPictureSize(Integer.parseInt(size[0].trim()), Integer.parseInt(size[1].trim()));
		return p;
	}

	private static boolean supports(List<String> modes, String mode) {
		return modes != null && modes.contains(mode);
	}

	/** Takes the picture; CameraHandler calls it once the preview runs. */
	static void takePicture(CameraProxy proxy) {
		proxy.camera.takePicture(null, null, proxy);
	}

	@Override
	public void onPictureTaken(byte[] data, Camera c) {
		boolean written = TaskerUtils.writeBytes(data, new File(getIntent().getStringExtra("file")));
		// Either way the activity ends. A failed write is logged at Error level.
		end(this, written ? "done" : "write", written ? EventLevel.None : EventLevel.Error);
	}

	/** Releases the camera and finishes, logging why. */
	static void end(CameraProxy proxy, String reason, EventLevel level) {
		Logger.logDebug("CameraProxy", "end: " + reason + " " + level);
		proxy.release();
		proxy.finish();
	}
}

/*
 * Watches one path with FileObserver and turns each event into an intent for
 * ReceiverStaticInternal, which MonitorService dispatches under the constructor's monitor id.
 * eventCodeToMask builds the mask passed to the constructor from an event code, and the same code
 * travels on as the sEventType extra. FileObserver reports nothing until startWatching is called.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.FileObserver;

import java.io.File;

public final class FileChangeObserver extends FileObserver {

	private File file;
	private Context context;
	private int monitorId;
	private int eventType;

	FileChangeObserver(Context cxt, String filePath, int eventType, int mask, int monitorId) {
		super(filePath, mask);
		file = new File(filePath);
		context = cxt;
		this.monitorId = monitorId;
		this.eventType = eventType;
	}

	/**
	 * Unknown codes are logged and yield mask 0. For 222, checkDirectories picks directory-entry
	 * changes (moves in or out, create, delete) instead of file content writes.
	 */
	public static int eventCodeToMask(int eventType, boolean checkDirectories) {
		int mask = 0;
		switch (eventType) {
			case 220:
				mask = FileObserver.MOVE_SELF;
				break;
			case 222:
				mask = checkDirectories ?
						FileObserver.MOVED_FROM | FileObserver.MOVED_TO |
								FileObserver.CREATE | FileObserver.DELETE :
						FileObserver.MODIFY;
				break;
			case 224:
				mask = FileObserver.CLOSE_WRITE | FileObserver.CLOSE_NOWRITE;
				break;
			case 226:
				mask = FileObserver.OPEN;
				break;
			case 228:
				mask = FileObserver.DELETE_SELF;
				break;
			case 230:
				mask = FileObserver.ATTRIB;
				break;
			default:
				Logger.logError("MyFileObserver", "eventCodeToMask: bad event code: " + eventType);
				break;
		}
		return mask;
	}

	@Override
	public final void onEvent(int event, String path) {
		Logger.logDebug("MyFileObserver", "Event: " + event + " Path " + path + " filePath " + file + " MFO: " + toString());

		// 32768 is inotify's "ignored" event: the watch was removed
		if (event != 32768) {
			Intent intent = new Intent(context, ReceiverStaticInternal.class);
			intent.setAction("net.ixletro.android.tasker.FCHANGUM");
			intent.setData(Uri.fromFile(file));
			intent.putExtra("sEventType", eventType);

			MonitorService.dispatch(context, intent, monitorId);

			// the watched file itself has gone, stop watching
			if (eventType == 220
					|| eventType == 228) {
				stopWatching();
			}
		}
	}
}

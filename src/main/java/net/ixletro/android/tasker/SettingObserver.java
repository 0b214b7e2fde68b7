/*
 * Debounces changes to one named setting. Each change makes sure SettingStore is watching the
 * setting, then restarts a timer so message 2 reaches an ObserverHandler only once timeoutMS has
 * passed with no further change. stop ends the watch and drops any pending message.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

final class SettingObserver extends ContentObserver
{
    public SettingObserver(Context c, String _settingName, long _timeoutMS, Handler h)
    {
        super(h);
        observerHandler = h;
        context = c.getApplicationContext();
        settingName = _settingName;
        timeoutMS = _timeoutMS;

        // The ObserverHandler is built around the caller's handler, and the delayed message 2 is
        // posted to it.
        myHandler = new ObserverHandler(observerHandler);
    }

    private void cancelPending()
    {
        if (myHandler.hasMessages(2))
            myHandler.removeMessages(2);
    }

    @Override public final void onChange(boolean selfChange)
    {
        // make sure the setting is being watched
        if (!SettingStore.isWatched(settingName))
            SettingStore.watch(context, settingName);
        super.onChange(selfChange);
        // Cancelling before re-posting restarts the wait. With a 500 ms timeout, changes at 0 and
        // 300 ms give a single message at 800 ms.
        cancelPending();
        myHandler.sendEmptyMessageDelayed(2, timeoutMS);
    }

    public final void stop()
    {
        if (SettingStore.isWatched(settingName))
            SettingStore.unwatch(context, settingName);
        cancelPending();
    }

    private Context context;
    private Handler observerHandler = null;
    private Handler myHandler = null;
    private String settingName;
    private long timeoutMS;

}

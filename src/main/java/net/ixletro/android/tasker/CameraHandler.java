/*
 * Triggers a picture on the CameraProxy whenever any message arrives, without looking at the
 * message contents.
 */
package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class CameraHandler extends Handler
{
    /**
     * Held weakly so that queued messages do not keep the proxy alive; once the proxy has been
     * collected, messages are dropped.
     */
    WeakReference proxyRef;

    CameraHandler(CameraProxy proxy)
    {
        proxyRef = new WeakReference(proxy);
    }

    @Override
    public final void handleMessage(Message msg)
    {
        CameraProxy proxy = (CameraProxy)proxyRef.get();
        if (proxy != null)
            CameraProxy.takePicture(proxy);
    }
}

/*
 * Reacts to a camera error by logging the numeric code and then ending the owning CameraProxy at
 * Error level, tagged as coming from the error callback.
 */
package net.ixletro.android.tasker;

import android.hardware.Camera;

final class CameraErrorCallback implements android.hardware.Camera.ErrorCallback
{
    final CameraProxy proxy;

    CameraErrorCallback(CameraProxy proxy)
    {
        this.proxy = proxy;
    }

    @Override
    public final void onError(int err, Camera camera)
    {
        Logger.logWarn("CameraProxy", "camera error: " + err);
        CameraProxy.end(proxy, "errCallback", EventLevel.Error);
    }
}

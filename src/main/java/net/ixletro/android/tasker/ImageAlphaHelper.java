/*
 * Sets an ImageView's alpha through whichever of setImageAlpha(int) or setAlpha(int) the platform
 * offers, resolving both by reflection on the first call and preferring setImageAlpha.
 */
package net.ixletro.android.tasker;

import android.widget.ImageView;

import java.lang.reflect.Method;

public final class ImageAlphaHelper {
  private static Method setImageAlphaMethod = null;
  private static Method setAlphaMethod = null;
  private static boolean initialized = false;

  public static void setImageAlpha(ImageView imageView, int alpha) {
    if (!initialized) {
      setImageAlphaMethod = Reflection.getMethodWithArgs(ImageView.class, "setImageAlpha", new Class[]{Integer.TYPE});
      setAlphaMethod = Reflection.getMethodWithArgs(ImageView.class, "setAlpha", new Class[]{Integer.TYPE});
      initialized = true;
    }
    boolean hasSetImageAlpha = setImageAlphaMethod != null;
    // If neither method exists, the fallback call gets a null method and only logs an error.
    if (hasSetImageAlpha) {
      Reflection.invokeMethod(setImageAlphaMethod, imageView, -1, alpha);
    } else {
      Reflection.invokeMethod(setAlphaMethod, imageView, -1, alpha);
    }
  }
}

/*
 * Sets a view's background drawable through setBackground(Drawable) when the platform has it and
 * otherwise through setBackgroundDrawable(Drawable), both resolved once by reflection on the first
 * call.
 */
package net.ixletro.android.tasker;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.reflect.Method;

public final class ViewBackgroundHelper {
  private static Method setBackgroundMethod = null;
  private static Method setBackgroundDrawableMethod = null;
  private static boolean initialized = false;

  public static void setBackground(View view, Drawable backgroundDrawable) {
    if (!initialized) {
      setBackgroundMethod = Reflection.getMethodWithArgs(View.class, "setBackground", new Class[]{Drawable.class});
      setBackgroundDrawableMethod = Reflection.getMethodWithArgs(View.class, "setBackgroundDrawable", new Class[]{Drawable.class});
      initialized = true;
    }
    boolean hasSetBackground = setBackgroundMethod != null;
    if (hasSetBackground) {
      // Failures from these two methods whose cause comes from android.view.ViewRootImpl are left
      // unlogged by the reflection helper.
      Reflection.invokeMethod(setBackgroundMethod, view, -1, backgroundDrawable);
    } else {
      Reflection.invokeMethod(setBackgroundDrawableMethod, view, -1, backgroundDrawable);
    }
  }
}

/*
 * Calls Spinner.setDropDownWidth(int) and setPopupBackgroundDrawable(Drawable) through reflection
 * when the platform has them. Only the two has checks run initMethods, so one of them must be
 * called before the setters; otherwise a setter sees a null method, logs an error and leaves the
 * spinner unchanged.
 */
package net.ixletro.android.tasker;

import android.graphics.drawable.Drawable;
import android.widget.Spinner;

import java.lang.reflect.Method;

public final class SpinnerHelper {
  private static Method setDropDownWidthMethod = null;
  private static Method setPopupBackgroundDrawableMethod = null;
  private static boolean initialized = false;

  public static void setDropDownWidth(Spinner spinner, int width) {
    Reflection.invokeMethod(setDropDownWidthMethod, spinner, -1, width);
  }
  public static void setPopupBackgroundDrawable(Spinner spinner, Drawable backgroundDrawable) {
    Reflection.invokeMethod(setPopupBackgroundDrawableMethod, spinner, -1, backgroundDrawable);
  }
  public static boolean hasSetPopupBackgroundDrawable() {
    initMethods();
    return setPopupBackgroundDrawableMethod != null;
  }
  public static boolean hasSetDropDownWidth() {
    initMethods();
    return setDropDownWidthMethod != null;
  }

  /**
   * Both methods are resolved once; later calls reuse the cached results, nulls included.
   */
  private static void initMethods() {
    if (!initialized) {
      setDropDownWidthMethod = Reflection.getMethodWithArgs(Spinner.class, "setDropDownWidth", new Class[]{Integer.TYPE});
      setPopupBackgroundDrawableMethod = Reflection.getMethodWithArgs(Spinner.class, "setPopupBackgroundDrawable", new Class[]{Drawable.class});
      initialized = true;
    }
  }
}

/*
 * On SDK 17 and later, resolves the static Process.myUserHandle method once and calls it to return
 * the current user handle as a plain Object, or null when the method is missing or the call fails.
 */
package net.ixletro.android.tasker;

import java.lang.reflect.Method;

public final class ProcessUserHelper {
  private static boolean initialized = false;
  private static Method myUserHandleMethod = null;

  public static boolean isAvailable() {
    if (!initialized) {
      if (TaskerUtils.getSdkVersion() >= 17) {
        myUserHandleMethod = Reflection.getOptionalMethod(android.os.Process.class, "myUserHandle");
      }
      initialized = true;
    }
    return myUserHandleMethod != null;
  }


  public static Object getMyUserHandle() {
    return Reflection.invokeMethod(myUserHandleMethod, android.os.Process.class);
  }
}

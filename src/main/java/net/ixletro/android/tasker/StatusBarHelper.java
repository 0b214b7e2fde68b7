/*
 * Expands or collapses the status bar by calling methods on the object returned for the
 * "statusbar" system service, found by reflection on that object's class. It uses the expand and
 * collapse pair when both exist, otherwise the expandNotificationsPanel and collapsePanels pair,
 * and does nothing when neither pair is complete.
 */
package net.ixletro.android.tasker;

import android.content.Context;

import java.lang.reflect.Method;

public final class StatusBarHelper {
  private static Method expandMethod = null;
  private static Method collapseMethod = null;
  private static Method expandNotificationsPanelMethod = null;
  private static Method collapsePanelsMethod = null;
  private static boolean initialized = false;

  public static void setStatusBarExpanded(Context context, boolean expand) {
    initMethods(context);
    Object statusBar = context.getSystemService("statusbar");
    if (hasExpandCollapseMethods())
      Reflection.invokeMethod(expand ? expandMethod : collapseMethod, statusBar);
    else if (hasPanelMethods())
      Reflection.invokeMethod(expand ? expandNotificationsPanelMethod : collapsePanelsMethod, statusBar);
  }

  private static boolean hasPanelMethods() {
    return expandNotificationsPanelMethod != null && collapsePanelsMethod != null;
  }

  public static boolean isStatusBarControllable(Context context) {
    initMethods(context);
    return hasExpandCollapseMethods() || hasPanelMethods();
  }

  /**
   * Resolution happens once, from the first context passed; if the service is null at that time
   * the methods stay null and are not looked up again.
   */
  private static void initMethods(Context context) {
    if (!initialized) {
      Object statusBar = context.getSystemService("statusbar");
      if (statusBar != null) {
        expandMethod = Reflection.getOptionalMethod(statusBar.getClass(), "expand");
        collapseMethod = Reflection.getOptionalMethod(statusBar.getClass(), "collapse");
        // The panel methods are looked up only when the expand and collapse pair is incomplete.
        if (!hasExpandCollapseMethods()) {
          expandNotificationsPanelMethod = Reflection.getOptionalMethod(statusBar.getClass(), "expandNotificationsPanel");
          collapsePanelsMethod = Reflection.getOptionalMethod(statusBar.getClass(), "collapsePanels");
        }
      }
      initialized = true;
    }
  }

  private static boolean hasExpandCollapseMethods() {
    return expandMethod != null && collapseMethod != null;
  }
}

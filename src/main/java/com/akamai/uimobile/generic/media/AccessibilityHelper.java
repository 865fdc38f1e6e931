/*
 * Sends spoken announcements through the system accessibility service and reports whether touch
 * exploration is on, both behind one process-wide switch that enable and disable flip. While that
 * switch is off, announce does nothing and isTalkBackEnabled returns false, so
 * ControlOverlayState.enableAutoHide then follows the caller's request.
 */
package com.akamai.uimobile.generic.media;

import android.content.Context;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

public class AccessibilityHelper {
    /**
     * Static, so one setting covers every caller in the process; it starts on.
     */
    private static boolean isEnabled = true;

    public static void enable() {
        isEnabled = true;
    }

    public static void disable() {
        isEnabled = false;
    }

    public static void announce(String message, Context ctx, Class clazz) {
        if (false == isEnabled)
            return;

        AccessibilityManager am = (AccessibilityManager) ctx.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (am == null) return;
        if (!am.isEnabled()) return;

        AccessibilityEvent e = AccessibilityEvent.obtain();
        e.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
        e.setClassName(clazz.getName());
        e.setPackageName(ctx.getPackageName());
        e.getText().add(message);
        am.sendAccessibilityEvent(e);
    }

    public static boolean isTalkBackEnabled(Context ctx) {
        if (false == isEnabled)
            return false;

        AccessibilityManager am = (AccessibilityManager) ctx.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (am == null) return false;
        return am.isTouchExplorationEnabled();
    }
}

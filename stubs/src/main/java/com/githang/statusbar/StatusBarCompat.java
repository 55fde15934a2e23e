package com.githang.statusbar;

import android.view.View;
import android.view.Window;

/**
 * Stand-in for the status-bar-compat library (not served): colours the window's status bar and
 * picks dark or light icons for it.
 */
public class StatusBarCompat {

    public static void setStatusBarColor(Window window, int color, boolean lightStatusBar) {
        window.setStatusBarColor(color);
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(lightStatusBar ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}

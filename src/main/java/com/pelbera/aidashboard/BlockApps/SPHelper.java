package com.pelbera.aidashboard.BlockApps;

import android.content.Context;

import com.pelbera.aidashboard.CustomDashboardApplication;

/**
 * The "show window" setting that the app shortcut (AppShortcutsActivity) turns on and off: whether
 * the tasks window is shown. Kept in the app's preferences as 1 (shown) or 0.
 */
public class SPHelper {

    private static final String SHOW_WINDOW = "is_show_window";

    public static boolean isShowWindow(Context context) {
        return CustomDashboardApplication.getInt(context, SHOW_WINDOW) == 1;
    }

    public static void setIsShowWindow(Context context, boolean isShow) {
        CustomDashboardApplication.setInt(context, SHOW_WINDOW, isShow ? 1 : 0);
    }
}

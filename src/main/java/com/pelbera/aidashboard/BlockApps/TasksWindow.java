/*
 * Keeps one overlay TextView in static fields shared by every caller. On the first show call the
 * view is created and added to the WindowManager; later calls only change its text. dismiss
 * removes the view and clears the field, so the next show builds a new window. The application
 * context is used, so the window does not depend on the caller's activity.
 */
package com.pelbera.aidashboard.BlockApps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * A small text window drawn over other apps (it needs the draw-over-other-apps permission) that
 * shows the current task. One window at most; show replaces its text, dismiss removes it.
 */
public class TasksWindow {

    private static WindowManager sWindowManager;
    /**
     * Null means no window is attached; show and dismiss both test this field.
     */
    private static TextView sView;

    public static void show(Context context, String text) {
        // Without the draw-over-other-apps permission nothing is shown and no state changes; a
        // later show tries again.
        if (!Settings.canDrawOverlays(context)) {
            return;
        }
        Context appContext = context.getApplicationContext();
        if (sView == null) {
            sWindowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            // From API 26 overlays must use TYPE_APPLICATION_OVERLAY; older levels use TYPE_PHONE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                params.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
            // Touches and keys go to the windows behind it.
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            params.format = PixelFormat.TRANSLUCENT;
            // Anchors the window at the top-left corner, sized to its text.
            params.gravity = Gravity.TOP | Gravity.START;
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;

            sView = new TextView(appContext);
            sView.setTextColor(Color.WHITE);
            // Alpha 160 of 255 gives a black background that is about 63% opaque.
            sView.setBackgroundColor(Color.argb(160, 0, 0, 0));
            // setPadding takes pixels, while setTextSize(12) below uses scaled pixels.
            sView.setPadding(12, 6, 12, 6);
            sView.setTextSize(12);
            try {
                sWindowManager.addView(sView, params);
            } catch (Exception e) {
                e.printStackTrace();
                // Clearing the view lets the next show try to add a new window instead of setting
                // text on a view that was never attached.
                sView = null;
                return;
            }
        }
        sView.setText(text);
    }

    public static void dismiss(Context context) {
        if (sView != null && sWindowManager != null) {
            try {
                sWindowManager.removeView(sView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Cleared even when removeView threw, so the next show always starts fresh.
        sView = null;
    }
}

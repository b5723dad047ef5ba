/*
 * Launches the app under Robolectric the way Android would and prints what its first screen shows,
 * with no assertions. A local HTTP server starts first and server_url points at it; the manifest's
 * launcher activity is then resolved and set up, and the main looper idled before print walks the
 * visible text of its window and of any showing dialog.
 */
package com.pelbera.aidashboard;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelbera.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would, with Robolectric as the host (the README's start command; not part of the
 * test run): the server stand-in runs on a free loopback port, the manifest's MAIN/LAUNCHER intent is resolved,
 * that activity is started, and what the screen shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, read back through server.port().
        StubServer server = StubServer.start(0);
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Set before the activity is built so its first requests reach this server; request
            // paths are appended after the trailing slash.
            CustomDashboardApplication.setString(app, "server_url", "http://localhost:" + server.port() + "/");
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            // A MAIN/LAUNCHER intent limited to this package resolves to the manifest's launcher
            // activity.
            ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
            launch.setClassName(app, info.activityInfo.name);
            Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch)
                    .setup().get();
            // Runs work posted during startup so the printed screen reflects it.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Server stand-in: http://localhost:" + server.port() + "/");
            System.out.println("Launcher: " + info.activityInfo.name);
            System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
            print(activity.getWindow().getDecorView());
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    System.out.println("Dialog:");
                    print(dialog.getWindow().getDecorView());
                }
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                System.out.println("Went on to: " + next.getComponent());
            }
        } finally {
            // Stopped in finally so the port is released even when startup throws.
            server.stop();
        }
    }

    /**
     * Depth-first walk: a hidden view and its subtree are skipped, and any TextView subclass with
     * non-empty text is printed.
     */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

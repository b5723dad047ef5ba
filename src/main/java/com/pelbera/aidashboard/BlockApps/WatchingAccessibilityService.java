/*
 * Watches window-state changes and steers the user away from apps that are not on the saved
 * dashboard. Each event reloads the dashboard list from history.dat and lets through this app,
 * dashboard apps and a fixed list of system packages. If Utils.isAppIsInBackground is true and one
 * of this app's activities tops a running task, it waits three seconds, shows a toast, asks the
 * system to kill that package's background processes and brings MainActivity forward. The
 * connected instance is published through getInstance and cleared on unbind, when TasksWindow is
 * also dismissed.
 */
package com.pelbera.aidashboard.BlockApps;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Toast;

import com.pelbera.aidashboard.Activity.MainActivity;
import com.pelbera.aidashboard.Extra.SerializeObject;
import com.pelbera.aidashboard.Extra.Utils;
import com.pelbera.aidashboard.Model.AppModel;

import java.util.ArrayList;
import java.util.List;

public class WatchingAccessibilityService extends AccessibilityService {
    /**
     * Set in onServiceConnected and cleared in onUnbind, so non-null means the service is
     * connected.
     */
    private static WatchingAccessibilityService sInstance;

    public static WatchingAccessibilityService getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {

        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            try {
                // getPackageName may return null; the outer catch swallows the resulting
                // exception, so such events are ignored.
                String packageName = event.getPackageName().toString();

                Log.e("Watching Accebility", "onAccessibilityEvent: " + packageName + " : Class Name : " + String.valueOf(event.getClassName()).toLowerCase());

                ArrayList<AppModel> dashboardAppList = new ArrayList<>();

                // Read again on every window change. A missing, empty or non-list value leaves the
                // list empty, so no app passes the dashboard check.
                String savedList = SerializeObject.ReadSettings(getApplicationContext(), "history.dat");
                if (savedList != null && !savedList.equalsIgnoreCase("")) {
                    Object savedObject = SerializeObject.stringToObject(savedList);

                    if(savedObject instanceof ArrayList) {
                        // Unchecked cast: the elements are assumed to be AppModel, and a wrong
                        // element type fails later, inside the outer catch.
                        dashboardAppList = (ArrayList<AppModel>) savedObject;
                    }
                }


                if (!TextUtils.isEmpty(packageName)) {

                    if (!packageName.equalsIgnoreCase(getPackageName())) {

                        // Apps already on the dashboard are allowed
                        if (!dashboardAppList.isEmpty()) {
                            for (int i = 0; i < dashboardAppList.size(); i++) {

                                // Matches on either the package name or appInfo, ignoring case;
                                // e.g. a model whose appInfo equals the event's package also lets
                                // it through.
                                if ((!TextUtils.isEmpty(dashboardAppList.get(i).getPackageDetails()) && dashboardAppList.get(i).getPackageDetails().equalsIgnoreCase(packageName)) || (!TextUtils.isEmpty(dashboardAppList.get(i).getAppInfo()) && dashboardAppList.get(i).getAppInfo().equalsIgnoreCase(packageName))) {
                                    return;
                                }
                            }
                        }

                    } else {
                        return;
                    }
                }

                // The own-package test repeats the one above, which already returned, so it only
                // matters when packageName is empty.
                if (!packageName.equalsIgnoreCase(getPackageName()) && !packageName.equalsIgnoreCase("com.android.systemui")
                        && !packageName.equalsIgnoreCase("android") && !packageName.equalsIgnoreCase("com.android.server.am.appnotrespondingdialog")
                        && !packageName.equalsIgnoreCase("com.samsung.accessibility") && !packageName.equalsIgnoreCase("com.samsung.android.app.cocktailbarservice")
                        && !packageName.equalsIgnoreCase("com.samsung.android.honeyboard")) {
                    // Acts only when Utils.isAppIsInBackground returns true.
                    if (Utils.isAppIsInBackground()) {
                        final ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
                        // getRunningTasks is deprecated, and on newer Android it lists only the
                        // caller's own tasks, which is enough to look for this app's task.
                        List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager.getRunningTasks(Integer.MAX_VALUE);

                        boolean hasOwnTask = false;
                        try {
                            if (!runningTaskInfo.isEmpty()) {
                                for (int i = 0; i < runningTaskInfo.size(); i++) {
                                    if (runningTaskInfo.get(i).topActivity.getPackageName().equalsIgnoreCase(getPackageName())) {
                                        hasOwnTask = true;
                                        break;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Copied to an effectively final local so the lambda can capture it; the
                        // decision is made now and not rechecked after the delay.
                        boolean finalHasOwnTask = hasOwnTask;
                        // Handler() binds to the current thread's looper, which is the main thread
                        // for accessibility callbacks; the delay is 3000 ms.
                        new Handler().postDelayed(() -> {
                            if (finalHasOwnTask) {
                                try {
                                    Toast.makeText(getApplicationContext(), "You have to add this app on dashboard first.", Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    // Affects only processes not in the foreground and needs the
                                    // KILL_BACKGROUND_PROCESSES permission; any failure is logged
                                    // and ignored.
                                    activityManager.killBackgroundProcesses(packageName);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                Intent dialogIntent = new Intent(getApplicationContext(), MainActivity.class);
                                // NEW_TASK is required to start an activity from a service
                                // context.
                                dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                try {
                                    startActivity(dialogIntent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                        }, 3000);

                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onInterrupt() {

    }

    @Override
    protected void onServiceConnected() {
        sInstance = this;
        // The returned flag is not used here.
        SPHelper.isShowWindow(this);
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.flags = AccessibilityServiceInfo.DEFAULT;
        // Replaces the configured service info at runtime. Every event type is delivered, but only
        // TYPE_WINDOW_STATE_CHANGED is handled.
        info.eventTypes = AccessibilityEvent.TYPES_ALL_MASK;
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
        this.setServiceInfo(info);

        super.onServiceConnected();

    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }




    @Override
    public boolean onUnbind(Intent intent) {
        // Cleared first so AppShortcutsActivity treats the service as gone from now on.
        sInstance = null;
        TasksWindow.dismiss(this);
        return super.onUnbind(intent);
    }
}

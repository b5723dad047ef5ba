/*
 * A foreground service that covers the whole screen with the blocked-apps layout as an overlay
 * window, then launches the BlockedApps activity in a fresh task. The inflated view and the
 * WindowManager are kept in public static fields that other code can reach. onDestroy removes the
 * notification but not the overlay view.
 */
package com.pelbera.aidashboard.BlockApps;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;

import com.pelbera.aidashboard.Activity.BlockedApps;
import com.pelbera.aidashboard.R;

public class BlockedItemService extends Service {
    public static WindowManager mWindowManager;
    public static View mFloatingView;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Android O and later need a notification channel for the foreground notification. Older
        // versions accept an empty Notification, here under id 5.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            startOreoForeground();
        else
            startForeground(5, new Notification());

        // Inflated with a null parent because the window manager, not a ViewGroup, hosts it.
        mFloatingView = LayoutInflater.from(this).inflate(R.layout.activity_blocked_apps,null);

        mWindowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        // Apps cannot use TYPE_SYSTEM_ERROR on O and later, where TYPE_APPLICATION_OVERLAY is the
        // overlay type; both need overlay permission.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        else
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

        params.gravity = Gravity.CENTER;
        // NOT_FOCUSABLE keeps key input going to the windows below. NOT_TOUCH_MODAL passes on
        // touches outside this window, though at MATCH_PARENT size the window covers the whole
        // screen.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.format = PixelFormat.TRANSPARENT;

        // Throws if overlay permission has not been granted; nothing here catches it.
        mWindowManager.addView(mFloatingView,params);

        Intent dialogIntent = new Intent(getApplicationContext(), BlockedApps.class);
        // A service context needs NEW_TASK to start an activity; CLEAR_TASK also clears any
        // existing task for it first.
        dialogIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK| Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(dialogIntent);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // true also removes the foreground notification.
        stopForeground( true);
        stopSelf();
    }

    private void startOreoForeground() {
        // The package name serves as the channel id; creating a channel that already exists does
        // no harm.
        String channelId = getApplicationContext().getPackageName();
        String channelName = "App Visibility Service";
        NotificationChannel chan = new NotificationChannel(channelId,
                channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);

        Notification notification = new NotificationCompat.Builder(this, channelId)
                .setOngoing(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getApplicationContext().getResources().getString(R.string.app_name))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .build();
        startForeground(1, notification);
    }
}

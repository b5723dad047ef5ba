package com.pelbera.aidashboard.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A started service whose life marks the dashboard as the visible app. Leaving the app from the
 * settings screen stops it; nothing binds to it.
 */
public class AppVisibilityService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

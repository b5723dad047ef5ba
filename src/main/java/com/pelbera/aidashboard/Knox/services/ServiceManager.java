package com.pelbera.aidashboard.Knox.services;

import android.content.Context;
import android.content.Intent;

/**
 * Starts the Knox services for callers.
 */
public class ServiceManager {

    /**
     * Hands a log line and its result to WebLoggingService, which sends them to the server. A log
     * that cannot be handed over (the service cannot be started now) is dropped, so logging never
     * breaks the caller.
     */
    public static void logToCloud(Context context, String log, String result) {
        Intent intent = new Intent(context, WebLoggingService.class);
        intent.putExtra("CloudLog", log);
        intent.putExtra("CloudResult", result);
        try {
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

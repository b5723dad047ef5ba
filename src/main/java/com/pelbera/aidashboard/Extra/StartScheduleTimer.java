/*
 * Runs as a WorkManager job. When run, it calls CustomDashboardApplication.redirectOnActivity with
 * false and stores 1 under "TIMER_STATUS". It then reports success, so WorkManager will not retry
 * this run.
 */
package com.pelbera.aidashboard.Extra;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.pelbera.aidashboard.CustomDashboardApplication;

public class StartScheduleTimer extends Worker {
    Context cxt;

    public StartScheduleTimer(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.cxt = context;
    }

    /**
     * WorkManager calls doWork on a background thread, not the main thread.
     */
    @NonNull
    @Override
    public Result doWork() {
        CustomDashboardApplication.redirectOnActivity(getApplicationContext(), false);
        CustomDashboardApplication.setInt(cxt, "TIMER_STATUS", 1);
        Log.e("StartScheduleTimer", "Timer Working");
        return Result.success();
    }
}

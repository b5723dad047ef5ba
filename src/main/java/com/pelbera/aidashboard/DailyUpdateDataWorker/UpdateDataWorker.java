/*
 * A WorkManager job that asks APIManager for the profile counter, passing the value stored under
 * "token", and then reports success. It builds a fresh APIManager from its Context each time it is
 * constructed.
 */
package com.pelbera.aidashboard.DailyUpdateDataWorker;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.pelbera.aidashboard.CustomDashboardApplication;
import com.pelbera.aidashboard.Extra.APIManager;

import java.util.Calendar;

public class UpdateDataWorker extends Worker {
    Context cxt;
    APIManager apiManager;

    public UpdateDataWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        cxt = context;
        apiManager = new APIManager(cxt);
    }


    @NonNull
    @Override
    public Result doWork() {
        Log.e("periodicWorker","Result Done");

        Calendar currentTime = Calendar.getInstance();
        Calendar scheduledTime = Calendar.getInstance();
        // A lenient Calendar rolls hour 24 over to 00:00 of the next day. For example, a run at
        // 15:30 gets a target of 00:00:00 on the following day, with the milliseconds kept from
        // the current time.
        scheduledTime.set(Calendar.HOUR_OF_DAY, 24);
        scheduledTime.set(Calendar.MINUTE, 0);
        scheduledTime.set(Calendar.SECOND, 0);

        // A run comes at or before the next midnight, so each run, at the instant its schedule
        // gives, makes the request.
        if (currentTime.getTimeInMillis() <= scheduledTime.getTimeInMillis()) {
            scheduledTime.add(Calendar.HOUR_OF_DAY, 24);

            apiManager.getProfileCounter(CustomDashboardApplication.getString(cxt, "token"));
        }
        // Success is returned without reading anything from the request, so WorkManager doesn't
        // retry this work.
        return Result.success();
    }
}

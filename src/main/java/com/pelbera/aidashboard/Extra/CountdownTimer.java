package com.pelbera.aidashboard.Extra;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.pelbera.aidashboard.Activity.TimeOutScreen;
import com.pelbera.aidashboard.CustomDashboardApplication;

/**
 * WorkManager worker for the daily limit. It is enqueued with the allowed time as its initial
 * delay (input "countdown_time" holds that time), so when it runs the time is up: the screen
 * time-out flag is set and the time-out screen opens.
 */
public class CountdownTimer extends Worker {
    Context cxt;

    public CountdownTimer(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.cxt = context;
    }

    @NonNull
    @Override
    public Result doWork() {
        long countdownTime = getInputData().getLong("countdown_time", 0);
        Log.e("CountdownTimer", "Time is up: " + countdownTime);
        CustomDashboardApplication.setInt(cxt, Consts.is_screen_time_out, 1);
        Intent intent = new Intent(getApplicationContext(), TimeOutScreen.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        getApplicationContext().startActivity(intent);
        return Result.success();
    }
}

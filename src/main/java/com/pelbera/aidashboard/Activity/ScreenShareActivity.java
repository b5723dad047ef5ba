/*
 * Turns the screen on and shows over the lock screen, starts the screen-share service and asks the
 * user for screen capture consent. The target serial defaults to the application's device serial
 * and is replaced by a serial_number extra when the intent carries one. On consent, the result is
 * handed to StartStopScreenShare through its static fields before start() is called. If consent is
 * refused, the service is stopped, and the activity finishes either way.
 */
package com.pelbera.aidashboard.Activity;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.pelbera.aidashboard.CustomDashboardApplication;
import com.pelbera.aidashboard.Extra.Consts;
import com.pelbera.aidashboard.R;
import com.pelbera.screenshare.MediaProjectionService;
import com.pelbera.screenshare.StartStopScreenShare;

public class ScreenShareActivity extends AppCompatActivity {
    private static final String TAG = "ScreenShareActivity";

    /**
     * Passed to StartStopScreenShare.portNumber once consent is granted.
     */
    private String serialNumber = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_screen_share);

        // Set before capture is requested, and set again in the result callback just before
        // start().
        StartStopScreenShare.context = getApplicationContext();
        serialNumber = CustomDashboardApplication.getSerialNumber();
        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().getString(Consts.serial_number) != null) {
                    serialNumber = getIntent().getExtras().getString(Consts.serial_number);
                }
            }
        }
        startScreenCapture();
    }

    public void startScreenCapture() {

        Intent startIntent = new Intent(ScreenShareActivity.this, MediaProjectionService.class);

        // On API 26 and later the service is started as a foreground service. Either way it is
        // started before the consent prompt appears.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(startIntent);
        } else {
            startService(startIntent);
        }

        // Initializes a `MediaProjectionManager`
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getApplication().getSystemService(Context.MEDIA_PROJECTION_SERVICE);

        // Creates an intent to request user permission for screen capture
        mediaProjectionResultLauncher.launch(mediaProjectionManager.createScreenCaptureIntent());
    }

    /**
     * Created as a field initializer because the Activity Result API requires registration before
     * the activity is started.
     */
    ActivityResultLauncher<Intent> mediaProjectionResultLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        // handle received result here
                        if (result.getResultCode() == RESULT_OK) {
                            Log.e(ScreenShareActivity.TAG, "Screen Share Started.");
                            StartStopScreenShare.mMediaProjectionPermissionResultCode = result.getResultCode();
                            StartStopScreenShare.mMediaProjectionPermissionResultData = result.getData();
                            StartStopScreenShare.context = getApplicationContext();
                            StartStopScreenShare.portNumber = serialNumber;
                            StartStopScreenShare.start();

                        }else {
                            // A refused or cancelled prompt stops the service that
                            // startScreenCapture started.
                            Intent stopIntent = new Intent(getApplicationContext(), MediaProjectionService.class);
                            stopService(stopIntent);
                        }
                        // The activity only obtains consent, so it closes however the prompt ends.
                        finish();
                    }
            );



}

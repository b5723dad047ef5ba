/*
 * Shows activity_first, and when started with a true EXIT extra it shuts the app down. It leaves
 * Samsung kiosk mode when CustomDashboardApplication reports it active, then removes the task and
 * ends the process.
 */
package com.pelbera.aidashboard.Activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pelbera.aidashboard.CustomDashboardApplication;
import com.pelbera.aidashboard.R;

public class FirstActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);

        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().getBoolean("EXIT", false)) {
                // A failure to leave kiosk mode is only logged, so the exit steps below still run.
                try {
                    if (CustomDashboardApplication.isDeviceSamsungActivated()) {
                        CustomDashboardApplication.exitSamsungKiosk(this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                finishAndRemoveTask();
                System.exit(0);
            }
        }
    }
}

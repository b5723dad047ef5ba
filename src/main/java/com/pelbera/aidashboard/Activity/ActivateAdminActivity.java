/*
 * Onboarding screen where the user accepts the terms and then either starts Samsung Knox admin and
 * license activation or skips ahead. Skip, and the activate button on devices where SuperLockState
 * reports no supported activation, both lead to the same place. If the device is not
 * Samsung-activated and a permission is missing, they open AppPermissionsActivity in a fresh task.
 * Otherwise they hand off to CustomDashboardApplication.redirectOnActivity. On supported devices
 * the button records is_knox_support, then opens GetAdminActivity when AdminReceiver is not yet an
 * active admin, or LicenseManagerActivity when it is and the license is still inactive.
 */
package com.pelbera.aidashboard.Activity;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pelbera.aidashboard.CustomDashboardApplication;
import com.pelbera.aidashboard.Knox.license.LicenseManagerActivity;
import com.pelbera.aidashboard.Knox.startup.AdminReceiver;
import com.pelbera.aidashboard.Knox.startup.GetAdminActivity;
import com.pelbera.aidashboard.Knox.startup.SuperLockState;
import com.pelbera.aidashboard.R;

public class ActivateAdminActivity extends AppCompatActivity {

    private String TAG = ActivateAdminActivity.class.getSimpleName();
    Button btnActivateAdmin;
    TextView tvSkip;
    Context context;
    CheckBox cbTermsCondition;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activate_admin);

        context = this;

        btnActivateAdmin = findViewById(R.id.btn_activate_admin);
        tvSkip = findViewById(R.id.tv_skip_activate_admin);
        cbTermsCondition = findViewById(R.id.cb_terms_condition);
        // The terms box starts checked, so the activate button proceeds unless the user unchecks
        // it; an unchecked box only produces the toast at the end of the handler.
        cbTermsCondition.setChecked(true);
        tvSkip.setOnClickListener(v -> {
            if (!CustomDashboardApplication.isDeviceSamsungActivated()
                    && !CustomDashboardApplication.checkAllPermissions(context)) {
                Intent intent = new Intent(ActivateAdminActivity.this, AppPermissionsActivity.class);
                // CLEAR_TASK together with NEW_TASK makes the permissions screen the only activity
                // in its task, so back cannot return here; finish() also ends this activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } else {
                // The true argument is the only difference from the activate button's matching
                // branch, which passes false.
                CustomDashboardApplication.redirectOnActivity(context, true);
            }
        });
        btnActivateAdmin.setOnClickListener(v -> {
            if (cbTermsCondition.isChecked()) {
                // All activation work sits inside this check, so on a device that is not Samsung a
                // tap with the terms checked has no effect.
                if (CustomDashboardApplication.isDeviceSamsung()) {
                    SuperLockState superLockState = new SuperLockState(this);
                    if (superLockState.supportedActivation()) {
                        if (!superLockState.isESDKLicenseActivated()) {
                            // is_knox_support is stored as 0 while the eSDK license is inactive
                            // and as 1 once it is active.
                            CustomDashboardApplication.setInt(context, "is_knox_support", 0);
                            Log.d(TAG, "Getting admin permissions");
                            DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
                            ComponentName adminComponent = new ComponentName(this, AdminReceiver.class);
                            // Admin rights come before the license step: GetAdminActivity is
                            // opened first when the receiver is not yet an active admin.
                            if (devicePolicyManager.isAdminActive(adminComponent)) {
                                Log.d(TAG, "We have admin");
                                // The license state is checked again through the shared instance,
                                // which may be null, before the license screen is opened.
                                SuperLockState ss = SuperLockState.getInstance(this);
                                if (ss != null && !ss.isESDKLicenseActivated()) {
                                    startActivity(new Intent(context, LicenseManagerActivity.class));
                                }
                            } else {
                                Log.d(TAG, "We need admin");
                                Intent launchKnoxLaunchMainActivity = new Intent(getApplicationContext(), GetAdminActivity.class);
                                startActivity(launchKnoxLaunchMainActivity);
                            }
                        } else {
                            CustomDashboardApplication.setInt(context, "is_knox_support", 1);
                        }
                    } else {
                        if (!CustomDashboardApplication.isDeviceSamsungActivated()
                                && !CustomDashboardApplication.checkAllPermissions(context)) {
                            Intent intent = new Intent(ActivateAdminActivity.this, AppPermissionsActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        } else {
                            CustomDashboardApplication.redirectOnActivity(context, false);
                        }
                    }
                }
            } else {
                Toast.makeText(context, R.string.please_accept_terms_conditions, Toast.LENGTH_SHORT).show();
            }
        });

    }
}

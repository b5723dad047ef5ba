/*
 * Decides where the app goes at launch. If AdminReceiver is not an active device admin, it opens
 * GetAdminActivity. If it is active, it moves on through
 * CustomDashboardApplication.redirectOnActivity when the license check passes, when SuperLockState
 * is null, or when the ignore flag is set. Otherwise it opens LicenseManagerActivity in a cleared
 * task. After either branch, if the Knox APIs are not usable, it stores is_knox_support as 1 and
 * shows an alert.
 */
package com.pelbera.aidashboard.Knox.startup;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.pelbera.aidashboard.CustomDashboardApplication;
import com.pelbera.aidashboard.Knox.license.LicenseManagerActivity;
import com.pelbera.aidashboard.R;

public class StartupActivity extends Activity {
    private static final String TAG = "ODMStartupActivity";
    Context mContext;
    DevicePolicyManager mDPM;
    private AlertDialogManager alert = new AlertDialogManager();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        SuperLockState mSuperLockState = SuperLockState.getInstance(this);
        Log.d(TAG, "Getting admin permissions");
        mDPM = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Names this app's admin component, the one whose active state is tested.
        ComponentName componentName = new ComponentName(this, AdminReceiver.class);
        if (mDPM.isAdminActive(componentName)) {
            Log.d(TAG, "We have admin");
            // Any one of the three conditions is enough to go on past licensing.
            if (mSuperLockState == null || mSuperLockState.isESDKLicenseActivated()
                    || CustomDashboardApplication.getIgnoreLicense(mContext, "ignore_knox_samsung_license")) {
                Log.e("StartupActivity", "run: @57");
                CustomDashboardApplication.redirectOnActivity(this, true);
            } else {
                try {
                    Intent intent = new Intent(StartupActivity.this, LicenseManagerActivity.class);
                    // NEW_TASK, CLEAR_TOP and CLEAR_TASK start the license screen in a cleared
                    // task, and finish() then drops this activity as well.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        } else {
            Log.d(TAG, "We need admin");
            //Get admin privileges
            Intent installIntent = new Intent(getApplicationContext(), GetAdminActivity.class);
            startActivity(installIntent);
        }
        // Runs after both branches, so the unsupported-device alert is raised even after another
        // screen has been started.
        if (mSuperLockState != null && !mSuperLockState.supportedActivation()) {
            CustomDashboardApplication.setInt(this, "is_knox_support", 1);
            alert.showAlertDialog(this, getString(R.string.deviceisold),
                    getString(R.string.contactosp), false);
        }
    }
}

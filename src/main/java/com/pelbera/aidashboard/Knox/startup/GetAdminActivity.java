package com.pelbera.aidashboard.Knox.startup;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Asks the user to make AdminReceiver a device admin. Once admin is active it goes back to
 * StartupActivity, which routes on to the license check or the dashboard; if the request is
 * declined it just closes.
 */
public class GetAdminActivity extends Activity {

    private static final int REQUEST_CODE_ENABLE_ADMIN = 1;

    private DevicePolicyManager mDPM;
    private ComponentName mAdminComponent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDPM = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        mAdminComponent = new ComponentName(this, AdminReceiver.class);
        if (mDPM.isAdminActive(mAdminComponent)) {
            goToStartup();
            return;
        }
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mAdminComponent);
        startActivityForResult(intent, REQUEST_CODE_ENABLE_ADMIN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_ENABLE_ADMIN) {
            return;
        }
        if (mDPM.isAdminActive(mAdminComponent)) {
            goToStartup();
        } else {
            finish();
        }
    }

    private void goToStartup() {
        Intent intent = new Intent(getApplicationContext(), StartupActivity.class);
        // A fresh task, so the StartupActivity left behind this screen does not stay under it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}

/*
 * Waits for the result of a Knox license activation. onCreate first checks connectivity and stops
 * with an alert if the device is offline. Otherwise it registers a receiver for the two
 * license-status broadcasts, shows a progress dialog, and starts a 20-second timer that hides the
 * dialog and reveals the retry controls. On a "success" status the receiver checks SuperLockState
 * again, then returns to StartupActivity and finishes. Retry restarts StartupActivity as the root
 * of a new task.
 */
package com.pelbera.aidashboard.Knox.startup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelbera.aidashboard.R;

public class LicenseActivity extends Activity {

    /**
     * Created in onCreate and unregistered in onStop; it stays null when onCreate returns early
     * while offline.
     */
    private LicenseActivateReceiver mLicenseActivateReceiver;
    private SuperLockState mSuperLockState;

    /**
     * The indeterminate dialog that either the receiver or the timeout dismisses, whichever comes
     * first.
     */
    ProgressDialog mProgress;
    Button retryButton;
    TextView retryTestView;

    private Context mContext;
    private AlertDialogManager alert = new AlertDialogManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license);
        mContext = this;
        ConnectionDetector cd = new ConnectionDetector(this);

        // Check for Internet availability
        if (!cd.isConnectingToInternet()) {
            alert.showAlertDialog(this, getString(R.string.neterror),
                    getString(R.string.neterrormessage), false);
            // Returning here leaves the receiver unregistered and the retry views unbound, and no
            // timer is started. onStop's null check then skips unregistering.
            return;
        }

        mContext = this;

        retryButton = findViewById(R.id.button_retry);
        retryTestView = findViewById(R.id.textView_retry);

        // Both stay hidden until the timeout posted below runs.
        retryButton.setVisibility(View.INVISIBLE);
        retryTestView.setVisibility(View.INVISIBLE);

        mLicenseActivateReceiver = new LicenseActivateReceiver();
        IntentFilter filter = new IntentFilter();

        filter.addAction("com.samsung.android.knox.intent.action.LICENSE_STATUS");
        filter.addAction("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS");

        registerReceiver(mLicenseActivateReceiver, filter);

        mSuperLockState = SuperLockState.getInstance(this);

        mProgress = ProgressDialog.show(this,
                getString(R.string.licenseprogress),
                getString(R.string.progresschecking), true);

        // 20000 ms is 20 seconds of waiting before retry is offered.
        timerDelayRemoveDialog(20000, mProgress);

    }

    @Override
    protected void onStop() {
        // unregisterReceiver throws if the receiver is not registered, for example when onStop
        // runs a second time; that exception is caught and logged.
        try {
            if (mLicenseActivateReceiver != null)
                unregisterReceiver(mLicenseActivateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    /**
     * Public, with a single View parameter, which is the signature a layout onClick attribute
     * needs.
     */
    public void onClickRetry(View view) {
        try {
            Intent installIntent = new Intent(getApplicationContext(),
                    StartupActivity.class);
            // CLEAR_TASK together with NEW_TASK removes the current task, this activity included,
            // and starts StartupActivity as the new root.
            installIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(installIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected class LicenseActivateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // The progress dialog is dismissed on any status. The status is compared without
            // regard to case, and a null or empty status ends handling with no navigation.
            if (action.equals("com.samsung.android.knox.intent.action.LICENSE_STATUS")) {
                String licenseStateESDK = intent.getStringExtra("com.samsung.android.knox.intent.extra.LICENSE_STATUS");
                mProgress.dismiss();
                if (licenseStateESDK != null) {
                    if (!TextUtils.isEmpty(licenseStateESDK)) {
                        if (licenseStateESDK.equalsIgnoreCase("success")) {
                            // The broadcast alone is not trusted: the policy-call check must also
                            // pass before leaving.
                            if (mSuperLockState.isESDKLicenseActivated()) {

                                Intent installIntent = new Intent(
                                        getApplicationContext(),
                                        StartupActivity.class);

                                mContext.startActivity(installIntent);

                                finish();
                            }
                        }
                    }
                }
            }
            // This status is compared with its case intact, and only the custom-permission check
            // gates navigation.
            if (action.equals("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS")) {

                String licenseStateCSDK = intent.getStringExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_STATUS");
                mProgress.dismiss();
                if (licenseStateCSDK.equals("success")) {
                    if (mSuperLockState.isCSDKLicenseActivacted()) {
                        Intent installIntent = new Intent(getApplicationContext(),
                                StartupActivity.class);

                        mContext.startActivity(installIntent);
                        finish();
                    }
                }
            }
        }
    }

    /**
     * The Handler binds to the calling thread's looper, which is the main thread from onCreate, so
     * run touches the views on the UI thread once, after the given number of ms.
     */
    public void timerDelayRemoveDialog(long time, final ProgressDialog progress) {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }

                // The retry controls appear when the timer fires, whether the dialog was dismissed
                // here or earlier by the receiver.
                retryButton.setVisibility(View.VISIBLE);
                retryTestView.setVisibility(View.VISIBLE);
            }
        }, time);
    }
}

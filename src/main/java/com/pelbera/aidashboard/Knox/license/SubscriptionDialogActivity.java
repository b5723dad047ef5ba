/*
 * Collects a subscription code from the user and hands device registration to SubscriptionService.
 * onCreate first reads the stored "subscription_code"; when a code longer than one character is
 * already present it starts the service and closes without showing anything. Otherwise it shows a
 * dialog: OK saves the typed code under that same key and then starts the service, while Cancel
 * returns to BeginActivity. SubscriptionService opens this activity again when it finds no stored
 * code, so the two hand control back and forth through that shared preference.
 */
package com.pelbera.aidashboard.Knox.license;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.widget.EditText;

import com.pelbera.aidashboard.CustomDashboardApplication;
import com.pelbera.aidashboard.Knox.startup.AdminReceiver;
import com.pelbera.aidashboard.Knox.startup.BeginActivity;

public class SubscriptionDialogActivity extends Activity
{
    Context mContext;
    Handler mHandler = new Handler();


    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mContext = this;
        String frpUserName = CustomDashboardApplication.getString(this, "subscription_code");
        // Only a stored code longer than one character skips the dialog, so a one-character value
        // is treated as missing and the user is asked again.
        if(frpUserName.length() > 1)
        {
            startService(new Intent(mContext, SubscriptionService.class));
            // The return stops the dialog from being built for an activity that is already
            // finishing.
            finish();
            return;
        }



        // Creating dialog box
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Please enter the code you received");

        // Set up the input
        final EditText input = new EditText(this);
        // Specify the type of input expected
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(input);

        // Set up the buttons
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                String value = input.getText().toString();
                // Empty input and input of 100 characters or more are rejected: nothing is saved
                // and the service is not started. For example, 99 characters are accepted and 100
                // are not.
                if(value == null || value.length() <= 0 || value.length() >= 100)
                {
                    return;
                }
                // The code is saved before the service starts because
                // SubscriptionService.registerDevice reads this key and reopens this activity when
                // the key is empty.
                CustomDashboardApplication.setString(mContext, "subscription_code", value );
                startService(new Intent(mContext, SubscriptionService.class));
                dialog.cancel();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
                Intent intent = new Intent(mContext, BeginActivity.class);
                // CLEAR_TOP reuses an existing BeginActivity and removes the activities above it,
                // and the "Exit me" extra is set for that activity to read.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("Exit me", true);
                startActivity(intent);
            }
        });

        // A non-cancelable dialog cannot be dismissed by back or by an outside touch, so only OK
        // or Cancel closes it.
        builder.setCancelable(false);

        builder.show();
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Deactivates this app as device admin and then opens the system uninstall screen for this
     * package.
     */
    private void uninstallDisabler()
    {
        // Admin must be removed first, because Android does not uninstall a package while it is an
        // active device admin.
        adminDisable();
        Uri packageUri = Uri.parse("package:"+getApplicationContext().getPackageName());
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
        startActivity(uninstallIntent);
    }

    private void adminDisable()
    {
        ComponentName mDPM = new ComponentName(this, AdminReceiver.class);
        DevicePolicyManager mPolicy = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        mPolicy.removeActiveAdmin(mDPM);

        mHandler.postDelayed(new Runnable()
        {
            public void run()
            {
            }
        }, 1000);
    }

    private int  getLicenseIndex()
    {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Returns 0 when no index has been stored yet.
        return mPrefs.getInt("license_index", 0);
    }

    private void  setLicenseIndex(int index)
    {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putInt("license_index", index );
        // commit writes synchronously, so the value is stored before the method returns.
        mEditor.commit();
    }

    private void  setRetryCount(int count)
    {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putInt("retry", count );
        mEditor.commit();
    }
}

/*
 * Drives Knox license activation on screen. onCreate shows a progress dialog, requests activation,
 * schedules a retry runnable five seconds out, and registers a receiver for the two license-status
 * broadcasts. The receiver and the runnable share one handler and a retry count kept in default
 * shared preferences under "retry". A failed or unconfirmed status reschedules the runnable, which
 * activates again until the count goes past MAX_RETRY_COUNT. Once SuperLockState reports the
 * license activated, the receiver cancels retries, starts ProvisionService, records the enabled
 * state, resets the count and redirects. onDestroy removes the pending runnable and unregisters
 * the receiver.
 */
package com.pelbera.aidashboard.Knox.license;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.samsung.android.knox.AppIdentity;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.application.ApplicationPolicy;
import com.samsung.android.knox.license.EnterpriseLicenseManager;
import com.samsung.android.knox.license.KnoxEnterpriseLicenseManager;
import com.pelbera.aidashboard.CustomDashboardApplication;
import com.pelbera.aidashboard.Extra.Consts;
import com.pelbera.aidashboard.Extra.SessionManager;
import com.pelbera.aidashboard.Extra.Utils;
import com.pelbera.aidashboard.Knox.services.ProvisionService;
import com.pelbera.aidashboard.Knox.services.ServiceManager;
import com.pelbera.aidashboard.Knox.startup.BeginActivity;
import com.pelbera.aidashboard.Knox.startup.SuperLockState;

import java.util.ArrayList;
import java.util.List;

public class LicenseManagerActivity extends Activity {

    private Context mContext;
    ProgressDialog progress;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, so the
     * runnable runs on the main thread next to the receiver callbacks.
     */
    private final Handler handler = new Handler();
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The count lives in preferences rather than a field, so it carries across activity
            // instances and process restarts. For example, a stored 3 is not above 3, so it
            // becomes 4 and activation runs once more; the next run sees 4 and redirects.
            int	rc = getRetryCount();
            if (rc > Const.MAX_RETRY_COUNT) {
                // The count is not reset here, so a later runnable in a new instance finds it
                // still above the limit and redirects on its first run unless a success path has
                // reset it.
                CustomDashboardApplication.redirectOnActivity(LicenseManagerActivity.this,false);
            }
            else{
                ServiceManager.logToCloud(mContext, "Retrying License Activation", "Error");
                rc +=1;
                setRetryCount(rc);
                activateLicense();
                // The next retry, in case no status broadcast comes back.
                handler.postDelayed(this, 5000);
            }

        }
    };
    private boolean isRegistered =false;
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String namespace, action;
            namespace = "com.samsung.android.knox.intent.";

            action = intent.getAction();
            // Enterprise license status. Code 601 grants the permissions and restarts the app,
            // returning before the activation check below. Any other nonzero code schedules a
            // retry and logs. startSettings then runs for every code other than 601.
            if (action.equals(namespace + "action.LICENSE_STATUS")) {
                Bundle extras = intent.getExtras();
                // Retrieve license activation status.
                String status = extras.getString(namespace + "extra.LICENSE_STATUS");
                int error_code = extras.getInt(namespace +"extra.LICENSE_ERROR_CODE");
                if(error_code==601){
                    setAllPermission(mContext);
                    CustomDashboardApplication.restart(context);
                    return;
                }
                else  if (error_code!= 0) {
                    handler.postDelayed(runnable, 5000);
                    ServiceManager.logToCloud(mContext, "Enterprise License error code "+error_code, "failed");
                }
                startSettings(context);
            }
            else if (action.equals(namespace + "action.KNOX_LICENSE_STATUS")) {
                Bundle extras = intent.getExtras();
                // Retrieve license activation status.
                String status = extras.getString(namespace + "extra.KNOX_LICENSE_STATUS");
                int error_code = extras.getInt(namespace + "extra.KNOX_LICENSE_ERROR_CODE");
                if(error_code== 0 ){
                    setAllPermission(mContext);
                }
                else if(error_code==601){
                    CustomDashboardApplication.restart(context);
                    return;
                }
                else if (error_code!= 0) {
                    handler.postDelayed(runnable, 5000);
                    ServiceManager.logToCloud(mContext, "CSDK Enterprise License error code "+error_code, "failed");
                }
            }
            // Each delivered status reaches this check unless it returned on 601. Success is
            // decided by SuperLockState, not by the error code alone.
            SuperLockState st = SuperLockState.getInstance(mContext);
            if( st!=null&&st.isESDKLicenseActivated()){
                // removeCallbacks drops every pending post of the runnable, so it cannot activate
                // again or redirect a second time after this success.
                handler.removeCallbacks(runnable);
                Log.e("License Activity", "run: @106" );
                Intent i= new Intent(context, ProvisionService.class);
                i.putExtra("ProvisionStatus", "Provisioned");
                context.startService(i);
                ServiceManager.logToCloud(mContext, "License all ok (C + E )", "OK");
                SessionManager.getInstance(mContext).setIsLicenseEnabled(true);
                CustomDashboardApplication.setInt(mContext, Consts.app_permission_status,1);
                // Resetting the count to 0 gives a later activation the full set of retries.
                setRetryCount(0);
                CustomDashboardApplication.redirectOnActivity(LicenseManagerActivity.this,false);
                try {
                    if (progress!=null && progress.isShowing())
                        progress.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
            else{
                // removeCallbacks clears all pending posts, including one queued above for a
                // nonzero code. Exactly one retry therefore remains, five seconds after the latest
                // status.
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 5000);
            }
        }
    };
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext=this;
            progress = new ProgressDialog(mContext);
            progress.setMessage("License Activation wait ...");
            progress.setCancelable(true);
            // The dialog is not shown if the activity is already finishing or destroyed. A failure
            // to show it is only printed, so activation still goes ahead.
            if(!this.isFinishing() && !this.isDestroyed()) {
                try {   progress.show();   } catch (Exception e) {  e.printStackTrace();        }
            }
            ServiceManager.logToCloud(mContext, "Requesting Licences activation requested ", "OK");


        // The retry is posted before the first activation and before the receiver is registered,
        // so a retry follows even if no status broadcast ever arrives.
        handler.postDelayed(runnable, 5000);
        activateLicense();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS");
        filter.addAction("com.samsung.android.knox.intent.action.LICENSE_STATUS");
        // On Tiramisu and later the receiver is registered as not exported, so broadcasts from
        // other apps do not reach it.
        if (Utils.isTiramisu()) {
            registerReceiver(mReceiver, filter,RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }
        // isRegistered guards unregisterReceiver in onDestroy, so that call runs at most once.
        isRegistered =true;

      }


    /**
     * Each SDK call has its own try block, so an exception from the first is only logged and Knox
     * activation is still attempted. The results arrive later, through the status broadcasts.
     */
    private void activateLicense() {
        try {
            EnterpriseLicenseManager eLManager =EnterpriseLicenseManager.getInstance(getApplicationContext());
        }
        catch (Exception ee){
            ServiceManager.logToCloud(mContext, "ESDK exception ", "Check system");
        }
        try {
            KnoxEnterpriseLicenseManager klManager = KnoxEnterpriseLicenseManager.getInstance(getApplicationContext());
            klManager.activateLicense(Const.KNOX_LICENSE_SDK_KEY);
        }
        catch (Exception es){
            ServiceManager.logToCloud(mContext, "Csdk exception ", "Check system");
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(runnable);
        try {
            if(progress!=null && progress.isShowing())
                progress.dismiss();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        if(isRegistered) {
            isRegistered=false;
            unregisterReceiver(mReceiver);
        }

    }
    private int getRetryCount() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int i = prefs.getInt("retry", 0);
        return i;
    }

    /**
     * commit writes synchronously, so a following getRetryCount, even in a restarted process, sees
     * the new value.
     */
    private void setRetryCount(int b) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("retry", b);
        editor.commit();
    }
    private void restartApp() {
       if(isRegistered) {
            isRegistered = false;
            try {
                unregisterReceiver(mReceiver);
            } catch (Exception ee) {
            }
        }
        Intent mStartActivity = new Intent(CustomDashboardApplication.getInstance().getBaseContext(), BeginActivity.class);
        int mPendingIntentId = 192837;
        PendingIntent mPendingIntent = PendingIntent.getActivity(CustomDashboardApplication.getInstance().getBaseContext(), mPendingIntentId,
                mStartActivity, 1140850688);
        AlarmManager mgr = (AlarmManager) getSystemService( Context.ALARM_SERVICE);
        mgr.set( AlarmManager.ELAPSED_REALTIME, 15000, mPendingIntent );
        System.exit(2);


    }
    /**
     * Builds the permission list and asks the Knox ApplicationPolicy to apply it to this package.
     * The storage-permission flag is set to 1 before the policy call. Any exception from
     * applyRuntimePermissions is swallowed, so failures are not reported to the caller.
     */
    void setAllPermission(Context context) {
        List<String> permissions = new ArrayList();
            permissions.add("android.permission.ACCESS_COARSE_LOCATION");
            permissions.add("android.permission.ACCESS_FINE_LOCATION");
            permissions.add(Manifest.permission.ACCESS_WIFI_STATE);
            permissions.add(Manifest.permission.CHANGE_WIFI_STATE);
            permissions.add(Manifest.permission.INTERNET);
            permissions.add(Manifest.permission.ACCESS_NETWORK_STATE);
            permissions.add(Manifest.permission.WAKE_LOCK);
            permissions.add(Manifest.permission.VIBRATE);
             permissions.add(Manifest.permission.GET_ACCOUNTS);
            permissions.add("com.android.browser.permission.WRITE_HISTORY_BOOKMARKS");
            permissions.add("com.google.android.c2dm.permission.RECEIVE");
            permissions.add("android.permission.sec.MDM_APP_MGMT");
            permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
            permissions.add("android.permission.READ_EXTERNAL_STORAGE");
            permissions.add("com.android.launcher.permission.INSTALL_SHORTCUT");
            permissions.add("com.android.launcher.permission.UNINSTALL_SHORTCUT");
            permissions.add("android.permission.WRITE_SETTINGS");
            permissions.add(Manifest.permission.SET_WALLPAPER);
            permissions.add(Manifest.permission.REQUEST_DELETE_PACKAGES);
            permissions.add("android.permission.SYSTEM_ALERT_WINDOW");
            permissions.add(Manifest.permission.READ_PHONE_STATE);
            permissions.add(Manifest.permission.BLUETOOTH);
            permissions.add(Manifest.permission.BLUETOOTH_ADMIN);
            permissions.add(Manifest.permission.CAMERA);
            permissions.add(Manifest.permission.EXPAND_STATUS_BAR);
            permissions.add("android.permission.CAMERA");
            permissions.add(Manifest.permission.KILL_BACKGROUND_PROCESSES);

        CustomDashboardApplication.setInt(context, Consts.storage_permission_status,1);
        ApplicationPolicy appPolicy = EnterpriseDeviceManager.getInstance(context).getApplicationPolicy();
        // Identifies this app by its package name, with null as the second argument.
        AppIdentity appReceiver = new AppIdentity(getApplicationContext().getPackageName(),null);
        try {
            // 1 grants the listed runtime permissions
            appPolicy.applyRuntimePermissions(appReceiver,permissions,  1);
        } catch (Exception e) {
        }
         }

    /**
     * Always grants the permissions first. Then, on a Samsung device whose SuperLockState reports
     * the license activated, it sets isSettingPopUp to 2 and is_first_install to 1, resets the
     * retry count and redirects. Otherwise it does nothing more, and the receiver's own check
     * afterwards schedules the retry.
     */
    void startSettings(Context context) {
        setAllPermission(context);
        if (CustomDashboardApplication.isDeviceSamsung()) {
            SuperLockState st = SuperLockState.getInstance(context);
            if (st.isESDKLicenseActivated()) {
                CustomDashboardApplication.setInt(context, Consts.isSettingPopUp, 2);
                CustomDashboardApplication.setInt(context, "is_first_install", 1);
                setRetryCount(0);
                CustomDashboardApplication.redirectOnActivity(context, false);
            }
        }
    }
 }

/*
 * Device-admin receiver for the app; StartupActivity checks that it is the active admin before
 * going on. Enable, disable and password-change callbacks pass a fixed label to showToast, and
 * onDisableRequested returns the text shown before admin rights are removed.
 */
package com.pelbera.aidashboard.Knox.startup;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

public class AdminReceiver extends DeviceAdminReceiver {

    @Override
    public void onEnabled(Context context, Intent intent) {
        showToast(context, "Super Kiosk");
    }

    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        return "disable warning";
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        showToast(context, "Super Kiosk");
    }

    @Override
    public void onPasswordChanged(Context context, Intent intent) {
        showToast(context, "Super Kiosk");
    }

    void showToast(Context context, String msg) {
    }
}

package com.pelbera.aidashboard.Knox.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.Toast;

import com.pelbera.aidashboard.CustomDashboardApplication;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Helpers for the license services: the device serial, MD5 hashing and error messages.
 */
public class UsefulUtility {

    public static String getSerialNumber() {
        return CustomDashboardApplication.getSerialNumber();
    }

    /**
     * The MD5 digest of the UTF-8 bytes of value, as 32 lower-case hex digits.
     */
    public static String md5(String value) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(value.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, hash));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Shows an error dialog. The callers are mostly services: from a context that is not an
     * Activity the dialog is drawn over other apps, which needs the overlay permission; without it
     * the message is shown as a toast instead.
     */
    public static void showErrorDialog(Context context, String title, String message) {
        if (!(context instanceof Activity) && !Settings.canDrawOverlays(context)) {
            Toast.makeText(context, title + "\n" + message, Toast.LENGTH_LONG).show();
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        if (!(context instanceof Activity)) {
            dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE);
        }
        dialog.show();
    }
}

package com.pelbera.aidashboard.Knox.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Package manager look-ups.
 */
public class PackageUtils {

    public static boolean isPackageExisted(Context context, String packageName) {
        if (packageName == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The first install date as yyyy-MM-dd (it goes into a URL path, so it has no slash), or "NA"
     * when the package is not installed.
     */
    public static String getAppInstallDate(Context context, String packageName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(packageInfo.firstInstallTime));
        } catch (PackageManager.NameNotFoundException e) {
            return "NA";
        }
    }
}

/*
 * Stand-in for the Samsung Knox SDK's CustomDeviceManager (com.samsung.android.knox.custom), which
 * is not served here. Its enterprise permissions come with an active Knox licence, and this host
 * never grants one (KnoxEnterpriseLicenseManager always refuses), so none is held.
 */
package com.samsung.android.knox.custom;

public class CustomDeviceManager {

    private static CustomDeviceManager sInstance;

    private CustomDeviceManager() {
    }

    public static synchronized CustomDeviceManager getInstance() {
        if (sInstance == null) {
            sInstance = new CustomDeviceManager();
        }
        return sInstance;
    }

    public boolean checkEnterprisePermission(String permission) {
        return false;
    }
}

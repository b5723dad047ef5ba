/*
 * Stand-in for the Samsung Knox SDK's EnterpriseDeviceManager (com.samsung.android.knox), which is
 * not served here. It plays the device's Knox host: one manager per process hands out the policy
 * objects, and the device state they keep lives in memory for as long as the process does.
 */
package com.samsung.android.knox;

import android.content.Context;

import com.samsung.android.knox.application.ApplicationPolicy;
import com.samsung.android.knox.deviceinfo.DeviceInventory;
import com.samsung.android.knox.kiosk.KioskMode;
import com.samsung.android.knox.net.firewall.Firewall;
import com.samsung.android.knox.restriction.RestrictionPolicy;

public class EnterpriseDeviceManager {

    /**
     * API level of this stand-in's policy set.
     */
    private static final int API_LEVEL = 1;

    private static EnterpriseDeviceManager sInstance;

    private Context context;
    private ApplicationPolicy applicationPolicy;
    private final RestrictionPolicy restrictionPolicy;
    private final DeviceInventory deviceInventory;
    private final KioskMode kioskMode;
    private final Firewall firewall;

    private EnterpriseDeviceManager(Context context) {
        this.context = context;
        applicationPolicy = new ApplicationPolicy(context);
        restrictionPolicy = new RestrictionPolicy();
        deviceInventory = new DeviceInventory();
        kioskMode = new KioskMode();
        firewall = new Firewall();
    }

    public static synchronized EnterpriseDeviceManager getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sInstance == null) {
            sInstance = new EnterpriseDeviceManager(appContext);
        } else if (sInstance.context != appContext) {
            // A new application object (a test's): the app state is kept by the policy class, so
            // only its package manager look-ups move to the new context.
            sInstance.context = appContext;
            sInstance.applicationPolicy = new ApplicationPolicy(appContext);
        }
        return sInstance;
    }

    public static int getAPILevel() {
        return API_LEVEL;
    }

    public ApplicationPolicy getApplicationPolicy() {
        return applicationPolicy;
    }

    public RestrictionPolicy getRestrictionPolicy() {
        return restrictionPolicy;
    }

    public DeviceInventory getDeviceInventory() {
        return deviceInventory;
    }

    public KioskMode getKioskMode() {
        return kioskMode;
    }

    public Firewall getFirewall() {
        return firewall;
    }
}

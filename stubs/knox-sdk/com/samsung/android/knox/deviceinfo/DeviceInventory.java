/*
 * Stand-in for the Samsung Knox SDK's DeviceInventory (com.samsung.android.knox.deviceinfo),
 * which is not served here: reports the device's serial number from android.os.Build.
 */
package com.samsung.android.knox.deviceinfo;

import android.os.Build;

public class DeviceInventory {

    public DeviceInventory() {
    }

    public String getSerialNumber() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                return Build.getSerial();
            } catch (SecurityException e) {
                // Falls back to the field below.
            }
        }
        return Build.SERIAL;
    }
}

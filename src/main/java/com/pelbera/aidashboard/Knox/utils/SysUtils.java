/*
 * Reads device facts for the system info, one call at a time. The methods share no state beyond
 * the NA constant. Each one queries a platform service, the package manager, a Build field or the
 * network interfaces. Most of them turn a missing service, a missing value or a caught exception
 * into NA. The Build getters and getVersionName pass the platform value through unchanged.
 */
package com.pelbera.aidashboard.Knox.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.os.BatteryManager;
import android.os.Build;

import com.pelbera.aidashboard.CustomDashboardApplication;

import java.net.Inet4Address;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * Device facts sent with the system info, as strings. "NA" stands for a value that cannot be read.
 */
public class SysUtils {

    private static final String NA = "NA";

    /**
     * Battery charge in percent.
     */
    public static String getBatteryLevel(Context context) {
        // Registering a null receiver for the sticky battery broadcast just returns its last
        // Intent, and no receiver stays registered.
        Intent battery = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return NA;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Missing extras read as -1, and a zero scale would divide by zero, so both cases give NA.
        if (level < 0 || scale <= 0) {
            return NA;
        }
        // Integer division truncates: level 45 of scale 50 gives "90", and level 1 of scale 3
        // gives "33".
        return Integer.toString(level * 100 / scale);
    }

    public static String getVersionName(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return NA;
        }
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * The Wi-Fi interface's hardware address as AA:BB:CC:DD:EE:FF.
     */
    public static String getMacAddr() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                // Only the interface named wlan0 is read; if none has that name, the loop ends and
                // NA is returned.
                if (!networkInterface.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }
                byte[] mac = networkInterface.getHardwareAddress();
                if (mac == null) {
                    return NA;
                }
                StringBuilder builder = new StringBuilder();
                for (byte b : mac) {
                    if (builder.length() > 0) {
                        builder.append(':');
                    }
                    // For a Byte argument, %02X prints the unsigned value as two upper-case hex
                    // digits, so (byte) -1 becomes FF and 10 becomes 0A.
                    builder.append(String.format("%02X", b));
                }
                return builder.toString();
            }
        } catch (Exception e) {
            // Any enumeration or lookup failure falls through to NA below.
            e.printStackTrace();
        }
        return NA;
    }

    /**
     * The IPv4 address of the active network.
     */
    public static String getLocalIPAddress(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return NA;
        }
        Network network = connectivityManager.getActiveNetwork();
        // getActiveNetwork is null with no network, and the link properties can be null for an
        // unknown network; both give NA.
        LinkProperties linkProperties = network == null ? null : connectivityManager.getLinkProperties(network);
        if (linkProperties == null) {
            return NA;
        }
        for (LinkAddress linkAddress : linkProperties.getLinkAddresses()) {
            // The first IPv4 address wins and IPv6 addresses are skipped, so an IPv6-only link
            // gives NA.
            if (linkAddress.getAddress() instanceof Inet4Address) {
                return linkAddress.getAddress().getHostAddress();
            }
        }
        return NA;
    }

    /**
     * The most recent last known location of any provider, as "latitude,longitude".
     */
    public static String getLocation(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return NA;
        }
        Location best = null;
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                // The newest fix by timestamp wins across providers: a fix with time 5000 replaces
                // one with time 1000.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            // Location permission not granted.
            return NA;
        }
        if (best == null) {
            return NA;
        }
        // The parts are joined by a comma with no space, in Double's default text, e.g.
        // "12.5,-3.25".
        return best.getLatitude() + "," + best.getLongitude();
    }

    /**
     * Reads the app's preferences, where CustomDashboardApplication.setInt writes them.
     */
    public static int getInt(Context context, String key) {
        return CustomDashboardApplication.getInt(context, key);
    }
}

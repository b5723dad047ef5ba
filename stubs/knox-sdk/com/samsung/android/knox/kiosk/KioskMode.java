/*
 * Stand-in for the Samsung Knox SDK's KioskMode (com.samsung.android.knox.kiosk), which is not
 * served here. It keeps in memory the kiosk package, the hardware keys that are blocked and
 * whether the status bar is hidden.
 */
package com.samsung.android.knox.kiosk;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class KioskMode {

    private String kioskPackage;
    private final Set<Integer> blockedKeys = new HashSet<>();
    private boolean statusBarHidden;

    public KioskMode() {
    }

    public synchronized void enableKioskMode(String packageName) {
        kioskPackage = packageName;
    }

    public synchronized void disableKioskMode() {
        kioskPackage = null;
    }

    public synchronized boolean isKioskModeEnabled() {
        return kioskPackage != null;
    }

    /**
     * Allows (allow true) or blocks the given key codes. Returns the key codes whose state changed.
     */
    public synchronized List<Integer> allowHardwareKeys(List<Integer> hardwareKeyList, boolean allow) {
        List<Integer> changed = new ArrayList<>();
        for (Integer key : hardwareKeyList) {
            boolean done = allow ? blockedKeys.remove(key) : blockedKeys.add(key);
            if (done) {
                changed.add(key);
            }
        }
        return changed;
    }

    public synchronized boolean hideStatusBar(boolean hide) {
        statusBarHidden = hide;
        return true;
    }
}

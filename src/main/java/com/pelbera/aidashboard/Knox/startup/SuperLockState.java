/*
 * A process-wide single instance that wraps Knox SDK policy objects. The constructor fetches
 * EnterpriseDeviceManager and its application, restriction and inventory policies only when
 * Build.MANUFACTURER matches, ignoring case; otherwise those fields stay null. Most wrappers turn
 * SDK results into booleans or "OK"/"Failed" strings and swallow exceptions, a null policy
 * included. Calls made outside a try block pass their exceptions to the caller. The static edm
 * field is shared by the kiosk methods.
 */
package com.pelbera.aidashboard.Knox.startup;

import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.application.ApplicationPolicy;
import com.samsung.android.knox.custom.CustomDeviceManager;
import com.samsung.android.knox.deviceinfo.DeviceInventory;
import com.samsung.android.knox.kiosk.KioskMode;
import com.samsung.android.knox.restriction.RestrictionPolicy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SuperLockState {

    /**
     * Created on the first getInstance call; the context passed later is ignored.
     */
    private static SuperLockState mInstance;
    private ApplicationPolicy appPolicy = null;
    private RestrictionPolicy restrictionPolicy = null;
    private DeviceInventory deviceInventoryPolicy = null;
    /**
     * Static and public; every constructor call that gets a manager overwrites it.
     */
    public static EnterpriseDeviceManager edm;

    /**
     * Status codes that getLicenseStatus returns.
     */
    public static int LICESSE_STATUS_NOT_ACTIVATED = 0;
    public static int LICESSE_STATUS_ESDK = 1;
    public static int LICESSE_STATUS_CSDK = 2;
    public static ComponentName compName;

    public SuperLockState(Context context) {
        try {
            String manufacturer = Build.MANUFACTURER;

            // On any other manufacturer no SDK call is made, and every policy field stays null.
            if (manufacturer != null && manufacturer.equalsIgnoreCase("samsung")) {
                try {
                    edm = EnterpriseDeviceManager.getInstance(context);
                    if (edm != null) {
                        appPolicy = edm.getApplicationPolicy();
                        restrictionPolicy = edm.getRestrictionPolicy();
                        deviceInventoryPolicy = edm.getDeviceInventory();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Never returns null: the first call builds the instance, and later calls return it.
     */
    public static SuperLockState getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SuperLockState(context);
        }
        return mInstance;
    }

    /**
     * Returns 2 when either license check passes and 0 when both fail. For example, a CSDK-only
     * pass gives 2.
     */
    public int getLicenseStatus() {
        if (isESDKLicenseActivated() || isCSDKLicenseActivacted())
            return LICESSE_STATUS_CSDK;
        else if (isESDKLicenseActivated())
            return LICESSE_STATUS_ESDK;
        else
            return LICESSE_STATUS_NOT_ACTIVATED;
    }

    /**
     * True only when both static SDK calls complete; an Exception from either returns false.
     */
    public boolean supportedActivation() {
        try {
            CustomDeviceManager.getInstance();
            EnterpriseDeviceManager.getAPILevel();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Writes back the current status-bar expansion setting, which changes nothing but throws when
     * the SDK refuses the call. Any exception, including one from a null restrictionPolicy, counts
     * as not activated.
     */
    public boolean isESDKLicenseActivated() {
        try {
            restrictionPolicy.allowStatusBarExpansion(restrictionPolicy
                    .isStatusBarExpansionAllowed());

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * "OK" only when the SDK returns true. A false result and a swallowed exception both give
     * "Failed", the same pattern the other String methods use.
     */
    public String allowFactoryReset(boolean enable) {
        String done = "Failed";

        try {
            if (restrictionPolicy.allowFactoryReset(enable))
                done = "OK";
        } catch (Exception e) {
        }

        return done;
    }

    public String allowOTAUpgrade(boolean enable) {
        String done = "Failed";

        try {
            if (restrictionPolicy.allowOTAUpgrade(enable))
                done = "OK";
        } catch (Exception e) {
        }

        return done;
    }

    /**
     * Called with no try block, so an SDK exception, or a null policy, reaches the caller.
     */
    public boolean isOTAUpgradeAllowed() {
        return restrictionPolicy.isOTAUpgradeAllowed();
    }

    public String allowSVoice(boolean enable) {
        String done = "Failed";

        try {
            if (restrictionPolicy.allowSVoice(enable))
                done = "OK";
        } catch (Exception e) {
        }

        return done;
    }

    public String allowStatusBar(boolean enable) {
        String done = "Failed";

        try {
            if (restrictionPolicy.allowStatusBarExpansion(enable))
                done = "OK";
        } catch (Exception e) {
        }

        return done;
    }

    public boolean uninstallApplication(String packageName, boolean keepData) {
        try {
            return appPolicy.uninstallApplication(packageName, keepData);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean wipeApplicationData(String packageName) {
        try {
            return appPolicy.wipeApplicationData(packageName);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns "" for a null or empty serial, or for one containing "0000", so "AB0000C" gives "".
     * A null inventory policy throws.
     */
    public String getSerialNumber() {
        String serialNumber = deviceInventoryPolicy.getSerialNumber();
        if (serialNumber == null || serialNumber.isEmpty()
                || serialNumber.contains("0000")) {
            serialNumber = "";
        }

        return serialNumber;
    }

    public String startApp(String packageName, String activityName) {

        return (appPolicy.startApp(packageName, activityName)) ? "OK" : "Failed";
    }

    public String stopApp(String packageName) {
        return (appPolicy.stopApp(packageName)) ? "OK" : "Failed";
    }

    /**
     * The second argument is false. The file at filePath is deleted only after the install reports
     * success, and any exception gives "Failed".
     */
    public String installApplication(String filePath) {
        String done = "Failed";

        try {

            done = (appPolicy.installApplication(filePath, false)) ? "OK" : "Failed";

            if (done.contentEquals("OK")) {
                File file = new File(filePath);
                if (file.exists())
                    file.delete();
            }
        } catch (Exception e) {
        }

        return done;
    }

    /**
     * Same flow as installApplication: the file is deleted only after a successful update, and
     * "Failed" is returned on error.
     */
    public String updateApplication(String filePath) {
        String done = "Failed";

        try {
            done = (appPolicy.updateApplication(filePath)) ? "OK" : "Failed";
            if (done.contentEquals("OK")) {
                File file = new File(filePath);
                if (file.exists())
                    file.delete();
            }
        } catch (Exception e) {
            done = "Failed";
        }
        return done;
    }

    public boolean isApplicationInstalled(String filePath) {
        return (appPolicy.isApplicationInstalled(filePath));
    }

    public int getApplicationVersionCode(String filePath) {
        return (appPolicy.getApplicationVersionCode(filePath));
    }

    public boolean allowFirmwareRecovery(boolean value) {
        try {
            if (restrictionPolicy.allowFirmwareRecovery(value))
                return true;
            else
                return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Deletes the home shortcut of each package the SDK lists, passing a fixed launcher package
     * and skipping null entries; it has no catch.
     */
    public void removeAllShortcut() {
        List<ComponentName> shortcuts = appPolicy.getHomeShortcuts(null, true);

        for (int i = 0; i < shortcuts.size(); i++) {
            ComponentName component = shortcuts.get(i);

            if (component != null) {
                appPolicy.deleteHomeShortcut(component.getPackageName(),
                        "com.sec.android.kiosk");
            }
        }
    }

    /**
     * getInstance sits outside the try, so an exception from it reaches the caller; only the
     * permission check is caught.
     */
    public boolean isCSDKLicenseActivacted() {
        CustomDeviceManager cdm = CustomDeviceManager.getInstance();
        try {
            return cdm
                    .checkEnterprisePermission("com.sec.enterprise.knox.permission.CUSTOM_SEALEDMODE");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * edm.getKioskMode runs before the try, so a null edm throws. Errors from enableKioskMode are
     * dropped, and the method reports no result.
     */
    public void enableKioskMode(String packageName) {
        KioskMode kioskMode = edm.getKioskMode();

        try {
            kioskMode.enableKioskMode(packageName);
        } catch (Exception e) {
        }
    }

    public void disableKioskMode() {
        KioskMode kioskMode = edm.getKioskMode();
        try {
            kioskMode.disableKioskMode();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A negative keyID returns "Failed" with no SDK call. Otherwise a one-key list is sent, and a
     * non-null result from the SDK means "OK".
     */
    public String allowHardwareKeys(boolean enable, int keyID, Context context) {
        String done = "Failed";

        if (keyID < 0)
            return done;

        KioskMode kioskMode = edm.getKioskMode();

        try {
            List<Integer> hardwareKeys = new ArrayList<Integer>();
            hardwareKeys.add(keyID);

            if (kioskMode.allowHardwareKeys(hardwareKeys, enable) != null)
                done = "OK";

        } catch (Exception e) {
        }

        return done;
    }

    /**
     * Unlike the other kiosk methods, the edm lookup is inside the try, so a null edm gives
     * "Failed".
     */
    public String hideStatusBar(boolean enable, Context context) {
        boolean isdone = false;
        try {
            isdone = edm.getKioskMode().hideStatusBar(enable);
        } catch (Exception e) {
        }

        return (isdone) ? "OK" : "Failed";
    }

    public boolean setDisableApplication(String packageName) {
        try {
            return appPolicy.setDisableApplication(packageName);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean setEnableApplication(String packageName) {
        try {
            return appPolicy.setEnableApplication(packageName);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Any error, a null edm included, reads as kiosk mode off.
     */
    public boolean isKioskModeEnabled(Context context) {
        try {
            return edm.getKioskMode().isKioskModeEnabled();
        } catch (Exception e) {
            return false;
        }
    }
}

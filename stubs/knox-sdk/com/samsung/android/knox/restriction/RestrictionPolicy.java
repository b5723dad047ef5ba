/*
 * Stand-in for the Samsung Knox SDK's RestrictionPolicy (com.samsung.android.knox.restriction),
 * which is not served here. It keeps the device restrictions in memory. The status bar calls need
 * an active Knox licence, and this host never grants one (KnoxEnterpriseLicenseManager always
 * refuses), so they throw SecurityException.
 */
package com.samsung.android.knox.restriction;

public class RestrictionPolicy {

    private static final String NO_LICENSE = "No active Knox license";

    private boolean factoryResetAllowed = true;
    private boolean otaUpgradeAllowed = true;
    private boolean sVoiceAllowed = true;
    private boolean firmwareRecoveryAllowed = true;

    public RestrictionPolicy() {
    }

    public boolean isStatusBarExpansionAllowed() {
        throw new SecurityException(NO_LICENSE);
    }

    public boolean allowStatusBarExpansion(boolean allow) {
        throw new SecurityException(NO_LICENSE);
    }

    public synchronized boolean allowFactoryReset(boolean allow) {
        factoryResetAllowed = allow;
        return true;
    }

    public synchronized boolean allowOTAUpgrade(boolean allow) {
        otaUpgradeAllowed = allow;
        return true;
    }

    public synchronized boolean isOTAUpgradeAllowed() {
        return otaUpgradeAllowed;
    }

    public synchronized boolean allowSVoice(boolean allow) {
        sVoiceAllowed = allow;
        return true;
    }

    public synchronized boolean allowFirmwareRecovery(boolean allow) {
        firmwareRecoveryAllowed = allow;
        return true;
    }
}

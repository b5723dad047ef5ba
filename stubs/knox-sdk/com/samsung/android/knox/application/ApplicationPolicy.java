/*
 * Stand-in for the Samsung Knox SDK's ApplicationPolicy (com.samsung.android.knox.application),
 * which is not served here. It keeps the device's app state in memory: apps installed or
 * uninstalled through it, disabled apps, apps whose data was wiped, running apps, granted runtime
 * permissions and home shortcuts. An app counts as installed when the package manager knows it or
 * this policy installed it, and this policy has not uninstalled it.
 */
package com.samsung.android.knox.application;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.samsung.android.knox.AppIdentity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ApplicationPolicy {

    /**
     * Device state, one per process.
     */
    private static final Map<String, Integer> sInstalled = new HashMap<>();
    private static final Set<String> sUninstalled = new HashSet<>();
    private static final Set<String> sDisabled = new HashSet<>();
    private static final Set<String> sWiped = new HashSet<>();
    private static final Set<String> sRunning = new HashSet<>();
    private static final Map<AppIdentity, Set<String>> sGrantedPermissions = new HashMap<>();
    private static final List<ComponentName> sHomeShortcuts = new ArrayList<>();

    private final Context context;

    public ApplicationPolicy(Context context) {
        this.context = context;
    }

    /**
     * Not a Knox member: the accessors tests use to read the disabled and wiped states, which the
     * project's calls only write.
     */
    public static synchronized boolean isDisabled(String packageName) {
        return sDisabled.contains(packageName);
    }

    public static synchronized boolean isWiped(String packageName) {
        return sWiped.contains(packageName);
    }

    /**
     * state 1 grants the listed permissions to the app, any other value takes them back.
     * Returns 0.
     */
    public int applyRuntimePermissions(AppIdentity appIdentity, List<String> permissions, int state) {
        synchronized (ApplicationPolicy.class) {
            Set<String> granted = sGrantedPermissions.get(appIdentity);
            if (granted == null) {
                granted = new HashSet<>();
                sGrantedPermissions.put(appIdentity, granted);
            }
            if (state == 1) {
                granted.addAll(permissions);
            } else {
                granted.removeAll(permissions);
            }
        }
        return 0;
    }

    public boolean isApplicationInstalled(String packageName) {
        if (packageName == null) {
            return false;
        }
        synchronized (ApplicationPolicy.class) {
            if (sUninstalled.contains(packageName)) {
                return false;
            }
            if (sInstalled.containsKey(packageName)) {
                return true;
            }
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Removes the app from the device. Unless keepData is set its data goes too.
     */
    public boolean uninstallApplication(String packageName, boolean keepData) {
        if (!isApplicationInstalled(packageName)) {
            return false;
        }
        synchronized (ApplicationPolicy.class) {
            sInstalled.remove(packageName);
            sUninstalled.add(packageName);
            sDisabled.remove(packageName);
            sRunning.remove(packageName);
            if (!keepData) {
                sWiped.add(packageName);
            }
        }
        return true;
    }

    public boolean wipeApplicationData(String packageName) {
        if (!isApplicationInstalled(packageName)) {
            return false;
        }
        synchronized (ApplicationPolicy.class) {
            sRunning.remove(packageName);
            sWiped.add(packageName);
        }
        return true;
    }

    /**
     * Starts the given activity of the app, or its launch activity when activityName is null.
     */
    public boolean startApp(String packageName, String activityName) {
        if (!isApplicationInstalled(packageName) || isDisabled(packageName)) {
            return false;
        }
        Intent intent;
        if (activityName != null) {
            intent = new Intent();
            intent.setComponent(new ComponentName(packageName, activityName));
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent == null) {
                return false;
            }
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            return false;
        }
        synchronized (ApplicationPolicy.class) {
            sRunning.add(packageName);
            sWiped.remove(packageName);
        }
        return true;
    }

    public boolean stopApp(String packageName) {
        if (!isApplicationInstalled(packageName)) {
            return false;
        }
        synchronized (ApplicationPolicy.class) {
            sRunning.remove(packageName);
        }
        return true;
    }

    /**
     * Installs the APK at the given path: the package named in the archive becomes installed.
     */
    public boolean installApplication(String apkFilePath, boolean installOnSDCard) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkFilePath, 0);
        if (info == null) {
            return false;
        }
        synchronized (ApplicationPolicy.class) {
            sInstalled.put(info.packageName, info.versionCode);
            sUninstalled.remove(info.packageName);
        }
        return true;
    }

    /**
     * Like installApplication, for an app that is already installed.
     */
    public boolean updateApplication(String apkFilePath) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkFilePath, 0);
        if (info == null || !isApplicationInstalled(info.packageName)) {
            return false;
        }
        synchronized (ApplicationPolicy.class) {
            sInstalled.put(info.packageName, info.versionCode);
        }
        return true;
    }

    /**
     * The installed version code, or -1 when the app is not installed.
     */
    public int getApplicationVersionCode(String packageName) {
        if (!isApplicationInstalled(packageName)) {
            return -1;
        }
        synchronized (ApplicationPolicy.class) {
            Integer versionCode = sInstalled.get(packageName);
            if (versionCode != null) {
                return versionCode;
            }
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    public boolean setDisableApplication(String packageName) {
        if (!isApplicationInstalled(packageName)) {
            return false;
        }
        synchronized (ApplicationPolicy.class) {
            sDisabled.add(packageName);
            sRunning.remove(packageName);
        }
        return true;
    }

    public boolean setEnableApplication(String packageName) {
        if (!isApplicationInstalled(packageName)) {
            return false;
        }
        synchronized (ApplicationPolicy.class) {
            sDisabled.remove(packageName);
        }
        return true;
    }

    /**
     * The home screen shortcuts this host holds. Every launcher shares one list here, so
     * launcherPackage and includeHotseat do not narrow it.
     */
    public List<ComponentName> getHomeShortcuts(String launcherPackage, boolean includeHotseat) {
        synchronized (ApplicationPolicy.class) {
            return new ArrayList<>(sHomeShortcuts);
        }
    }

    /**
     * Removes the home screen shortcuts of the package. False when it had none.
     */
    public boolean deleteHomeShortcut(String packageName, String launcherPackage) {
        boolean removed = false;
        synchronized (ApplicationPolicy.class) {
            for (int i = sHomeShortcuts.size() - 1; i >= 0; i--) {
                if (sHomeShortcuts.get(i).getPackageName().equals(packageName)) {
                    sHomeShortcuts.remove(i);
                    removed = true;
                }
            }
        }
        return removed;
    }
}

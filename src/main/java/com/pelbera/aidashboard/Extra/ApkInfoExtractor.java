package com.pelbera.aidashboard.Extra;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.pelbera.aidashboard.Model.AppModel;
import com.pelbera.aidashboard.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Reads the installed apps that have a launcher entry (this app excluded), one AppModel per
 * package, and looks up app labels and icons.
 */
public class ApkInfoExtractor {

    Context context;

    public ApkInfoExtractor(Context context) {
        this.context = context;
    }

    /**
     * Every launchable app with its label (appInfo), version, target SDK, install date and time,
     * system flag, category and whether it was installed after this app (isAfterDateInstall). The
     * category is the one stored in appCategory.dat, else the app's own category title.
     */
    public ArrayList<AppModel> GetAllInstalledApkInfo() {
        ArrayList<AppModel> apps = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();
        HashMap<String, String> categories = readCategories(context);
        long ownInstallTime = 0;
        try {
            ownInstallTime = packageManager.getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        for (String packageName : getAppsPackageNameList()) {
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                boolean isSystemApp = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                String version = packageInfo.versionName == null ? "" : packageInfo.versionName;
                AppModel appModel = new AppModel(apps.size(), false, isSystemApp, packageName, version,
                        GetAppName(packageName), String.valueOf(applicationInfo.targetSdkVersion),
                        dateFormat.format(new Date(packageInfo.firstInstallTime)));
                appModel.setAppInstallTime(packageInfo.firstInstallTime);
                appModel.setAfterDateInstall(packageInfo.firstInstallTime > ownInstallTime);
                if (categories.containsKey(packageName)) {
                    appModel.setAppCategory(categories.get(packageName));
                } else {
                    appModel.setAppCategory(getCategoryTitle(context, applicationInfo));
                }
                apps.add(appModel);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return apps;
    }

    /**
     * Package names of the apps with a launcher entry, each once, without this app.
     */
    public ArrayList<String> getAppsPackageNameList() {
        ArrayList<String> packageNames = new ArrayList<>();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resolveInfos) {
            String packageName = resolveInfo.activityInfo.packageName;
            if (!packageNames.contains(packageName) && !packageName.equals(context.getPackageName())) {
                packageNames.add(packageName);
            }
        }
        return packageNames;
    }

    /**
     * The app's label, or "" when the package is not installed.
     */
    public String GetAppName(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return "";
        }
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            return packageManager.getApplicationLabel(applicationInfo).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The app's icon, or this app's launcher icon when the package is not installed.
     */
    public Drawable getAppIconByPackageName(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            try {
                return context.getPackageManager().getApplicationIcon(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return ContextCompat.getDrawable(context, R.mipmap.ic_launcher);
    }

    /**
     * Package name to category title, as APIManager.getAppsCategories keeps it in appCategory.dat.
     */
    static HashMap<String, String> readCategories(Context context) {
        String data = SerializeObject.ReadSettings(context, "appCategory.dat");
        if (!TextUtils.isEmpty(data)) {
            Object object = SerializeObject.stringToObject(data);
            if (object instanceof HashMap) {
                return (HashMap<String, String>) object;
            }
        }
        return new HashMap<>();
    }

    /**
     * The app's own category title, else "System" or "Other".
     */
    static String getCategoryTitle(Context context, ApplicationInfo applicationInfo) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence title = ApplicationInfo.getCategoryTitle(context, applicationInfo.category);
            if (title != null) {
                return title.toString();
            }
        }
        return (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ? "System" : "Other";
    }
}

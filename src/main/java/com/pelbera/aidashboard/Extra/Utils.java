/*
 * Most helpers stand alone. The camera helpers are linked: the calling activity must handle
 * request code 123 for permissions and 789 for the photo, then read the static imageFilePath. A
 * second capture overwrites that path. exitApp writes preferences and package settings before it
 * starts FirstActivity.
 */
package com.pelbera.aidashboard.Extra;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.pelbera.aidashboard.Activity.FirstActivity;
import com.pelbera.aidashboard.CustomDashboardApplication;
import com.pelbera.aidashboard.R;

import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared by the screens: API level checks, permission prompts, the camera capture
 * and the app exit.
 */
public class Utils {

    /**
     * Path of the photo file that openCameraIntent asked the camera to write.
     */
    public static String imageFilePath;

    /**
     * True on API 23 and later, where dangerous permissions must be requested at run time.
     */
    public static boolean isMarshMallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * From API 33, checkPermission asks for READ_MEDIA_IMAGES instead of WRITE_EXTERNAL_STORAGE.
     */
    public static boolean isTiramisu() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    /**
     * Exact complement of isTiramisu: true only below API 33.
     */
    public static boolean isLessTiramisu() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU;
    }

    /**
     * A null object or key gives false instead of throwing. A key mapped to JSON null still counts
     * as present.
     */
    public static boolean contains(JSONObject jsonObject, String key) {
        return jsonObject != null && key != null && jsonObject.has(key);
    }

    public static boolean checkIsTablet(Context context) {
        // The mask keeps only the size bucket, which is compared as a number: LARGE and XLARGE
        // count as tablet, while SMALL, NORMAL and undefined do not.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * True when none of this app's processes is in the foreground.
     */
    public static boolean isAppIsInBackground() {
        // Uses the application instance, so no screen context is needed.
        Context context = CustomDashboardApplication.getInstance();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // When no process list is returned, the loop is skipped and the app is reported as in the
        // background.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // A process counts only if it has foreground importance and lists this package;
                // one match is enough.
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && process.pkgList != null) {
                    for (String packageName : process.pkgList) {
                        if (packageName.equals(context.getPackageName())) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Makes a new device serial for a re-registration, stores it as generated_serial_no and
     * returns it.
     */
    public static String getRandomString(Context context) {
        // Sixteen draws from 36 symbols give 36^16, about 7.96e24, possible serials.
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        SecureRandom random = new SecureRandom();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            builder.append(chars.charAt(random.nextInt(chars.length())));
        }
        String serial = builder.toString();
        // Stored before it is returned, so the preference already holds the new serial when the
        // caller uses it.
        CustomDashboardApplication.setString(context, Consts.generated_serial_no, serial);
        return serial;
    }

    /**
     * Writes the device serial to serial_number.txt in the app's folder on shared storage.
     */
    public static void writeToFile(Context context, String data) {
        try {
            // The folder, named by the string resource folder_name, sits at the root of shared
            // storage; mkdirs also creates any missing parents.
            File folder = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.folder_name));
            if (!folder.exists()) {
                folder.mkdirs();
            }
            // FileWriter replaces the old content, so the file only ever holds the latest serial,
            // and a null value leaves it empty.
            FileWriter writer = new FileWriter(new File(folder, "serial_number.txt"));
            writer.write(data == null ? "" : data);
            writer.flush();
            writer.close();
        } catch (Exception e) {
            // Any I/O or permission error is logged, and the write is skipped without telling the
            // caller.
            e.printStackTrace();
        }
    }

    /**
     * True when the camera and picture storage permissions are held. Otherwise they are requested
     * under request code 123 and false is returned.
     */
    public static boolean checkPermission(Context context) {
        String storagePermission = isTiramisu() ? Manifest.permission.READ_MEDIA_IMAGES
                : Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // Below API 23, permissions are granted at install, so the result is true at once;
        // otherwise both permissions must already be granted.
        if (!isMarshMallow()
                || (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, storagePermission) == PackageManager.PERMISSION_GRANTED)) {
            return true;
        }
        // A request needs an activity; with any other context nothing is asked, and the caller
        // only gets false.
        if (context instanceof Activity) {
            // Both permissions are requested together even if one is already held; the answer
            // comes to the activity under code 123.
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.CAMERA, storagePermission}, 123);
        }
        return false;
    }

    /**
     * Opens the camera to write a new photo file; the result comes back under request code 789
     * and the file path is in imageFilePath.
     */
    public static void openCameraIntent(Context context, Activity activity) {
        Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            // This is the app's own pictures folder on external storage, so no storage permission
            // is needed to write it.
            File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // createTempFile adds a random part between the prefix and .jpg, so two photos taken
            // in the same second still get different files.
            File image = File.createTempFile("IMG_" + timeStamp + "_", ".jpg", storageDir);
            // The path is saved before the camera opens, because with EXTRA_OUTPUT set the result
            // carries no image data; the result handler reads this field.
            imageFilePath = image.getAbsolutePath();
            // The authority is the package name plus ".provider"; if no provider matches it or the
            // folder is outside the provider's paths, the call throws and the exception is caught
            // below.
            Uri photoUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", image);
            pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            // Gives the camera app temporary access to write the photo through the content URI.
            pictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivityForResult(pictureIntent, 789);
        } catch (Exception e) {
            // On failure the camera never opens, so no result arrives under code 789.
            e.printStackTrace();
        }
    }

    public static void hideBottomNavigationBars(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        // The navigation bar is hidden and the layout extends under it; with sticky immersive
        // mode, a swipe shows the bars only briefly before they hide again.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void showSingleButtonAlert(Context context, String message) {
        // The AppCompat builder needs an activity context with an AppCompat theme.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("Ok", (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Explains the message and offers the system accessibility settings.
     */
    public static void showAccessibilityPopup(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("Open Settings", (dialog, which) -> {
                    dialog.dismiss();
                    Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                    // NEW_TASK allows this start even when the context is not an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                })
                .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Offers the system screen that lets this app draw over other apps.
     */
    public static void showOverlayPermissionPopup(Context context) {
        new AlertDialog.Builder(context)
                .setMessage("Allow this app to display over other apps, so it can keep the dashboard in front.")
                .setPositiveButton("Open Settings", (dialog, which) -> {
                    dialog.dismiss();
                    // The package: URI opens this app's own overlay page instead of the list of
                    // all apps.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + context.getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                })
                .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Leaves the dashboard: the dummy home activity is disabled, parent mode and the lock flags
     * are reset, the launcher preference is released, and FirstActivity ends the task.
     */
    public static void exitApp(Activity activity) {
        try {
            // The class name is built from the package name, so it must match that component's
            // full name; DONT_KILL_APP keeps this process alive for the steps that follow.
            ComponentName cn = new ComponentName(activity.getPackageName(),
                    activity.getPackageName() + ".Activity.FakeActivity");
            activity.getPackageManager().setComponentEnabledSetting(cn,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        } catch (Exception e) {
            // A failure here is logged, and the exit continues.
            e.printStackTrace();
        }
        // Parent mode on, dashboard flag 0, recents flag 0 and status bar flag 1 are written
        // before FirstActivity starts, so they are in place when it runs.
        SessionManager.getInstance(activity).setIsParentMode(true);
        CustomDashboardApplication.setInt(activity, Consts.is_from_dashboard, 0);
        CustomDashboardApplication.setInt(activity, "DISABLE_RECENTS_BUTTON", 0);
        CustomDashboardApplication.setInt(activity, "ENABLE_STATUS_BAR", 1);
        // FirstActivity releases the Samsung kiosk; elsewhere the home preference is cleared here.
        if (!CustomDashboardApplication.isDeviceSamsungActivated()) {
            try {
                // Clears this app's preferred-activity defaults, including the home choice, so the
                // Home button no longer comes back here.
                activity.getPackageManager().clearPackagePreferredActivities(activity.getPackageName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent(activity.getApplicationContext(), FirstActivity.class);
        // NEW_TASK with CLEAR_TASK removes every activity in the task before FirstActivity starts;
        // the EXIT extra marks this start as an exit.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("EXIT", true);
        activity.startActivity(intent);
        activity.finish();
    }
}

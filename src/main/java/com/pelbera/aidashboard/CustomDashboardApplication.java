/*
 * Sets up the process in onCreate: it stores the instance in a static field, records the start
 * time and writes today's date cut-offs to preferences. The static helpers then serve every
 * screen. The preference helpers all read and write one private file through commit, and a missing
 * key reads as 0, "" or false. Helpers that use mInstance (the serial fallback and the Knox
 * checks) depend on onCreate having run first. redirectOnActivity combines the Knox, permission
 * and session checks to choose the first screen.
 */
package com.pelbera.aidashboard;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.pelbera.aidashboard.Activity.AppPermissionsActivity;
import com.pelbera.aidashboard.Activity.CustomDashboardSettings;
import com.pelbera.aidashboard.Activity.Login;
import com.pelbera.aidashboard.Activity.MainActivity;
import com.pelbera.aidashboard.BlockApps.WatchingAccessibilityService;
import com.pelbera.aidashboard.Extra.Consts;
import com.pelbera.aidashboard.Extra.RetrofitExtra;
import com.pelbera.aidashboard.Extra.SessionManager;
import com.pelbera.aidashboard.Extra.Utils;
import com.pelbera.aidashboard.Knox.startup.SuperLockState;
import com.pelbera.aidashboard.Model.ApplicationTimerModel;
import com.pelbera.aidashboard.Model.CallLogsModel;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The application: one preference file for the app's settings, the Volley queue of the Knox
 * services, device checks (Samsung/Knox, permissions, default launcher) and the routing to the
 * first screen.
 */
public class CustomDashboardApplication extends Application {

    /**
     * The SharedPreferences file behind every get/set helper below.
     */
    public static final String PREF_NAME = "CustomDashboardPrefs";

    /**
     * Set in onCreate; it stays null before then, which getSerialNumber checks for.
     */
    private static CustomDashboardApplication mInstance;

    public static boolean isBillingLaunched = false;
    public static boolean isCustomSettingScreenCall = false;
    /**
     * When this process started; the exit code reads app usage from here on.
     */
    public static long startAppTime;
    /**
     * Usage records of the apps opened from the dashboard in this run.
     */
    public static ArrayList<ApplicationTimerModel> currentApplicationModels = new ArrayList<>();

    /**
     * Created lazily on the first request, then shared by all later requests.
     */
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        startAppTime = System.currentTimeMillis();
        // Computed once per process start, so the cut-offs stay tied to the day the process began,
        // even if it runs past midnight.
        storeDateLimits(this);
    }

    public static synchronized CustomDashboardApplication getInstance() {
        return mInstance;
    }

    /**
     * Volley requests of the Knox services go to the configured server.
     */
    public <T> void addToRequestQueue(Request<T> request) {
        if (mRequestQueue == null) {
            // HurlStack passes each request URL through RetrofitExtra::toServer before it
            // connects.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(RetrofitExtra::toServer));
        }
        mRequestQueue.add(request);
    }

    /**
     * The start times of today, yesterday, last week and last month, offered as wipe-out cut-offs
     * by the settings screens.
     */
    private static void storeDateLimits(Context context) {
        // Example: at 14:30 on the 10th, today is 00:00 on the 10th, yesterday 00:00 on the 9th,
        // lastWeek 00:00 on the 3rd and lastMonth 00:00 on the 10th of the previous month.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long today = calendar.getTimeInMillis();
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        long yesterday = calendar.getTimeInMillis();
        // Resets to midnight before each offset so the offsets do not add up; without it lastWeek
        // would be eight days back.
        calendar.setTimeInMillis(today);
        calendar.add(Calendar.DAY_OF_YEAR, -7);
        long lastWeek = calendar.getTimeInMillis();
        calendar.setTimeInMillis(today);
        // Calendar clamps the day of the month: one month back from the 31st lands on the last day
        // of a shorter month.
        calendar.add(Calendar.MONTH, -1);
        long lastMonth = calendar.getTimeInMillis();
        // commit writes the values before onCreate returns, so any screen that opens later can
        // read them.
        getPreferences(context).edit()
                .putLong(Consts.todayDateLong, today)
                .putLong(Consts.yesterDayLong, yesterday)
                .putLong(Consts.lastWeekLong, lastWeek)
                .putLong(Consts.lastMonthLong, lastMonth)
                .commit();
    }

    // ---- Preferences ----

    private static SharedPreferences getPreferences(Context context) {
        // The application context is used, so any context opens the same file.
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key) {
        // A missing key reads as 0. SPHelper depends on this, so an unset show-window key counts
        // as not shown.
        return getPreferences(context).getInt(key, 0);
    }

    public static void setInt(Context context, String key, int value) {
        // commit writes to disk synchronously and blocks the calling thread until the write ends.
        getPreferences(context).edit().putInt(key, value).commit();
    }

    /**
     * Returns "" when the key is not set.
     */
    public static String getString(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    public static void setString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).commit();
    }

    public static long getLong(Context context, String key) {
        return getPreferences(context).getLong(key, 0);
    }

    public static long getCustomLong(Context context, String key) {
        // Reads the same way as getLong: a missing key gives 0.
        return getPreferences(context).getLong(key, 0);
    }

    public static void setCustomLong(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).commit();
    }

    public static int getVolume(Context context, String key) {
        // These named getters and setters all go through getInt and setInt; the caller's key
        // decides what is stored, not the method name.
        return getInt(context, key);
    }

    public static void setVolume(Context context, String key, int value) {
        setInt(context, key, value);
    }

    public static int getShortCut(Context context, String key) {
        return getInt(context, key);
    }

    public static void setShortCut(Context context, String key, int value) {
        setInt(context, key, value);
    }

    public static int getClockSetting(Context context, String key) {
        return getInt(context, key);
    }

    public static void setClockSetting(Context context, String key, int value) {
        setInt(context, key, value);
    }

    public static int getClockEnabled(Context context, String key) {
        return getInt(context, key);
    }

    public static void setClockEnabled(Context context, String key, int value) {
        setInt(context, key, value);
    }

    public static int getMarketPlace(Context context, String key) {
        return getInt(context, key);
    }

    public static void setMarketPlace(Context context, String key, int value) {
        setInt(context, key, value);
    }

    public static int getBatteryStatus(Context context, String key) {
        return getInt(context, key);
    }

    public static boolean getIgnoreLicense(Context context, String key) {
        // A missing key reads as false.
        return getPreferences(context).getBoolean(key, false);
    }

    // ---- Device ----

    /**
     * The hardware serial, or the Android id where the serial cannot be read.
     */
    public static String getSerialNumber() {
        String serial = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // getSerial can throw a SecurityException when the app lacks permission; it is
                // caught below and serial stays null.
                serial = Build.getSerial();
            } else {
                serial = Build.SERIAL;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Falls back to the Android id when the serial is null, empty or "unknown". Before
        // onCreate there is no instance to read it from, so null can be returned.
        if ((TextUtils.isEmpty(serial) || Build.UNKNOWN.equalsIgnoreCase(serial)) && mInstance != null) {
            serial = Settings.Secure.getString(mInstance.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return serial;
    }

    public static boolean isDeviceSamsung() {
        // Matches the manufacturer string without regard to case.
        return Build.MANUFACTURER != null && Build.MANUFACTURER.equalsIgnoreCase("samsung");
    }

    /**
     * A Samsung device whose Knox licence is active.
     */
    public static boolean isDeviceSamsungActivated() {
        if (!isDeviceSamsung()) {
            return false;
        }
        SuperLockState superLockState = SuperLockState.getInstance(mInstance);
        // A null SuperLockState counts as not activated.
        return superLockState != null && superLockState.isESDKLicenseActivated();
    }

    /**
     * A Samsung device on which Knox activation is supported.
     */
    public static boolean isDeviceSamsungAndSupportActivation() {
        if (!isDeviceSamsung()) {
            return false;
        }
        SuperLockState superLockState = SuperLockState.getInstance(mInstance);
        return superLockState != null && superLockState.supportedActivation();
    }

    /**
     * Leaves the Knox kiosk: kiosk mode off, status bar shown, hardware keys allowed.
     */
    public static void exitSamsungKiosk(Context context) {
        SuperLockState superLockState = SuperLockState.getInstance(context);
        // Kiosk mode is turned off only when it is on; the status bar and the three keys are reset
        // in every case.
        if (superLockState.isKioskModeEnabled(context)) {
            superLockState.disableKioskMode();
        }
        superLockState.hideStatusBar(false, context);
        superLockState.allowHardwareKeys(true, KeyEvent.KEYCODE_HOME, context);
        superLockState.allowHardwareKeys(true, KeyEvent.KEYCODE_BACK, context);
        superLockState.allowHardwareKeys(true, KeyEvent.KEYCODE_APP_SWITCH, context);
    }

    /**
     * Gives the back key back on a Knox-activated device.
     */
    public static void enableBackKey(Context context) {
        // Does nothing unless the device is Samsung with an active Knox licence.
        if (isDeviceSamsungActivated()) {
            SuperLockState.getInstance(context).allowHardwareKeys(true, KeyEvent.KEYCODE_BACK, context);
        }
    }

    public static boolean isDeviceHasTelephonyService(Context context) {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            return false;
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Some devices report the telephony feature but have no radio; PHONE_TYPE_NONE catches
        // them.
        return telephonyManager != null && telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    // ---- Permissions and launcher ----

    /**
     * True when the app's accessibility service is switched on.
     */
    public static boolean isAccessibilitySettingsOn(Context context) {
        int enabled = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
        // The global accessibility switch must be on before the list of services means anything.
        if (enabled != 1) {
            return false;
        }
        String services = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (TextUtils.isEmpty(services)) {
            return false;
        }
        ComponentName ours = new ComponentName(context, WatchingAccessibilityService.class);
        // The setting is a colon-separated list of flattened component names. Each is unflattened
        // and compared by package and class, so short and full class forms both match.
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
        splitter.setString(services);
        while (splitter.hasNext()) {
            ComponentName service = ComponentName.unflattenFromString(splitter.next());
            if (ours.equals(service)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAccessibilitySettingsEnabled(Context context) {
        return isAccessibilitySettingsOn(context);
    }

    /**
     * The permissions the app cannot run without: the accessibility service and the storage and
     * location runtime permissions of this API level.
     */
    public static boolean checkAllPermissions(Context context) {
        if (!isAccessibilitySettingsOn(context)) {
            return false;
        }
        String[] permissions;
        // When Utils.isTiramisu() holds the media and location permissions are checked, otherwise
        // the storage and location ones when Utils.isMarshMallow() holds. If neither holds, only
        // the accessibility check counts.
        if (Utils.isTiramisu()) {
            permissions = new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION};
        } else if (Utils.isMarshMallow()) {
            permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        } else {
            return true;
        }
        for (String permission : permissions) {
            // A single missing permission fails the whole check.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The package of the current default home app, or "" when there is none.
     */
    public static String getCurrentHomePackage(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo == null || resolveInfo.activityInfo == null) {
            return "";
        }
        return resolveInfo.activityInfo.packageName;
    }

    public static boolean isMyLauncherDefault(Context context) {
        // "" never equals a package name, so no resolved home app counts as false.
        return context.getPackageName().equals(getCurrentHomePackage(context));
    }

    // ---- Navigation ----

    /**
     * Opens the app's main screen as a new task: the permission screen while required permissions
     * are missing, otherwise the parent settings in parent mode or the kid's dashboard. isLauncher
     * is passed on as the is_launcher extra (the launch PIN of the settings screen).
     */
    public static void redirectOnActivity(Context context, boolean isLauncher) {
        Intent intent;
        // On a Knox-activated device the permission screen is skipped even if permissions are
        // missing.
        if (!isDeviceSamsungActivated() && !checkAllPermissions(context)) {
            intent = new Intent(context, AppPermissionsActivity.class);
        } else if (SessionManager.getInstance(context).getIsParentMode()) {
            intent = new Intent(context, CustomDashboardSettings.class);
        } else {
            intent = new Intent(context, MainActivity.class);
        }
        intent.putExtra(Consts.is_launcher, isLauncher);
        // NEW_TASK lets a non-activity context start the screen, and CLEAR_TASK drops the old back
        // stack so Back cannot return to an earlier screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Restarts the app: its launch screen is scheduled a second ahead and this process ends.
     */
    public static void restart(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 192837, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // RTC uses wall-clock time one second ahead and does not wake a sleeping device.
            alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);
        }
        // The process ends even when there is no launch intent; in that case nothing is scheduled
        // to reopen the app.
        System.exit(0);
    }

    /**
     * Opens an e-mail to support with the device serial filled in.
     */
    public static void contactSupport(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.support_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " support");
        intent.putExtra(Intent.EXTRA_TEXT, "Device serial number: " + getSerialNumber() + "\n\n");
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-activity context needs NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Reached when no installed app handles mailto.
            Toast.makeText(context, "No e-mail app found.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Tells the user to log in first and offers the login screen.
     */
    public static void showLoggedInDialog(Context context) {
        final AppCompatDialog dialog = new AppCompatDialog(context);
        dialog.setContentView(R.layout.custom_popup_global);
        Button loginBtn = dialog.findViewById(R.id.login_btn);
        Button cancelBtn = dialog.findViewById(R.id.cancel_btn);
        // The buttons are null-checked, so a layout without one of them still shows the dialog.
        if (loginBtn != null) {
            loginBtn.setOnClickListener(view -> {
                dialog.dismiss();
                Intent intent = new Intent(context, Login.class);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            });
        }
        if (cancelBtn != null) {
            cancelBtn.setOnClickListener(view -> dialog.dismiss());
        }
        if (dialog.getWindow() != null) {
            // A transparent window background lets the layout's own background show, stretched to
            // full width.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.CENTER);
        }
        dialog.show();
    }

    // ---- Data ----

    /**
     * The phone's call log, newest first. Empty without the call-log permission.
     */
    public static ArrayList<CallLogsModel> getCallLogs(Context context) {
        ArrayList<CallLogsModel> callLogs = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            // Returns an empty list, never null, without the permission.
            return callLogs;
        }
        String[] projection = {CallLog.Calls._ID, CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER,
                CallLog.Calls.TYPE, CallLog.Calls.DATE, CallLog.Calls.DURATION};
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm aa", Locale.getDefault());
        try (Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, projection,
                null, null, CallLog.Calls.DATE + " DESC")) {
            if (cursor == null) {
                return callLogs;
            }
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                String name = cursor.getString(1);
                if (TextUtils.isEmpty(name)) {
                    // Uses the number when no cached contact name exists.
                    name = cursor.getString(2);
                }
                String type;
                switch (cursor.getInt(3)) {
                    case CallLog.Calls.INCOMING_TYPE:
                        type = "Incoming";
                        break;
                    case CallLog.Calls.OUTGOING_TYPE:
                        type = "Outgoing";
                        break;
                    case CallLog.Calls.MISSED_TYPE:
                        type = "Missed";
                        break;
                    case CallLog.Calls.REJECTED_TYPE:
                        type = "Rejected";
                        break;
                    case CallLog.Calls.BLOCKED_TYPE:
                        type = "Blocked";
                        break;
                    default:
                        // Call types without a case here, such as voicemail, show as "Other".
                        type = "Other";
                        break;
                }
                long dateLong = cursor.getLong(4);
                long seconds = cursor.getLong(5);
                // Example: 3725 s gives "1:02:05" and 125 s gives "02:05".
                String duration = seconds >= 3600
                        ? String.format(Locale.getDefault(), "%d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60)
                        : String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
                callLogs.add(new CallLogsModel(id, name, duration, dateFormat.format(new Date(dateLong)), dateLong, type, false));
            }
        } catch (Exception e) {
            // Rows read before an error are still returned; try-with-resources closes the cursor
            // either way.
            e.printStackTrace();
        }
        return callLogs;
    }

    /**
     * The installed version name of a package, or "" when it is not installed.
     */
    public static String getAppVersion(Context context, String packageName) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
            // versionName can be null, which is returned as "".
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static long getFileFolderModifiedDate(String path) {
        // File.lastModified returns 0 when the path does not exist or cannot be read.
        return new File(path).lastModified();
    }

    /**
     * Milliseconds between two "hh:mm:ss aa" times, as text; null when either does not parse.
     */
    public static String calculateMinutes(String startTime, String endTime) {
        String difference = null;
        try {
            // Both times are parsed on the same epoch day, so a span past midnight gives a
            // negative result.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm:ss aa", Locale.getDefault());
            Date end = simpleDateFormat.parse(endTime);
            Date start = simpleDateFormat.parse(startTime);
            // Example: "09:15:00 AM" to "09:45:30 AM" gives "1830000".
            difference = String.valueOf(end.getTime() - start.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return difference;
    }
}

/*
 * Stores the app's local settings in one private SharedPreferences file. These include
 * subscription and license flags, parent mode, dialog visibility, purchase token and time, a
 * screen-share count, a block-domains flag and a JSON list of usage dates. getInstance keeps one
 * shared instance built from the application context. The public constructor can also make
 * separate instances that read and write the same file. Every setter writes one key and commits at
 * once, and every getter returns a fixed default when its key is absent.
 */
package com.pelbera.aidashboard.Extra;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class SessionManager {
    /**
     * Created lazily by getInstance and then kept for the life of the process.
     */
    private static SessionManager sessionManager;

    // Shared Preferences
    SharedPreferences pref;

    // Editor for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context _context;


    // Sharedpref file name
    private static final String PREF_NAME = "KidsDashboardRef";
    /**
     * These strings are the stored key names; renaming one leaves values saved under the old name
     * unreadable.
     */
    private static final String IS_SUBSCRIPTION_ENABLED = "is_subscription_enable";
    private static final String IS_LICENSE_ACTIVATE = "is_license_activate";
    private static final String IS_PARENT_MODE = "is_parent_mode";
    private static final String IS_DISABLE_APP_DIALOG = "is_disable_app_dialog";
    private static final String IS_ENABLE_APP_DIALOG = "is_enable_app_dialog";
    private static final String IS_DASHBOARD_LAUNCH = "is_dashboard_launch";
    private static final String LAST_EXIT_APP_TIME = "last_exit_app_time";
    private static final String PURCHASE_TOKEN = "purchase_token";
    private static final String PURCHASE_TIME = "purchase_time";
    private static final String FREE_TRIAL_SCREEN_SHARE_COUNT = "free_trial_screen_share_count";
    private static final String APPLY_BLOCK_DOMAINS = "apply_block_domains_list";
    private static final String APP_USAGE_DATES_LIST = "app_usage_dates_list";

    // Constructor
    public SessionManager(Context context) {
        this._context = context;
        // MODE_PRIVATE keeps the file readable only by this app.
        pref = _context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // One editor is reused by every setter; commit writes synchronously on the calling thread,
        // and its boolean result is ignored.
        editor = pref.edit();
    }

    /**
     * Synchronized so two threads cannot both see null and build two instances; the context passed
     * on later calls is ignored.
     */
    public static synchronized SessionManager getInstance(Context context) {
        if (sessionManager == null) {
            sessionManager = new SessionManager(context.getApplicationContext());
        }
        return sessionManager;
    }

    public void setIsSubscriptionEnabled(boolean is_subscription_enable) {
        editor.putBoolean(IS_SUBSCRIPTION_ENABLED, is_subscription_enable);
        editor.commit();
    }

    public boolean getIsSubscriptionEnabled() {
        return pref.getBoolean(IS_SUBSCRIPTION_ENABLED, false);
    }

    public void setPurchaseToken(String purchase_token) {
        editor.putString(PURCHASE_TOKEN, purchase_token);
        editor.commit();
    }

    public String getPurchaseToken() {
        return pref.getString(PURCHASE_TOKEN, "");
    }

    public boolean getIsLicenseEnabled() {
        return pref.getBoolean(IS_LICENSE_ACTIVATE, false);
    }

    public void setIsLicenseEnabled(boolean is_subscription_enable) {
        editor.putBoolean(IS_LICENSE_ACTIVATE, is_subscription_enable);
        editor.commit();
    }

    public boolean getIsParentMode() {
        // Unlike most flags here, parent mode and the two dialog flags default to true when never
        // set.
        return pref.getBoolean(IS_PARENT_MODE, true);
    }

    public void setIsParentMode(boolean isParentMode) {
        editor.putBoolean(IS_PARENT_MODE, isParentMode);
        editor.commit();
    }

    public boolean getIsShowDisableAppDialog() {
        return pref.getBoolean(IS_DISABLE_APP_DIALOG, true);
    }

    public void setIsShowDisableAppDialog(boolean isShow) {
        editor.putBoolean(IS_DISABLE_APP_DIALOG, isShow);
        editor.commit();
    }

    public boolean getIsShowEnableAppDialog() {
        return pref.getBoolean(IS_ENABLE_APP_DIALOG, true);
    }

    public void setIsShowEnableAppDialog(boolean isShow) {
        editor.putBoolean(IS_ENABLE_APP_DIALOG, isShow);
        editor.commit();
    }

    public boolean getIsDashboardLaunch() {
        return pref.getBoolean(IS_DASHBOARD_LAUNCH, false);
    }

    public void setIsDashboardLaunch(boolean isDashboardLaunch) {
        editor.putBoolean(IS_DASHBOARD_LAUNCH, isDashboardLaunch);
        editor.commit();
    }

    public long getLastExitAppTime() {
        // The time is saved as text, so it is parsed back: storing 1500 keeps "1500" and returns
        // 1500L. Missing or blank text returns 0, and non-numeric text throws
        // NumberFormatException.
        String last_time = pref.getString(LAST_EXIT_APP_TIME, "");
        if (!TextUtils.isEmpty(last_time.trim())) {
            return Long.parseLong(last_time);
        } else {
            return 0;
        }
    }

    public void setLastExitAppTime(long lastTime) {
        editor.putString(LAST_EXIT_APP_TIME, String.valueOf(lastTime));
        editor.commit();
    }

    public void setPurchaseTime(String plan_type) {
        // The string is stored exactly as given, with no parsing.
        editor.putString(PURCHASE_TIME, plan_type);
        editor.commit();
    }

    public String getPurchaseTime() {
        return pref.getString(PURCHASE_TIME, "");
    }

    public void setFreeTrialScreenShareCount(int limitTime) {
        editor.putInt(FREE_TRIAL_SCREEN_SHARE_COUNT, limitTime);
        editor.commit();
    }

    public int getFreeTrialScreenShareCount() {
        // Returns 0 until a count has been stored.
        return pref.getInt(FREE_TRIAL_SCREEN_SHARE_COUNT, 0);
    }

    public boolean isApplyBlockDomains() {
        return pref.getBoolean(APPLY_BLOCK_DOMAINS, false);
    }

    public void setApplyBlockDomains(boolean applyBlockDomains) {
        editor.putBoolean(APPLY_BLOCK_DOMAINS, applyBlockDomains);
        editor.commit();
    }

    public List<String> getAppUsageDates() {
        List<String> usageList = new ArrayList<>();
        String list = pref.getString(APP_USAGE_DATES_LIST, "");
        // With nothing stored, a new empty list is returned. Otherwise Gson parses the text as a
        // JSON string array, so ["a","b"] yields a two-element list.
        if (!TextUtils.isEmpty(list)) {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass captures the generic type ArrayList<String>, which
            // a plain class literal would lose.
            usageList = gson.fromJson(list, new TypeToken<ArrayList<String>>() {
            }.getType());
        }
        return usageList;
    }

    /**
     * Takes already-serialized JSON; text that is not a JSON string array makes getAppUsageDates
     * throw when Gson parses it.
     */
    public void setAppUsageDatesList(String usageList) {
        editor.putString(APP_USAGE_DATES_LIST, usageList);
        editor.commit();
    }

    public void clearData() {
        // Removes every key in this file, so all getters return their defaults again; for example,
        // parent mode reads as true.
        editor.clear();
        editor.commit();
    }

}

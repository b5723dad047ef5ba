/*
 * Sends this device's dashboard state to the server and brings the server's copy back, using
 * Retrofit calls built from stored preferences and the .dat files read through SerializeObject.
 * Most public methods first check the gate (online and logged in), then build a Gson request that
 * starts from newRequest, queue it with Retrofit, and handle the reply in a callback after the
 * method has returned. Replies go through readBody, which yields a JSONObject only for HTTP 200,
 * and most handlers then also require status 1. checkPaymentStatus chains two further uploads
 * after a paid reply. getApplicationList and uploadAppsToServer move the dashboard selection in
 * opposite directions through history.dat. The static appCategories map is shared by all instances
 * under the class lock.
 */
package com.pelbera.aidashboard.Extra;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelbera.aidashboard.CustomDashboardApplication;
import com.pelbera.aidashboard.Knox.utils.PackageUtils;
import com.pelbera.aidashboard.Model.AddedWebShortcutModel;
import com.pelbera.aidashboard.Model.AdvanceSettingsModel;
import com.pelbera.aidashboard.Model.AppModel;
import com.pelbera.aidashboard.Model.DailyTimerModel;
import com.pelbera.aidashboard.Model.ProfileData;
import com.pelbera.aidashboard.Model.WebHistoryModel;
import com.pelbera.aidashboard.Model.WipeButtonsModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.function.Consumer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The server calls that several screens share. Each call is sent with the session token
 * (preference "token") and the first profile id of the stored login reply (preference
 * profile_data), only while online and, except getProfileCounter, logged in. Replies are stored
 * where the screens read them; addScheduleEvent reports to the OnResponseListener.
 */
public class APIManager {

    private static final String TAG = "APIManager";

    /**
     * Used for preferences, the .dat files, package lookups and the Toast in checkPaymentStatus.
     */
    private final Context context;
    /**
     * Set only by the two-argument constructor; it stays null otherwise, and addScheduleEvent then
     * drops successful replies and only logs failures.
     */
    private OnResponseListener onResponseListener;

    /**
     * Package name to category title of the launcher apps, kept in appCategory.dat.
     */
    private static HashMap<String, String> appCategories;

    public APIManager(Context context) {
        this.context = context;
    }

    /**
     * The listener is used only by addScheduleEvent; every other method ignores it.
     */
    public APIManager(Context context, OnResponseListener onResponseListener) {
        this.context = context;
        this.onResponseListener = onResponseListener;
    }

    /**
     * Gate for most calls: login counts only when is_logged_in holds exactly 1, so any other
     * stored value blocks the request.
     */
    private boolean canCallServer() {
        return NetConnectivity.isOnline(context)
                && CustomDashboardApplication.getInt(context, Consts.is_logged_in) == 1;
    }

    private String getToken() {
        return CustomDashboardApplication.getString(context, "token");
    }

    /**
     * The id of the first profile in the stored login reply, or null when there is none.
     */
    private Integer getProfileId() {
        // A malformed stored reply throws inside fromJson and ends in the catch; a missing one
        // fails the null checks below, so both give null.
        try {
            ProfileData profileData = new Gson().fromJson(
                    CustomDashboardApplication.getString(context, Consts.profile_data), ProfileData.class);
            if (profileData != null && profileData.getData() != null
                    && profileData.getData().getUserProfiles() != null
                    && profileData.getData().getUserProfiles().size() > 0) {
                // Only the first profile is used; any further profiles in the reply are ignored.
                return profileData.getData().getUserProfiles().get(0).getId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private String getDeviceSerial() {
        // The literal text "null", in any case, counts as no generated serial, just like an empty
        // value, so the fallback serial is used.
        String generated = CustomDashboardApplication.getString(context, Consts.generated_serial_no);
        if (!TextUtils.isEmpty(generated) && !generated.equalsIgnoreCase("null")) {
            return generated;
        }
        return CustomDashboardApplication.getSerialNumber();
    }

    /**
     * Token and profile id are read fresh on each call, so a new login takes effect on the next
     * request. A null value is still added, and Gson writes it as a JSON null under that key.
     */
    private JsonObject newRequest() {
        JsonObject request = new JsonObject();
        request.addProperty("token", getToken());
        request.addProperty(Consts.profile_id, getProfileId());
        return request;
    }

    /**
     * Every method here except getApplicationList uses this instance; that one uses getInstanceV2.
     */
    private RetrofitService getService() {
        return RetrofitExtra.getInstance().create(RetrofitService.class);
    }

    /**
     * The body of a 200 reply as a JSONObject, or null for any other reply.
     */
    private static JSONObject readBody(Response<JsonObject> response) {
        // Only 200 counts: a 201 or 204 also yields null. The Gson body is printed and reparsed so
        // callers can use org.json's opt methods.
        if (response.code() == 200 && response.body() != null) {
            try {
                return new JSONObject(response.body().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                if (response.errorBody() != null) {
                    // string() reads the error body to its end, so it can be read only once.
                    Log.e(TAG, "onResponse - Status : " + response.code() + " " + response.errorBody().string());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * optInt gives 0 for a missing or non-numeric status, so such a reply counts as a failure.
     */
    private static boolean isStatusOne(JSONObject body) {
        return body != null && body.optInt(Consts.status) == 1;
    }

    /**
     * Sends the request and only logs the reply.
     */
    private void send(Call<JsonObject> call) {
        send(call, body -> {
            if (body != null) {
                Log.e(TAG, "resp " + body);
            }
        });
    }

    /**
     * Sends the request and hands the reply's body (readBody, so null unless a 200) to onBody; a
     * failed call is only logged.
     */
    private void send(Call<JsonObject> call, Consumer<JSONObject> onBody) {
        // enqueue returns at once. The callers' try/catch blocks cover only building and queueing
        // the call, not the code that runs in the callback.
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // onBody also receives null, for non-200 replies and unparsable bodies, so every
                // consumer must check for it; isStatusOne does.
                onBody.accept(readBody(response));
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // On a network failure onBody is never called, so nothing is stored or counted.
                t.printStackTrace();
            }
        });
    }

    /**
     * Fetches the profile counter and stores it as profile_counter.
     */
    public void getProfileCounter(String token) {
        // Skips the login gate and uses the token passed in, so this call can run before
        // is_logged_in is set.
        if (!NetConnectivity.isOnline(context) || TextUtils.isEmpty(token)) {
            return;
        }
        try {
            // getCounter takes the whole URL, not a path relative to the Retrofit base.
            String url = "https://api.service.example/api/v1/getProfileCounter_Command/" + token;
            send(getService().getCounter(url), body -> {
                // This endpoint reports success with status 0.
                if (body != null && body.optInt(Consts.status, -1) == 0) {
                    JSONObject data = body.optJSONObject(Consts.data);
                    // When data or the key is missing, the stored counter keeps its old value.
                    if (data != null && data.has(Consts.profile_counter)) {
                        CustomDashboardApplication.setInt(context, Consts.profile_counter, data.optInt(Consts.profile_counter));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the profile's application list and makes the apps the server marks as added to
     * the dashboard (and installed here) the dashboard selection in history.dat. Web shortcuts
     * already on the dashboard are kept.
     */
    public void getApplicationList() {
        if (!canCallServer()) {
            return;
        }
        try {
            // Sends the bare token rather than a newRequest body, so the server picks the profile.
            RetrofitService service = RetrofitExtra.getInstanceV2().create(RetrofitService.class);
            send(service.getAllApplicationList(getToken()), body -> {
                if (!isStatusOne(body)) {
                    return;
                }
                try {
                    JSONArray categories = body.getJSONObject(Consts.data).getJSONArray(Consts.categories);
                    // An empty category list returns before history.dat is touched, so the saved
                    // selection stays as it was.
                    if (categories.length() == 0) {
                        return;
                    }
                    ArrayList<AppModel> dashboardApps = new ArrayList<>();
                    // Web shortcuts from the saved list are copied first, so they stay at the
                    // front. Every saved app entry is dropped, and the server's list takes its
                    // place.
                    ArrayList<AppModel> saved = SerializeObject.readList(context, "history.dat");
                    for (AppModel app : saved) {
                        if (app.isWebShortCut()) {
                            dashboardApps.add(app);
                        }
                    }
                    for (int i = 0; i < categories.length(); i++) {
                        JSONObject category = categories.getJSONObject(i);
                        JSONArray apps = category.getJSONArray(Consts.data);
                        for (int j = 0; j < apps.length(); j++) {
                            JSONObject obj = apps.getJSONObject(j);
                            // optInt defaults to 0, so an app without the flag is skipped.
                            if (obj.optInt("added_to_dashboard") != 1) {
                                continue;
                            }
                            String packageName = obj.optString(Consts.device_application_package_name);
                            // A package marked on the server but not installed on this device is
                            // left out, so it vanishes from history.dat.
                            if (!PackageUtils.isPackageExisted(context, packageName)) {
                                continue;
                            }
                            AppModel model = new AppModel();
                            // The id is the index inside its category, so ids repeat across
                            // categories.
                            model.setId(j);
                            model.setAppCategory(category.optString(Consts.name));
                            model.setPackageDetails(packageName);
                            model.setAppInfo(obj.optString(Consts.device_application_additional_info));
                            model.setDateInstalled(obj.optString(Consts.device_application_date_installed));
                            model.setTargetSdk(obj.optString(Consts.device_application_sdk_version));
                            model.setAppVersion(obj.optString(Consts.device_application_version));
                            model.setSystemApp(obj.optInt("device_application_type") == 1);
                            model.setSelected(true);
                            // A lock value of 2 means locked, the same code toApplicationJson
                            // sends back.
                            model.setLocked(obj.optInt(Consts.is_app_locked) == 2);
                            int row = parseCell(obj.optString(Consts.grid_row));
                            // Only the column is capped: a grid_column of "5" becomes 3, while row
                            // has no upper bound. Empty or non-numeric cells become 1.
                            int column = Math.min(parseCell(obj.optString(Consts.grid_column)), 3);
                            model.setRow(row);
                            model.setColumn(column);
                            // Three cells a row: row 3, column 1 is slot 6.
                            model.setPosition((row - 1) * 3 + column - 1);
                            // For row 3, column 1 this gives "3,1".
                            model.setLocation(row + "," + column);
                            dashboardApps.add(model);
                        }
                    }
                    String json = SerializeObject.objectToString(dashboardApps);
                    // A null serialization is written as an empty string, which still replaces the
                    // old file.
                    SerializeObject.WriteSettings(context, json == null ? "" : json, "history.dat");
                    // Set to 1 whenever the list is non-empty, even when it holds only web
                    // shortcuts.
                    CustomDashboardApplication.setInt(context, Consts.isAppSelected, dashboardApps.size() > 0 ? 1 : 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Invalid text becomes 1: " 4 " gives 4, while "-2", "0", "abc" and null (the
     * NullPointerException is caught) all give 1.
     */
    private static int parseCell(String value) {
        try {
            int cell = Integer.parseInt(value.trim());
            return cell > 0 ? cell : 1;
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * Sends every installed app with its dashboard selection (history.dat) and lock
     * (blockedApps.dat), so the server holds the profile's application list.
     */
    public void uploadAppsToServer() {
        if (!canCallServer()) {
            return;
        }
        try {
            // Keyed by package name, so a later duplicate in history.dat replaces an earlier one.
            // Web shortcuts are left out because they are not installed packages.
            HashMap<String, AppModel> selected = new HashMap<>();
            for (Object o : SerializeObject.readList(context, "history.dat")) {
                AppModel app = (AppModel) o;
                if (app.getPackageDetails() != null && !app.isWebShortCut()) {
                    selected.put(app.getPackageDetails(), app);
                }
            }
            HashSet<String> locked = new HashSet<>();
            for (Object o : SerializeObject.readList(context, "blockedApps.dat")) {
                AppModel app = (AppModel) o;
                if (app.getPackageDetails() != null) {
                    locked.add(app.getPackageDetails());
                }
            }

            JsonArray applications = new JsonArray();
            HashSet<String> sent = new HashSet<>();
            // Only installed apps are sent. A dashboard entry whose package is no longer installed
            // never reaches the server.
            ArrayList<AppModel> installed = new ApkInfoExtractor(context).GetAllInstalledApkInfo();
            for (AppModel app : installed) {
                String packageName = app.getPackageDetails();
                // Set.add returns false for a repeated package, so each package is sent once.
                // Entries without a package name are skipped.
                if (packageName == null || !sent.add(packageName)) {
                    continue;
                }
                AppModel dashboardApp = selected.get(packageName);
                // The dashboard copy is used when there is one, so its row, column and category go
                // out; other apps are sent with row and column 0.
                applications.add(toApplicationJson(dashboardApp != null ? dashboardApp : app,
                        dashboardApp != null, locked.contains(packageName)));
            }

            JsonObject request = newRequest();
            request.addProperty(Consts.device_serial_number, getDeviceSerial());
            request.add(Consts.applications, applications);
            send(getService().uploadDeviceApplication(request));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the same keys getApplicationList reads back. A null category is sent as an empty
     * string, and grid cells are 0 for apps that are not on the dashboard.
     */
    private static JsonObject toApplicationJson(AppModel app, boolean onDashboard, boolean isLocked) {
        JsonObject obj = new JsonObject();
        obj.addProperty(Consts.device_application_package_name, app.getPackageDetails());
        obj.addProperty(Consts.device_application_additional_info, app.getAppInfo());
        obj.addProperty(Consts.device_application_date_installed, app.getDateInstalled());
        obj.addProperty(Consts.device_application_sdk_version, app.getTargetSdk());
        obj.addProperty(Consts.device_application_version, app.getAppVersion());
        obj.addProperty("device_application_type", app.isSystemApp() ? 1 : 0);
        obj.addProperty("app_category", app.getAppCategory() == null ? "" : app.getAppCategory());
        obj.addProperty("added_to_dashboard", onDashboard ? 1 : 0);
        obj.addProperty(Consts.is_app_locked, isLocked ? 2 : 0);
        obj.addProperty(Consts.grid_row, onDashboard ? app.getRow() : 0);
        obj.addProperty(Consts.grid_column, onDashboard ? app.getColumn() : 0);
        return obj;
    }

    /**
     * Records the category of one launcher app in appCategory.dat (package name to category
     * title). total is the number of launcher apps the caller goes through.
     */
    public void getAppsCategories(String packageName, ApplicationInfo applicationInfo, int total) {
        // appCategories is static and shared by every instance, so the lazy load from
        // appCategory.dat, the put and the file write all happen under the class lock.
        synchronized (APIManager.class) {
            if (appCategories == null) {
                appCategories = ApkInfoExtractor.readCategories(context);
            }
            // Without ApplicationInfo the package is recorded as "Other".
            String category = applicationInfo != null ? ApkInfoExtractor.getCategoryTitle(context, applicationInfo) : "Other";
            appCategories.put(packageName, category);
            Log.e(TAG, "category " + appCategories.size() + "/" + total + " " + packageName + ": " + category);
            // The whole map is rewritten for every app, so going through n apps writes the file n
            // times. total is used only in the log line.
            SerializeObject.WriteSettings(context, SerializeObject.objectToString(appCategories), "appCategory.dat");
        }
    }

    /**
     * Asks whether the profile's plan is paid. When it is, the hardware settings
     * (advanceSettings.dat) and wipe settings (wipeData.dat) are sent to the server; otherwise
     * the server's message is shown.
     */
    public void checkPaymentStatus() {
        if (!canCallServer()) {
            return;
        }
        try {
            // A missing profile id becomes the text "null" through String.valueOf, and that text
            // is still sent.
            Integer profileId = getProfileId();
            send(getService().checkPaymentStatus(getToken(), String.valueOf(profileId)), body -> {
                if (isStatusOne(body)) {
                    // These two uploads run only after a status 1 reply and do not check the gate
                    // again.
                    updateAdvanceSettings();
                    updateWipeDetails();
                } else if (body != null && body.has(Consts.responseMessage)) {
                    // Shown only when the reply carries a message; a non-200 reply, a network
                    // failure or a status-0 reply without a message shows nothing.
                    Toast.makeText(context, body.optString(Consts.responseMessage), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each entry is sent as a name with status 1 for checked and 0 for unchecked.
     */
    private void updateAdvanceSettings() {
        JsonArray settings = new JsonArray();
        for (Object o : SerializeObject.readList(context, "advanceSettings.dat")) {
            AdvanceSettingsModel model = (AdvanceSettingsModel) o;
            JsonObject obj = new JsonObject();
            obj.addProperty(Consts.name, model.getAdvanceSettingName());
            obj.addProperty(Consts.status, model.isChecked() ? 1 : 0);
            settings.add(obj);
        }
        JsonObject request = newRequest();
        request.add("advance_settings", settings);
        send(getService().updateAdvanceSettings(request));
    }

    /**
     * Same shape as the advance settings: a name and a status of 1 or 0 for each wipe button.
     */
    private void updateWipeDetails() {
        JsonArray wipe = new JsonArray();
        for (Object o : SerializeObject.readList(context, "wipeData.dat")) {
            WipeButtonsModel model = (WipeButtonsModel) o;
            JsonObject obj = new JsonObject();
            obj.addProperty(Consts.name, model.getSettingName());
            obj.addProperty(Consts.status, model.isSelected() ? 1 : 0);
            wipe.add(obj);
        }
        JsonObject request = newRequest();
        request.add("wipe_details", wipe);
        send(getService().updateWipeDetails(request));
    }

    /**
     * Sends the profile's settings, with the same names as the app_settings block of an export.
     */
    public void updateProfileSettings() {
        if (!canCallServer()) {
            return;
        }
        try {
            JsonObject request = newRequest();
            // Preference keys differ from the keys sent: the value stored under app_info, for
            // example, goes out as status_bar_status.
            request.addProperty(Consts.status_bar_status, CustomDashboardApplication.getInt(context, "app_info"));
            request.addProperty(Consts.volume_key_status, CustomDashboardApplication.getVolume(context, "allow_volume"));
            request.addProperty(Consts.status_bar_text, CustomDashboardApplication.getString(context, "app_info_str"));
            request.addProperty(Consts.schedule_type, CustomDashboardApplication.getInt(context, "selected_timer_type"));
            request.addProperty(Consts.schedule_value, CustomDashboardApplication.getInt(context, "selected_timer"));
            request.addProperty(Consts.battery_status, CustomDashboardApplication.getBatteryStatus(context, "battery_status"));
            request.addProperty(Consts.battery_level, CustomDashboardApplication.getString(context, "battery_level"));
            request.addProperty(Consts.date_time_setting, CustomDashboardApplication.getClockSetting(context, "selected_time_setting"));
            request.addProperty(Consts.shortcuts_status, CustomDashboardApplication.getShortCut(context, "show_shortcuts"));
            request.addProperty("secure_browser", CustomDashboardApplication.getInt(context, "secure_browser"));
            request.addProperty("disable_recents_button", CustomDashboardApplication.getInt(context, "DISABLE_RECENTS_BUTTON"));
            request.addProperty("play_store_enable", CustomDashboardApplication.getMarketPlace(context, "play_store_enable"));
            send(getService().updateProfileSettings(request));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the selected screen-time mode and its daily limit (the label of the chosen
     * dailyTimer.dat entry). A status 1 reply counts one more device change.
     */
    public void updateProfileSchedule() {
        if (!canCallServer()) {
            return;
        }
        try {
            ArrayList<DailyTimerModel> dailyTimerModels = SerializeObject.readList(context, "dailyTimer.dat");
            int selectedTimer = CustomDashboardApplication.getInt(context, "selected_timer");
            // selected_timer indexes dailyTimer.dat. An index out of range sends an empty limit:
            // with 2 entries, a value of 2 or -1 gives "", and so does an empty file.
            String dailyLimit = selectedTimer >= 0 && selectedTimer < dailyTimerModels.size()
                    ? dailyTimerModels.get(selectedTimer).getDailyTimeStr() : "";

            JsonObject request = newRequest();
            request.addProperty(Consts.type, CustomDashboardApplication.getInt(context, "selected_timer_type"));
            request.addProperty(Consts.daily_limit, dailyLimit);
            send(getService().updateProfileSchedule(request), body -> {
                if (isStatusOne(body)) {
                    // Read, then written back one higher; this happens only on a status 1 reply,
                    // so failed or non-200 replies leave the counter unchanged.
                    CustomDashboardApplication.setInt(context, Consts.device_counter,
                            CustomDashboardApplication.getInt(context, Consts.device_counter) + 1);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a schedule event built by the caller and hands the reply to the listener.
     */
    public void addScheduleEvent(JsonObject jsonObject) {
        // Checks only connectivity, not login. The caller's object is sent as given, with no token
        // or profile id added here.
        if (!NetConnectivity.isOnline(context)) {
            return;
        }
        try {
            getService().addScheduleEvent(jsonObject).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // The listener gets the raw Response for any HTTP code, since readBody is not
                    // applied, so it must check the code itself.
                    if (onResponseListener != null) {
                        onResponseListener.onSuccess(response);
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    if (onResponseListener != null) {
                        onResponseListener.onFailed(t);
                    } else {
                        t.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteWallpaper() {
        if (!canCallServer()) {
            return;
        }
        try {
            // The request carries only the token and profile id.
            send(getService().deleteWallpaper(newRequest()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the web shortcuts of webShortcuts.dat.
     */
    public void saveWebShortcuts() {
        if (!canCallServer()) {
            return;
        }
        try {
            JsonArray shortcuts = new JsonArray();
            for (Object o : SerializeObject.readList(context, "webShortcuts.dat")) {
                AddedWebShortcutModel model = (AddedWebShortcutModel) o;
                JsonObject obj = new JsonObject();
                obj.addProperty(Consts.website_name, model.getWebSiteName());
                obj.addProperty(Consts.website_url, model.getWebSiteUrl());
                // The icon is always sent as an empty string.
                obj.addProperty(Consts.website_icon, "");
                obj.addProperty(Consts.grid_row, model.getRow());
                obj.addProperty(Consts.grid_column, model.getColumn());
                obj.addProperty(Consts.isSelected, model.isSelected() ? 1 : 0);
                shortcuts.add(obj);
            }
            JsonObject request = newRequest();
            request.add(Consts.data, shortcuts);
            send(getService().saveWebShortcuts(request));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the finished visits of the secure browser (webHistory.dat).
     */
    public void uploadWebHistoryToServer() {
        if (!canCallServer()) {
            return;
        }
        try {
            // Stored dates hold a day, a full month name and a year. Parsing uses the device
            // locale, so the month names must match the device language; the output uses Locale.US
            // so its digits are always ASCII.
            SimpleDateFormat storedDate = new SimpleDateFormat("dd-MMMM-yyyy", Locale.getDefault());
            SimpleDateFormat serverDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            JsonArray visits = new JsonArray();
            for (Object o : SerializeObject.readList(context, "webHistory.dat")) {
                WebHistoryModel model = (WebHistoryModel) o;
                // A visit with no end time is still open and is skipped.
                if (TextUtils.isEmpty(model.getEndTime())) {
                    continue;
                }
                JsonObject obj = new JsonObject();
                obj.addProperty(Consts.domain_url, model.getLinkStr());
                String openDate = model.getDate();
                try {
                    // When parsing fails, the stored text is sent unchanged as the open date.
                    openDate = serverDate.format(storedDate.parse(model.getDate()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                obj.addProperty(Consts.open_date, openDate);
                obj.addProperty(Consts.start_time, model.getStartTime());
                obj.addProperty(Consts.end_time, model.getEndTime());
                obj.addProperty(Consts.usage_time, model.getTime());
                visits.add(obj);
            }
            // When no finished visit is found, no request is sent.
            if (visits.size() == 0) {
                return;
            }
            JsonObject request = newRequest();
            request.addProperty(Consts.device_serial_number, getDeviceSerial());
            request.add(Consts.data, visits);
            send(getService().addWebHistory(request));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

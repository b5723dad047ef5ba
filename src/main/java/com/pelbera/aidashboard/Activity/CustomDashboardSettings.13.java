package com.pelbera.aidashboard.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.pelbera.aidashboard.Adapter.AddedWebShortcutsAdapter;
import com.pelbera.aidashboard.Adapter.CallLogsListAdapter;
import com.pelbera.aidashboard.Adapter.ClearAppsDataListAdapter;
import com.pelbera.aidashboard.Adapter.DeleteFileFolderListAdapter;
import com.pelbera.aidashboard.Adapter.DeletePredefineFileFolderListAdapter;
import com.pelbera.aidashboard.Adapter.FileModelListAdapter;
import com.pelbera.aidashboard.Adapter.PreDefineListAdapter;
import com.pelbera.aidashboard.Adapter.ScheduleAdapter;
import com.pelbera.aidashboard.Adapter.ScheduleEventListAdapter;
import com.pelbera.aidashboard.Adapter.SettingsAdapter;
import com.pelbera.aidashboard.Adapter.SettingsAppsAdapter;
import com.pelbera.aidashboard.Adapter.UninstallAppsListAdapter;
import com.pelbera.aidashboard.Adapter.WebCookiesListAdapter;
import com.pelbera.aidashboard.CustomDashboardApplication;
import com.pelbera.aidashboard.Extra.Consts;
import com.pelbera.aidashboard.Extra.NetConnectivity;
import com.pelbera.aidashboard.Extra.OnResponseListener;
import com.pelbera.aidashboard.Extra.RetrofitExtra;
import com.pelbera.aidashboard.Extra.RetrofitService;
import com.pelbera.aidashboard.Extra.SerializeObject;
import com.pelbera.aidashboard.Extra.Utils;
import com.pelbera.aidashboard.Knox.startup.AdminReceiver;
import com.pelbera.aidashboard.Model.AddedWebShortcutModel;
import com.pelbera.aidashboard.Model.ProfileData;
import com.pelbera.aidashboard.Model.ScheduleDaysModel;
import com.pelbera.aidashboard.Model.ScheduleEventModel;
import com.pelbera.aidashboard.R;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Settings screen that implements the callbacks of many list adapters and of OnResponseListener.
 * It loads and deletes schedule events and web shortcuts, and logs the user out. Every network
 * method does nothing when NetConnectivity reports offline.
 */
public class CustomDashboardSettings extends BaseActivity implements SettingsAppsAdapter.OnSettingSelectListner,
        SettingsAdapter.OnSettingSelectListner, UninstallAppsListAdapter.OnAppSelectListener,
        ClearAppsDataListAdapter.OnClearAppSelectListener, PurchasesUpdatedListener, OnResponseListener,
        ScheduleAdapter.OnScheduleSelectListner, ScheduleEventListAdapter.OnEventSelectListner,
        AddedWebShortcutsAdapter.OnShortcutsSelectListener, CallLogsListAdapter.OnCallLogSelectListener,
        WebCookiesListAdapter.OnWebCookieSelectListener,
        DeletePredefineFileFolderListAdapter.OnDeletePreFileFolderListener,
        DeleteFileFolderListAdapter.OnDeleteFileFolderListener, PreDefineListAdapter.OnPreDefineSelectListener,
        FileModelListAdapter.OnSelectListener {


    private Context context;
    private ArrayList<ScheduleEventModel> scheduleEventModels;
    public ScheduleEventListAdapter scheduleEventListAdapter;

    private AlertDialog d;
    private Button btnLogin;
    private TextView txLoginStr;


    /**
     * When true, a logout that gets a 200 response also calls Utils.exitApp; that logout then sets
     * it back to false.
     */
    boolean isProfileDeteted;

    private ArrayList<ScheduleDaysModel> scheduleDaysModels;
    /**
     * Ids of the checked schedule days, kept in step with the selected flags in scheduleDaysModels
     * by OnSelectDay.
     */
    private ArrayList<Integer> selectedDays;
    private ScheduleAdapter scheduleAdapter;
    private RecyclerView recScheduleEvent;
    Integer request;
    private AddedWebShortcutsAdapter addedWebSiteShortcutAdapter;
    private RecyclerView recAddedShortcuts;
    private ArrayList<AddedWebShortcutModel> addedWebShortCutsModels;


    /**
     * Fetches the schedule events for the first stored user profile, shows them and caches them in
     * schedule.dat.
     */
    private void getScheduleEventList() {
        try {
            if (NetConnectivity.isOnline(context)) {
                RetrofitService retrofitService = RetrofitExtra.getInstance().create(RetrofitService.class);
                // If no profile data is stored, or it has no profiles, building the request throws
                // and the outer catch swallows it, so nothing is sent.
                String profileString = CustomDashboardApplication.getString(context, Consts.profile_data);
                ProfileData profileData = new Gson().fromJson(profileString, ProfileData.class);
                Integer profileId = profileData.getData().getUserProfiles().get(0).getId();
                JsonObject object = new JsonObject();
                object.addProperty("token", CustomDashboardApplication.getString(context, "token"));
                object.addProperty(Consts.profile_id, profileId);
                Call<JsonObject> call = retrofitService.getScheduleEventList(object);
                Log.e("url", call.request().toString());
                call.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, final Response<JsonObject> response) {
                        if (response.code() == 200) {
                            String resp = response.body().toString();
                            Log.e("respCounter", response.body().toString());
                            try {
                                JSONObject object = new JSONObject(resp);
                                // Only status 1 replaces the list; any other status leaves the
                                // shown events as they were.
                                if (object.getInt(Consts.status) == 1) {
                                    try {
                                        // The field gets a fresh list before the array size is
                                        // checked. An empty array therefore leaves the field
                                        // empty, while the current adapter and schedule.dat keep
                                        // their previous contents.
                                        scheduleEventModels = new ArrayList<>();
                                        JSONArray jsonArray = object.getJSONArray(Consts.data);
                                        if (jsonArray.length() > 0) {
                                            for (int j = 0; j < jsonArray.length(); j++) {
                                                JSONObject eventObj = jsonArray.getJSONObject(j);
                                                ScheduleEventModel scheduleEventModel = new ScheduleEventModel();
                                                scheduleEventModel.setId(eventObj.getInt("id"));
                                                scheduleEventModel.setProfileId(eventObj.getString(Consts.profile_id));
                                                scheduleEventModel.setEventName(eventObj.getString(Consts.event_name));
                                                scheduleEventModel.setDays(eventObj.getInt(Consts.days));
                                                scheduleEventModel.setStartTime(eventObj.getString(Consts.start_time));
                                                scheduleEventModel.setEndTime(eventObj.getString(Consts.end_time));
                                                scheduleEventModel.setGroupId(eventObj.getString(Consts.group_id));
                                                scheduleEventModel.setDay(eventObj.getString(Consts.day));
                                                String day = eventObj.getString(Consts.day);
                                                scheduleEventModels.add(scheduleEventModel);
                                            }
                                            scheduleEventListAdapter = new ScheduleEventListAdapter(context, scheduleEventModels, CustomDashboardSettings.this);
                                            recScheduleEvent.setAdapter(scheduleEventListAdapter);
                                            // schedule.dat is written only when serialization
                                            // gives a non-empty string, so a failed serialization
                                            // keeps the last cached copy.
                                            String scheduleData = SerializeObject.objectToString(scheduleEventModels);
                                            if (scheduleData != null && !scheduleData.equalsIgnoreCase("")) {
                                                SerializeObject.WriteSettings(context, scheduleData, "schedule.dat");
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                // A response error body can be read only once, so its text is
                                // stored in er and reused below.
                                String er = response.errorBody().string();
                                Log.d("tag", "onResponse - Status : " + response.code());
                                Log.e("regErr->", er);
                                TypeAdapter<JsonObject> adapter = new Gson().getAdapter(JsonObject.class);
                                if (response.errorBody() != null) {
                                    JsonObject error = adapter.fromJson(er);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        t.printStackTrace();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Result of a request issued through OnResponseListener. A 200 empties the event list and, if
     * the user is logged in, reloads it from the server.
     */
    @Override
    public void onSuccess(Response<JsonObject> jsonObj) {
        if (jsonObj != null) {
            if (jsonObj.code() == 200) {
                String resp = jsonObj.body().toString();
                Log.e("resp", jsonObj.body().toString());
                try {
                    JSONObject object = new JSONObject(resp);
                    // Clearing before reassigning also empties the list object the current adapter
                    // was built with.
                    if (scheduleEventModels.size() > 0) {
                        scheduleEventModels.clear();
                        scheduleEventModels = new ArrayList<>();
                    }
                    // Schedule events are fetched only while is_logged_in is 1; a logged-out user
                    // keeps an empty list.
                    if (CustomDashboardApplication.getInt(context, Consts.is_logged_in) == 1) {
                        getScheduleEventList();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    String er = jsonObj.errorBody().string();
                    Log.d("tag", "onResponse - Status : " + jsonObj.code());
                    Log.e("regErr->", er);
                    TypeAdapter<JsonObject> adapter = new Gson().getAdapter(JsonObject.class);
                    if (jsonObj.errorBody() != null) {
                        JsonObject error = adapter.fromJson(er);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onFailed(Throwable e) {
        e.printStackTrace();
    }

    /**
     * Keeps selectedDays in step with the checkbox: checking appends the day's id, unchecking
     * removes the first entry equal to that id.
     */
    @Override
    public void OnSelectDay(int pos, boolean isChecked) {
        scheduleDaysModels.get(pos).setSelected(isChecked);
        // The adapter is redrawn before selectedDays changes; the redraw reads only the models'
        // selected flags.
        scheduleAdapter.notifyDataSetChanged();
        if (!isChecked) {
            for (int j = 0; j < scheduleDaysModels.size(); j++) {
                if (selectedDays.get(j) == scheduleDaysModels.get(pos).getId()) {
                    selectedDays.remove(j);
                    break;
                }
            }
        } else {
            selectedDays.add(scheduleDaysModels.get(pos).getId());
        }
    }

    /**
     * actionType 1 is a delete request and asks for confirmation first; other action types are
     * ignored here.
     */
    @Override
    public void OnSelectEvent(int pos, String groupId, int actionType) {
        if (actionType == 1) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setMessage(getResources().getString(R.string.delete_schedule_event));
            dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The delete is sent by group id, not by list position, so pos is not used.
                    deleteScheduleEvent(groupId);
                    d.dismiss();
                }
            });
            dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    d.dismiss();
                }
            });

            // Both button listeners close the dialog through the field d, so d must be assigned
            // before the dialog can be shown.
            d = dialog.create();
            d.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface arg0) {
                    d.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(false);
                }
            });
            d.show();
        }

    }

    /**
     * Deletes the schedule events with the given group id for the first stored profile, then
     * reloads the list from the server.
     */
    private void deleteScheduleEvent(String groupId) {
        try {
            if (NetConnectivity.isOnline(context)) {
                RetrofitService retrofitService = RetrofitExtra.getInstance().create(RetrofitService.class);
                JsonObject object = new JsonObject();
                object.addProperty("token", CustomDashboardApplication.getString(context, "token"));
                object.addProperty(Consts.group_id, groupId);
                String profileString = CustomDashboardApplication.getString(context, Consts.profile_data);
                ProfileData profileData = new Gson().fromJson(profileString, ProfileData.class);
                Integer profileId = profileData.getData().getUserProfiles().get(0).getId();
                object.addProperty(Consts.profile_id, profileId);
                Call<JsonObject> call = retrofitService.deleteScheduleEvent(object);
                Log.e("url", call.request().toString());
                call.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, final Response<JsonObject> jsonObj) {
                        if (jsonObj.code() == 200) {
                            String resp = jsonObj.body().toString();
                            Log.e("respCounter", jsonObj.body().toString());
                            try {
                                JSONObject object = new JSONObject(resp);
                                if (object.getInt(Consts.status) == 1) {

                                    try {
                                        // Clearing before reassigning empties the list the adapter
                                        // still holds, so notifyDataSetChanged removes the rows at
                                        // once, before the reload arrives.
                                        if (scheduleEventModels.size() > 0) {
                                            scheduleEventModels.clear();
                                            scheduleEventModels = new ArrayList<>();

                                            if (scheduleEventListAdapter != null) {
                                                scheduleEventListAdapter.notifyDataSetChanged();
                                            }
                                        }
                                        // The reload happens only while logged in; otherwise the
                                        // list stays empty after a delete.
                                        if (CustomDashboardApplication.getInt(context, Consts.is_logged_in) == 1) {
                                            getScheduleEventList();
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                String er = jsonObj.errorBody().string();
                                Log.d("tag", "onResponse - Status : " + jsonObj.code());
                                Log.e("regErr->", er);
                                TypeAdapter<JsonObject> adapter = new Gson().getAdapter(JsonObject.class);
                                if (jsonObj.errorBody() != null) {
                                    JsonObject error = adapter.fromJson(er);

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        t.printStackTrace();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs out on the server, then resets the local login state. Local state changes only after a
     * 200 response; errors and failures leave the user logged in.
     */
    public void logoutUser() {
        try {
            if (NetConnectivity.isOnline(context)) {
                RetrofitService retrofitService = RetrofitExtra.getInstance().create(RetrofitService.class);
                String  url = "https://cloud.service.example/api/v1/logout/"+CustomDashboardApplication.getString(context, "token");
                Call<JsonObject> call = retrofitService.logoutUser(url);
                // The request URL carries the token, so only the method is logged
                Log.e("url", call.request().method());
                call.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, final Response<JsonObject> jsonObj) {
                        if (jsonObj.code() == 200) {
                            String resp = jsonObj.body().toString();
                            Log.e("respCounter", jsonObj.body().toString());
                            try {
                                // The body is parsed but its content is not checked, so any 200
                                // response is treated as a successful logout.
                                JSONObject object = new JSONObject(resp);
                                {
                                    try {
                                        // The Google account is signed out only if one is signed
                                        // in on this device. A failure here is swallowed so the
                                        // local logout below still runs.
                                        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
                                        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(context, gso);
                                        GoogleSignInAccount acct = GoogleSignIn.getLastSignedInAccount(context);
                                        if (acct != null) {
                                            mGoogleSignInClient.signOut();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // These three values mark the app as logged out with no
                                    // password set; "0000" is stored in encrypted_pwd.
                                    CustomDashboardApplication.setInt(context, Consts.is_logged_in, 0);
                                    CustomDashboardApplication.setString(context, "encrypted_pwd", "0000");
                                    CustomDashboardApplication.setInt(context, "is_pwd", 0);
                                    btnLogin.setText(getResources().getString(R.string.login));
                                    txLoginStr.setVisibility(View.GONE);
                                    Toast.makeText(context, "User logout successfully.", Toast.LENGTH_SHORT).show();
                                    // Utils.exitApp runs before the flag is cleared, so a deleted
                                    // profile ends the app right after logout.
                                    if(isProfileDeteted){
                                        Utils.exitApp(CustomDashboardSettings.this);
                                    }
                                    isProfileDeteted = false;
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                String er = jsonObj.errorBody().string();
                                Log.d("tag", "onResponse - Status : " + jsonObj.code());
                                Log.e("regErr->", er);
                                TypeAdapter<JsonObject> adapter = new Gson().getAdapter(JsonObject.class);
                                if (jsonObj.errorBody() != null) {
                                    JsonObject error = adapter.fromJson(er);

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        t.printStackTrace();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes this app's device-admin component registered through AdminReceiver. Policy calls
     * that need that admin no longer apply after this.
     */
    private void adminDisable() {
        ComponentName mAdminName = new ComponentName(this, AdminReceiver.class);
        DevicePolicyManager mDPM = (DevicePolicyManager) this.getSystemService(Context.DEVICE_POLICY_SERVICE);
        mDPM.removeActiveAdmin(mAdminName);
    }

    /**
     * With actionType 1, a delete confirmation is shown for the shortcut. Any other action marks
     * the tapped shortcut and saves the list. Nothing happens while the list is empty.
     */
    @Override
    public void OnSelectShortcut(int pos, int actionType) {
        if (addedWebShortCutsModels.size() > 0) {
            if (actionType == 1) {
                showDeleteWebLinkAlert(pos);
            } else {
                for (int k = 0; k < addedWebShortCutsModels.size(); k++) {
                    // The tapped shortcut gets selected = false and every other shortcut gets
                    // true, so exactly one entry is false after this loop.
                    if (k == pos) {
                        addedWebShortCutsModels.get(k).setSelected(false);
                    } else {
                        addedWebShortCutsModels.get(k).setSelected(true);
                    }
                }
                String dir_path = context.getFilesDir().getAbsolutePath();
                File dir = new File(dir_path, "webShortcuts.dat");
                // The old file is removed before writing. If serialization returns null or an
                // empty string, webShortcuts.dat stays deleted.
                if (dir.exists()) {
                    dir.delete();
                }
                String encry_data = SerializeObject.objectToString(addedWebShortCutsModels);
                if (encry_data != null && !encry_data.equalsIgnoreCase("")) {
                    SerializeObject.WriteSettings(context, encry_data, "webShortcuts.dat");
                }
                addedWebSiteShortcutAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Loads the web shortcuts for the stored token and binds them to the shortcut list.
     */
    public void getWebShortCuts() {
        try {
            if (NetConnectivity.isOnline(context)) {
                RetrofitService retrofitService = RetrofitExtra.getInstance().create(RetrofitService.class);
                String token = CustomDashboardApplication.getString(context, "token");
                Call<JsonObject> call = retrofitService.getWebShortcuts(token);
                Log.e("serverReqUrl", call.request().toString());
                call.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, final Response<JsonObject> response) {
                        if (response.body() != null) {
                            try {
                                Log.e("serverResp", response.body().toString());
                                JSONObject object = new JSONObject(response.body().toString());
                                // The list is rebuilt only when data is a JSONArray with at least
                                // one entry. Any other shape, or an empty array, keeps the
                                // previous list.
                                if (object.get(Consts.data) instanceof JSONArray) {
                                    JSONArray jsonArray = object.getJSONArray(Consts.data);
                                    if (jsonArray.length() > 0) {
                                        addedWebShortCutsModels = new ArrayList<>();
                                        for (int j = 0; j < jsonArray.length(); j++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(j);
                                            AddedWebShortcutModel model = new AddedWebShortcutModel();
                                            model.setId(jsonObject.getInt("id"));
                                            model.setWebSiteName(jsonObject.getString(Consts.website_name));
                                            model.setWebSiteUrl(jsonObject.getString(Consts.website_url));
                                            model.setWebsiteIcon(jsonObject.getString(Consts.website_icon));
                                            // Every shortcut from the server starts with selected
                                            // = true; OnSelectShortcut later sets the tapped one
                                            // to false.
                                            model.setSelected(true);
                                            addedWebShortCutsModels.add(model);
                                        }
                                        // Both cached shortcut files are deleted after a non-empty
                                        // server list arrives. Nothing is written here;
                                        // webShortcuts.dat is written again only by
                                        // OnSelectShortcut.
                                        String dir_path = context.getFilesDir().getAbsolutePath();
                                        File dir = new File(dir_path, "webShortcuts.dat");
                                        if (dir.exists()) {
                                            dir.delete();
                                        }
                                        String dir_path1 = context.getFilesDir().getAbsolutePath();
                                        File dir2 = new File(dir_path1, "savedWebShortcut.dat");
                                        if (dir2.exists()) {
                                            dir2.delete();
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // This runs whether or not the body parsed. A null body or a parse error
                        // rebinds the previous list, which is null until the first successful
                        // load.
                        addedWebSiteShortcutAdapter = new AddedWebShortcutsAdapter(context, addedWebShortCutsModels, CustomDashboardSettings.this);
                        recAddedShortcuts.setAdapter(addedWebSiteShortcutAdapter);

                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        t.printStackTrace();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server to delete the shortcut identified by link. The result is only logged; the
     * local list, the adapter and the cached files are not changed here.
     */
    public void deleteWebShortCuts(String link) {
        try {
            if (NetConnectivity.isOnline(context)) {
                RetrofitService retrofitService = RetrofitExtra.getInstance().create(RetrofitService.class);
                String token = CustomDashboardApplication.getString(context, "token");
                Call<JsonObject> call = retrofitService.deleteWebShortcut(token, link);
                Log.e("serverReq", call.request().toString());
                call.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, final Response<JsonObject> response) {
                        Log.e("CustomDashboardSettings", "onResponse: deleteWebShortCuts : ");
                        if (response.body() != null) {
                            Log.e("CustomDashboardSettings", "serverReq : deleteWebShortCuts : Body : " + response.body());
                        } else if (response.errorBody() != null) {
                            try {
                                Log.e("CustomDashboardSettings", "onResponse: deleteWebShortCuts : " + response.errorBody().string());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        t.printStackTrace();
                        Log.e("CustomDashboardSettings", "onFailure: deleteWebShortCuts : ");
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

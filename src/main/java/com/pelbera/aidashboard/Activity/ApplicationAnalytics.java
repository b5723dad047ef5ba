/*
 * Shows per-app usage records kept in appanalytics.dat, lets the user clear them or upload them,
 * and can merge in records fetched from the server. onCreate reads the stored list through
 * SerializeObject, sorts it by end time and hands it to ApplicationTimerAdapter. Clearing and a
 * successful upload both empty the list, the shared
 * CustomDashboardApplication.currentApplicationModels and the file. The upload rereads the file,
 * converts each record's date and duration to the server's form and posts them with the token and
 * device serial. onResume refreshes the volume flag that onKeyDown uses to decide whether it
 * handles the volume keys itself.
 */
package com.pelbera.aidashboard.Activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.pelbera.aidashboard.Adapter.ApplicationTimerAdapter;
import com.pelbera.aidashboard.CustomDashboardApplication;
import com.pelbera.aidashboard.Extra.APIManager;
import com.pelbera.aidashboard.Extra.Consts;
import com.pelbera.aidashboard.Extra.DialogLoader;
import com.pelbera.aidashboard.Extra.NetConnectivity;
import com.pelbera.aidashboard.Extra.RetrofitExtra;
import com.pelbera.aidashboard.Extra.RetrofitService;
import com.pelbera.aidashboard.Extra.SerializeObject;
import com.pelbera.aidashboard.Extra.ShowMessage;
import com.pelbera.aidashboard.Model.ApplicationTimerModel;
import com.pelbera.aidashboard.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApplicationAnalytics extends BaseActivity {

    Context context;
    TextView emptyTx;
    RecyclerView applicationAnalyticsRecView;
    ApplicationTimerAdapter applicationTimerAdapter;
    /**
     * userModels backs the on-screen list and is replaced or cleared by loading, clearing and
     * uploading; updatedAppModels collects records parsed from the server before they are appended
     * to userModels.
     */
    ArrayList<ApplicationTimerModel> userModels, updatedAppModels;
    private DialogLoader dialogLoader;
    APIManager apiManager;
    ImageView clearAnalyticsBtn;
    private Button btnUploadToServer;
    private ImageView ivBack;

    /**
     * Requested only on Android O and later when not yet granted, with permissionRequestCode 0 as
     * the request code.
     */
    private final String[] phonePermissions = {
            Manifest.permission.READ_PHONE_STATE
    };
    Integer permissionRequestCode = 0;
    /**
     * Set to 1 when the stored allow_volume setting is 1, else 0; refreshed on every onResume and
     * read by onKeyDown.
     */
    private int isVolumeEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_application_analytics);
        context = this;
        dialogLoader = new DialogLoader(context);
        apiManager = new APIManager(context);
        emptyTx = findViewById(R.id.tx_empty);
        clearAnalyticsBtn = findViewById(R.id.iv_delete);
        btnUploadToServer = findViewById(R.id.select_btn);
        ivBack = findViewById(R.id.iv_back);
        applicationAnalyticsRecView = findViewById(R.id.recycler_view);
        applicationAnalyticsRecView.setHasFixedSize(true);
        applicationAnalyticsRecView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        userModels = new ArrayList<>();

        String appsData;
        String fileName = "appanalytics.dat";
        Object object;

        // A missing or empty stored string, or an object that is not an ArrayList, leaves
        // userModels empty, so the empty text is shown instead of the list.
        appsData = SerializeObject.ReadSettings(context, fileName);
        if (appsData != null && !appsData.equalsIgnoreCase("")) {
            object = SerializeObject.stringToObject(appsData);
            if (object instanceof ArrayList<?>) {
                ArrayList<ApplicationTimerModel> records = (ArrayList<ApplicationTimerModel>) object;
                // The end times are compared as strings; uploadAnalyticsDataToServer repeats the
                // same sort, so both see records in the same order.
                Collections.sort(records, new Comparator<ApplicationTimerModel>() {
                    @Override
                    public int compare(final ApplicationTimerModel object1, final ApplicationTimerModel object2) {
                        return object1.getEndTime().compareTo(object2.getEndTime());
                    }
                });
                userModels=records;
            }
        }

        updatedAppModels = new ArrayList<>();

        // The phone-state permission is checked only from Android O; when it is granted the serial
        // number is read, otherwise the permission dialog is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int permissionCheck = ContextCompat.checkSelfPermission(ApplicationAnalytics.this, Manifest.permission.READ_PHONE_STATE);

            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                CustomDashboardApplication.getSerialNumber();
            } else {
                requestpermission();
            }
        }

        if (userModels.size() > 0) {
            applicationAnalyticsRecView.setVisibility(View.VISIBLE);
            emptyTx.setVisibility(View.GONE);
            JSONObject mainObj = new JSONObject();
            JSONArray appJson = new JSONArray();
            for (int j = 0; j < userModels.size(); j++) {
                JSONObject appObject = new JSONObject();
                try {

                    appObject.put("app_id", userModels.get(j).getId());
                    appObject.put("total_time", userModels.get(j).getTime());
                    appObject.put("app_name", userModels.get(j).getAppName());
                    appObject.put("app_package_name", userModels.get(j).getAppPackageName());
                    appObject.put("date", userModels.get(j).getDate());
                    appObject.put("start_time", userModels.get(j).getStartTime());
                    appObject.put("end_time", userModels.get(j).getEndTime());
                    appJson.put(appObject);
                    mainObj.put("itemDetail", appJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            applicationAnalyticsRecView.setVisibility(View.GONE);
            emptyTx.setVisibility(View.VISIBLE);
        }

        applicationTimerAdapter = new ApplicationTimerAdapter(context, userModels);
        applicationAnalyticsRecView.setAdapter(applicationTimerAdapter);

        clearAnalyticsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing when the list is already empty; otherwise it empties the on-screen
                // list and the application-wide currentApplicationModels, switches to the empty
                // text and deletes the stored file.
                if (userModels.size() > 0) {
                    userModels.clear();
                    if (CustomDashboardApplication.currentApplicationModels.size() > 0) {
                        CustomDashboardApplication.currentApplicationModels.clear();
                        CustomDashboardApplication.currentApplicationModels = new ArrayList<>();
                    }
                    applicationAnalyticsRecView.setVisibility(View.GONE);
                    emptyTx.setVisibility(View.VISIBLE);

                    String folderPath=getFilesDir().getAbsolutePath();
                    File currentFile = new File(folderPath, "appanalytics.dat");
                    if (currentFile.exists())
                        currentFile.delete();
                }
            }
        });

        // device_counter goes up by one on every tap, whether or not the user is logged in; the
        // upload runs only for logged-in users and completes asynchronously.
        btnUploadToServer.setOnClickListener(v -> {
            if (CustomDashboardApplication.getInt(context, Consts.is_logged_in) == 1) {
                uploadAnalyticsDataToServer();
            }
            int count = CustomDashboardApplication.getInt(context, Consts.device_counter);
            count = count + 1;
            CustomDashboardApplication.setInt(context, Consts.device_counter, count);
        });


        // Users who are not logged in never see the upload button.
        if (CustomDashboardApplication.getInt(context, Consts.is_logged_in) == 1) {
            btnUploadToServer.setVisibility(View.VISIBLE);
        } else {
            btnUploadToServer.setVisibility(View.GONE);
        }

        ivBack.setOnClickListener(v -> finish());

    }

    @Override
    public void requestpermission() {
        // isHomeApp, inherited from BaseActivity, is 1 while the permission dialog is up and is
        // set back to 0 in onRequestPermissionsResult.
        isHomeApp = 1;
        ActivityCompat.requestPermissions(ApplicationAnalytics.this, phonePermissions, permissionRequestCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // For a logged-in user the profile counter is refreshed with the stored token each time
        // the screen returns to the foreground.
        if (CustomDashboardApplication.getInt(context, Consts.is_logged_in) == 1) {
            apiManager.getProfileCounter(CustomDashboardApplication.getString(context, "token"));
        }

        // Reading the setting here rather than in onCreate lets a change made elsewhere take
        // effect when the user comes back to this screen.
        if (CustomDashboardApplication.getVolume(context, "allow_volume") == 1) {
            isVolumeEnabled = 1;
        } else {
            isVolumeEnabled = 0;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When volume is allowed, the key is consumed here and the music stream is raised or
        // lowered one step. Otherwise the key is passed on to the system.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (isVolumeEnabled == 1) {
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                return true;
            } else{
                return false;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (isVolumeEnabled == 1) {
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;
            } else {
                return false;
            }
        } else if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();
        }
         return true;
    }

    /**
     * Builds the request from the stored file rather than from what is on screen and posts it
     * asynchronously; nothing is sent when offline or when the file yields no records.
     */
    private void uploadAnalyticsDataToServer() {
        try {
            if (NetConnectivity.isOnline(context)) {
                RetrofitService service = RetrofitExtra.getInstance().create(RetrofitService.class);
                JSONArray appsArray = new JSONArray();

                // userModels is replaced by a fresh list and refilled from the file, so the
                // success callback later clears this new list.
                userModels = new ArrayList<>();

                String appsData;
                String fileName = "appanalytics.dat";
                Object object;

                appsData = SerializeObject.ReadSettings(context, fileName);
                if (appsData != null && !appsData.equalsIgnoreCase("")) {
                    object = SerializeObject.stringToObject(appsData);
                    if (object instanceof ArrayList<?>) {
                        ArrayList<ApplicationTimerModel> records = (ArrayList<ApplicationTimerModel>) object;
                        Collections.sort(records, new Comparator<ApplicationTimerModel>() {
                            @Override
                            public int compare(final ApplicationTimerModel object1, final ApplicationTimerModel object2) {
                                return object1.getEndTime().compareTo(object2.getEndTime());
                            }
                        });
                        userModels=records;
                    }
                }

                if (userModels.size() > 0) {
                    for (int i = 0; i < userModels.size(); i++) {
                        JSONObject appObject = new JSONObject();
                        appObject.put(Consts.package_name, userModels.get(i).getAppPackageName());

                        // An empty app name is replaced by the package name, so every uploaded
                        // entry carries a name.
                        if (!TextUtils.isEmpty(userModels.get(i).getAppName())) {
                            appObject.put(Consts.app_name_str, userModels.get(i).getAppName());
                        } else {
                            appObject.put(Consts.app_name_str, userModels.get(i).getAppPackageName());
                        }

                        // Dates are kept locally as day, full month name and year and are sent as
                        // year-month-day; a date that fails to parse leaves result null, format
                        // then throws and the outer catch abandons the whole upload without
                        // sending.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMMM-yyyy");
                        Date result = null;
                        try {
                            result = simpleDateFormat.parse(userModels.get(i).getDate());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
                        String date = simpleDateFormat1.format(result);
                        appObject.put(Consts.open_date, date);

                        appObject.put(Consts.start_time, userModels.get(i).getStartTime());
                        appObject.put(Consts.end_time, userModels.get(i).getEndTime());
                        // usage_time is the millisecond difference from calculateMinutes, e.g.
                        // start "10:00:00 AM" and end "10:05:30 AM" give "330000"; it is null when
                        // either time fails to parse.
                        appObject.put(Consts.usage_time, calculateMinutes(userModels.get(i).getStartTime(), userModels.get(i).getEndTime()));
                        appsArray.put(appObject);

                    }
                    Log.e("appsArray", appsArray.toString());
                }
                // No request is made when the file produced no records.
                if (appsArray.length() == 0) {
                    return;
                }

                // The org.json array is re-parsed from its text into a Gson JsonArray because the
                // Retrofit call takes a Gson JsonObject body.
                JsonParser jsonParser = new JsonParser();
                //converts the json string to json object
                JsonArray appJsonArray = (JsonArray) jsonParser.parse(appsArray.toString());

                JsonObject reqObj = new JsonObject();
                reqObj.addProperty("token",CustomDashboardApplication.getString(context, "token"));
                // The stored generated serial is preferred; when it is empty the serial is read
                // from the device instead.
                if (!CustomDashboardApplication.getString(context, Consts.generated_serial_no).equals("") && CustomDashboardApplication.getString(context, Consts.generated_serial_no) != null) {
                    reqObj.addProperty(Consts.device_serial_number, CustomDashboardApplication.getString(context, Consts.generated_serial_no));
                } else {
                    reqObj.addProperty(Consts.device_serial_number, CustomDashboardApplication.getSerialNumber());
                }
                reqObj.add(Consts.applications, appJsonArray);

                // the request carries the auth token, so only the application list is logged
                Log.e("reqObj", appJsonArray.toString());

                Call<JsonObject> responseCall = service.uploadAppsAnalyticsData(reqObj);
                Log.e("url", responseCall.request().toString());
                responseCall.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // Success needs both HTTP 200 and status 1 in the body; only then are the
                        // list, the shared currentApplicationModels and the file cleared and
                        // device_counter incremented.
                        if (response.code() == 200) {
                            String resp = response.body().toString();
                            Log.e("respCounter", response.body().toString());
                            try {
                                JSONObject rootObj = new JSONObject(resp);

                                if (rootObj.getInt(Consts.status) == 1) {
                                    try {
                                        // The clearing is skipped when userModels is already empty
                                        // by the time the response arrives.
                                        if (userModels.size() > 0) {
                                            userModels.clear();
                                            int count = CustomDashboardApplication.getInt(context, Consts.device_counter);
                                            count = count + 1;
                                            CustomDashboardApplication.setInt(context, Consts.device_counter, count);

                                            if (CustomDashboardApplication.currentApplicationModels != null && CustomDashboardApplication.currentApplicationModels.size() > 0) {
                                                CustomDashboardApplication.currentApplicationModels.clear();
                                                CustomDashboardApplication.currentApplicationModels = new ArrayList<>();
                                            }
                                            applicationAnalyticsRecView.setVisibility(View.GONE);
                                            emptyTx.setVisibility(View.VISIBLE);

                                            String folderPath=getFilesDir().getAbsolutePath();
                                            File currentFile = new File(folderPath, "appanalytics.dat");
                                            if (currentFile.exists())
                                                currentFile.delete();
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

                                // The error body is read once into errorString because its stream
                                // can be consumed only once; the stored text is then parsed as a
                                // JSON object.
                                String errorString = response.errorBody().string();
                                Log.d("tag", "onResponse - Status : " + response.code());

                                Log.e("regErr->", errorString);
                                TypeAdapter<JsonObject> errorConverter = new Gson().getAdapter(JsonObject.class);
                                if (response.errorBody() != null) {
                                    JsonObject obj = errorConverter.fromJson(errorString);

                                    // String.valueOf gives the JSON text of the responseMessage
                                    // element, and that text is what the error message shows.
                                    ShowMessage.showError(context, String.valueOf(obj.get(Consts.responseMessage)));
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
     * Fetches the server's analytics for the stored token, appends them after the records already
     * in userModels and sets a new adapter over the combined list.
     */
    public void getApplicationList() {
        try {
            if (NetConnectivity.isOnline(context)) {
                RetrofitService service = RetrofitExtra.getInstance().create(RetrofitService.class);
                String token = CustomDashboardApplication.getString(context, "token");
                Call<JsonObject> responseCall = service.getAppsAnalyticsData(token);
                Log.e("url", responseCall.request().toString());
                responseCall.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response.code() == 200) {
                            String resp = response.body().toString();
                            Log.e("resp", response.body().toString());
                            try {
                                JSONObject rootObj = new JSONObject(resp);

                                if (rootObj.getInt(Consts.status) == 1) {
                                    try {
                                        JSONArray jsonArray = rootObj.getJSONArray(Consts.data);
                                        // An empty data array leaves the list and the adapter
                                        // unchanged.
                                        if (jsonArray.length() > 0) {
                                            updatedAppModels.clear();
                                            updatedAppModels = new ArrayList<>();

                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject recordObject = jsonArray.getJSONObject(i);
                                                ApplicationTimerModel record = new ApplicationTimerModel();
                                                record.setId(recordObject.getInt("id"));
                                                record.setAppName(recordObject.getString(Consts.app_name_str));
                                                record.setAppPackageName(recordObject.getString(Consts.package_name));

                                                // Reverses the upload conversion, turning the
                                                // server's year-month-day date back into the local
                                                // day, full month name and year form; a date that
                                                // fails to parse makes format throw, and the catch
                                                // below drops the remaining records and the list
                                                // update.
                                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                                Date result = null;
                                                try {
                                                    result = simpleDateFormat.parse(recordObject.getString(Consts.open_date));
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("dd-MMMM-yyyy");
                                                String date = simpleDateFormat1.format(result);
                                                record.setDate(date);
                                                // The duration is stored exactly as the server sends
                                                // it.
                                                record.setTime(recordObject.getString(Consts.usage_time));
                                                record.setStartTime(recordObject.getString(Consts.start_time));
                                                record.setEndTime(recordObject.getString(Consts.end_time));


                                                updatedAppModels.add(record);
                                            }

                                            userModels.addAll(updatedAppModels);
                                            applicationTimerAdapter = new ApplicationTimerAdapter(context, userModels);
                                            applicationAnalyticsRecView.setAdapter(applicationTimerAdapter);

                                            applicationAnalyticsRecView.setVisibility(View.VISIBLE);
                                            emptyTx.setVisibility(View.GONE);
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

                                String errorString = response.errorBody().string();
                                Log.d("tag", "onResponse - Status : " + response.code());

                                Log.e("regErr->", errorString);
                                TypeAdapter<JsonObject> errorConverter = new Gson().getAdapter(JsonObject.class);
                                if (response.errorBody() != null) {
                                    JsonObject obj = errorConverter.fromJson(errorString);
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
     * Parses both times as 12-hour clock values with an AM/PM marker on the same reference day and
     * returns end minus start in milliseconds as a string, despite the name. An end earlier than
     * the start, such as "11:59:00 PM" to "12:01:00 AM", gives a negative value. Any parse failure
     * returns null.
     */
    public String calculateMinutes(String startTime, String endTime) {

        String difference = null;
        try {
            String pattern = "hh:mm:ss aa";
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            Date endDate = sdf.parse(endTime);
            Date startDate = sdf.parse(startTime);
            long endMillis = endDate.getTime();
            long startMillis = startDate.getTime();
            difference = String.valueOf(endMillis - startMillis);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return difference;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Clears the isHomeApp flag set in requestpermission, whatever the user chose in the
        // dialog.
        isHomeApp = 0;
    }

}

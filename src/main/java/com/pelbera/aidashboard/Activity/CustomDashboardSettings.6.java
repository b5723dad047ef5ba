package com.pelbera.aidashboard.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.util.Log;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatDialog;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import com.pelbera.aidashboard.Extra.OnResponseListener;
import com.pelbera.aidashboard.Extra.SerializeObject;
import com.pelbera.aidashboard.Model.AppModel;
import com.pelbera.aidashboard.Model.ApplicationTimerModel;
import com.pelbera.aidashboard.R;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomDashboardSettings extends BaseActivity implements SettingsAppsAdapter.OnSettingSelectListner,
        SettingsAdapter.OnSettingSelectListner, UninstallAppsListAdapter.OnAppSelectListener,
        ClearAppsDataListAdapter.OnClearAppSelectListener, PurchasesUpdatedListener,
        OnResponseListener, ScheduleAdapter.OnScheduleSelectListner,
        ScheduleEventListAdapter.OnEventSelectListner, AddedWebShortcutsAdapter.OnShortcutsSelectListener,
        CallLogsListAdapter.OnCallLogSelectListener, WebCookiesListAdapter.OnWebCookieSelectListener,
        DeletePredefineFileFolderListAdapter.OnDeletePreFileFolderListener, DeleteFileFolderListAdapter.OnDeleteFileFolderListener, PreDefineListAdapter.OnPreDefineSelectListener, FileModelListAdapter.OnSelectListener {

    private Context context;
    private AppCompatDialog alertDialogPassword;
    private AppCompatDialog alertDialogPwd;
    private AppCompatDialog alertDialogLabels;
    private AppCompatDialog alertDialogAppInfo;
    public void exportExternalStorage(String storageName) {

        boolean isMounted = Environment.getExternalStorageState().equals("mounted");
        boolean isRemovable = Environment.isExternalStorageRemovable();

        if (isRemovable && isMounted) {
            File folder = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.folder_name));
            if (!folder.exists()) {
                folder.mkdirs();
            }

            Gson gson = (new GsonBuilder()).create();
            ArrayList<AppModel> appList = new ArrayList();
            String settingsStr = SerializeObject.ReadSettings(context, "history.dat");
            if (settingsStr != null && !settingsStr.equalsIgnoreCase("")) {
                Object obj = SerializeObject.stringToObject(settingsStr);
                if (obj instanceof ArrayList) {
                    appList = (ArrayList) obj;
                }
            }

            JSONArray analyticsArray = new JSONArray();
            ArrayList<ApplicationTimerModel> timerList = new ArrayList();
            settingsStr = SerializeObject.ReadSettings(context, "appanalytics.dat");
            if (settingsStr != null && !settingsStr.equalsIgnoreCase("")) {
                Object obj = SerializeObject.stringToObject(settingsStr);
                if (obj instanceof ArrayList) {
                    timerList = (ArrayList) obj;
                    Collections.sort(timerList, (o1, o2) -> o1.getEndTime().compareTo(o2.getEndTime()));
                }
            }

            if (timerList.size() > 0) {
                // Any failure stops collecting further entries
                try {
                    for (int j = 0; j < timerList.size(); j++) {
                        JSONObject o = new JSONObject();
                        o.put(Consts.package_name, timerList.get(j).getAppPackageName());
                        o.put(Consts.app_name_str, timerList.get(j).getAppName());
                        SimpleDateFormat  formatDate1 = new SimpleDateFormat("dd-MMMM-yyyy");

                        Date date = null;
                        try {
                            date = formatDate1.parse(timerList.get(j).getDate());
                        }catch (Exception  e){
                            e.printStackTrace();
                        }
                        SimpleDateFormat formatDate2 = new SimpleDateFormat("yyyy-MM-dd");
                        String time = formatDate2.format(date);
                        o.put(Consts.open_date, time);
                        o.put(Consts.start_time, timerList.get(j).getStartTime());
                        o.put(Consts.end_time, timerList.get(j).getEndTime());
                        o.put(Consts.usage_time, calculateMinutes(timerList.get(j).getStartTime(),timerList.get(j).getEndTime()));
                        analyticsArray.put(o);
                    }
                    Log.e("appsArray", analyticsArray.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            JsonParser parser = new JsonParser();
            JsonArray analyticsJson = (JsonArray) parser.parse(analyticsArray.toString());
            JsonArray Data;
            if (appList != null && appList.size() > 0) {

                for (int i = 0; i < appList.size(); ++i) {
                    int position = 0;
                    if (((AppModel) appList.get(i)).getColumn() > 3) {
                        ((AppModel) appList.get(i)).setColumn(3);
                    }

                    // Grid position from row and column, three columns per row
                    if (((AppModel) appList.get(i)).getRow() > 1) {
                        position = (((AppModel) appList.get(i)).getRow() - 1) * 3 + ((AppModel) appList.get(i)).getColumn();
                    } else {
                        position = ((AppModel) appList.get(i)).getColumn();
                    }

                    position = position - 1;
                    ((AppModel) appList.get(i)).setPosition(position);
                    ((AppModel) appList.get(i)).setLocation(((AppModel) appList.get(i)).getRow() + "," + ((AppModel) appList.get(i)).getColumn());
                }

                Data = gson.toJsonTree(appList).getAsJsonArray();

                JsonObject settings = new JsonObject();
                settings.addProperty(Consts.status_bar_status, CustomDashboardApplication.getInt(context, "app_info"));
                settings.addProperty(Consts.volume_key_status, CustomDashboardApplication.getVolume(context, "allow_volume"));
                settings.addProperty(Consts.status_bar_text, CustomDashboardApplication.getString(context, "app_info_str"));
                settings.addProperty(Consts.schedule_type, CustomDashboardApplication.getInt(context, "selected_timer_type"));
                settings.addProperty(Consts.schedule_value, CustomDashboardApplication.getInt(context, "selected_timer"));
                settings.addProperty(Consts.battery_status, CustomDashboardApplication.getBatteryStatus(context, "battery_status"));
                settings.addProperty(Consts.battery_level, CustomDashboardApplication.getString(context, "battery_level"));
                settings.addProperty(Consts.date_time_setting, CustomDashboardApplication.getClockSetting(context, "selected_time_setting"));
                settings.addProperty(Consts.shortcuts_status, CustomDashboardApplication.getShortCut(context, "show_shortcuts"));
                try {

                    String pwd = CustomDashboardApplication.getString(context,"encrypted_pwd");
                    settings.addProperty(Consts.pin,pwd);
                } catch (Exception e){
                    e.printStackTrace();
                }
                JsonObject appData = new JsonObject();
                appData.add(Consts.data, Data);
                appData.add(Consts.app_settings, settings);
                appData.add(Consts.apps_analytics_data, analyticsJson);
                JsonObject root = new JsonObject();
                root.add(Consts.app_data, appData);
                String json = root.toString();

                try {
                    File exportFile = new File(folder, storageName);
                    FileWriter writer = new FileWriter(exportFile);
                    writer.write(json);
                    writer.flush();
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            File folder = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.folder_name));
            if (!folder.exists()) {
                folder.mkdirs();
            }
            Gson gson = (new GsonBuilder()).create();
            ArrayList<AppModel> appList = new ArrayList();
            JsonParser parser = new JsonParser();
            ArrayList<ApplicationTimerModel> timerList = new ArrayList();
            JSONArray analyticsArray = new JSONArray();
            String settingsStr = SerializeObject.ReadSettings(context, "appanalytics.dat");
            if (settingsStr != null && !settingsStr.equalsIgnoreCase("")) {
                Object obj = SerializeObject.stringToObject(settingsStr);
                if (obj instanceof ArrayList) {
                    timerList = (ArrayList) obj;
                    Collections.sort(timerList, (o1, o2) -> o1.getEndTime().compareTo(o2.getEndTime()));
                }
            }

            if (timerList.size() > 0) {
                // Any failure stops collecting further entries
                try {
                    for (int j = 0; j < timerList.size(); j++) {
                        JSONObject o = new JSONObject();
                        o.put(Consts.package_name, timerList.get(j).getAppPackageName());
                        o.put(Consts.app_name_str, timerList.get(j).getAppName());
                        SimpleDateFormat  formatDate1 = new SimpleDateFormat("dd-MMMM-yyyy");

                        Date date = null;
                        try {
                            date = formatDate1.parse(timerList.get(j).getDate());
                        }catch (Exception  e){
                            e.printStackTrace();
                        }
                        SimpleDateFormat formatDate2 = new SimpleDateFormat("yyyy-MM-dd");
                        String time = formatDate2.format(date);
                        o.put(Consts.open_date, time);
                        o.put(Consts.start_time, timerList.get(j).getStartTime());
                        o.put(Consts.end_time, timerList.get(j).getEndTime());
                        o.put(Consts.usage_time, calculateMinutes(timerList.get(j).getStartTime(),timerList.get(j).getEndTime()));
                        analyticsArray.put(o);
                    }
                    Log.e("appsArray", analyticsArray.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            JsonArray analyticsJson = (JsonArray) parser.parse(analyticsArray.toString());

            settingsStr = SerializeObject.ReadSettings(context, "history.dat");
            if (settingsStr != null && !settingsStr.equalsIgnoreCase("")) {
                Object obj = SerializeObject.stringToObject(settingsStr);
                if (obj instanceof ArrayList) {
                    appList = (ArrayList) obj;
                }
            }

            JsonArray Data;
            if (appList != null && appList.size() > 0) {

                ArrayList<AppModel> selectedApps = new ArrayList();

                for (int i = 0; i < appList.size(); ++i) {
                    AppModel appModel = (AppModel) appList.get(i);

                    if (appModel.getColumn() > 0 && appModel.getRow() > 0) {
                        int position;
                        if (appModel.getColumn() > 3) {
                            appModel.setColumn(3);
                        }

                        // Grid position from row and column, three columns per row
                        if (appModel.getRow() > 1) {
                            position = appModel.getColumn() + 3 * (appModel.getRow() - 1);
                        } else {
                            position = appModel.getColumn();
                        }

                        position = position - 1;
                        appModel.setPosition(position);
                        appModel.setLocation(appModel.getRow() + "," + appModel.getColumn());
                    }

                    if (appModel.isSelected()) {
                        selectedApps.add(appModel);
                    }
                }

                Data = gson.toJsonTree(selectedApps).getAsJsonArray();

                JsonObject settings = new JsonObject();
                settings.addProperty(Consts.status_bar_status, CustomDashboardApplication.getInt(context, "app_info"));
                settings.addProperty(Consts.volume_key_status, CustomDashboardApplication.getVolume(context, "allow_volume"));
                settings.addProperty(Consts.status_bar_text, CustomDashboardApplication.getString(context, "app_info_str"));
                settings.addProperty(Consts.schedule_type, CustomDashboardApplication.getInt(context, "selected_timer_type"));
                settings.addProperty(Consts.schedule_value, CustomDashboardApplication.getInt(context, "selected_timer"));
                settings.addProperty(Consts.battery_status, CustomDashboardApplication.getBatteryStatus(context, "battery_status"));
                settings.addProperty(Consts.battery_level, CustomDashboardApplication.getString(context, "battery_level"));
                settings.addProperty(Consts.date_time_setting, CustomDashboardApplication.getClockSetting(context, "selected_time_setting"));
                settings.addProperty(Consts.shortcuts_status, CustomDashboardApplication.getShortCut(context, "show_shortcuts"));
                try {

                    String pwd = CustomDashboardApplication.getString(context,"encrypted_pwd");
                    settings.addProperty(Consts.pin,pwd);
                } catch (Exception e){
                    e.printStackTrace();
                }
                JsonObject appData = new JsonObject();
                appData.add(Consts.data, Data);
                appData.add(Consts.app_settings, settings);
                appData.add(Consts.apps_analytics_data, analyticsJson);
                JsonObject root = new JsonObject();
                root.add(Consts.app_data, appData);
                String json = root.toString();

                try {
                    File exportFile = new File(folder, storageName + ".txt");
                    FileWriter writer = new FileWriter(exportFile);
                    writer.write(json);
                    writer.flush();
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    public String calculateMinutes(String startTime, String endTime) {
        String minuteCalculation = null;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm:ss aa");
            Date date1 = simpleDateFormat.parse(endTime);
            Date date2 = simpleDateFormat.parse(startTime);

            long difference = date1.getTime() - date2.getTime();

                minuteCalculation = String.valueOf(difference);

        }catch (Exception e){
            e.printStackTrace();
        }
        return  minuteCalculation ;
    }

    void showPasswordSettingDialog() {
        alertDialogPassword = new AppCompatDialog(context);
        alertDialogPassword.setContentView(R.layout.setting_password_pop_up);
        TextView tx_update_password = (TextView) alertDialogPassword.findViewById(R.id.tx_update_password);
        LinearLayout ll_show_pwd = (LinearLayout) alertDialogPassword.findViewById(R.id.ll_show_pwd);

        CheckBox pwd_switch = (CheckBox) alertDialogPassword.findViewById(R.id.pwd_switch);

        if (CustomDashboardApplication.getInt(context, "password_at_launch") == 1) {
            pwd_switch.setChecked(true);
        } else {
            pwd_switch.setChecked(false);
        }

        tx_update_password.setOnClickListener(v -> {
            startActivity(new Intent(context, ResetPin.class));
            alertDialogPassword.dismiss();
        });

        pwd_switch.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                {
                    if (CustomDashboardApplication.getInt(context, "is_pwd") == 1) {
                        CustomDashboardApplication.setInt(context, "password_at_launch", 1);
                    }else {
                        Toast.makeText(context, "To use this feature you have to must set PIN", Toast.LENGTH_SHORT).show();
                    }
                }

            } else {
                CustomDashboardApplication.setInt(context, "password_at_launch", 0);
            }
        });

        alertDialogPassword.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        alertDialogPassword.show();
    }

    void showPasswordDialog() {
        alertDialogPwd = new AppCompatDialog(context);
        alertDialogPwd.setContentView(R.layout.reset_password_pop_up);
        EditText ed_once_password = (EditText) alertDialogPwd.findViewById(R.id.ed_new_password);
        Button done_btn = (Button) alertDialogPwd.findViewById(R.id.done_btn);

        done_btn.setOnClickListener(v -> {
            if (ed_once_password.getText().toString().trim().length() == 0) {
                ed_once_password.setError("Please enter PIN");
                ed_once_password.setFocusable(false);
            } else {
                try{
                    CustomDashboardApplication.setString(context,"encrypted_pwd",ed_once_password.getText().toString().trim());
                    CustomDashboardApplication.setInt(context,"is_pwd",1);
                }catch (Exception e){
                    e.printStackTrace();
                }
                alertDialogPwd.dismiss();
            }
        });
        alertDialogPwd.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        alertDialogPwd.show();
    }


    void showLabelsDialog() {
        alertDialogLabels = new AppCompatDialog(context);
        alertDialogLabels.setContentView(R.layout.setting_labels_pop_up);
        TextView tx_add_info = (TextView) alertDialogLabels.findViewById(R.id.tx_add_info);
        TextView tx_date_time = (TextView) alertDialogLabels.findViewById(R.id.tx_date_time);
        tx_add_info.setOnClickListener(v -> {});
        tx_date_time.setOnClickListener(v -> showDateTimeSettingsDialog());
        alertDialogLabels.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        alertDialogLabels.show();
    }

    void showAddInfoDialog() {
        try {
            alertDialogAppInfo = new AppCompatDialog(context);
            alertDialogAppInfo.setContentView(R.layout.add_info_pop_up);
            EditText ed_info = alertDialogAppInfo.findViewById(R.id.ed_info);
            CheckBox info_switch = alertDialogAppInfo.findViewById(R.id.info_switch);
            Button done_btn = alertDialogAppInfo.findViewById(R.id.done_btn);

            if (!CustomDashboardApplication.getString(context, "app_info_str").equalsIgnoreCase("")) {
                ed_info.setText(CustomDashboardApplication.getString(context, "app_info_str"));
            }
            if (CustomDashboardApplication.getInt(context, "app_info") == 1) {
                info_switch.setChecked(true);
            } else {
                info_switch.setChecked(false);
            }
            info_switch.setOnCheckedChangeListener((compoundButton, b) -> {
                if (b) {
                    CustomDashboardApplication.setInt(context, "app_info", 1);
                } else {
                    CustomDashboardApplication.setInt(context, "app_info", 0);
                }
            });

            done_btn.setOnClickListener(v -> {
                if (ed_info.getText().toString().trim().length() == 0) {
                    ed_info.setError("Please enter text/phone number");
                    ed_info.setFocusable(false);

                } else {
                    CustomDashboardApplication.setString(context, "app_info_str", ed_info.getText().toString());
                    alertDialogAppInfo.dismiss();
                }
            });
            alertDialogAppInfo.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            alertDialogAppInfo.show();
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}

package com.pelbera.aidashboard.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.android.billingclient.api.PurchasesUpdatedListener;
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
import com.pelbera.aidashboard.Extra.APIManager;
import com.pelbera.aidashboard.Extra.Consts;
import com.pelbera.aidashboard.Extra.OnResponseListener;
import com.pelbera.aidashboard.Extra.SerializeObject;
import com.pelbera.aidashboard.Extra.Utils;
import com.pelbera.aidashboard.Model.AddedWebShortcutModel;
import com.pelbera.aidashboard.Model.AppModel;
import com.pelbera.aidashboard.Model.DailyTimerModel;
import com.pelbera.aidashboard.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomDashboardSettings extends BaseActivity implements SettingsAppsAdapter.OnSettingSelectListner, SettingsAdapter.OnSettingSelectListner, UninstallAppsListAdapter.OnAppSelectListener, ClearAppsDataListAdapter.OnClearAppSelectListener, PurchasesUpdatedListener, OnResponseListener, ScheduleAdapter.OnScheduleSelectListner, ScheduleEventListAdapter.OnEventSelectListner, AddedWebShortcutsAdapter.OnShortcutsSelectListener, CallLogsListAdapter.OnCallLogSelectListener, WebCookiesListAdapter.OnWebCookieSelectListener, DeletePredefineFileFolderListAdapter.OnDeletePreFileFolderListener, DeleteFileFolderListAdapter.OnDeleteFileFolderListener, PreDefineListAdapter.OnPreDefineSelectListener, FileModelListAdapter.OnSelectListener {

    private Context context;
    private AppCompatDialog alertSelectImage;
    private RecyclerView recAddedShortcuts;

    ArrayList<AppModel> appModels;
    private AppCompatDialog alertDialogAddWebShortcut;
    private AddedWebShortcutsAdapter addedWebSiteShortcutAdapter;
    private ArrayList<AddedWebShortcutModel> addedWebShortCutsModels;
    private BufferedReader br;

    APIManager apiManager;

    public void importFileData(String backup_file) {

        try {
            ArrayList<AppModel> appData = new ArrayList<>();
            StringBuilder text = new StringBuilder();
            try {

                File readfile = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.folder_name), "screen1.png");
                if (readfile.exists()) {

                    Uri imgUri = Uri.parse(readfile.toString());
                    BitmapFactory.decodeFile(readfile.getAbsolutePath());
                    CustomDashboardApplication.setString(context, "image_file", imgUri.toString());
                }

                File file = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.folder_name), backup_file + ".txt");
                if (file.exists()) {
                    br = new BufferedReader(new FileReader(file));
                    String line;

                    while ((line = br.readLine()) != null) {
                        text.append(line);
                        Log.i("Test", "text length : " + text.length() + " : end");
                        text.append('\n');
                    }

                    CustomDashboardApplication.setInt(context, Consts.isPreInstall, 1);
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                br.close();
            }

            JSONObject mainObj = new JSONObject(text.toString());
            Log.e("fileData", "length : " + mainObj.length());

            int position;

            ArrayList<AppModel> appListDisplay = new ArrayList<>();

            JSONObject mainData = mainObj.getJSONObject(Consts.app_data);
            JSONObject appSettings = mainData.getJSONObject(Consts.app_settings);

            if (Utils.contains(appSettings, Consts.volume_key_status)) {
                CustomDashboardApplication.setVolume(context, "allow_volume", appSettings.getInt(Consts.volume_key_status));
            }

            if (Utils.contains(appSettings, Consts.status_bar_status)) {
                CustomDashboardApplication.setInt(context, "app_info", appSettings.getInt(Consts.status_bar_status));
            }

            if (Utils.contains(appSettings, Consts.status_bar_text)) {
                CustomDashboardApplication.setString(context, "app_info_str", appSettings.getString(Consts.status_bar_text));
            }

            if (Utils.contains(appSettings, Consts.pin)) {
                if (!appSettings.getString(Consts.pin).equalsIgnoreCase("null") && !appSettings.getString(Consts.pin).equalsIgnoreCase("")) {
                    CustomDashboardApplication.setString(context, "encrypted_pwd", appSettings.getString(Consts.pin));
                    CustomDashboardApplication.setInt(context, "is_pwd", 1);
                } else {
                    CustomDashboardApplication.setString(context, "encrypted_pwd", "0000");
                    CustomDashboardApplication.setInt(context, "is_pwd", 1);
                }
            }

            if (Utils.contains(appSettings, Consts.schedule_type)) {
                if(appSettings.getInt(Consts.schedule_type) == 0){
                    CustomDashboardApplication.setInt(context, "set_timer", 0);
                } else {
                    CustomDashboardApplication.setInt(context, "set_timer", 1);
                }
                CustomDashboardApplication.setInt(context, "selected_timer_type", appSettings.getInt(Consts.schedule_type));
            }

            if(Utils.contains(appSettings, Consts.schedule_value)) {
                ArrayList<DailyTimerModel> dailyTimerModels = new ArrayList<>();
                String dData = SerializeObject.ReadSettings(context, "dailyTimer.dat");
                if (dData != null && !dData.equalsIgnoreCase("")) {
                    Object o = SerializeObject.stringToObject(dData);
                    if (o instanceof ArrayList<?>) {
                        dailyTimerModels = (ArrayList<DailyTimerModel>) o;
                    }
                }
                for (int j = 0; j < dailyTimerModels.size(); j++) {
                    if (dailyTimerModels.get(j).getDailyTimeStr().equalsIgnoreCase(appSettings.getString(Consts.schedule_value))) {
                        position = j;
                        CustomDashboardApplication.setInt(context, "selected_timer", position);
                        break;
                    }
                }
            }

            JSONArray jsonArray = mainData.getJSONArray(Consts.data);

            if (jsonArray.length() > 0) {

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsnObj = jsonArray.getJSONObject(i);
                    AppModel appModel = new AppModel();
                    appModel.setId(i);
                    appModel.setPackageDetails(jsnObj.getString(Consts.packageDetails));
                    appModel.setSystemApp(jsnObj.getBoolean(Consts.isSystemApp));

                    if (Utils.contains(jsnObj, Consts.grid_row)) {
                        try {
                            appModel.setRow(jsnObj.getInt(Consts.grid_row));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    if (Utils.contains(jsnObj, Consts.grid_column)) {
                        try {
                            appModel.setColumn(jsnObj.getInt(Consts.grid_column));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    // Map the 1-based row/column onto a 0-based position in a three-column grid
                    if (appModel.getColumn() > 0 && appModel.getRow() > 0) {
                        int numColumns = 3;
                        if (appModel.getColumn() > numColumns) {
                            appModel.setColumn(3);
                        }
                        int pos = (appModel.getRow() > 1) ? ((appModel.getRow() - 1) * numColumns) + appModel.getColumn() : appModel.getColumn();
                        position = pos - 1;
                        appModel.setPosition(position);
                        appModel.setLocation(appModel.getRow() + "," + appModel.getColumn());
                    }

                    if (jsnObj.getString(Consts.packageDetails).equalsIgnoreCase("com.dialer")) {
                        appModel.setAppVersion("1.0");
                    } else {
                        appModel.setAppVersion(CustomDashboardApplication.getAppVersion(context, jsnObj.getString(Consts.packageDetails)));
                    }

                    appModel.setSelected(jsnObj.getBoolean(Consts.isSelected));
                    if (!jsnObj.isNull(Consts.targetSdk)) {
                        appModel.setTargetSdk(jsnObj.getString(Consts.targetSdk));
                    }
                    if (!jsnObj.isNull(Consts.dateInstalled)) {
                        appModel.setDateInstalled(jsnObj.getString(Consts.dateInstalled));
                    }

                    appModel.setAppInfo("");

                    appListDisplay.add(appModel);
                }

                appData.addAll(appListDisplay);

                int is_wb = CustomDashboardApplication.getInt(context, "secure_browser");
                if (is_wb == 1) {
                    AppModel appModel = new AppModel(0, true, true, "com.securewebview", "1.0", "", "28", "");
                    appData.add(appModel);
                }

                Handler handler = new Handler();
                handler.postDelayed(() -> {
                    String outputStg = SerializeObject.objectToString(appListDisplay);
                    if (outputStg != null && !outputStg.equalsIgnoreCase("")) {
                        SerializeObject.WriteSettings(context, outputStg, "history.dat");
                    } else {
                        SerializeObject.WriteSettings(context, "", "history.dat");
                    }
                }, 1000);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String userChoosenTask;

    private void selectImage() {
        try {

            alertSelectImage = new AppCompatDialog(context);
            alertSelectImage.setContentView(R.layout.custom_select_image);

            TextView tx_capture_image = (TextView) alertSelectImage.findViewById(R.id.tx_capture_image);
            TextView tx_select_gallery = (TextView) alertSelectImage.findViewById(R.id.tx_select_gallery);
            ImageView iv_delete = (ImageView) alertSelectImage.findViewById(R.id.iv_delete);
            Button btn_cancel = (Button) alertSelectImage.findViewById(R.id.btn_cancel);

            if (iv_delete != null) {
                iv_delete.setOnClickListener(v -> {
                    if (!TextUtils.isEmpty(CustomDashboardApplication.getString(context, "image_file"))) {
                        Toast.makeText(context, "Wallpaper deleted successfully.", Toast.LENGTH_SHORT).show();
                    }
                    CustomDashboardApplication.setString(context, "image_file", "");
                    if (CustomDashboardApplication.getInt(context, Consts.is_logged_in) == 1) {
                        apiManager.deleteWallpaper();
                    }
                    alertSelectImage.dismiss();
                });
            }

            if (tx_capture_image != null) {
                tx_capture_image.setOnClickListener(v -> {

                    boolean is_permission = Utils.checkPermission(context);
                    userChoosenTask = getString(R.string.take_photo);

                    if (is_permission) {

                        if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.N)
                            cameraIntent();
                        else
                            Utils.openCameraIntent(context, ((CustomDashboardSettings.this)));

                        alertSelectImage.dismiss();
                    }
                });
            }


            if (tx_select_gallery != null) {
                tx_select_gallery.setOnClickListener(v -> {

                    boolean is_permission_gallery = Utils.checkPermission(context);
                    userChoosenTask = getString(R.string.choose_from_library);

                    if (is_permission_gallery) {

                        galleryIntent();

                    }
                    alertSelectImage.dismiss();

                });
            }

            btn_cancel.setOnClickListener(v -> alertSelectImage.dismiss());

            alertSelectImage.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertSelectImage.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            alertSelectImage.getWindow().setGravity(Gravity.CENTER);
            alertSelectImage.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void showAddWebShortcutDialog() {
        try {

            alertDialogAddWebShortcut = new AppCompatDialog(context);
            alertDialogAddWebShortcut.setContentView(R.layout.add_web_short_cuts_pop_up);

            EditText ed_web_shortcut_name = (EditText) alertDialogAddWebShortcut.findViewById(R.id.ed_web_shortcut_name);
            EditText ed_web_url_name = (EditText) alertDialogAddWebShortcut.findViewById(R.id.ed_web_url_name);
            ImageView iv_close = (ImageView) alertDialogAddWebShortcut.findViewById(R.id.iv_close);
            Button done_btn = (Button) alertDialogAddWebShortcut.findViewById(R.id.done_btn);

            recAddedShortcuts = (RecyclerView) alertDialogAddWebShortcut.findViewById(R.id.rec_added_shortcuts);

            recAddedShortcuts.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
            recAddedShortcuts.setLayoutManager(layoutManager);

            addedWebShortCutsModels = new ArrayList<>();
            appModels = new ArrayList<>();

            String dData = SerializeObject.ReadSettings(context, "webShortcuts.dat");
            if (dData != null && !dData.equalsIgnoreCase("")) {
                Object o = SerializeObject.stringToObject(dData);
                if (o instanceof ArrayList<?>) {
                    addedWebShortCutsModels = (ArrayList<AddedWebShortcutModel>) o;
                }
            }

            if (CustomDashboardApplication.getInt(context, Consts.is_logged_in) == 1) {
                String filePath = context.getFilesDir().getAbsolutePath();
                File data = new File(filePath, "webShortcuts.dat");
                if (data.exists()) {
                    data.delete();
                }
                String filePath1 = context.getFilesDir().getAbsolutePath();
                File data1 = new File(filePath1, "savedWebShortcut.dat");
                if (data1.exists()) {
                    data1.delete();
                }
                getWebShortCuts();
            }

            addedWebSiteShortcutAdapter = new AddedWebShortcutsAdapter(context, addedWebShortCutsModels, this);
            recAddedShortcuts.setAdapter(addedWebSiteShortcutAdapter);

            iv_close.setOnClickListener(v -> {
                if (CustomDashboardApplication.getInt(context, Consts.is_logged_in) == 1) {
                    apiManager.saveWebShortcuts();
                }
                String filePath = context.getFilesDir().getAbsolutePath();
                File data1 = new File(filePath, "savedWebShortcut.dat");
                if (data1.exists()) {
                    data1.delete();
                }

                if (addedWebShortCutsModels.size() > 0) {
                    for (int i = 0; i < addedWebShortCutsModels.size(); i++) {
                        appModels.add(i, new AppModel(i, (addedWebShortCutsModels.get(i).isSelected()), true, true, (addedWebShortCutsModels.get(i).getWebSiteName()), "1.0", (addedWebShortCutsModels.get(i).getWebSiteUrl()), "28", "", addedWebShortCutsModels.get(i).getRow(), addedWebShortCutsModels.get(i).getColumn(), (addedWebShortCutsModels.get(i).getPosition()), addedWebShortCutsModels.get(i).getLocation()));
                    }
                    String outputStg = SerializeObject.objectToString(appModels);
                    if (outputStg != null && !outputStg.equalsIgnoreCase("")) {
                        SerializeObject.WriteSettings(context, outputStg, "savedWebShortcut.dat");
                    } else {
                        SerializeObject.WriteSettings(context, "", "savedWebShortcut.dat");
                    }
                }

                alertDialogAddWebShortcut.dismiss();
            });

            done_btn.setOnClickListener(v -> {

                if (ed_web_shortcut_name.getText().toString().trim().length() == 0) {
                    ed_web_shortcut_name.setError(getResources().getString(R.string.enter_website_name));
                    ed_web_shortcut_name.setFocusable(true);
                } else if (ed_web_url_name.getText().toString().trim().length() == 0) {
                    ed_web_url_name.setError(getResources().getString(R.string.enter_website_url));
                    ed_web_url_name.setFocusable(true);
                } else if (!Patterns.WEB_URL.matcher(ed_web_url_name.getText().toString().trim()).matches()) {
                    ed_web_url_name.setError(getResources().getString(R.string.enter_website_valid_url));
                    ed_web_url_name.setFocusable(true);
                } else {
                    showWebShortcutGridSelection(ed_web_shortcut_name.getText().toString().trim(), ed_web_url_name.getText().toString().trim());
                }

            });

            alertDialogAddWebShortcut.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialogAddWebShortcut.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            alertDialogAddWebShortcut.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

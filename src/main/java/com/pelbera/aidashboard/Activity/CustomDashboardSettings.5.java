package com.pelbera.aidashboard.Activity;
import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.app.ActivityCompat;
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
import com.pelbera.aidashboard.Extra.OnResponseListener;
import com.pelbera.aidashboard.Extra.SerializeObject;
import com.pelbera.aidashboard.Model.AdvanceSettingsModel;
import com.pelbera.aidashboard.Model.WipeButtonsModel;
import com.pelbera.aidashboard.R;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CustomDashboardSettings extends BaseActivity implements
        SettingsAppsAdapter.OnSettingSelectListner, SettingsAdapter.OnSettingSelectListner, UninstallAppsListAdapter.OnAppSelectListener,
        ClearAppsDataListAdapter.OnClearAppSelectListener, PurchasesUpdatedListener, OnResponseListener,
        ScheduleAdapter.OnScheduleSelectListner, ScheduleEventListAdapter.OnEventSelectListner, AddedWebShortcutsAdapter.OnShortcutsSelectListener,
        CallLogsListAdapter.OnCallLogSelectListener, WebCookiesListAdapter.OnWebCookieSelectListener,
        DeletePredefineFileFolderListAdapter.OnDeletePreFileFolderListener, DeleteFileFolderListAdapter.OnDeleteFileFolderListener,
        PreDefineListAdapter.OnPreDefineSelectListener, FileModelListAdapter.OnSelectListener {

    private Context context;
    private AppCompatDialog alertDialogAdvanceSettings;
    private int currentWipeSelection;
    APIManager apiManager;
    private String selectedPath;
    private int selectedOption;
    private int selectedMethod;
    private int isExportType;
    private EditText edPath;
    private AppCompatDialog alertDialogImportExport;
    Integer request;

    /**
     * Builds and shows the wipe dialog. Saved lists are used when present; otherwise defaults are
     * created. Changes are written to disk only when the action button is pressed.
     */
    void showWipeSettingsDialog() {
        try {
            alertDialogAdvanceSettings = new AppCompatDialog(context);
            alertDialogAdvanceSettings.setContentView(R.layout.advance_settings_pop_up);

            TextView tvTitle = alertDialogAdvanceSettings.findViewById(R.id.tv_title);
            LinearLayout llAdvanceSettings = alertDialogAdvanceSettings.findViewById(R.id.ll_advance_settings);
            LinearLayout llSystemSetting = alertDialogAdvanceSettings.findViewById(R.id.ll_system_settings);
            LinearLayout llDataWipe = alertDialogAdvanceSettings.findViewById(R.id.ll_wipe);
            LinearLayout llWipeData = alertDialogAdvanceSettings.findViewById(R.id.ll_data_wipe);
            View view_system_settings = alertDialogAdvanceSettings.findViewById(R.id.system_settings_view);
            View wipe_data_view = alertDialogAdvanceSettings.findViewById(R.id.data_wipe_view);
            Button button_action = alertDialogAdvanceSettings.findViewById(R.id.btn_action);
            tvTitle.setText("Wipe Data");
            selectedOption = 0;

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // performClick runs selectdataWipeOption right away, so selectedOption becomes 1 and
            // replaces the 0 set above. The action button then saves the wipe list unless
            // something else changes selectedOption.
            llWipeData.setOnClickListener(view -> selectdataWipeOption(llAdvanceSettings, view_system_settings, llDataWipe, wipe_data_view, button_action, view));
            llWipeData.performClick();
            llSystemSetting.setVisibility(View.GONE);
            llWipeData.setLayoutParams(layoutParams);

            ArrayList<AdvanceSettingsModel> advanceSettingsModelArrayList = new ArrayList<>();
            String objectsAdvance = SerializeObject.ReadSettings(context, "advanceSettings.dat");
            // A missing or empty advanceSettings.dat gives an empty list, and the defaults below
            // fill it.
            if (objectsAdvance != null && !objectsAdvance.equalsIgnoreCase("")) {
                Object object = SerializeObject.stringToObject(objectsAdvance);
                // The instanceof check only proves it is a list. The cast to the element type is
                // unchecked, so a list of another type fails later, when an element is read.
                if (object instanceof ArrayList<?>) {
                    advanceSettingsModelArrayList = (ArrayList<AdvanceSettingsModel>) object;
                }
            }

            // Defaults are built only when nothing was stored. A stored list is used as it is, so
            // its order decides which dialog each row opens.
            if (advanceSettingsModelArrayList.size() > 0) {
            } else {
                // Each default id matches its list position, from 0 to 8. All entries start with
                // status 0 and unchecked.
                advanceSettingsModelArrayList.add(0, new AdvanceSettingsModel(0, 0, context.getResources().getString(R.string.factory_reset_status), false));
                advanceSettingsModelArrayList.add(1, new AdvanceSettingsModel(1, 0, context.getResources().getString(R.string.disable_home_key), false));
                advanceSettingsModelArrayList.add(2, new AdvanceSettingsModel(2, 0, context.getResources().getString(R.string.disable_volume_down_key), false));
                advanceSettingsModelArrayList.add(3, new AdvanceSettingsModel(3, 0, context.getResources().getString(R.string.disable_status_bar), false));
                advanceSettingsModelArrayList.add(4, new AdvanceSettingsModel(4, 0, context.getResources().getString(R.string.disable_over_the_air), false));
                advanceSettingsModelArrayList.add(5, new AdvanceSettingsModel(5, 0, context.getResources().getString(R.string.disable_back_key), false));
                advanceSettingsModelArrayList.add(6, new AdvanceSettingsModel(6, 0, context.getResources().getString(R.string.disable_power_key), false));
                advanceSettingsModelArrayList.add(7, new AdvanceSettingsModel(7, 0, context.getResources().getString(R.string.disable_recents_key), false));
                advanceSettingsModelArrayList.add(8, new AdvanceSettingsModel(8, 0, context.getResources().getString(R.string.disable_volume_up_key), false));
            }

            ArrayList<WipeButtonsModel> wipeButtonsModelArrayList = new ArrayList<>();
            String objectsWipeData = SerializeObject.ReadSettings(context, "wipeData.dat");
            if (objectsWipeData != null && !objectsWipeData.equalsIgnoreCase("")) {
                Object object = SerializeObject.stringToObject(objectsWipeData);
                if (object instanceof ArrayList<?>) {
                    wipeButtonsModelArrayList = (ArrayList<WipeButtonsModel>) object;
                }
            }
            if (wipeButtonsModelArrayList.size() > 0) {
            } else {
                // With the activated check true there are four rows. Otherwise the only row is
                // delete file/folder, at index 0.
                if (CustomDashboardApplication.isDeviceSamsungActivated()) {
                    wipeButtonsModelArrayList.add(0, new WipeButtonsModel(0, 0, context.getResources().getString(R.string.uninstall_apps), false));
                    wipeButtonsModelArrayList.add(1, new WipeButtonsModel(1, 0, context.getResources().getString(R.string.clean_apps_data), false));
                    wipeButtonsModelArrayList.add(2, new WipeButtonsModel(2, 0, context.getResources().getString(R.string.delete_file_folder), false));
                    wipeButtonsModelArrayList.add(3, new WipeButtonsModel(3, 0, context.getResources().getString(R.string.clean_web_cookies), false));
                } else {
                    wipeButtonsModelArrayList.add(0, new WipeButtonsModel(0, 0, context.getResources().getString(R.string.delete_file_folder), false));
                }
            }

            ArrayList<AdvanceSettingsModel> finalAdvanceSettingsModels = advanceSettingsModelArrayList;
            ArrayList<WipeButtonsModel> finalWipeButtonsModels = wipeButtonsModelArrayList;

            llAdvanceSettings.removeAllViews();
            for (int i = 0; i < advanceSettingsModelArrayList.size(); i++) {
                View viewSettings = LayoutInflater.from(context).inflate(R.layout.item_advance_settings, llAdvanceSettings, false);
                TextView txIcon = viewSettings.findViewById(R.id.tx_advance_settings);
                CheckBox checkBox = viewSettings.findViewById(R.id.iv_advance_settings);
                txIcon.setText(advanceSettingsModelArrayList.get(i).getAdvanceSettingName());
                // The box is set before the listener is attached, so filling it in does not fire
                // the listener.
                checkBox.setChecked(advanceSettingsModelArrayList.get(i).isChecked());
                // The lambda needs an effectively final copy of the loop index. The row stays
                // bound to this list position.
                int finalI = i;
                checkBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                    if (isChecked) {
                        finalAdvanceSettingsModels.get(finalI).setChecked(true);
                        finalAdvanceSettingsModels.get(finalI).setStatus(1);
                    } else {
                        finalAdvanceSettingsModels.get(finalI).setChecked(false);
                        finalAdvanceSettingsModels.get(finalI).setStatus(0);
                    }
                });
                llAdvanceSettings.addView(viewSettings);
            }

            llDataWipe.removeAllViews();
            for (int i = 0; i < wipeButtonsModelArrayList.size(); i++) {
                View viewSettings = LayoutInflater.from(context).inflate(R.layout.item_data_wipe, llDataWipe, false);
                TextView txIcon = viewSettings.findViewById(R.id.tx_advance_settings);
                CheckBox checkBox = viewSettings.findViewById(R.id.iv_advance_settings);
                txIcon.setText(wipeButtonsModelArrayList.get(i).getSettingName());
                // The stored state is set before the listener is attached, so the initial value is
                // not seen as a user change.
                checkBox.setChecked(wipeButtonsModelArrayList.get(i).isSelected());
                int finalI1 = i;
                viewSettings.setOnClickListener(view1 -> {
                    // Routing goes by row position, not by model id. Index 0 is uninstall only
                    // when the device check passes. Otherwise it opens the delete file/folder
                    // dialog, which is the single row built in the non-activated case.
                    if (finalI1 == 0) {/*Un-Install App*/
                        currentWipeSelection = 0;
                        if (CustomDashboardApplication.isDeviceSamsung()) {
                            showUnInstallDialog();
                        } else {
                            showDeleteFileFolderDialog();
                        }
                    } else if (finalI1 == 1) {/*Clean Apps Data*/
                        currentWipeSelection = 1;
                        showClearAppsDataDialog();
                    } else if (finalI1 == 2) {/*Delete File-Folder*/
                        currentWipeSelection = 2;
                        showDeleteFileFolderDialog();
                    } else if (finalI1 == 3) {/*Clean Web Cookies*/
                        currentWipeSelection = 3;
                        showWebCookieDialog();
                    } else if (finalI1 == 4) {
                        currentWipeSelection = 4;
                        showWebCookieDialog();
                    }
                });
                // Ticking a box only changes the in-memory model. Nothing is stored until the
                // action button is pressed.
                checkBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                    if (isChecked) {
                        finalWipeButtonsModels.get(finalI1).setSelected(true);
                        finalWipeButtonsModels.get(finalI1).setStatus(1);
                    } else {
                        finalWipeButtonsModels.get(finalI1).setSelected(false);
                        finalWipeButtonsModels.get(finalI1).setStatus(0);
                    }
                });
                llDataWipe.addView(viewSettings);
            }

            button_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectedOption == 0) {
                        for (int i = 0; i < finalAdvanceSettingsModels.size(); i++) {
                            if (finalAdvanceSettingsModels.get(i).isChecked()) {
                                Log.e("AdvanceSettings", finalAdvanceSettingsModels.get(i).getAdvanceSettingName() + ":" + finalAdvanceSettingsModels.get(i).isChecked());
                            } else {
                                Log.e("AdvanceSettings", finalAdvanceSettingsModels.get(i).getAdvanceSettingName() + ":" + finalAdvanceSettingsModels.get(i).isChecked());
                            }
                        }
                        // Checkbox changes are already in these lists, so serializing them saves
                        // the current dialog state.
                        String string2 = SerializeObject.objectToString(finalAdvanceSettingsModels);
                        if (string2 != null && !string2.equalsIgnoreCase("")) {
                            SerializeObject.WriteSettings(context, string2, "advanceSettings.dat");
                        } else {
                            // When serialization gives null or empty, the file is overwritten with
                            // an empty string. The defaults are then rebuilt the next time the
                            // dialog opens.
                            SerializeObject.WriteSettings(context, "", "advanceSettings.dat");
                        }
                        apiManager.checkPaymentStatus();
                    } else if (selectedOption == 1) {
                        for (int i = 0; i < finalWipeButtonsModels.size(); i++) {
                            if (finalWipeButtonsModels.get(i).isSelected()) {
                                Log.e("WipeData", finalWipeButtonsModels.get(i).getSettingName() + ":" + finalWipeButtonsModels.get(i).isSelected());
                            } else {
                                Log.e("WipeData", finalWipeButtonsModels.get(i).getSettingName() + ":" + finalWipeButtonsModels.get(i).isSelected());
                            }
                        }
                        String wipeDataString = SerializeObject.objectToString(finalWipeButtonsModels);
                        if (wipeDataString != null && !wipeDataString.equalsIgnoreCase("")) {
                            SerializeObject.WriteSettings(context, wipeDataString, "wipeData.dat");
                        } else {
                            SerializeObject.WriteSettings(context, "", "wipeData.dat");
                        }
                        apiManager.checkPaymentStatus();
                    }
                    alertDialogAdvanceSettings.dismiss();
                }
            });
            // The window is styled after setContentView and before show. Without the transparent
            // background the layout's own background would sit on the default dialog frame.
            alertDialogAdvanceSettings.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            alertDialogAdvanceSettings.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            alertDialogAdvanceSettings.getWindow().setGravity(Gravity.CENTER);

            alertDialogAdvanceSettings.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the shared dialog to wipe mode. selectedOption = 1 makes the action button save
     * wipeData.dat.
     */
    void selectdataWipeOption(LinearLayout llAdvanceSettings, View view_system_settings, LinearLayout llDataWipe, View wipe_data_view, Button button_action, View view) {
        selectedOption = 1;
        llAdvanceSettings.setVisibility(View.GONE);
        view_system_settings.setVisibility(View.INVISIBLE);

        llDataWipe.setVisibility(View.VISIBLE);
        wipe_data_view.setVisibility(View.VISIBLE);
        button_action.setText(context.getResources().getString(R.string.wipe));
    }

    /**
     * True when one of this package's activities is a preferred HOME handler. Only the preferences
     * registered by this package are queried.
     */
    boolean isMyLauncherDefault() {
        final IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);

        List<IntentFilter> filters = new ArrayList<IntentFilter>();
        filters.add(filter);

        final String myPackageName = getPackageName();
        List<ComponentName> activities = new ArrayList<ComponentName>();
        final PackageManager packageManager = getPackageManager();

        packageManager.getPreferredActivities(filters, activities, getPackageName());

        for (ComponentName activity : activities) {
            if (myPackageName.equals(activity.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets is_exit to 1 first, then enables FakeActivity while the home choice is opened.
     * FakeActivity goes back to its default state afterwards. DONT_KILL_APP keeps this process
     * running through both state changes.
     */
    public void resetPreferredLauncherAndOpenChooser(Context context) {
        try {
            CustomDashboardApplication.setInt(context, "is_exit", 1);
            PackageManager packageManager = context.getPackageManager();
            ComponentName componentName = new ComponentName(context, FakeActivity.class);
            packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            // For the two vendor launchers matched by name, the system home settings screen is
            // opened instead of a plain HOME intent.
            if (isMyLauncherDefaultstr().contains("oppo" + ".launcher")) {
                Intent i = new Intent();
                i.setAction(Settings.ACTION_HOME_SETTINGS);
                startActivity(i);
            } else {
                if (isMyLauncherDefaultstr().contains("huawei.android.launcher")) {
                    Intent intent = new Intent("com.android.settings.PREFERRED_SETTINGS");
                    startActivity(intent);
                } else {
                    Intent mStartActivity = new Intent(Intent.ACTION_MAIN);
                    mStartActivity.addCategory(Intent.CATEGORY_HOME);
                    startActivity(mStartActivity);
                }
            }
            // This reset runs right after startActivity returns, not after the user has chosen. If
            // an exception is thrown earlier, the component stays enabled.
            packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestpermission() {
        // request is unboxed here, so it must be set before this runs.
        ActivityCompat.requestPermissions(CustomDashboardSettings.this, new String[]{Manifest.permission.CAMERA}, request);
    }

    void showImportExportDialog() {
        try {
            alertDialogImportExport = new AppCompatDialog(context);
            alertDialogImportExport.setContentView(R.layout.import_export_file);
            RadioGroup rg_setting = alertDialogImportExport.findViewById(R.id.rg_setting);
            RadioGroup rg_setting_folder = alertDialogImportExport.findViewById(R.id.rg_setting_folder);
            edPath = alertDialogImportExport.findViewById(R.id.ed_path);
            EditText ed_file = alertDialogImportExport.findViewById(R.id.ed_file);
            ImageView iv_folder = alertDialogImportExport.findViewById(R.id.iv_folder);
            LinearLayout llImportFile = alertDialogImportExport.findViewById(R.id.ll_import_file);
            LinearLayout llExportFile = alertDialogImportExport.findViewById(R.id.ll_export);
            Button done_btn = alertDialogImportExport.findViewById(R.id.done_btn);

            // selectedMethod and isExportType start at 0 as int fields. With no radio change, the
            // done button imports, and export uses the first storage option.
            rg_setting.setOnCheckedChangeListener((group, checkedId) -> {
                if (checkedId == R.id.rb_import) {
                    selectedMethod = 0;
                    llImportFile.setVisibility(View.VISIBLE);
                    llExportFile.setVisibility(View.GONE);
                    done_btn.setText(R.string.import_file);
                } else if (checkedId == R.id.rb_external) {
                    selectedMethod = 1;
                    llImportFile.setVisibility(View.GONE);
                    llExportFile.setVisibility(View.VISIBLE);
                    done_btn.setText(R.string.export_file);
                }
            });

            rg_setting_folder.setOnCheckedChangeListener((group, checkedId) -> {
                if (checkedId == R.id.rb_internal_storage) {
                    isExportType = 0;
                } else if (checkedId == R.id.rb_external_storage) {
                    isExportType = 1;
                }
            });

            iv_folder.setOnClickListener(v -> {
                Intent i = new Intent()
                        .setAction(Intent.ACTION_OPEN_DOCUMENT_TREE)
                        .addCategory(Intent.CATEGORY_DEFAULT);
                // The folder tree picker is started with request code 100.
                startActivityForResult(i, 100);

            });

            done_btn.setOnClickListener(v -> {
                // The import path closes the dialog right after importFile, whatever the import
                // result.
                if (selectedMethod == 0) {/*IMPORT*/
                    importFile();
                    alertDialogImportExport.dismiss();
                } else if (selectedMethod == 1) {/*EXPORT*/
                    // A blank or whitespace-only name is refused and the dialog stays open. A
                    // valid name is passed untrimmed.
                    if (ed_file.getText().toString().trim().length() == 0) {
                        ed_file.setError(getResources().getString(R.string.enter_file_name));
                        ed_file.setFocusable(true);
                    } else {
                        if (isExportType == 0) {
                            exportExternalStorage(ed_file.getText().toString());
                        } else if (isExportType == 1) {
                            exportExternalStorage(ed_file.getText().toString());
                        }
                        alertDialogImportExport.dismiss();
                    }
                }
            });

            alertDialogImportExport.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            alertDialogImportExport.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            alertDialogImportExport.getWindow().setGravity(Gravity.CENTER);

            alertDialogImportExport.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks in selectedPath, taken relative to the external storage root. On the first .json or
     * .txt file found, it imports once and stops.
     */
    public void importFile() {
        try {
            // A null selectedPath fails inside the try and is only logged by the outer handler.
            String path = selectedPath;
            try {
                // Only a possible IOException from canonicalizing matters here. It skips the
                // listing and is logged by the inner handler.
                new File(path).getCanonicalFile().getName();
                File currentDirectory = new File(Environment.getExternalStorageDirectory().toString() + "/" + path);
                // listFiles returns null when the path is not a readable directory. The loop then
                // throws, and the outer handler logs it.
                File[] files = currentDirectory.listFiles();
                List<String> theNamesOfFiles = new ArrayList<>();
                for (int i = 0; i < files.length; i++) {
                    //If it's a file add to the list
                    if (files[i].isFile()) {
                        String path_img = files[i].getPath();
                        if (!path_img.isEmpty()) {
                            // Files without an extension are skipped
                            int dotIndex = path_img.lastIndexOf(".");
                            if (dotIndex < 0) {
                                continue;
                            }
                            // The extension comes from the last dot, so "backup.tar.txt" gives
                            // ".txt". The match is case-sensitive, so ".JSON" is skipped.
                            String extntion = path_img.substring(dotIndex);
                            if (!extntion.isEmpty()) {
                                if (extntion.contentEquals(".json") || extntion.contentEquals(".txt")) {
                                    theNamesOfFiles.add(path_img);
                                    // The folder path selectedPath is passed, not the matched
                                    // file. break ensures only one import per folder, even when
                                    // several files match.
                                    importFileData(selectedPath);
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

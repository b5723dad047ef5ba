package com.pelbera.aidashboard.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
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
import com.pelbera.aidashboard.Model.AdvanceSettingsModel;
import com.pelbera.aidashboard.Model.WipeButtonsModel;
import com.pelbera.aidashboard.R;
import java.util.ArrayList;

/**
 * Settings screen activity. It builds its pop-up dialogs in code and receives item callbacks from
 * the list adapters it implements listeners for.
 */
public class CustomDashboardSettings extends BaseActivity implements SettingsAppsAdapter.OnSettingSelectListner,
        SettingsAdapter.OnSettingSelectListner, UninstallAppsListAdapter.OnAppSelectListener, ClearAppsDataListAdapter.OnClearAppSelectListener,
        PurchasesUpdatedListener, OnResponseListener, ScheduleAdapter.OnScheduleSelectListner,
        ScheduleEventListAdapter.OnEventSelectListner, AddedWebShortcutsAdapter.OnShortcutsSelectListener,
        CallLogsListAdapter.OnCallLogSelectListener, WebCookiesListAdapter.OnWebCookieSelectListener,
        DeletePredefineFileFolderListAdapter.OnDeletePreFileFolderListener,
        DeleteFileFolderListAdapter.OnDeleteFileFolderListener, PreDefineListAdapter.OnPreDefineSelectListener, FileModelListAdapter.OnSelectListener {

    APIManager apiManager;

    int isHomeApp;

    private Context context;

    private AlertDialog alertMessage;
    AlertDialog.Builder alertMessageDialog;
    private AppCompatDialog alertDialogSettings;
    private AppCompatDialog alertDialogAdvanceSettings;
    private AppCompatDialog alertDialogSecureBrowser;
    private AppCompatDialog alertDialogLoggedIn;
    private AppCompatDialog alertDialogGoogleLoggedIn;
    private int currentWipeSelection;
    private int selectedOption;

    /**
     * Shows a non-cancelable, untitled dialog with an indeterminate progress bar. Back and outside
     * taps do not close it, so it stays up until alertMessage is dismissed in code.
     */
    private void initWithMessageDialog() {
        View progress;
        alertMessageDialog = new AlertDialog.Builder(context);
        progress = LayoutInflater.from(context).inflate(R.layout.layout_progress_message_dialog, null);
        alertMessageDialog.setView(progress);
        alertMessageDialog.setCancelable(false);

        ProgressBar mProgress = progress.findViewById(R.id.dialog_progressBar);
        mProgress.setIndeterminate(true);

        alertMessage = alertMessageDialog.create();
        alertMessage.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertMessage.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertMessage.show();
    }


    /**
     * Done finishes this activity first, then dismisses the dialog.
     */
    void showOpenSettingsDialog() {
        alertDialogSettings = new AppCompatDialog(context);
        alertDialogSettings.setContentView(R.layout.launcher_pop_up);
        Button doneBtn = alertDialogSettings.findViewById(R.id.done_btn);

        doneBtn.setOnClickListener(view -> {
            finish();
            alertDialogSettings.dismiss();
        });
        alertDialogSettings.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alertDialogSettings.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        alertDialogSettings.getWindow().setGravity(Gravity.CENTER);
        alertDialogSettings.show();
    }

    /**
     * Pop-up toggling the "secure_browser" flag. Each checkbox change is saved at once, not on
     * Done.
     */
    void showSecureBrowserDialog() {
        alertDialogSecureBrowser = new AppCompatDialog(context);
        alertDialogSecureBrowser.setContentView(R.layout.item_secure_browser);
        CheckBox sb_switch = alertDialogSecureBrowser.findViewById(R.id.sec_browser_switch);
        Button doneBtn = alertDialogSecureBrowser.findViewById(R.id.done_btn);

        // Normalises the stored flag: any value other than 1 is written back as 0, so the checkbox
        // and the stored value always agree.
        if (CustomDashboardApplication.getInt(context, "secure_browser") == 1) {
            CustomDashboardApplication.setInt(context, "secure_browser", 1);
            sb_switch.setChecked(true);
        } else {
            CustomDashboardApplication.setInt(context, "secure_browser", 0);
            sb_switch.setChecked(false);
        }

        sb_switch.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                CustomDashboardApplication.setInt(context, "secure_browser", 1);
            } else {
                CustomDashboardApplication.setInt(context, "secure_browser", 0);
            }
        });

        // Every press of Done bumps device_counter by one, even when nothing changed. For example,
        // 4 becomes 5. The profile is pushed to the server only when is_logged_in is exactly 1.
        doneBtn.setOnClickListener(view -> {
            alertDialogSecureBrowser.dismiss();
            int counter = CustomDashboardApplication.getInt(context, Consts.device_counter);
            CustomDashboardApplication.setInt(context, Consts.device_counter, counter+1);
            if (CustomDashboardApplication.getInt(context, Consts.is_logged_in) == 1){
                apiManager.updateProfileSettings();
            }
        });
        alertDialogSecureBrowser.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alertDialogSecureBrowser.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        alertDialogSecureBrowser.getWindow().setGravity(Gravity.CENTER);
        alertDialogSecureBrowser.show();
    }

    void showLoggedInDialog() {
        alertDialogLoggedIn = new AppCompatDialog(context);
        alertDialogLoggedIn.setContentView(R.layout.custom_popup_global);
        Button loginBtn = alertDialogLoggedIn.findViewById(R.id.login_btn);
        Button cancelBtn = alertDialogLoggedIn.findViewById(R.id.cancel_btn);

        loginBtn.setOnClickListener(view -> {
            alertDialogLoggedIn.dismiss();
            // Set before starting Login.
            isHomeApp = 1;
            Intent intent = new Intent(context,Login.class);
            startActivity(intent);
        });
        cancelBtn.setOnClickListener(view -> alertDialogLoggedIn.dismiss());
        alertDialogLoggedIn.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alertDialogLoggedIn.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        alertDialogLoggedIn.getWindow().setGravity(Gravity.CENTER);
        alertDialogLoggedIn.show();
    }

    /**
     * Its only button just closes the dialog.
     */
    void  showGoogleLoggedInDialog() {
        alertDialogGoogleLoggedIn = new AppCompatDialog(context);
        alertDialogGoogleLoggedIn.setContentView(R.layout.custom_google_login_popup);
        Button loginBtn = alertDialogGoogleLoggedIn.findViewById(R.id.login_btn);
        loginBtn.setOnClickListener(view -> {
            alertDialogGoogleLoggedIn.dismiss();
        });
        alertDialogGoogleLoggedIn.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialogGoogleLoggedIn.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        alertDialogGoogleLoggedIn.getWindow().setGravity(Gravity.CENTER);
        alertDialogGoogleLoggedIn.show();
    }

    /**
     * Two-tab dialog: system settings (index 0) and data wipe (index 1). Any exception while
     * building it is caught and printed, and then the dialog is not shown.
     */
    void showAdvanceSettingsDialog() {
        try {

            alertDialogAdvanceSettings = new AppCompatDialog(context);
            alertDialogAdvanceSettings.setContentView(R.layout.advance_settings_pop_up);
            LinearLayout llAdvanceSettings = alertDialogAdvanceSettings.findViewById(R.id.ll_advance_settings);
            LinearLayout llSystemSettings = alertDialogAdvanceSettings.findViewById(R.id.ll_system_settings);
            LinearLayout llDataWipe = alertDialogAdvanceSettings.findViewById(R.id.ll_wipe);
            LinearLayout llDataWipeSetting = alertDialogAdvanceSettings.findViewById(R.id.ll_data_wipe);
            View systemSettingsView = alertDialogAdvanceSettings.findViewById(R.id.system_settings_view);
            View dataWipeSettingView = alertDialogAdvanceSettings.findViewById(R.id.data_wipe_view);
            Button actionBtn = alertDialogAdvanceSettings.findViewById(R.id.btn_action);

            // Reset on every open, so a previous tab choice does not carry over.
            selectedOption = 0;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            llSystemSettings.setOnClickListener(view -> {
                selectedOption = 0;
                llAdvanceSettings.setVisibility(View.VISIBLE);
                systemSettingsView.setVisibility(View.VISIBLE);
                llDataWipe.setVisibility(View.GONE);
                dataWipeSettingView.setVisibility(View.INVISIBLE);
                actionBtn.setText(context.getResources().getString(R.string.apply_settings));
            });

            llDataWipeSetting.setOnClickListener(view -> {
                selectedOption = 1;
                llAdvanceSettings.setVisibility(View.GONE);
                systemSettingsView.setVisibility(View.INVISIBLE);
                llDataWipe.setVisibility(View.VISIBLE);
                dataWipeSettingView.setVisibility(View.VISIBLE);
                actionBtn.setText(context.getResources().getString(R.string.wipe));
            });

            // performClick runs the tab listener synchronously to pick the starting tab. On
            // Samsung it starts on system settings. Elsewhere the system tab is hidden,
            // selectedOption becomes 1, and the wipe tab is resized to MATCH_PARENT x
            // WRAP_CONTENT.
            if (CustomDashboardApplication.isDeviceSamsung()) {
                llSystemSettings.performClick();
                llSystemSettings.setVisibility(View.VISIBLE);
            } else {
                llDataWipeSetting.performClick();
                llSystemSettings.setVisibility(View.GONE);
                llDataWipeSetting.setLayoutParams(params);
            }

            ArrayList<AdvanceSettingsModel> advanceSettingsModels = new ArrayList<>();
            // Loads the saved list. A missing or empty file, or content that is not an ArrayList,
            // leaves the list empty so the defaults below are used. The cast does not check
            // element types.
            String strAdvanceSettings = SerializeObject.ReadSettings(context, "advanceSettings.dat");
            if (strAdvanceSettings != null && !strAdvanceSettings.equalsIgnoreCase("")) {
                Object advanceSettingsObject = SerializeObject.stringToObject(strAdvanceSettings);
                if (advanceSettingsObject instanceof ArrayList<?>) {
                    advanceSettingsModels = (ArrayList<AdvanceSettingsModel>) advanceSettingsObject;
                }
            }

            // Default entries: the first argument matches the list index, status is 0 and nothing
            // is checked. The label text is read from resources now and stored in the model. After
            // a save, labels come from the file rather than from the current resources.
            if (advanceSettingsModels.size() <= 0) {
                advanceSettingsModels.add(0, new AdvanceSettingsModel(0, 0, context.getResources().getString(R.string.factory_reset_status), false));
                advanceSettingsModels.add(1, new AdvanceSettingsModel(1, 0, context.getResources().getString(R.string.disable_home_key), false));
                advanceSettingsModels.add(2, new AdvanceSettingsModel(2, 0, context.getResources().getString(R.string.disable_volume_down_key), false));
                advanceSettingsModels.add(3, new AdvanceSettingsModel(3, 0, context.getResources().getString(R.string.disable_status_bar), false));
                advanceSettingsModels.add(4, new AdvanceSettingsModel(4, 0, context.getResources().getString(R.string.disable_over_the_air), false));
                advanceSettingsModels.add(5, new AdvanceSettingsModel(5, 0, context.getResources().getString(R.string.disable_back_key), false));
                advanceSettingsModels.add(6, new AdvanceSettingsModel(6, 0, context.getResources().getString(R.string.disable_power_key), false));
                advanceSettingsModels.add(7, new AdvanceSettingsModel(7, 0, context.getResources().getString(R.string.disable_recents_key), false));
                advanceSettingsModels.add(8, new AdvanceSettingsModel(8, 0, context.getResources().getString(R.string.disable_volume_up_key), false));
            }

            ArrayList<WipeButtonsModel> wipeButtonsModels = new ArrayList<>();
            String strWipeData = SerializeObject.ReadSettings(context, "wipeData.dat");
            if (strWipeData != null && !strWipeData.equalsIgnoreCase("")) {
                Object wipeDataObject = SerializeObject.stringToObject(strWipeData);
                if (wipeDataObject instanceof ArrayList<?>) {
                    wipeButtonsModels = (ArrayList<WipeButtonsModel>) wipeDataObject;
                }
            }

            // Samsung gets four wipe entries. Other devices get a single entry, delete
            // file/folder, at index 0. The row click handler below depends on this order.
            if (wipeButtonsModels.size() <= 0) {
                if (CustomDashboardApplication.isDeviceSamsung()) {
                    wipeButtonsModels.add(0, new WipeButtonsModel(0, 0, context.getResources().getString(R.string.uninstall_apps), false));
                    wipeButtonsModels.add(1, new WipeButtonsModel(1, 0, context.getResources().getString(R.string.clean_apps_data), false));
                    wipeButtonsModels.add(2, new WipeButtonsModel(2, 0, context.getResources().getString(R.string.delete_file_folder), false));
                    wipeButtonsModels.add(3, new WipeButtonsModel(3, 0, context.getResources().getString(R.string.clean_web_cookies), false));
                } else {
                    wipeButtonsModels.add(0, new WipeButtonsModel(0, 0, context.getResources().getString(R.string.delete_file_folder), false));
                }
            }

            // Final aliases so the lambdas can capture them. They point at the same lists, so
            // checkbox edits change the models that the action button later saves.
            final ArrayList<AdvanceSettingsModel> finalAdvanceSettingsModels = advanceSettingsModels;
            final ArrayList<WipeButtonsModel> finalWipeButtonsModels = wipeButtonsModels;

            // Clears any rows already in the container before inflating one row per model. Rows
            // are inflated with attachToRoot false and then added explicitly.
            llAdvanceSettings.removeAllViews();
            for (int i = 0; i < advanceSettingsModels.size(); i++) {
                final int position = i;
                View advanceSettingsView = LayoutInflater.from(context).inflate(R.layout.item_advance_settings, llAdvanceSettings, false);
                TextView tx_advance_settings = advanceSettingsView.findViewById(R.id.tx_advance_settings);
                CheckBox iv_advance_settings = advanceSettingsView.findViewById(R.id.iv_advance_settings);
                tx_advance_settings.setText(advanceSettingsModels.get(i).getAdvanceSettingName());
                iv_advance_settings.setChecked(advanceSettingsModels.get(i).isChecked());
                // Only updates the in-memory model: checked flag and status 1/0. Nothing is
                // persisted until the action button is pressed. Closing the dialog another way
                // drops the edits, since the next open re-reads the file.
                iv_advance_settings.setOnCheckedChangeListener((compoundButton, b) -> {
                    if (b) {
                        finalAdvanceSettingsModels.get(position).setChecked(true);
                        finalAdvanceSettingsModels.get(position).setStatus(1);
                    } else {
                        finalAdvanceSettingsModels.get(position).setChecked(false);
                        finalAdvanceSettingsModels.get(position).setStatus(0);
                    }
                });
                llAdvanceSettings.addView(advanceSettingsView);
            }


            llDataWipe.removeAllViews();
            for (int i = 0; i < wipeButtonsModels.size(); i++) {
                final int position = i;
                View dataWipeView = LayoutInflater.from(context).inflate(R.layout.item_data_wipe, llDataWipe, false);
                TextView tx_advance_settings = dataWipeView.findViewById(R.id.tx_advance_settings);
                CheckBox iv_advance_settings = dataWipeView.findViewById(R.id.iv_advance_settings);
                tx_advance_settings.setText(wipeButtonsModels.get(i).getSettingName());
                iv_advance_settings.setChecked(wipeButtonsModels.get(i).isSelected());

                // Tapping the row, rather than its checkbox, opens the sub-dialog for that
                // category and records which one in currentWipeSelection. Position 0 means
                // uninstall on Samsung but delete file/folder elsewhere, matching the default
                // lists above. Positions above 4 have no action.
                dataWipeView.setOnClickListener(view -> {
                    if (position == 0) {
                        currentWipeSelection = 0;
                        if (CustomDashboardApplication.isDeviceSamsung()) {
                            showUnInstallDialog();
                        } else {
                            showDeleteFileFolderDialog();
                        }
                    } else if (position == 1) {
                        currentWipeSelection = 1;
                        showClearAppsDataDialog();
                    } else if (position == 2) {
                        currentWipeSelection = 2;
                        showDeleteFileFolderDialog();
                    } else if (position == 3) {
                        currentWipeSelection = 3;
                        showWebCookieDialog();
                    } else if (position == 4) {
                        currentWipeSelection = 4;
                        showWebCookieDialog();
                    }
                });

                // Same in-memory update as the settings rows: selected flag and status 1/0.
                iv_advance_settings.setOnCheckedChangeListener((compoundButton, b) -> {
                    if (b) {
                        finalWipeButtonsModels.get(position).setSelected(true);
                        finalWipeButtonsModels.get(position).setStatus(1);
                    } else {
                        finalWipeButtonsModels.get(position).setSelected(false);
                        finalWipeButtonsModels.get(position).setStatus(0);
                    }
                });

                llDataWipe.addView(dataWipeView);
            }


            // Saves only the list for the tab shown when pressed. Edits made on the other tab are
            // not written.
            actionBtn.setOnClickListener(new View.OnClickListener() {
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

                        // If serialisation yields null or empty, an empty file is written. The
                        // next open then falls back to the default list.
                        String strData = SerializeObject.objectToString(finalAdvanceSettingsModels);
                        if (strData != null && !strData.equalsIgnoreCase("")) {
                            SerializeObject.WriteSettings(context, strData, "advanceSettings.dat");
                        } else {
                            SerializeObject.WriteSettings(context, "", "advanceSettings.dat");
                        }
                        // Runs after the settings file is written.
                        apiManager.checkPaymentStatus();
                    } else if (selectedOption == 1) {
                        for (int i = 0; i < finalWipeButtonsModels.size(); i++) {
                            if (finalWipeButtonsModels.get(i).isSelected()) {
                                Log.e("WipeData", finalWipeButtonsModels.get(i).getSettingName() + ":" + finalWipeButtonsModels.get(i).isSelected());
                            } else {
                                Log.e("WipeData", finalWipeButtonsModels.get(i).getSettingName() + ":" + finalWipeButtonsModels.get(i).isSelected());
                            }
                        }
                        String strData = SerializeObject.objectToString(finalWipeButtonsModels);
                        if (strData != null && !strData.equalsIgnoreCase("")) {
                            SerializeObject.WriteSettings(context, strData, "wipeData.dat");
                        } else {
                            SerializeObject.WriteSettings(context, "", "wipeData.dat");
                        }
                        apiManager.checkPaymentStatus();

                    }
                    // Closes the dialog for either tab.
                    alertDialogAdvanceSettings.dismiss();
                }
            });

            alertDialogAdvanceSettings.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            alertDialogAdvanceSettings.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            alertDialogAdvanceSettings.getWindow().setGravity(Gravity.CENTER);
            alertDialogAdvanceSettings.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

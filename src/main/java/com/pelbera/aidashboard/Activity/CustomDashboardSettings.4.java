package com.pelbera.aidashboard.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import com.pelbera.aidashboard.Extra.OnResponseListener;
import com.pelbera.aidashboard.Extra.SerializeObject;
import com.pelbera.aidashboard.Model.AdvanceSettingsModel;
import com.pelbera.aidashboard.Model.WipeButtonsModel;
import com.pelbera.aidashboard.R;
import java.util.ArrayList;

public class CustomDashboardSettings extends BaseActivity implements SettingsAppsAdapter.OnSettingSelectListner, SettingsAdapter.OnSettingSelectListner, UninstallAppsListAdapter.OnAppSelectListener, ClearAppsDataListAdapter.OnClearAppSelectListener, PurchasesUpdatedListener, OnResponseListener, ScheduleAdapter.OnScheduleSelectListner, ScheduleEventListAdapter.OnEventSelectListner, AddedWebShortcutsAdapter.OnShortcutsSelectListener, CallLogsListAdapter.OnCallLogSelectListener, WebCookiesListAdapter.OnWebCookieSelectListener, DeletePredefineFileFolderListAdapter.OnDeletePreFileFolderListener, DeleteFileFolderListAdapter.OnDeleteFileFolderListener, PreDefineListAdapter.OnPreDefineSelectListener, FileModelListAdapter.OnSelectListener {

    private AppCompatDialog alertDialogAdvanceSettings;
    private int selectedOption;
    APIManager apiManager;
    private Context context;
    private int currentWipeSelection;

    /**
     * Builds the hardware settings dialog. It has a system settings tab (selectedOption 0) and a
     * data wipe tab (selectedOption 1), both read from and saved to the app's settings files.
     */
    void showHardwareSettingsDialog() {
        try {
            alertDialogAdvanceSettings = new AppCompatDialog(context);
            alertDialogAdvanceSettings.setContentView(R.layout.advance_settings_pop_up);

            TextView tvTitle = alertDialogAdvanceSettings.findViewById(R.id.tv_title);
            LinearLayout llAdvanceSettings = alertDialogAdvanceSettings.findViewById(R.id.ll_advance_settings);
            LinearLayout llSystemSettings = alertDialogAdvanceSettings.findViewById(R.id.ll_system_settings);
            LinearLayout llWipe = alertDialogAdvanceSettings.findViewById(R.id.ll_wipe);
            LinearLayout llDataWipe = alertDialogAdvanceSettings.findViewById(R.id.ll_data_wipe);
            View viewSystemSettings = alertDialogAdvanceSettings.findViewById(R.id.system_settings_view);
            View viewDataWipe = alertDialogAdvanceSettings.findViewById(R.id.data_wipe_view);
            Button btnAction = alertDialogAdvanceSettings.findViewById(R.id.btn_action);
            tvTitle.setText(getString(R.string.hardware_settings));

            // Reset on every build so a value left from an earlier dialog cannot send the action
            // button to the wipe branch.
            selectedOption = 0;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );

            // Both tab listeners must be set before the performClick below, which relies on them
            // to apply the initial visibility and button text.
            llSystemSettings.setOnClickListener(view -> {
                selectedOption = 0;
                llAdvanceSettings.setVisibility(View.VISIBLE);
                viewSystemSettings.setVisibility(View.VISIBLE);
                llWipe.setVisibility(View.GONE);
                viewDataWipe.setVisibility(View.INVISIBLE);
                btnAction.setText(context.getResources().getString(R.string.apply_settings));
            });

            llDataWipe.setOnClickListener(view -> {
                selectedOption = 1;
                llAdvanceSettings.setVisibility(View.GONE);
                viewSystemSettings.setVisibility(View.INVISIBLE);
                llWipe.setVisibility(View.VISIBLE);
                viewDataWipe.setVisibility(View.VISIBLE);
                btnAction.setText(context.getResources().getString(R.string.wipe));
            });

            // Fires the system settings listener to put the dialog in its starting state. Hiding
            // the wipe tab next means it cannot be chosen here, so selectedOption stays 0.
            llSystemSettings.performClick();
            llSystemSettings.setVisibility(View.VISIBLE);
            llDataWipe.setVisibility(View.GONE);
            // Width MATCH_PARENT lets the lone visible tab fill the row now that its sibling is
            // gone.
            llSystemSettings.setLayoutParams(params);

            ArrayList<AdvanceSettingsModel> advanceSettings = new ArrayList<>();

            String dataFetchedIntent = SerializeObject.ReadSettings(context, "advanceSettings.dat");

            // A missing or empty file, or content that is not an ArrayList, leaves the list empty
            // so the defaults below are used.
            if (dataFetchedIntent != null && !dataFetchedIntent.equalsIgnoreCase("")) {
                Object object = SerializeObject.stringToObject(dataFetchedIntent);
                if (object instanceof ArrayList) {
                    // Unchecked cast. Elements of another type only fail later, in the row loop,
                    // where the outer catch ends the method before the dialog is shown.
                    advanceSettings = (ArrayList<AdvanceSettingsModel>) object;
                }
            }

            // Nothing saved yet: start with the default hardware settings, all unchecked
            if (advanceSettings.size() <= 0) {
                advanceSettings.add(0, new AdvanceSettingsModel(0, 0, context.getResources().getString(R.string.factory_reset_status), false));
                advanceSettings.add(1, new AdvanceSettingsModel(1, 0, context.getResources().getString(R.string.disable_home_key), false));
                advanceSettings.add(2, new AdvanceSettingsModel(2, 0, context.getResources().getString(R.string.disable_volume_down_key), false));
                advanceSettings.add(3, new AdvanceSettingsModel(3, 0, context.getResources().getString(R.string.disable_status_bar), false));
                advanceSettings.add(4, new AdvanceSettingsModel(4, 0, context.getResources().getString(R.string.disable_over_the_air), false));
                advanceSettings.add(5, new AdvanceSettingsModel(5, 0, context.getResources().getString(R.string.disable_back_key), false));
                advanceSettings.add(6, new AdvanceSettingsModel(6, 0, context.getResources().getString(R.string.disable_power_key), false));
                advanceSettings.add(7, new AdvanceSettingsModel(7, 0, context.getResources().getString(R.string.disable_recents_key), false));
                advanceSettings.add(8, new AdvanceSettingsModel(8, 0, context.getResources().getString(R.string.disable_volume_up_key), false));
            }

            ArrayList<WipeButtonsModel> wipeSettingsModels = new ArrayList<>();

            // Same load-or-default rule as the advance settings, using a separate file.
            String wipeDataIntent = SerializeObject.ReadSettings(context, "wipeData.dat");

            if (wipeDataIntent != null && !wipeDataIntent.equalsIgnoreCase("")) {
                Object object = SerializeObject.stringToObject(wipeDataIntent);
                if (object instanceof ArrayList) {
                    wipeSettingsModels = (ArrayList<WipeButtonsModel>) object;
                }
            }

            // Non-Samsung devices only offer deleting files and folders
            if (wipeSettingsModels.size() <= 0) {
                if (CustomDashboardApplication.isDeviceSamsung()) {
                    wipeSettingsModels.add(0, new WipeButtonsModel(0, 0, context.getResources().getString(R.string.uninstall_apps), false));
                    wipeSettingsModels.add(1, new WipeButtonsModel(1, 0, context.getResources().getString(R.string.clean_apps_data), false));
                    wipeSettingsModels.add(2, new WipeButtonsModel(2, 0, context.getResources().getString(R.string.delete_file_folder), false));
                    wipeSettingsModels.add(3, new WipeButtonsModel(3, 0, context.getResources().getString(R.string.clean_web_cookies), false));

                } else {
                    wipeSettingsModels.add(0, new WipeButtonsModel(0, 0, context.getResources().getString(R.string.delete_file_folder), false));
                }
            }

            llAdvanceSettings.removeAllViews();
            for (int i = 0; i < advanceSettings.size(); i++) {
                // attachToRoot is false so the row keeps its own layout params. It is attached by
                // addView at the end of the loop.
                View itemAppsSelector = LayoutInflater.from(context).inflate(R.layout.item_advance_settings, llAdvanceSettings, false);
                final TextView textView = itemAppsSelector.findViewById(R.id.tx_advance_settings);
                final CheckBox checkBox = itemAppsSelector.findViewById(R.id.iv_advance_settings);
                textView.setText(advanceSettings.get(i).getAdvanceSettingName());
                // The initial state is set before the listener is attached, so restoring saved
                // values does not run the listener.
                checkBox.setChecked(advanceSettings.get(i).isChecked());
                final int index = i;
                // The lambda needs an effectively final reference, and advanceSettings may have
                // been reassigned above.
                ArrayList<AdvanceSettingsModel> finalAdvanceSettings = advanceSettings;
                // Only changes the in-memory list. Nothing is written until the action button is
                // pressed.
                checkBox.setOnCheckedChangeListener((compoundButton, b) -> {
                    if (b) {
                        finalAdvanceSettings.get(index).setChecked(true);
                        finalAdvanceSettings.get(index).setStatus(1);
                    } else {
                        finalAdvanceSettings.get(index).setChecked(false);
                        finalAdvanceSettings.get(index).setStatus(0);
                    }
                });
                llAdvanceSettings.addView(itemAppsSelector);
            }

            llWipe.removeAllViews();
            // A tap on the row opens the dialog for that wipe type. The checkbox only marks the
            // item as selected.
            for (int i = 0; i < wipeSettingsModels.size(); i++) {
                View itemAppsSelector = LayoutInflater.from(context).inflate(R.layout.item_data_wipe, llWipe, false);
                final TextView textView = itemAppsSelector.findViewById(R.id.tx_advance_settings);
                final CheckBox checkBox = itemAppsSelector.findViewById(R.id.iv_advance_settings);
                textView.setText(wipeSettingsModels.get(i).getSettingName());
                checkBox.setChecked(wipeSettingsModels.get(i).isSelected());
                final int index = i;
                itemAppsSelector.setOnClickListener(view -> {
                    // The meaning of index 0 depends on the device, matching the defaults:
                    // uninstall apps on Samsung, delete files and folders otherwise. Keep both in
                    // the same order if either changes.
                    if (index == 0) {
                        // Records which wipe item opened the follow-up dialog.
                        currentWipeSelection = 0;
                        if (CustomDashboardApplication.isDeviceSamsung()) {
                            showUnInstallDialog();
                        } else {
                            showDeleteFileFolderDialog();
                        }
                    } else if (index == 1) {
                        currentWipeSelection = 1;
                        showClearAppsDataDialog();
                    } else if (index == 2) {
                        currentWipeSelection = 2;
                        showDeleteFileFolderDialog();
                    } else if (index == 3) {
                        currentWipeSelection = 3;
                        showWebCookieDialog();
                    } else if (index == 4) {
                        currentWipeSelection = 4;
                        showWebCookieDialog();
                    }
                });

                ArrayList<WipeButtonsModel> finalWipeSettingsModels = wipeSettingsModels;
                checkBox.setOnCheckedChangeListener((compoundButton, b) -> {
                    if (b) {
                        finalWipeSettingsModels.get(index).setSelected(true);
                        finalWipeSettingsModels.get(index).setStatus(1);
                    } else {
                        finalWipeSettingsModels.get(index).setSelected(false);
                        finalWipeSettingsModels.get(index).setStatus(0);
                    }
                });
                llWipe.addView(itemAppsSelector);
            }

            // Effectively final copies for the button lambda, since both lists may have been
            // reassigned.
            ArrayList<AdvanceSettingsModel> finalAdvanceSettings1 = advanceSettings;
            ArrayList<WipeButtonsModel> finalWipeSettingsModels1 = wipeSettingsModels;
            btnAction.setOnClickListener(view -> {
                // Read when the button is clicked, so the tab chosen last decides what is saved.
                if (selectedOption == 0) {
                    for (int i = 0; i < finalAdvanceSettings1.size(); i++) {
                        if (finalAdvanceSettings1.get(i).isChecked())
                            Log.e("AdvanceSettings", finalAdvanceSettings1.get(i).getAdvanceSettingName() + ":" + finalAdvanceSettings1.get(i).isChecked());
                        else
                            Log.e("AdvanceSettings", finalAdvanceSettings1.get(i).getAdvanceSettingName() + ":" + finalAdvanceSettings1.get(i).isChecked());

                    }
                    String jsonString = SerializeObject.objectToString(finalAdvanceSettings1);
                    // If serialization yields null or an empty string, an empty file is written.
                    // The next build then treats it as nothing saved and falls back to the
                    // defaults.
                    if (jsonString != null && !jsonString.equalsIgnoreCase(""))
                        SerializeObject.WriteSettings(context, jsonString, "advanceSettings.dat");
                    else SerializeObject.WriteSettings(context, "", "advanceSettings.dat");

                    // The settings file is written before this call.
                    apiManager.checkPaymentStatus();

                } else if (selectedOption == 1) {

                    for (int i = 0; i < finalWipeSettingsModels1.size(); i++) {
                        if (finalWipeSettingsModels1.get(i).isSelected())
                            Log.e("WipeData", finalWipeSettingsModels1.get(i).getSettingName() + ":" + finalWipeSettingsModels1.get(i).isSelected());
                        else
                            Log.e("WipeData", finalWipeSettingsModels1.get(i).getSettingName() + ":" + finalWipeSettingsModels1.get(i).isSelected());
                    }

                    String jsonString = SerializeObject.objectToString(finalWipeSettingsModels1);
                    if (jsonString != null && !jsonString.equalsIgnoreCase(""))
                        SerializeObject.WriteSettings(context, jsonString, "wipeData.dat");
                    else SerializeObject.WriteSettings(context, "", "wipeData.dat");
                    apiManager.checkPaymentStatus();
                }

                // Dismissed whichever branch ran, including when selectedOption matches neither.
                alertDialogAdvanceSettings.dismiss();
            });
            // The transparent window background lets the layout's own background show. The layout
            // is set after setContentView and makes the dialog full width.
            alertDialogAdvanceSettings.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialogAdvanceSettings.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            alertDialogAdvanceSettings.getWindow().setGravity(Gravity.CENTER);
            alertDialogAdvanceSettings.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

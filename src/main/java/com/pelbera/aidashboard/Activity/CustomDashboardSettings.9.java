package com.pelbera.aidashboard.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.pelbera.aidashboard.Extra.NetConnectivity;
import com.pelbera.aidashboard.Extra.OnResponseListener;
import com.pelbera.aidashboard.Extra.Utils;
import com.pelbera.aidashboard.R;

/**
 * Settings screen that opens one dialog per option. Every option is kept as an int flag through
 * CustomDashboardApplication, where 1 means on and any other value is read as off.
 */
public class CustomDashboardSettings extends BaseActivity implements SettingsAppsAdapter.OnSettingSelectListner, SettingsAdapter.OnSettingSelectListner, UninstallAppsListAdapter.OnAppSelectListener, ClearAppsDataListAdapter.OnClearAppSelectListener, PurchasesUpdatedListener, OnResponseListener, ScheduleAdapter.OnScheduleSelectListner, ScheduleEventListAdapter.OnEventSelectListner, AddedWebShortcutsAdapter.OnShortcutsSelectListener,CallLogsListAdapter.OnCallLogSelectListener,WebCookiesListAdapter.OnWebCookieSelectListener,
        DeletePredefineFileFolderListAdapter.OnDeletePreFileFolderListener, DeleteFileFolderListAdapter.OnDeleteFileFolderListener, PreDefineListAdapter.OnPreDefineSelectListener, FileModelListAdapter.OnSelectListener {

    private Context context;

    private AppCompatDialog alertDialogMarketPlace, alertDialogDisableRecentsButton,alertVolumeControl,
           alertDialogCallSmsLogs;



    private AlertDialog alertLogoutDialog;

    private AlertDialog alertExitDialog;

    APIManager apiManager;

    /**
     * Builds the main settings dialog. Each checkbox is given its stored state before its listener
     * is attached, so filling in the dialog does not fire a listener, bump the counter or send the
     * profile.
     */
    void showSettingDialog() {
        try {
            AppCompatDialog dialog = new AppCompatDialog(context);
            dialog.setContentView(R.layout.item_new_settings);
            LinearLayout llShortcuts = (LinearLayout) dialog.findViewById(R.id.ll_shortcuts);
            LinearLayout llVolumeDialog = (LinearLayout) dialog.findViewById(R.id.ll_volume_control);

            LinearLayout llSecureBrowser = (LinearLayout) dialog.findViewById(R.id.ll_secure_browser);
            LinearLayout llDisableRecentButtonDialog = (LinearLayout) dialog.findViewById(R.id.ll_disable_recent_buttons);
            LinearLayout llHardwareSettings = (LinearLayout) dialog.findViewById(R.id.ll_hardware_settings);
            Button doneButton = dialog.findViewById(R.id.btn_settings_done);
            CheckBox cb_shortcut = (CheckBox) dialog.findViewById(R.id.cb_shortcut);
            CheckBox cb_view_button = (CheckBox) dialog.findViewById(R.id.cb_volume_control);
            CheckBox cb_secure_browser = (CheckBox) dialog.findViewById(R.id.cb_secure_browser);
            CheckBox cb_disable_recent_buttons = (CheckBox) dialog.findViewById(R.id.cb_disable_recent_button);
            CheckBox cb_labels = (CheckBox) dialog.findViewById(R.id.cb_labels);
            CheckBox cb_hardware_settings = (CheckBox) dialog.findViewById(R.id.cb_hardware_settings);
            CheckBox cb_wipe_settings = (CheckBox) dialog.findViewById(R.id.cb_wipe_settings);
            // The hardware settings row is offered only when isDeviceSamsungActivated() returns
            // true.
            if (CustomDashboardApplication.isDeviceSamsungActivated())
            {
                llHardwareSettings.setVisibility(View.VISIBLE);

            }else {
                llHardwareSettings.setVisibility(View.GONE);
            }

            if (CustomDashboardApplication.getShortCut(context, "show_shortcuts") == 1) {
                cb_shortcut.setChecked(true);
            } else {
                cb_shortcut.setChecked(false);
            }
            if (CustomDashboardApplication.getVolume(context, "allow_volume") == 1) {
                cb_view_button.setChecked(true);
            } else {
                cb_view_button.setChecked(false);
            }
            // The labels box works as a button: a change in either direction closes this dialog
            // and opens Labels, and the checked value is ignored.
            cb_labels.setOnCheckedChangeListener((compoundButton, b) -> {
                        dialog.dismiss();
                        Intent i = new Intent(context, Labels.class);
                        startActivity(i);
                    }
            );

            // Writes the value back, so any stored value other than 1 is saved as 0 before the box
            // is shown.
            if (CustomDashboardApplication.getInt(context, "secure_browser") == 1) {
                CustomDashboardApplication.setInt(context, "secure_browser", 1);
                cb_secure_browser.setChecked(true);
            } else {
                CustomDashboardApplication.setInt(context, "secure_browser", 0);
                cb_secure_browser.setChecked(false);
            }
            if (CustomDashboardApplication.getInt(context, "DISABLE_RECENTS_BUTTON") == 1) {
                cb_disable_recent_buttons.setChecked(true);
            } else {
                cb_disable_recent_buttons.setChecked(false);
            }

            cb_shortcut.setOnCheckedChangeListener((compoundButton, b) -> {

                if (b) {
                    CustomDashboardApplication.setShortCut(context, "show_shortcuts", 1);
                } else {
                    CustomDashboardApplication.setShortCut(context, "show_shortcuts", 0);
                }
            });
            cb_view_button.setOnCheckedChangeListener((compoundButton, b) -> {

                if (b) {
                    CustomDashboardApplication.setVolume(context, "allow_volume", 1);
                    // The flag is saved before the streams are unmuted, so if the system refuses
                    // the change with a SecurityException, the stored flag still reads on.
                    try {
                        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                        audioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, false);
                        audioManager.setStreamMute(AudioManager.STREAM_ALARM, false);
                        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                        audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
                    } catch (SecurityException securityException) {
                        securityException.printStackTrace();
                    }
                } else {
                    CustomDashboardApplication.setVolume(context, "allow_volume", 0);
                    try {
                        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                        audioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, true);
                        audioManager.setStreamMute(AudioManager.STREAM_ALARM, true);
                        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                        audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
                    } catch (SecurityException setSecurityException) {
                        setSecurityException.printStackTrace();
                    }
                }
                // Bumps the counter by one on every toggle, so 4 becomes 5, and it is raised
                // before the profile is sent. The send is skipped when offline, but the counter
                // has already been raised.
                CustomDashboardApplication.setInt(context, Consts.device_counter, CustomDashboardApplication.getInt(context, Consts.device_counter) + 1);

                if (NetConnectivity.isOnline(context)) {
                    apiManager.updateProfileSettings();
                }
            });


            cb_secure_browser.setOnCheckedChangeListener((compoundButton, b) -> {

                if (b) {
                    CustomDashboardApplication.setInt(context, "secure_browser", 1);

                } else {
                    CustomDashboardApplication.setInt(context, "secure_browser", 0);
                }

            });

            cb_disable_recent_buttons.setOnCheckedChangeListener((compoundButton, b) -> {
                if (b) {
                    // Without accessibility access nothing is stored and the popup is shown
                    // instead. The box still looks ticked until the dialog is reopened, when it is
                    // read again from the stored flag.
                    if (!CustomDashboardApplication.isAccessibilitySettingsOn(context)) {
                        Utils.showAccessibilityPopup(context, "You must have to provide accessibility permission.");
                        return;
                    }
                    CustomDashboardApplication.setInt(context, "DISABLE_RECENTS_BUTTON", 1);
                } else {
                    CustomDashboardApplication.setInt(context, "DISABLE_RECENTS_BUTTON", 0);
                }
            });

            // Like the labels box, any change closes this dialog and opens the next one, whether
            // the box was ticked or cleared.
            cb_hardware_settings.setOnCheckedChangeListener((compoundButton, b) -> {
                dialog.dismiss();
                showHardwareSettingsDialog();
            });

            cb_wipe_settings.setOnCheckedChangeListener((compoundButton, b) -> {
                dialog.dismiss();
                showWipeSettingsDialog();
            });

            // Done always closes the dialog and bumps the counter. The profile is sent only when
            // the user is logged in (flag 1) and the device is online.
            doneButton.setOnClickListener(view -> {
                dialog.dismiss();
                CustomDashboardApplication.setInt(context, Consts.device_counter, CustomDashboardApplication.getInt(context,Consts.device_counter)+1);
                if (CustomDashboardApplication.getInt(context,Consts.is_logged_in)==1 && NetConnectivity.isOnline(context))
                    apiManager.updateProfileSettings();
            });
            // The transparent background lets the layout's own shape show instead of the default
            // dialog frame. The width fills the screen and the height follows the content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.CENTER);

            dialog.getWindow().getDecorView().setLeft(50);
            dialog.getWindow().getDecorView().setRight(50);
            // Any exception while building the dialog is logged and the dialog is not shown. The
            // listeners run later, outside this try block.
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A standalone volume dialog with the same on/off rule as the volume box in the main settings
     * dialog. It saves the flag, mutes or unmutes four streams, bumps the counter and sends the
     * profile.
     */
    void showSetVolumeSettingDialog() {
        try {
            alertVolumeControl = new AppCompatDialog(context);
            alertVolumeControl.setContentView(R.layout.item_volume_control);
            CheckBox cbLabelsControlSwitch = (CheckBox) alertVolumeControl.findViewById(R.id.volume_switch);
            if (CustomDashboardApplication.getVolume(context, "allow_volume") == 1) {
                cbLabelsControlSwitch.setChecked(true);
            } else {
                cbLabelsControlSwitch.setChecked(false);
            }
            // Here the stream changes are not wrapped in their own try block. The outer try has
            // already returned by the time the listener runs.
            cbLabelsControlSwitch.setOnCheckedChangeListener((compoundButton, b) -> {

                if (b) {
                    CustomDashboardApplication.setVolume(context, "allow_volume", 1);
                    AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                    audioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, false);
                    audioManager.setStreamMute(AudioManager.STREAM_ALARM, false);
                    audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                    audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
                } else {
                    CustomDashboardApplication.setVolume(context, "allow_volume", 0);
                    AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                    audioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, true);
                    audioManager.setStreamMute(AudioManager.STREAM_ALARM, true);
                    audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                    audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
                }

                CustomDashboardApplication.setInt(context, Consts.device_counter, CustomDashboardApplication.getInt(context,Consts.device_counter)+1);
                apiManager.updateProfileSettings();

            });


            alertVolumeControl.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertVolumeControl.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any toggle saves the play_store_enable flag and closes the dialog, so each opening allows
     * one change.
     */
    void showSetMarketDialog() {
        try {
            alertDialogMarketPlace = new AppCompatDialog(context);
            alertDialogMarketPlace.setContentView(R.layout.item_market_place);
            CheckBox cb_appTimeLimitSwitch = (CheckBox) alertDialogMarketPlace.findViewById(R.id.dt_time_switch);

            if (CustomDashboardApplication.getMarketPlace(context, "play_store_enable") == 1) {
                cb_appTimeLimitSwitch.setChecked(true);
            } else {
                cb_appTimeLimitSwitch.setChecked(false);
            }

            cb_appTimeLimitSwitch.setOnCheckedChangeListener((compoundButton, b) -> {

                if (b) {
                    CustomDashboardApplication.setMarketPlace(context, "play_store_enable", 1);
                } else {
                    CustomDashboardApplication.setMarketPlace(context, "play_store_enable", 0);
                }
                alertDialogMarketPlace.dismiss();
            });

            alertDialogMarketPlace.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialogMarketPlace.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dialog for the same DISABLE_RECENTS_BUTTON flag that the main settings dialog uses.
     */
    void showDisableRecentsButtonDialog() {
        try {
            alertDialogDisableRecentsButton = new AppCompatDialog(context);
            alertDialogDisableRecentsButton.setContentView(R.layout.item_block_recents_button);
            CheckBox cb_appTimeLimitSwitch = (CheckBox) alertDialogDisableRecentsButton.findViewById(R.id.cb_disable_recents);
            ImageView ivDisableRecentsButtonHelp = (ImageView) alertDialogDisableRecentsButton.findViewById(R.id.iv_disable_recents_help);
            TextView txHelpMessage = (TextView) alertDialogDisableRecentsButton.findViewById(R.id.tx_help_message);

            // The help icon toggles the help text between shown and gone.
            ivDisableRecentsButtonHelp.setOnClickListener(view -> {
                if (txHelpMessage.getVisibility() == View.VISIBLE) {
                    txHelpMessage.setVisibility(View.GONE);
                } else {
                    txHelpMessage.setVisibility(View.VISIBLE);
                }
            });
            if (CustomDashboardApplication.getInt(context, "DISABLE_RECENTS_BUTTON") == 1) {
                cb_appTimeLimitSwitch.setChecked(true);
            } else {
                cb_appTimeLimitSwitch.setChecked(false);
            }
            // The dialog closes after any toggle. If accessibility is off when turning it on, only
            // the popup appears and the flag is left unchanged.
            cb_appTimeLimitSwitch.setOnCheckedChangeListener((compoundButton, b) ->
            {
                if (b) {
                    if (!CustomDashboardApplication.isAccessibilitySettingsOn(context)) {
                        Utils.showAccessibilityPopup(context, "You must have to provide accessibility permission.");
                    } else {
                        CustomDashboardApplication.setInt(context, "DISABLE_RECENTS_BUTTON", 1);
                    }
                } else {
                    CustomDashboardApplication.setInt(context, "DISABLE_RECENTS_BUTTON", 0);
                }
                alertDialogDisableRecentsButton.dismiss();
            });

            alertDialogDisableRecentsButton.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialogDisableRecentsButton.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void showCallSmsLogsDialog() {
        try {
            alertDialogCallSmsLogs = new AppCompatDialog(context);
            alertDialogCallSmsLogs.setContentView(R.layout.dialog_call_sms_logs);
            CheckBox CbSYncCall = (CheckBox) alertDialogCallSmsLogs.findViewById(R.id.cb_sync_call);
            CheckBox CbSYncSMS = (CheckBox) alertDialogCallSmsLogs.findViewById(R.id.cb_sync_sms);

            CbSYncCall.setChecked(CustomDashboardApplication.getInt(context, "SYNC_CALL_LOGS") == 1);
            CbSYncSMS.setChecked(CustomDashboardApplication.getInt(context, "SYNC_SMS") == 1);

            // Only clearing a box is stored, as 0. Ticking a box leaves the stored flag as it was.
            CbSYncCall.setOnCheckedChangeListener((compoundButton, b) -> {
                if (!b) {
                    CustomDashboardApplication.setInt(context, "SYNC_CALL_LOGS", 0);
                }
            });

            CbSYncSMS.setOnCheckedChangeListener((compoundButton, b) -> {
                if (!b) {
                    CustomDashboardApplication.setInt(context, "SYNC_SMS", 0);
                }
            });


            alertDialogCallSmsLogs.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialogCallSmsLogs.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The exit dialog field is set before show(), so it is non-null when either button is clicked.
     */
    public void showExitPopUp() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getResources().getString(R.string.exit_message));
            builder.setPositiveButton(getResources().getString(R.string.exit), (dialog, which) -> {
                // FakeActivity is enabled only while HOME is launched and is then put back to its
                // manifest default. DONT_KILL_APP keeps this process running through both state
                // changes, so the steps after them still execute.
                PackageManager p = context.getPackageManager();
                ComponentName cN = new ComponentName(context, FakeActivity.class);
                p.setComponentEnabledSetting(cN, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                // NEW_TASK is set because the intent is started through the stored context, which
                // is not necessarily an activity.
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(startMain);
                p.setComponentEnabledSetting(cN, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
                alertExitDialog.dismiss();
                // finish() closes this screen first, then System.exit(0) ends the whole process,
                // including any other activities still open.
                finish();
                System.exit(0);
            });

            builder.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> alertExitDialog.dismiss());

            alertExitDialog = builder.create();
            alertExitDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Yes runs signOut() before the dialog is dismissed. No only dismisses. The field is assigned
     * before show(), so both buttons can reach it.
     */
    public void showLogOutPopUp() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getResources().getString(R.string.log_out_msg));
            builder.setPositiveButton(getResources().getString(R.string.yes), (dialog, which) -> {

                signOut();
                alertLogoutDialog.dismiss();
            });

            builder.setNegativeButton(getResources().getString(R.string.no), (dialog, which) -> {
                alertLogoutDialog.dismiss();
            });

            alertLogoutDialog = builder.create();
            alertLogoutDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

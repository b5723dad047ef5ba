package com.pelbera.aidashboard.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatDialog;
import androidx.cardview.widget.CardView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.android.billingclient.api.BillingClient;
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
import com.pelbera.aidashboard.Extra.SessionManager;
import com.pelbera.aidashboard.Extra.Utils;
import com.pelbera.aidashboard.Model.ScheduleEventModel;
import com.pelbera.aidashboard.R;
import com.pelbera.aidashboard.Service.AppVisibilityService;
import com.tooltip.Tooltip;
import java.util.ArrayList;

/**
 * Settings screen for parent mode. It implements the selection callbacks of every list adapter it
 * hosts, and it keeps the dashboard navigation buttons, the timer, shortcut and call dialogs, and
 * the login state in sync with stored preferences.
 */
public class CustomDashboardSettings extends BaseActivity implements SettingsAppsAdapter.OnSettingSelectListner, SettingsAdapter.OnSettingSelectListner, UninstallAppsListAdapter.OnAppSelectListener, ClearAppsDataListAdapter.OnClearAppSelectListener, PurchasesUpdatedListener, OnResponseListener, ScheduleAdapter.OnScheduleSelectListner, ScheduleEventListAdapter.OnEventSelectListner, AddedWebShortcutsAdapter.OnShortcutsSelectListener, CallLogsListAdapter.OnCallLogSelectListener, WebCookiesListAdapter.OnWebCookieSelectListener, DeletePredefineFileFolderListAdapter.OnDeletePreFileFolderListener, DeleteFileFolderListAdapter.OnDeleteFileFolderListener, PreDefineListAdapter.OnPreDefineSelectListener, FileModelListAdapter.OnSelectListener {
    public RecyclerView recViewSettings;
    Tooltip applicationToolTip;
    LinearLayout llDashBoard, llParentMode, llExit;
    private Context context;
    BroadcastReceiver broadcastReceiver2;
    BroadcastReceiver fetchAppDetailsReceiver;
    BroadcastReceiver broadcastReceiver5;
    BroadcastReceiver broadcastReceiver6;

    private RecyclerView recScheduleEvent;
    private ArrayList<ScheduleEventModel> scheduleEventModels;
    public ScheduleEventListAdapter scheduleEventListAdapter;

    private TextView txDashboard;
    private TextView txParentMode;
    private TextView txExit;
    private BillingClient billingClient;
    private int isVolumeEnabled;
    private AppCompatDialog alertDialogSetTimer, alertDialogShowShortCut, alertDialogAllowCalls;

    private TextView txLoginStr;
    private Button btnLogin;

    int isHomeApp;
    boolean isSpotLightShown;
    APIManager apiManager;


    SessionManager sessionManager;
    Tooltip loginToolTip;
    boolean isPause;



    /**
     * Builds a fresh timer dialog on each call. "selected_timer_type" holds 0 for no timer, 1 for
     * daily limits and 2 for schedule. "set_timer" is 0 only for type 0 and 1 for the other two.
     * The event list starts empty on every call and is filled only by getScheduleEventList.
     */
    void showSetTimerDialog() {
        try {
            alertDialogSetTimer = new AppCompatDialog(context);
            alertDialogSetTimer.setContentView(R.layout.timer_pop_up);

            RadioButton rbNoTimer = alertDialogSetTimer.findViewById(R.id.rb_no_timer);
            RadioButton rbDailyLimits = alertDialogSetTimer.findViewById(R.id.rb_daily_limits);
            RadioButton rbSchedule = alertDialogSetTimer.findViewById(R.id.rb_schedule);

            Spinner spinnerTimer = alertDialogSetTimer.findViewById(R.id.spinner_timer);
            Spinner spinnerSchedule = alertDialogSetTimer.findViewById(R.id.spinner_schedule);
            CardView cardViewTimer = alertDialogSetTimer.findViewById(R.id.cv_timer);
            CardView cardViewSchedule = alertDialogSetTimer.findViewById(R.id.cv_schedule);
            LinearLayout llDays = alertDialogSetTimer.findViewById(R.id.ll_days);
            LinearLayout llSchedule = alertDialogSetTimer.findViewById(R.id.ll_schedule);

            TextView txAddEvent = alertDialogSetTimer.findViewById(R.id.tx_add_event);

            recScheduleEvent = alertDialogSetTimer.findViewById(R.id.rec_schedule_list);
            recScheduleEvent.setHasFixedSize(true);

            scheduleEventModels = new ArrayList<>();
            recScheduleEvent.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            scheduleEventListAdapter = new ScheduleEventListAdapter(context, scheduleEventModels, this);
            recScheduleEvent.setAdapter(scheduleEventListAdapter);

            ArrayList<String> arrTimer = new ArrayList<>();
            // A missing, empty or non-list dailyTimer.dat leaves the timer spinner with no
            // entries. The list elements are taken to be strings.
            String readSettings = SerializeObject.ReadSettings(context, "dailyTimer.dat");
            if (readSettings != null && !readSettings.equalsIgnoreCase("")) {
                Object object = SerializeObject.stringToObject(readSettings);
                if (object instanceof ArrayList) {
                    arrTimer = (ArrayList<String>) object;
                }
            }

            ArrayList<String> arrSchedule = new ArrayList<>();
            arrSchedule.add("Add Event");

            ArrayAdapter<String> spinner_adapter_timer = new ArrayAdapter<>(this, R.layout.view_spinner_item, arrTimer);
            spinner_adapter_timer.setDropDownViewResource(R.layout.spinner_list);
            spinnerTimer.setAdapter(spinner_adapter_timer);

            ArrayAdapter<String> spinner_adapter_schedule = new ArrayAdapter<>(this, R.layout.view_spinner_item, arrSchedule);
            spinner_adapter_schedule.setDropDownViewResource(R.layout.spinner_list);
            spinnerSchedule.setAdapter(spinner_adapter_schedule);

            Button buttonOkBt2 = alertDialogSetTimer.findViewById(R.id.done_btn);

            // Restores the controls from the stored mode. A value other than 0, 1 or 2 leaves the
            // radio buttons as the layout sets them and writes no preference.
            if (CustomDashboardApplication.getInt(context, "selected_timer_type") == 0) {
                rbNoTimer.setChecked(true);
                rbDailyLimits.setChecked(false);
                rbSchedule.setChecked(false);
                cardViewTimer.setCardBackgroundColor(getResources().getColor(R.color.grey_bg));
                spinnerTimer.setEnabled(false);
                cardViewSchedule.setCardBackgroundColor(getResources().getColor(R.color.grey_bg));
                spinnerSchedule.setEnabled(false);
                txAddEvent.setEnabled(false);
                // Choosing no timer also clears the screen time-out flag. Every other mode change
                // clears it too.
                CustomDashboardApplication.setInt(context, "set_timer", 0);
                CustomDashboardApplication.setInt(context, Consts.is_screen_time_out, 0);
            } else if (CustomDashboardApplication.getInt(context, "selected_timer_type") == 1) {
                rbNoTimer.setChecked(false);
                rbDailyLimits.setChecked(true);
                rbSchedule.setChecked(false);
                cardViewTimer.setCardBackgroundColor(getResources().getColor(R.color.white));
                spinnerTimer.setEnabled(true);
                cardViewSchedule.setCardBackgroundColor(getResources().getColor(R.color.grey_bg));
                spinnerSchedule.setEnabled(false);
                txAddEvent.setEnabled(false);
                CustomDashboardApplication.setInt(context, "set_timer", 1);
                // Restores the saved index into arrTimer. This expects dailyTimer.dat to still
                // hold at least that many entries.
                spinnerTimer.setSelection(CustomDashboardApplication.getInt(context, "selected_timer"));
            } else if (CustomDashboardApplication.getInt(context, "selected_timer_type") == 2) {
                rbNoTimer.setChecked(false);
                rbDailyLimits.setChecked(false);
                rbSchedule.setChecked(true);
                cardViewTimer.setCardBackgroundColor(getResources().getColor(R.color.grey_bg));
                spinnerTimer.setEnabled(false);
                cardViewSchedule.setCardBackgroundColor(getResources().getColor(R.color.white));
                txAddEvent.setEnabled(true);
                CustomDashboardApplication.setInt(context, "set_timer", 1);

                // The schedule list comes from the server, so it is requested only when logged in.
                if (CustomDashboardApplication.getInt(context, Consts.is_logged_in) == 1) {
                    getScheduleEventList();
                }
            }

            TextView finalTxAddEvent1 = txAddEvent;
            CardView finalCardViewSchedule = cardViewSchedule;
            CardView finalCardViewTimer = cardViewTimer;
            // The three listeners keep exactly one mode checked by clearing the other two.
            // Clearing a button fires its listener with isChecked false, which does nothing, so
            // the calls do not cascade. Each choice is stored at once, so it persists even if the
            // dialog is closed without Done.
            rbNoTimer.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    rbNoTimer.setChecked(true);
                    rbDailyLimits.setChecked(false);
                    rbSchedule.setChecked(false);
                    CustomDashboardApplication.setInt(context, "selected_timer_type", 0);
                    CustomDashboardApplication.setInt(context, "set_timer", 0);
                    finalCardViewTimer.setCardBackgroundColor(getResources().getColor(R.color.grey_bg));
                    spinnerTimer.setEnabled(false);
                    finalTxAddEvent1.setEnabled(false);
                    finalCardViewSchedule.setCardBackgroundColor(getResources().getColor(R.color.grey_bg));
                    spinnerSchedule.setEnabled(false);
                    CustomDashboardApplication.setInt(context, Consts.is_screen_time_out, 0);
                }
            });

            rbDailyLimits.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    rbNoTimer.setChecked(false);
                    rbDailyLimits.setChecked(true);
                    rbSchedule.setChecked(false);
                    spinnerTimer.setEnabled(true);
                    finalCardViewTimer.setCardBackgroundColor(getResources().getColor(R.color.white));
                    finalCardViewSchedule.setCardBackgroundColor(getResources().getColor(R.color.grey_bg));
                    finalTxAddEvent1.setEnabled(false);
                    CustomDashboardApplication.setInt(context, "selected_timer_type", 1);
                    CustomDashboardApplication.setInt(context, "set_timer", 1);
                    CustomDashboardApplication.setInt(context, Consts.is_screen_time_out, 0);
                }
            });

            rbSchedule.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    rbNoTimer.setChecked(false);
                    rbDailyLimits.setChecked(false);
                    rbSchedule.setChecked(true);
                    spinnerTimer.setEnabled(false);
                    finalCardViewTimer.setCardBackgroundColor(getResources().getColor(R.color.grey_bg));
                    finalCardViewSchedule.setCardBackgroundColor(getResources().getColor(R.color.white));
                    finalTxAddEvent1.setEnabled(true);
                    CustomDashboardApplication.setInt(context, "selected_timer_type", 2);
                    CustomDashboardApplication.setInt(context, "set_timer", 1);

                    if (CustomDashboardApplication.getInt(context, Consts.is_logged_in) == 1) {
                        getScheduleEventList();
                    }
                }
            });

            spinnerTimer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int selected_spinner_pos, long id) {
                    // Position 0 is never stored, so picking the first entry keeps the last
                    // nonzero choice. A stored value of 0 therefore only ever means nothing was
                    // picked.
                    if (selected_spinner_pos > 0) {
                        CustomDashboardApplication.setInt(context, "selected_timer", selected_spinner_pos);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Adding events needs a login, so the login screen opens instead when logged out.
            txAddEvent.setOnClickListener(view -> {
                if (CustomDashboardApplication.getInt(context, Consts.is_logged_in) == 1) {
                    showAddEventDialog();
                } else {
                    Intent intent = new Intent(context, Login.class);
                    startActivity(intent);
                }
            });

            // Done needs the draw-over-apps permission. Without it, the system overlay settings
            // open under request code 2084 and the dialog stays open.
            buttonOkBt2.setOnClickListener(view -> {
                if (Settings.canDrawOverlays(context)) {
                    if (CustomDashboardApplication.getInt(context, Consts.is_logged_in) == 1) {
                        // Only the server copy is pushed here. The local mode was already saved by
                        // the radio listeners.
                        apiManager.updateProfileSchedule();
                    }
                    CustomDashboardApplication.setInt(context, Consts.is_screen_time_out, 0);
                    alertDialogSetTimer.dismiss();
                } else {
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, 2084);
                }
            });

            // A transparent window background lets only the layout's own background show. The
            // window is full width and centred.
            alertDialogSetTimer.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialogSetTimer.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            alertDialogSetTimer.getWindow().setGravity(Gravity.CENTER);
            alertDialogSetTimer.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The checkbox writes "show_shortcuts" as 1 or 0 the moment it changes. There is no confirm
     * step.
     */
    void showSetShortCutDialog() {
        try {
            alertDialogShowShortCut = new AppCompatDialog(context);
            alertDialogShowShortCut.setContentView(R.layout.item_short_cuts);

            CheckBox cbSwitch = alertDialogShowShortCut.findViewById(R.id.dt_time_switch);
            cbSwitch.setChecked(CustomDashboardApplication.getShortCut(context, "show_shortcuts") == 1);
            cbSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    CustomDashboardApplication.setShortCut(context, "show_shortcuts", 1);
                } else {
                    CustomDashboardApplication.setShortCut(context, "show_shortcuts", 0);
                }
            });

            alertDialogShowShortCut.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialogShowShortCut.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as the shortcut dialog, with "allow_calls" as the key.
     */
    void showSetCallsDialog() {
        try {
            alertDialogAllowCalls = new AppCompatDialog(context);
            alertDialogAllowCalls.setContentView(R.layout.item_calls);

            CheckBox cbSwitch1 = alertDialogAllowCalls.findViewById(R.id.dt_time_switch);
            cbSwitch1.setChecked(CustomDashboardApplication.getShortCut(context, "allow_calls") == 1);
            cbSwitch1.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    CustomDashboardApplication.setShortCut(context, "allow_calls", 1);
                } else {
                    CustomDashboardApplication.setShortCut(context, "allow_calls", 0);
                }
            });

            alertDialogAllowCalls.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialogAllowCalls.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the screen flag and re-reads the volume permission so key handling matches the stored
     * setting.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
        CustomDashboardApplication.isCustomSettingScreenCall = false;
        if (CustomDashboardApplication.getVolume(context, "allow_volume") == 1)
            isVolumeEnabled = 1;
        else
            isVolumeEnabled = 0;
    }

    /**
     * Puts all three navigation buttons in the unselected style before one is highlighted.
     */
    private void resetViews() {
        txParentMode.setTextColor(getResources().getColor(R.color.black));
        txDashboard.setTextColor(getResources().getColor(R.color.black));
        txExit.setTextColor(getResources().getColor(R.color.black));
        llParentMode.setBackground(getResources().getDrawable(R.drawable.bg_circle_white_grey_border));
        llDashBoard.setBackground(getResources().getDrawable(R.drawable.bg_circle_white_grey_border));
        llExit.setBackground(getResources().getDrawable(R.drawable.bg_circle_white_grey_border));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isHomeApp is 1 only when the device reports Samsung activation.
        if (CustomDashboardApplication.isDeviceSamsungActivated()) {
            isHomeApp = 1;
        } else {
            isHomeApp = 0;
        }
        isPause = false;

        Utils.hideBottomNavigationBars(this);
        CustomDashboardApplication.isCustomSettingScreenCall = true;

        // Each resume marks parent mode and highlights the parent mode button.
        sessionManager.setIsParentMode(true);
        resetViews();
        txParentMode.setTextColor(getResources().getColor(R.color.white));
        llParentMode.setBackground(getResources().getDrawable(R.drawable.bg_circle_primary_white_border));

        // Both receivers are registered on every resume.
        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver5,
                new IntentFilter("IS_FORCE_EXIT"));

        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver6,
                new IntentFilter("IS_DELETE"));

        if (CustomDashboardApplication.getVolume(context, "allow_volume") == 1)
            isVolumeEnabled = 1;
        else
            isVolumeEnabled = 0;

        // The foreground check runs 3000 ms after resume. The service is stopped only if the app
        // is still in front at that moment.
        new Handler().postDelayed(() -> {
            if (!Utils.isAppIsInBackground()) {
                stopService(new Intent(context, AppVisibilityService.class));
            }
        }, 3000);

        CustomDashboardApplication.enableBackKey(context);

        // Posted so the list has laid out its first row before position 0 is looked up. If that
        // row is not yet bound, no tooltip is shown.
        recViewSettings.post(() -> {
            View view = recViewSettings.getLayoutManager().findViewByPosition(0);
            View appItem = null;
            if (view != null)
                appItem = view.findViewById(R.id.iv_icon);

            // The application tooltip appears only while isAppClick is neither 1 nor 2 and no
            // tooltip from this screen is showing. Dismissing it stores 1, so it appears once.
            if (CustomDashboardApplication.getInt(context, Consts.isAppClick) != 1) {
                Log.e("CustomDashboardSettings", "run: @2519");
                if (appItem != null && !isSpotLightShown && CustomDashboardApplication.getInt(context, Consts.isAppClick) != 2) {
                    applicationToolTip = new Tooltip.Builder(appItem)
                            .setText("Select Applications From Application List You Want To Add On Dashboard")
                            .setTextColor(getResources().getColor(R.color.white))
                            .setBackgroundColor(getResources().getColor(R.color.colorPrimary))
                            .setPadding(8)
                            .setCancelable(true)
                            .setDismissOnClick(true)
                            .setOnDismissListener(() -> {
                                isSpotLightShown = false;
                                CustomDashboardApplication.setInt(context, Consts.isAppClick, 1);

                                // The login tooltip follows only while the screen is in front.
                                // onPause sets isPause so the chain stops when the user leaves.
                                if (!isPause) {
                                    if (loginToolTip != null && loginToolTip.isShowing()) {
                                        loginToolTip.dismiss();
                                    }
                                    showLoginToolTip();
                                }
                            })
                            .show();
                    isSpotLightShown = true;
                }
            }
        });

        // When logged in, this shows the remote configuration hint, fetches the profile counter
        // with the stored token and turns the button into log out.
        if (CustomDashboardApplication.getInt(context, Consts.is_logged_in) == 1) {
            txLoginStr.setVisibility(View.VISIBLE);
            txLoginStr.setText(Html.fromHtml("Please login to <a href=https://portal.example/>https://portal.example/</a> set config remotely"));
            apiManager.getProfileCounter(CustomDashboardApplication.getString(context, "token"));
            btnLogin.setText(getResources().getString(R.string.log_out));
        } else {
            txLoginStr.setVisibility(View.GONE);
            btnLogin.setText(getResources().getString(R.string.login));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CustomDashboardApplication.isCustomSettingScreenCall = false;
        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver6);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver2);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(fetchAppDetailsReceiver);

        try {
            // The billing client is ended once and cleared, so a second pass skips it. Any failure
            // while ending is only logged.
            if (billingClient != null) {
                billingClient.endConnection();
                billingClient = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Home and menu report false and go to the default handling. Every key not listed here is
     * reported as handled and goes no further.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
                return false;
            case KeyEvent.KEYCODE_MENU:
                return false;
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Volume keys are consumed only while "allow_volume" is 1, read on resume and
                // pause. Otherwise they pass on.
                if (isVolumeEnabled == 1) {
                    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    int currentVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    int maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    try {
                        // The level passed is the current one, so the key press leaves the music
                        // volume where it was.
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVol, maxVol);
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                    return true;
                } else
                    return false;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (isVolumeEnabled == 1) {
                    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    int currentVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    int maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    try {
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVol, maxVol);
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                    return true;
                } else
                    return false;

            default:
                return true;
        }
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while the dashboard is launched, so this screen cannot be left that
        // way.
        if (sessionManager.getIsDashboardLaunch())
            return;
        super.onBackPressed();
    }
}

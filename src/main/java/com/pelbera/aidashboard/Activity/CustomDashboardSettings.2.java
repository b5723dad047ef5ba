package com.pelbera.aidashboard.Activity;
import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.gson.Gson;
import com.elletix.vpnpoc.VPNService;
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
import com.pelbera.aidashboard.Extra.ApkInfoExtractor;
import com.pelbera.aidashboard.Extra.Consts;
import com.pelbera.aidashboard.Extra.DialogLoader;
import com.pelbera.aidashboard.Extra.OnResponseListener;
import com.pelbera.aidashboard.Extra.SerializeObject;
import com.pelbera.aidashboard.Extra.SessionManager;
import com.pelbera.aidashboard.Extra.Utils;
import com.pelbera.aidashboard.Knox.utils.SysUtils;
import com.pelbera.aidashboard.Model.DailyTimerModel;
import com.pelbera.aidashboard.Model.SettingsAppsModel;
import com.pelbera.aidashboard.Model.SettingsModel;
import com.pelbera.aidashboard.R;
import com.pelbera.screenshare.StartStopScreenShare;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class CustomDashboardSettings extends BaseActivity implements SettingsAppsAdapter.OnSettingSelectListner,
        SettingsAdapter.OnSettingSelectListner, UninstallAppsListAdapter.OnAppSelectListener,
        ClearAppsDataListAdapter.OnClearAppSelectListener, PurchasesUpdatedListener, OnResponseListener,
        ScheduleAdapter.OnScheduleSelectListner, ScheduleEventListAdapter.OnEventSelectListner,
        AddedWebShortcutsAdapter.OnShortcutsSelectListener, CallLogsListAdapter.OnCallLogSelectListener,
        WebCookiesListAdapter.OnWebCookieSelectListener, DeletePredefineFileFolderListAdapter.OnDeletePreFileFolderListener,
        DeleteFileFolderListAdapter.OnDeleteFileFolderListener,
        PreDefineListAdapter.OnPreDefineSelectListener,
        FileModelListAdapter.OnSelectListener {

    private Context context;
    public RecyclerView recViewSettings;
    public SettingsAdapter settingsAdapter;
    public ArrayList<SettingsModel> settingsModels;
    LinearLayout llParentMode, llDashBoard, llExit;
    ImageView ivOptions;
    private LinearLayout llPwd;
    long lastWeekTime;
    private ArrayList<DailyTimerModel> dailyTimerModels;

    private Button btnLogin, btnDashBoard;
    private TextView txAppVersion, txLoginStr, txParentMode, txDashboard, txExit;

    long lastMonthTime;
    private EditText edPassword;

    private ImageView ivBtnOne, ivBtnTwo, ivBtnThree, ivBtnFour, ivBtnFive,
            ivBtnSix, ivBtnSeven, ivBtnEight, ivBtnNine, ivBtnZero,
            ivBtnBack, ivBtnOk, ivClose;
    private DialogLoader dialogLoader;
    long todayTime;
    SessionManager sessionManager;
    long yesterdayTime;

    APIManager apiManager;
    public int isllPassword;
    int isHomeApp;
    BroadcastReceiver broadcastReceiver2;
    private AlertDialog d;
    private ActivityResultLauncher<PickVisualMediaRequest> pickMediaLauncher;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_dashboard_settings);
        Log.e("CustomDashboard", "onCreate: CustomDashboardSettings");


        context = this;
        StartStopScreenShare.context = this;
        // Registered in onCreate because AndroidX only accepts result registrations before the
        // activity reaches STARTED. A null uri means the picker was closed with nothing chosen.
        pickMediaLauncher = registerForActivityResult(
                new ActivityResultContracts.PickVisualMedia(),
                uri -> {
                    if (uri != null) {
                        Log.d("CustomDashboardSettings", "Selected URI: " + uri.toString());

                    } else {
                        Log.d("CustomDashboardSettings", "No media selected");
                    }
                });
        // The runtime camera request happens only on Marshmallow and later, and only while the
        // permission is not granted.
        if (Utils.isMarshMallow() && ContextCompat.checkSelfPermission(context,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            requestpermission();
        }

        Log.e("CustomDashboardSettings", "onCreate: CustomDashboardSettings");
        sessionManager = new SessionManager(this);
        todayTime = CustomDashboardApplication.getLong(context, Consts.todayDateLong);
        yesterdayTime = CustomDashboardApplication.getLong(context, Consts.yesterDayLong);
        lastWeekTime = CustomDashboardApplication.getLong(context, Consts.lastWeekLong);
        lastMonthTime = CustomDashboardApplication.getLong(context,Consts.lastMonthLong);
        apiManager = new APIManager(context, this);
        Log.e("CustomDashboardSettings",
                "onCreate: Serial Number : " + CustomDashboardApplication.getString(context, Consts.generated_serial_no));
        // Installed-app and category lookups run only while logged in, i.e. is_logged_in == 1.
        if (CustomDashboardApplication.getInt(context, Consts.is_logged_in) == 1) {
            apiManager.getApplicationList();
            ApkInfoExtractor installedAppsGetter = new ApkInfoExtractor(context);
            installedAppsGetter.GetAllInstalledApkInfo();
            String path = context.getFilesDir().getAbsolutePath();
            new File(path, "appCategory.dat").exists();
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |
                    Intent.FLAG_ACTIVITY_NEW_TASK);

            // Each getAppsCategories call receives the total number of launcher activities along
            // with one package.
            List<ResolveInfo> allApps = context.getPackageManager().queryIntentActivities(intent, 0);
            for (int i = 1; i < allApps.size(); i++) {
                ResolveInfo ri = allApps.get(i);
                ActivityInfo activityInfo = ri.activityInfo;
                String packageName = activityInfo.applicationInfo.packageName;
                ApplicationInfo ai = activityInfo.applicationInfo;
                apiManager.getAppsCategories(packageName, ai, allApps.size());

            }
        }
        dialogLoader = new DialogLoader(context);
        recViewSettings = findViewById(R.id.rec_view_settings);
        recViewSettings.setHasFixedSize(true);
        txAppVersion = findViewById(R.id.tx_app_version);
        txLoginStr = findViewById(R.id.tx_login_str);
        txParentMode = findViewById(R.id.tv_parent_mode);
        txDashboard = findViewById(R.id.tv_dashboard);
        txExit = findViewById(R.id.tv_exit);

        llParentMode = findViewById(R.id.ll_parent_mode);
        llDashBoard = findViewById(R.id.ll_dashboard);
        llExit = findViewById(R.id.ll_exit);
        ivOptions = findViewById(R.id.iv_options);
        edPassword = findViewById(R.id.ed_pwd);
        llPwd = findViewById(R.id.ll_show_pwd);
        ivBtnOne = findViewById(R.id.btn1);
        ivBtnTwo = findViewById(R.id.btn2);
        ivBtnThree = findViewById(R.id.btn3);
        ivBtnFour = findViewById(R.id.btn4);
        ivBtnFive = findViewById(R.id.btn5);
        ivBtnSix = findViewById(R.id.btn6);
        ivBtnSeven = findViewById(R.id.btn7);
        ivBtnEight = findViewById(R.id.btn8);
        ivBtnNine = findViewById(R.id.btn9);
        ivBtnBack = findViewById(R.id.btn_clear);
        ivBtnZero = findViewById(R.id.btn0);
        ivBtnOk = findViewById(R.id.btn_ok);
        ivClose = findViewById(R.id.btn_close);
        // Closing the password pad also resets isHomeApp to 0.
        ivClose.setOnClickListener(v -> {
            isHomeApp = 0;
            llPwd.setVisibility(View.GONE);
        });


        // isllPassword == 0 is the condition for the options menu, exit and dashboard actions. The
        // parent-mode button below does not check it.
        ivOptions.setOnClickListener(v -> {
            if (isllPassword == 0) {
                Point size = new Point();
                getWindowManager().getDefaultDisplay().getSize(size);
                PopupWindow popupWindow = showPopupMenu();
                popupWindow.showAsDropDown(ivOptions, 0, 0);
            }

        });
        llExit.setOnClickListener(v -> {
            if (isllPassword == 0){
                // Parent mode is stored as on before the app exits, so the next launch starts in
                // parent mode.
                sessionManager.setIsParentMode(true);
                Utils.exitApp(CustomDashboardSettings.this);
                try {
                    resetViews();
                    txExit.setTextColor(getResources().getColor(R.color.white));
                    llExit.setBackground(getResources().getDrawable(R.drawable.bg_circle_primary_white_border));

                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }


        });
        llParentMode.setOnClickListener(v -> {
            resetViews();
            txParentMode.setTextColor(getResources().getColor(R.color.white));
            llParentMode.setBackground(getResources().getDrawable(R.drawable.bg_circle_primary_white_border));
            sessionManager.setIsParentMode(true);

        });
        llDashBoard.setOnClickListener(v -> {
            if (isllPassword == 0){
                // The dashboard cannot be opened until the accessibility service is enabled.
                // Otherwise only the popup is shown and this screen stays.
                if (!CustomDashboardApplication.isAccessibilitySettingsEnabled(context)) {
                    String message = "You must have to provide accessibility permission before using Dashboard. It's helpful to track background running applications.";
                    Utils.showAccessibilityPopup(context, message);
                } else {
                    isHomeApp = 1;
                    resetViews();
                    txDashboard.setTextColor(ContextCompat.getColor(context, R.color.white));
                    llDashBoard.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_circle_primary_white_border));
                    // Parent mode is turned off before MainActivity starts. The NEW_TASK |
                    // CLEAR_TASK flags make it the only activity in a fresh task.
                    sessionManager.setIsParentMode(false);
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    try {
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        });

        String versionName = SysUtils.getVersionName(context, context.getApplicationContext().getPackageName());
        txAppVersion.setText("App Version: " + versionName);
        btnLogin = findViewById(R.id.login_btn);
        btnLogin.setOnClickListener(v -> {
            isHomeApp = 1;
            // The choice between login and logout rests on the button's text, which is set from
            // is_logged_in further down. The login string resource must contain "Login" for this
            // test to work.
            if (btnLogin.getText().toString().contains("Login")) {
                startActivity(new Intent(context, Login.class));
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(getResources().getString(R.string.log_out_msg));
                builder.setPositiveButton("Yes", (dialog, which) -> {
                    logoutUser();
                    // The logged-in flag is cleared only after logoutUser() has been called.
                    CustomDashboardApplication.setInt(context, Consts.is_logged_in, 0);
                    d.dismiss();
                });
                builder.setNegativeButton("No", (dialog, which) -> {
                    d.dismiss();
                });
                // Create and show the dialog
                d = builder.create();
                d.setOnShowListener(dialogInterface -> {
                    Button button = d.getButton(DialogInterface.BUTTON_NEUTRAL);
                    button.setAllCaps(false);
                });

                d.show();
            }
        });

        // The password pad appears at start only when all of these hold: opened as the launcher,
        // logged in, and password_at_launch set to 1.
        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().getBoolean(Consts.is_launcher)
                && CustomDashboardApplication.getInt(context, Consts.is_logged_in) == 1
                && CustomDashboardApplication.getInt(context, "password_at_launch") == 1) {

            showPasswordDialog(1);
        }

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).
                requestEmail().build();
        // Recorded on every creation of this screen.
        CustomDashboardApplication.setInt(context, Consts.isSettings, 1);

        btnDashBoard = findViewById(R.id.btn_dash_board);
        btnDashBoard.setOnClickListener(view -> {
            if (isMyLauncherDefault()) {
                finish();

            } else {
                finish();
            }

        });

        settingsModels = new ArrayList<>();
        ArrayList<SettingsAppsModel> controlSettings = new ArrayList<>();
        // Ids match list positions. The uninstall entry exists only on Samsung devices, so website
        // block and app block are ids 7 and 8 there but 6 and 7 elsewhere. Anything keyed by these
        // ids has to allow for both layouts.
        controlSettings.add(0, new SettingsAppsModel(0, R.drawable.ic_new_applications_white, getResources().getString(R.string.applications)));
        controlSettings.add(1, new SettingsAppsModel(1, R.drawable.ic_setting_wallpaper, getResources().getString(R.string.wallpaper)));
        controlSettings.add(2, new SettingsAppsModel(2, R.drawable.ic_lock, getResources().getString(R.string.password)));
        controlSettings.add(3, new SettingsAppsModel(3, R.drawable.ic_setting_timer, getResources().getString(R.string.schedule)));
        controlSettings.add(4, new SettingsAppsModel(4, R.drawable.ic_settings_web_shortcut, getResources().getString(R.string.add_web_shortcut)));
        controlSettings.add(5, new SettingsAppsModel(5, R.drawable.ic_new_settings, getResources().getString(R.string.settings)));
        if (CustomDashboardApplication.isDeviceSamsung()) {
            controlSettings.add(6, new SettingsAppsModel(6, R.drawable.ic_setting_uninstall, getResources().getString(R.string.uninstall)));
            controlSettings.add(7, new SettingsAppsModel(7, R.drawable.ic_disable_recent_button, getString(R.string.website_block)));
            controlSettings.add(8, new SettingsAppsModel(8, R.drawable.ic_new_applications_white, getString(R.string.app_block)));

        } else {
            controlSettings.add(6, new SettingsAppsModel(6, R.drawable.ic_disable_recent_button, getString(R.string.website_block)));
            controlSettings.add(7, new SettingsAppsModel(7, R.drawable.ic_new_applications_white, getString(R.string.app_block)));
        }


        ArrayList<SettingsAppsModel> dataAnalytics = new ArrayList<>();
        dataAnalytics.add(0, new SettingsAppsModel(0, R.drawable.ic_setting_application_analytics, getResources().getString(R.string.app_analytics)));

        ArrayList<SettingsAppsModel> generalSettings = new ArrayList<>();
        generalSettings.add(0, new SettingsAppsModel(0, R.drawable.ic_setting_contact_us, getResources().getString(R.string.contact_us)));
        generalSettings.add(1, new SettingsAppsModel(1, R.drawable.ic_setting_rate_us, getResources().getString(R.string.rate_us)));
        generalSettings.add(2, new SettingsAppsModel(2, R.drawable.ic_setting_share, getResources().getString(R.string.share)));
        generalSettings.add(3, new SettingsAppsModel(3, R.drawable.ic_shopping, "My Plans"));

        // Section order is fixed: controls, data analytics, general.
        settingsModels.add(0, new SettingsModel(getResources().getString(R.string.controls), controlSettings));
        settingsModels.add(1, new SettingsModel(getResources().getString(R.string.data_analytics), dataAnalytics));
        settingsModels.add(2, new SettingsModel(getResources().getString(R.string.genral), generalSettings));
        recViewSettings.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        dailyTimerModels = new ArrayList<>();
        settingsAdapter = new SettingsAdapter(context, settingsModels, this);
        recViewSettings.setAdapter(settingsAdapter);
        dailyTimerModels = new ArrayList<>();
        // Index 0 is the "Select Time" placeholder with a zero duration. Every other id equals its
        // list index and pairs a count with its unit, e.g. id 5 is 1 HOURS.
        dailyTimerModels.add(0, new DailyTimerModel(0, "--- Select Time ---", TimeUnit.SECONDS, 0L));
        dailyTimerModels.add(1, new DailyTimerModel(1, "5 Min", TimeUnit.MINUTES, 5L));
        dailyTimerModels.add(2, new DailyTimerModel(2, "10 Min", TimeUnit.MINUTES, 10L));
        dailyTimerModels.add(3, new DailyTimerModel(3, "15 Min", TimeUnit.MINUTES, 15L));
        dailyTimerModels.add(4, new DailyTimerModel(4, "30 Min", TimeUnit.MINUTES, 30L));
        dailyTimerModels.add(5, new DailyTimerModel(5, "1 Hours", TimeUnit.HOURS, 1L));
        dailyTimerModels.add(6, new DailyTimerModel(6, "2 Hours", TimeUnit.HOURS, 2L));
        dailyTimerModels.add(7, new DailyTimerModel(7, "4 Hours", TimeUnit.HOURS, 4L));
        dailyTimerModels.add(8, new DailyTimerModel(8, "8 Hours", TimeUnit.HOURS, 8L));
        dailyTimerModels.add(9, new DailyTimerModel(9, "12 Hours", TimeUnit.HOURS, 12L));
        dailyTimerModels.add(10, new DailyTimerModel(10, "16 Hours", TimeUnit.HOURS, 16L));
        dailyTimerModels.add(11, new DailyTimerModel(11, "20 Hours", TimeUnit.HOURS, 20L));
        dailyTimerModels.add(12, new DailyTimerModel(12, "24 Hours", TimeUnit.HOURS, 24L));

        // dailyTimer.dat is rewritten on every onCreate with this fixed list. A null or empty
        // serialization still writes the file, just with empty content.
        String strOperationPur = SerializeObject.objectToString(dailyTimerModels);
        if (strOperationPur != null && !strOperationPur.equalsIgnoreCase("")) {
            SerializeObject.WriteSettings(context, strOperationPur, "dailyTimer.dat");
        } else {
            SerializeObject.WriteSettings(context, "", "dailyTimer.dat");
        }

        if (CustomDashboardApplication.getInt(context, Consts.is_logged_in) == 1) {
            btnLogin.setText(getResources().getString(R.string.log_out));
        } else {
            btnLogin.setText(getResources().getString(R.string.login));
        }

        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver2, new
                IntentFilter(Consts.isServerUpdated));

        // A stored wallpaper path equal to the default wallpaper path is cleared, so only a custom
        // image stays in "image_file".
        if (!TextUtils.isEmpty(CustomDashboardApplication.getString(context, "image_file")) &&
                CustomDashboardApplication.getString(context, "image_file").equalsIgnoreCase(Consts.defaultWallpaperPath)) {
            CustomDashboardApplication.setString(context, "image_file", "");
        }


        // Recomputed on every onCreate, so the stored status always follows the system's current
        // default launcher.
        if (CustomDashboardApplication.isMyLauncherDefault(context)) {
            CustomDashboardApplication.setInt(context, Consts.set_as_home_app_status, 1);
        } else {
            CustomDashboardApplication.setInt(context, Consts.set_as_home_app_status, 0);
        }
        // Runs only when the device is not Samsung-activated and this app is not the default
        // launcher. The current default's package name picks the route: a vendor settings screen
        // for the two named launchers, otherwise the generic home chooser.
        if (!CustomDashboardApplication.isDeviceSamsungActivated()
                && !CustomDashboardApplication.isMyLauncherDefault(context)) {
            CustomDashboardApplication.setInt(context, Consts.set_as_home_app_status, 0);
            if (CustomDashboardApplication.isMyLauncherDefaultstr(context).contains("oppo.launcher")) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_HOME_SETTINGS);
                startActivity(intent);
            } else if (CustomDashboardApplication.isMyLauncherDefaultstr(context).contains("huawei.android.launcher")) {
                Intent intent = new Intent("com.android.settings.PREFERRED_SETTINGS");
                startActivity(intent);
            } else {
                // Briefly enable a dummy home activity so the system shows the home app chooser
                PackageManager packageManager = context.getPackageManager();
                ComponentName componentName = new ComponentName(context, FakeActivity.class);
                packageManager.setComponentEnabledSetting(componentName,
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                Intent selector = new Intent(Intent.ACTION_MAIN);
                selector.addCategory(Intent.CATEGORY_HOME);

                try {
                    startActivity(selector);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Puts the dummy home component back to its manifest state straight after the
                // chooser is started, so it is enabled only for the span of that one startActivity
                // call.
                packageManager.setComponentEnabledSetting(componentName,
                        PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
            }

        }

        // The VPN service is stopped each time this screen is created. Any failure is logged and
        // creation continues.
        try {
            VPNService.Companion.stopService();
        } catch (Exception e) {
            e.printStackTrace();
        }

        List<String> appUsageDates = sessionManager.getAppUsageDates();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        String currentDate = sdf.format(new Date());
        // The stored list holds distinct "dd-MM-yyyy" days on which this screen was opened.
        // Example: after opens on 01-05, 02-05, 03-05 and 04-05 the list has four entries, and the
        // next open shows the plan screen and clears the list.
        if (appUsageDates != null && appUsageDates.size() > 0) {
            if (appUsageDates.size() >= 4) {
                Intent appLockIntent = new Intent(context, SubscriptionPlanInfoActivity.class);
                appLockIntent.putExtra(Consts.from_settings, true);
                appLockIntent.putExtra(Consts.is_launcher, false);
                startActivity(appLockIntent);
                // An empty string restarts the day count from zero.
                sessionManager.setAppUsageDatesList("");
            } else {
                // Repeated opens on the same day add nothing, so only distinct days count toward
                // the limit.
                if (!appUsageDates.contains(currentDate)) {
                    appUsageDates.add(currentDate);
                    String json = new Gson().toJson(appUsageDates);
                    sessionManager.setAppUsageDatesList(json);
                }
            }
        } else {
            appUsageDates.add(currentDate);
            String json = new Gson().toJson(appUsageDates);
            sessionManager.setAppUsageDatesList(json);
        }

        // The overlay permission prompt is shown only while the app cannot draw over other apps.
        if (!Settings.canDrawOverlays(context)) {
            Utils.showOverlayPermissionPopup(context);
        }
        CustomDashboardApplication.enableBackKey(context);
    }

}

package com.pelbera.aidashboard.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.elletix.vpnpoc.VPNService;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import com.pelbera.aidashboard.Extra.APIManager;
import com.pelbera.aidashboard.Extra.ApkInfoExtractor;
import com.pelbera.aidashboard.Extra.CountdownTimer;
import com.pelbera.aidashboard.Extra.Consts;
import com.pelbera.aidashboard.Extra.DialogLoader;
import com.pelbera.aidashboard.Extra.NetConnectivity;
import com.pelbera.aidashboard.Extra.OnResponseListener;
import com.pelbera.aidashboard.Extra.RetrofitExtra;
import com.pelbera.aidashboard.Extra.RetrofitService;
import com.pelbera.aidashboard.Extra.SerializeObject;
import com.pelbera.aidashboard.Extra.SessionManager;
import com.pelbera.aidashboard.Extra.Utils;
import com.pelbera.aidashboard.Knox.startup.AdminReceiver;
import com.pelbera.aidashboard.Knox.startup.SuperLockState;
import com.pelbera.aidashboard.Knox.utils.SysUtils;
import com.pelbera.aidashboard.Model.AddedWebShortcutModel;
import com.pelbera.aidashboard.Model.AdvanceSettingsModel;
import com.pelbera.aidashboard.Model.AppModel;
import com.pelbera.aidashboard.Model.ApplicationTimerModel;
import com.pelbera.aidashboard.Model.CallLogsModel;
import com.pelbera.aidashboard.Model.DailyTimerModel;
import com.pelbera.aidashboard.Model.DateSelectionModel;
import com.pelbera.aidashboard.Model.FileModel;
import com.pelbera.aidashboard.Model.PredefineFoldersModel;
import com.pelbera.aidashboard.Model.ProfileData;
import com.pelbera.aidashboard.Model.ScheduleDaysModel;
import com.pelbera.aidashboard.Model.ScheduleEventModel;
import com.pelbera.aidashboard.Model.SelectedFileFolderModel;
import com.pelbera.aidashboard.Model.SettingsAppsModel;
import com.pelbera.aidashboard.Model.SettingsModel;
import com.pelbera.aidashboard.Model.SubSelectedFileFolderModel;
import com.pelbera.aidashboard.Model.WipeButtonsModel;
import com.pelbera.aidashboard.R;
import com.pelbera.aidashboard.Service.AppVisibilityService;
import com.pelbera.screenshare.MediaProjectionService;
import com.pelbera.screenshare.SignallingClient;
import com.pelbera.screenshare.StartStopScreenShare;
import com.tooltip.Tooltip;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Settings screen that acts as the listener for every list adapter it shows, for billing purchase
 * updates and for API responses, so all of those callbacks arrive on this one instance.
 */
public class CustomDashboardSettings extends BaseActivity implements SettingsAppsAdapter.OnSettingSelectListner,
        SettingsAdapter.OnSettingSelectListner,
        UninstallAppsListAdapter.OnAppSelectListener, ClearAppsDataListAdapter.OnClearAppSelectListener,
        PurchasesUpdatedListener, OnResponseListener, ScheduleAdapter.OnScheduleSelectListner,
        ScheduleEventListAdapter.OnEventSelectListner, AddedWebShortcutsAdapter.OnShortcutsSelectListener,
        CallLogsListAdapter.OnCallLogSelectListener,
        WebCookiesListAdapter.OnWebCookieSelectListener, DeletePredefineFileFolderListAdapter.OnDeletePreFileFolderListener,
        DeleteFileFolderListAdapter.OnDeleteFileFolderListener, PreDefineListAdapter.OnPreDefineSelectListener,
        FileModelListAdapter.OnSelectListener {

    /**
     * Request codes must stay distinct from PICKFILE_REQUEST_CODE, REQUEST_CAMERA and SELECT_FILE
     * so each returned result can be told apart.
     */
    private static final int CODE_DRAW_OVER_OTHER_APP_PERMISSION = 2084;
    private static final int PICKFILE_REQUEST_CODE = 100;
    private static final String TAG = CustomDashboardSettings.class.getSimpleName();
    public UninstallAppsListAdapter uninstallAppsListAdapter;
    public ClearAppsDataListAdapter clearAppsDataListAdapter;
    public ScheduleEventListAdapter scheduleEventListAdapter;
    public CallLogsListAdapter callLogsListAdapter;
    public WebCookiesListAdapter webCookiesListAdapter;
    public DeleteFileFolderListAdapter deleteFileFolderListAdapter;
    public DeletePredefineFileFolderListAdapter preDeleteFileFolderListAdapter;
    public PreDefineListAdapter preDefineListAdapter;
    public FileModelListAdapter fileModelListAdapter;
    public RecyclerView recViewSettings;
    public ArrayList<SettingsModel> settingsModels;
    public SettingsAdapter settingsAdapter;
    public int isPinPadShown;
    Tooltip applicationToolTip;
    Tooltip loginToolTip;
    APIManager apiManager;
    SessionManager sessionManager;
    private Context context;
    private DialogLoader dialogLoader;
    ImageView ivUpFolder, ivOptions;
    ArrayList<FileModel> fileManagerFilesList;
    ArrayList<PredefineFoldersModel> predefineFoldersModels;
    File dir;

    ImageView ivFileManagerSelectAll, ivUninstallSelectAll, ivClearAppsDataSelectAll,
            ivCallLogsSelectAll, ivWebCookieSelectAll,
            ivDeleteFileSelectAll;

    private final String URL_REGEX = "((http?|https|ftp|file)://)?(([Ww]){3}.)?[a-zA-Z0-9]+\\.[a-zA-Z]+";
    private ArrayList<AppModel> tempList;
    private String purchaseToken = "";
    private String purchaseTime = "";
    private ImageView ivBtnZero, ivBtnOne, ivBtnTwo, ivBtnThree, ivBtnFour, ivBtnFive, ivBtnSix, ivBtnSeven, ivBtnEight, ivBtnNine, ivBtnOk, ivClose;
    private Button btnLogin, btnDashBoard;
    LinearLayout llDashBoard, llExit, llParentMode;
    private EditText edPassword;
    private TextView txLoginStr, txDashboard, txCurrentPath, txAppVersion, txExit, txParentMode;
    boolean isShowAllSelected = false;
    /**
     * One select-all flag per list. Each pairs with the matching checkbox ImageView and is reset
     * by that list's row-select callback.
     */
    boolean isSelectAllSelected = false;

    boolean isShowAllClearDataSelected = false;
    boolean isSelectAllClearDataSelected = false;

    boolean  isSelectAllCallLogsSelected = false;
    boolean  isSelectAllWebCookiesSelected = false;
    boolean  isSelectAllDeleteFileSelected = false;
    boolean isSelectAllFileManagerSelected = false;
    /**
     * When true, a logout that gets a 200 response also calls Utils.exitApp; that logout then sets
     * it back to false.
     */
    boolean isProfileDeleted = false;

    private ArrayList<AppModel> systemAppsModels;
    private ArrayList<AppModel> uninstallAppList;
    private ArrayList<AppModel> webCookiesModels;
    /**
     * Candidate files and folders for deletion. Only entries whose isSelected() is true are
     * removed by deleteFileFolders().
     */
    ArrayList<SelectedFileFolderModel> deleteFileFolderModels;
    ArrayList<SelectedFileFolderModel> selectedDeleteFilesModels;

    ArrayList<SelectedFileFolderModel> preDeleteFileFolderModels;
    ArrayList<SelectedFileFolderModel> selectedFilePaths;

    ArrayList<AppModel> appModels;

    private ArrayList<DailyTimerModel> dailyTimerModels;
    private ArrayList<ScheduleEventModel> scheduleEventModels;
    private ArrayList<DateSelectionModel> selectedTypeList;
    /**
     * Ids of the checked schedule days, kept in step with the selected flags in scheduleDaysModels
     * by OnSelectDay.
     */
    private ArrayList<Integer> selectedDays;
    /**
     * Created up front so day selections can be added without a null check.
     */
    private JsonArray selectedDaysArray = new JsonArray();
    private ArrayList<AppModel> clearAppsDataList;
    private ArrayList<ScheduleDaysModel> scheduleDaysModels;
    private ArrayList<CallLogsModel> callLogsModels;
    private ArrayList<AddedWebShortcutModel> addedWebShortCutsModels;
    private AddedWebShortcutsAdapter addedWebSiteShortcutAdapter;
    private AppCompatDialog alertDialogSettings, alertDialogPassword, alertDialogUninstall, alertDialogLoggedIn,
            alertDialogGoogleLoggedIn, alertCallLogsDialog, alertClearAppsData, alertClearWebCookies,
            alertDeleteFIleFolderDialog, alertDeleteFileDetailsDialog, alertDialogImportExport,
            alertDialogMarketPlace, alertDialogLabels, alertDialogSetTimer, alertDialogClockSetting,
            alertDialogAllowCalls, alertDialogDisableRecentsButton, alertDialogAdvanceSettings, alertFileManagerDialog,
            alertDialogCallSmsLogs, alertDialogAddWebShortcut, alertDialogShowShortCut, alertDialogSecureBrowser, alertVolumeControl, alertDialogAppInfo, alertDialogAddEvent,
            alertDialogPwd, errorDialog, alertSelectImage;
    private AlertDialog alertMessage, alertExitDialog, alertLogoutDialog, confirmDialog;
    private RecyclerView recUninstallAppsView, recClearAppsDataView, recWebCookieView, recScheduleEvent,  recDeleteFileFolderView, recFileListRecView;
    private RecyclerView recCallLogsView, recAddedShortcuts, recPredefineDeleteFileFolderView, recPreFileRecView;
    private ScheduleAdapter scheduleAdapter;
    private final int REQUEST_CAMERA = 0, SELECT_FILE = 1;
    private int selectedOption;
    private int deleteFileSelection = 0;
    private ImageView ivBtnBack;
    private LinearLayout llPwd, llDeleteFileDetails, llFetchingApps;
    private int incorrectPinTapCount = 0;

    private String dirPath = "", parentDirPath = "", selectedPath;
    private EditText edPath;
    private int selectedMethod, isVolumeEnabled;
    private Uri profileImageURI = null;
    private String profileImageString;
    private String userChoosenTask;
    private BufferedReader br;
    private int isExportType;
    Integer request = 0;
    int isHomeApp = 1;
    private BillingClient billingClient;
    private final int count = 0;
    /**
     * Cutoff instants in milliseconds since the epoch, used both for the spinner labels and for
     * the call filters.
     * Epoch-millisecond lower bounds for the delete-file filters, used for types 1 to 4. They are
     * read as they stand when a folder is scanned, so they must be set first; at their default of
     * 0, every entry with a positive timestamp passes.
     */
    long todayTime = 0;
    long yesterdayTime= 0;
    long lastWeekTime = 0;
    long lastMonthTime = 0;
    boolean isSpotLightShown = false;
    boolean isPause = false;
    StringBuilder mainSb = new StringBuilder();
    List<ResolveInfo> resolveInfoList;
    private GoogleApiClient mGoogleApiClient;
    AlertDialog.Builder alertMessageDialog;
    /**
     * Hides the loader only when the reported count equals the size of resolveInfoList, so partial
     * progress broadcasts leave it showing.
     */
    BroadcastReceiver fetchAppDetailsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // A missing extra reads as 0, which only matches when resolveInfoList is empty.
                if (intent.getIntExtra(Consts.local_apps_count, 0) == CustomDashboardSettings.this.resolveInfoList.size()) {
                    CustomDashboardSettings.this.dialogLoader.hideProgressDialog();
                }
            }
        }
    };

    /**
     * Asks the server for the profile counter again when another component signals a server
     * update.
     */
    BroadcastReceiver serverUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {

                // Only the value 1 triggers the refresh; a missing extra defaults to 0 and is
                // ignored.
                if(intent.getIntExtra(Consts.serverUpdate, 0) == 1){
                    // Uses the token stored in the application's preferences, so the call carries
                    // whatever token was saved last.
                    CustomDashboardSettings.this.apiManager.getProfileCounter(
                            CustomDashboardApplication.getString(context, "token"));
                }
            }
        }
    };

    /**
     * Closes the app when a force-exit broadcast arrives.
     */
    BroadcastReceiver forceExitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {

                // Exits only on exactly 1; any other value, including a missing extra, leaves the
                // app running.
                if(intent.getIntExtra(Consts.force_exit, 0) == 1){
                    Utils.exitApp(CustomDashboardSettings.this);

                }
            }
        }
    };

    /**
     * Handles removal of the child profile by logging out, releasing device lockdown and then
     * prompting to uninstall the app.
     */
    BroadcastReceiver deleteChildReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {

                if(intent.getIntExtra(Consts.delete_child, 0) == 1){
                    // exit device and clear user details
                    isProfileDeleted = true;
                    logoutUser();
                    // Lockdown teardown runs only on Samsung-activated devices: leave kiosk,
                    // re-allow the status bar, then disable admin, all before the uninstall prompt
                    // opens.
                    if(CustomDashboardApplication.isDeviceSamsungActivated()){
                        CustomDashboardApplication.exitSamsungKiosk(CustomDashboardSettings.this);
                        SuperLockState.getInstance(CustomDashboardSettings.this).allowStatusBar(true);
                        adminDisable();
                    }
                    // ACTION_DELETE with a package URI opens the system uninstall prompt for this
                    // package; the user still has to confirm it.
                    Intent uninstallIntent = new Intent(Intent.ACTION_DELETE);
                    uninstallIntent.setData(Uri.parse("package:com.pelbera.aidashboard"));
                    startActivity(uninstallIntent);
                }
            }
        }
    };

    private ActivityResultLauncher<PickVisualMediaRequest> pickMediaLauncher;
    /**
     * Stays empty until assigned, and whatever it holds when permission is granted is what the
     * screen share receives.
     */
    String portNumber = "";
    /**
     * Registered while fields are initialised because an activity result launcher must be
     * registered before the activity is started, or registration throws.
     */
    ActivityResultLauncher<Intent> mediaProjectionResultLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        // A denied or cancelled projection request does nothing, so screen share
                        // never starts without a granted result.
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Log.e(TAG, "Screen Share Started.");
                            // Hand the granted projection result to the screen share and start it
                            StartStopScreenShare.mMediaProjectionPermissionResultCode = result.getResultCode();
                            StartStopScreenShare.mMediaProjectionPermissionResultData = result.getData();
                            StartStopScreenShare.context = context;
                            StartStopScreenShare.portNumber = portNumber;
                            // Called only after the result code, data, context and port have all
                            // been set above.
                            StartStopScreenShare.start();
                        }
                    }
            );
    /**
     * Chooses what a date picked in showTimePickerDialog applies to. Values 0 to 4 are handled;
     * any other value only stores customDateLong.
     */
    private int currentWipeSelection;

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
                        onActivityResult(SELECT_FILE, RESULT_OK, new Intent().setData(uri));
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
            resolveInfoList = allApps;
            for (int i = 0; i < allApps.size(); i++) {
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


        // isPinPadShown == 0 is the condition for the options menu, exit and dashboard actions. The
        // parent-mode button below does not check it.
        ivOptions.setOnClickListener(v -> {
            if (isPinPadShown == 0) {
                Point size = new Point();
                getWindowManager().getDefaultDisplay().getSize(size);
                PopupWindow popupWindow = showPopupMenu();
                popupWindow.showAsDropDown(ivOptions, 0, 0);
            }

        });
        llExit.setOnClickListener(v -> {
            if (isPinPadShown == 0){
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
            if (isPinPadShown == 0){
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
                    confirmDialog.dismiss();
                });
                builder.setNegativeButton("No", (dialog, which) -> {
                    confirmDialog.dismiss();
                });
                // Create and show the dialog
                confirmDialog = builder.create();
                confirmDialog.setOnShowListener(dialogInterface -> {
                    Button button = confirmDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                    button.setAllCaps(false);
                });

                confirmDialog.show();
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
        String dailyTimersStr = SerializeObject.objectToString(dailyTimerModels);
        if (dailyTimersStr != null && !dailyTimersStr.equalsIgnoreCase("")) {
            SerializeObject.WriteSettings(context, dailyTimersStr, "dailyTimer.dat");
        } else {
            SerializeObject.WriteSettings(context, "", "dailyTimer.dat");
        }

        if (CustomDashboardApplication.getInt(context, Consts.is_logged_in) == 1) {
            btnLogin.setText(getResources().getString(R.string.log_out));
        } else {
            btnLogin.setText(getResources().getString(R.string.login));
        }

        LocalBroadcastManager.getInstance(context).registerReceiver(serverUpdateReceiver, new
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
            if (CustomDashboardApplication.getCurrentHomePackage(context).contains("oppo.launcher")) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_HOME_SETTINGS);
                startActivity(intent);
            } else if (CustomDashboardApplication.getCurrentHomePackage(context).contains("huawei.android.launcher")) {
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

    /*
     * Settings screen activity. It builds its pop-up dialogs in code and receives item callbacks from
     * the list adapters it implements listeners for.
     */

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

            String strAdvanceSettings = SerializeObject.ReadSettings(context, "advanceSettings.dat");

            // A missing or empty file, or content that is not an ArrayList, leaves the list empty
            // so the defaults below are used.
            if (strAdvanceSettings != null && !strAdvanceSettings.equalsIgnoreCase("")) {
                Object object = SerializeObject.stringToObject(strAdvanceSettings);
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
            String strWipeData = SerializeObject.ReadSettings(context, "wipeData.dat");

            if (strWipeData != null && !strWipeData.equalsIgnoreCase("")) {
                Object object = SerializeObject.stringToObject(strWipeData);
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
                View advanceSettingsView = LayoutInflater.from(context).inflate(R.layout.item_advance_settings, llAdvanceSettings, false);
                final TextView textView = advanceSettingsView.findViewById(R.id.tx_advance_settings);
                final CheckBox checkBox = advanceSettingsView.findViewById(R.id.iv_advance_settings);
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
                llAdvanceSettings.addView(advanceSettingsView);
            }

            llWipe.removeAllViews();
            // A tap on the row opens the dialog for that wipe type. The checkbox only marks the
            // item as selected.
            for (int i = 0; i < wipeSettingsModels.size(); i++) {
                View dataWipeView = LayoutInflater.from(context).inflate(R.layout.item_data_wipe, llWipe, false);
                final TextView textView = dataWipeView.findViewById(R.id.tx_advance_settings);
                final CheckBox checkBox = dataWipeView.findViewById(R.id.iv_advance_settings);
                textView.setText(wipeSettingsModels.get(i).getSettingName());
                checkBox.setChecked(wipeSettingsModels.get(i).isSelected());
                final int index = i;
                dataWipeView.setOnClickListener(view -> {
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
                llWipe.addView(dataWipeView);
            }

            // Effectively final copies for the button lambda, since both lists may have been
            // reassigned.
            ArrayList<AdvanceSettingsModel> finalAdvanceSettings = advanceSettings;
            ArrayList<WipeButtonsModel> finalWipeSettingsModels = wipeSettingsModels;
            btnAction.setOnClickListener(view -> {
                // Read when the button is clicked, so the tab chosen last decides what is saved.
                if (selectedOption == 0) {
                    for (int i = 0; i < finalAdvanceSettings.size(); i++) {
                        if (finalAdvanceSettings.get(i).isChecked())
                            Log.e("AdvanceSettings", finalAdvanceSettings.get(i).getAdvanceSettingName() + ":" + finalAdvanceSettings.get(i).isChecked());
                        else
                            Log.e("AdvanceSettings", finalAdvanceSettings.get(i).getAdvanceSettingName() + ":" + finalAdvanceSettings.get(i).isChecked());

                    }
                    String jsonString = SerializeObject.objectToString(finalAdvanceSettings);
                    // If serialization yields null or an empty string, an empty file is written.
                    // The next build then treats it as nothing saved and falls back to the
                    // defaults.
                    if (jsonString != null && !jsonString.equalsIgnoreCase(""))
                        SerializeObject.WriteSettings(context, jsonString, "advanceSettings.dat");
                    else SerializeObject.WriteSettings(context, "", "advanceSettings.dat");

                    // The settings file is written before this call.
                    apiManager.checkPaymentStatus();

                } else if (selectedOption == 1) {

                    for (int i = 0; i < finalWipeSettingsModels.size(); i++) {
                        if (finalWipeSettingsModels.get(i).isSelected())
                            Log.e("WipeData", finalWipeSettingsModels.get(i).getSettingName() + ":" + finalWipeSettingsModels.get(i).isSelected());
                        else
                            Log.e("WipeData", finalWipeSettingsModels.get(i).getSettingName() + ":" + finalWipeSettingsModels.get(i).isSelected());
                    }

                    String jsonString = SerializeObject.objectToString(finalWipeSettingsModels);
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

            // performClick runs selectDataWipeOption right away, so selectedOption becomes 1 and
            // replaces the 0 set above. The action button then saves the wipe list unless
            // something else changes selectedOption.
            llWipeData.setOnClickListener(view -> selectDataWipeOption(llAdvanceSettings, view_system_settings, llDataWipe, wipe_data_view, button_action, view));
            llWipeData.performClick();
            llSystemSetting.setVisibility(View.GONE);
            llWipeData.setLayoutParams(layoutParams);

            ArrayList<AdvanceSettingsModel> advanceSettingsModelArrayList = new ArrayList<>();
            String strAdvanceSettings = SerializeObject.ReadSettings(context, "advanceSettings.dat");
            // A missing or empty advanceSettings.dat gives an empty list, and the defaults below
            // fill it.
            if (strAdvanceSettings != null && !strAdvanceSettings.equalsIgnoreCase("")) {
                Object object = SerializeObject.stringToObject(strAdvanceSettings);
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
            String strWipeData = SerializeObject.ReadSettings(context, "wipeData.dat");
            if (strWipeData != null && !strWipeData.equalsIgnoreCase("")) {
                Object object = SerializeObject.stringToObject(strWipeData);
                if (object instanceof ArrayList<?>) {
                    wipeButtonsModelArrayList = (ArrayList<WipeButtonsModel>) object;
                }
            }
            if (wipeButtonsModelArrayList.size() > 0) {
            } else {
                // Samsung gets four rows. Otherwise the only row is delete file/folder, at index 0,
                // as the row routing below expects.
                if (CustomDashboardApplication.isDeviceSamsung()) {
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
                TextView txSettingName = viewSettings.findViewById(R.id.tx_advance_settings);
                CheckBox checkBox = viewSettings.findViewById(R.id.iv_advance_settings);
                txSettingName.setText(advanceSettingsModelArrayList.get(i).getAdvanceSettingName());
                // The box is set before the listener is attached, so filling it in does not fire
                // the listener.
                checkBox.setChecked(advanceSettingsModelArrayList.get(i).isChecked());
                // The lambda needs an effectively final copy of the loop index. The row stays
                // bound to this list position.
                int position = i;
                checkBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                    if (isChecked) {
                        finalAdvanceSettingsModels.get(position).setChecked(true);
                        finalAdvanceSettingsModels.get(position).setStatus(1);
                    } else {
                        finalAdvanceSettingsModels.get(position).setChecked(false);
                        finalAdvanceSettingsModels.get(position).setStatus(0);
                    }
                });
                llAdvanceSettings.addView(viewSettings);
            }

            llDataWipe.removeAllViews();
            for (int i = 0; i < wipeButtonsModelArrayList.size(); i++) {
                View viewSettings = LayoutInflater.from(context).inflate(R.layout.item_data_wipe, llDataWipe, false);
                TextView txSettingName = viewSettings.findViewById(R.id.tx_advance_settings);
                CheckBox checkBox = viewSettings.findViewById(R.id.iv_advance_settings);
                txSettingName.setText(wipeButtonsModelArrayList.get(i).getSettingName());
                // The stored state is set before the listener is attached, so the initial value is
                // not seen as a user change.
                checkBox.setChecked(wipeButtonsModelArrayList.get(i).isSelected());
                int position = i;
                viewSettings.setOnClickListener(rowView -> {
                    // Routing goes by row position, not by model id. Index 0 is uninstall only
                    // when the device check passes. Otherwise it opens the delete file/folder
                    // dialog, which is the single row built in the non-activated case.
                    if (position == 0) {/*Un-Install App*/
                        currentWipeSelection = 0;
                        if (CustomDashboardApplication.isDeviceSamsung()) {
                            showUnInstallDialog();
                        } else {
                            showDeleteFileFolderDialog();
                        }
                    } else if (position == 1) {/*Clean Apps Data*/
                        currentWipeSelection = 1;
                        showClearAppsDataDialog();
                    } else if (position == 2) {/*Delete File-Folder*/
                        currentWipeSelection = 2;
                        showDeleteFileFolderDialog();
                    } else if (position == 3) {/*Clean Web Cookies*/
                        currentWipeSelection = 3;
                        showWebCookieDialog();
                    } else if (position == 4) {
                        currentWipeSelection = 4;
                        showWebCookieDialog();
                    }
                });
                // Ticking a box only changes the in-memory model. Nothing is stored until the
                // action button is pressed.
                checkBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                    if (isChecked) {
                        finalWipeButtonsModels.get(position).setSelected(true);
                        finalWipeButtonsModels.get(position).setStatus(1);
                    } else {
                        finalWipeButtonsModels.get(position).setSelected(false);
                        finalWipeButtonsModels.get(position).setStatus(0);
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
                        String advanceSettingsString = SerializeObject.objectToString(finalAdvanceSettingsModels);
                        if (advanceSettingsString != null && !advanceSettingsString.equalsIgnoreCase("")) {
                            SerializeObject.WriteSettings(context, advanceSettingsString, "advanceSettings.dat");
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
    void selectDataWipeOption(LinearLayout llAdvanceSettings, View view_system_settings, LinearLayout llDataWipe, View wipe_data_view, Button button_action, View view) {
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
            if (getCurrentHomePackage().contains("oppo" + ".launcher")) {
                Intent i = new Intent();
                i.setAction(Settings.ACTION_HOME_SETTINGS);
                startActivity(i);
            } else {
                if (getCurrentHomePackage().contains("huawei.android.launcher")) {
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
                startActivityForResult(i, PICKFILE_REQUEST_CODE);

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

    public void exportExternalStorage(String storageName) {

        boolean isMounted = Environment.getExternalStorageState().equals("mounted");
        boolean isRemovable = Environment.isExternalStorageRemovable();

        if (isRemovable && isMounted) {
            File folder = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.folder_name));
            if (!folder.exists()) {
                folder.mkdirs();
            }

            Gson gson = new GsonBuilder().create();
            ArrayList<AppModel> appList = new ArrayList();
            String settingsStr = SerializeObject.ReadSettings(context, "history.dat");
            if (settingsStr != null && !settingsStr.equalsIgnoreCase("")) {
                Object historyObject = SerializeObject.stringToObject(settingsStr);
                if (historyObject instanceof ArrayList) {
                    appList = (ArrayList) historyObject;
                }
            }

            JSONArray analyticsArray = new JSONArray();
            ArrayList<ApplicationTimerModel> timerList = new ArrayList();
            settingsStr = SerializeObject.ReadSettings(context, "appanalytics.dat");
            if (settingsStr != null && !settingsStr.equalsIgnoreCase("")) {
                Object analyticsObject = SerializeObject.stringToObject(settingsStr);
                if (analyticsObject instanceof ArrayList) {
                    timerList = (ArrayList) analyticsObject;
                    Collections.sort(timerList, (o1, o2) -> o1.getEndTime().compareTo(o2.getEndTime()));
                }
            }

            if (timerList.size() > 0) {
                // Any failure stops collecting further entries
                try {
                    for (int j = 0; j < timerList.size(); j++) {
                        JSONObject analyticsEntry = new JSONObject();
                        analyticsEntry.put(Consts.package_name, timerList.get(j).getAppPackageName());
                        analyticsEntry.put(Consts.app_name_str, timerList.get(j).getAppName());
                        SimpleDateFormat  storedDateFormat = new SimpleDateFormat("dd-MMMM-yyyy");

                        Date date = null;
                        try {
                            date = storedDateFormat.parse(timerList.get(j).getDate());
                        }catch (Exception  e){
                            e.printStackTrace();
                        }
                        SimpleDateFormat exportDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        String openDate = exportDateFormat.format(date);
                        analyticsEntry.put(Consts.open_date, openDate);
                        analyticsEntry.put(Consts.start_time, timerList.get(j).getStartTime());
                        analyticsEntry.put(Consts.end_time, timerList.get(j).getEndTime());
                        analyticsEntry.put(Consts.usage_time, calculateMinutes(timerList.get(j).getStartTime(),timerList.get(j).getEndTime()));
                        analyticsArray.put(analyticsEntry);
                    }
                    Log.e("appsArray", analyticsArray.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            JsonParser parser = new JsonParser();
            JsonArray analyticsJson = (JsonArray) parser.parse(analyticsArray.toString());
            JsonArray appsJson;
            if (appList != null && appList.size() > 0) {

                for (int i = 0; i < appList.size(); ++i) {
                    int position = 0;
                    if (appList.get(i).getColumn() > 3) {
                        appList.get(i).setColumn(3);
                    }

                    // Grid position from row and column, three columns per row
                    if (appList.get(i).getRow() > 1) {
                        position = (appList.get(i).getRow() - 1) * 3 + appList.get(i).getColumn();
                    } else {
                        position = appList.get(i).getColumn();
                    }

                    position = position - 1;
                    appList.get(i).setPosition(position);
                    appList.get(i).setLocation(appList.get(i).getRow() + "," + appList.get(i).getColumn());
                }

                appsJson = gson.toJsonTree(appList).getAsJsonArray();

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
                // The PIN is left out: the export file lies on shared storage, which other apps can read.
                JsonObject appData = new JsonObject();
                appData.add(Consts.data, appsJson);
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
            Gson gson = new GsonBuilder().create();
            ArrayList<AppModel> appList = new ArrayList();
            JsonParser parser = new JsonParser();
            ArrayList<ApplicationTimerModel> timerList = new ArrayList();
            JSONArray analyticsArray = new JSONArray();
            String settingsStr = SerializeObject.ReadSettings(context, "appanalytics.dat");
            if (settingsStr != null && !settingsStr.equalsIgnoreCase("")) {
                Object analyticsObject = SerializeObject.stringToObject(settingsStr);
                if (analyticsObject instanceof ArrayList) {
                    timerList = (ArrayList) analyticsObject;
                    Collections.sort(timerList, (o1, o2) -> o1.getEndTime().compareTo(o2.getEndTime()));
                }
            }

            if (timerList.size() > 0) {
                // Any failure stops collecting further entries
                try {
                    for (int j = 0; j < timerList.size(); j++) {
                        JSONObject analyticsEntry = new JSONObject();
                        analyticsEntry.put(Consts.package_name, timerList.get(j).getAppPackageName());
                        analyticsEntry.put(Consts.app_name_str, timerList.get(j).getAppName());
                        SimpleDateFormat  storedDateFormat = new SimpleDateFormat("dd-MMMM-yyyy");

                        Date date = null;
                        try {
                            date = storedDateFormat.parse(timerList.get(j).getDate());
                        }catch (Exception  e){
                            e.printStackTrace();
                        }
                        SimpleDateFormat exportDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        String openDate = exportDateFormat.format(date);
                        analyticsEntry.put(Consts.open_date, openDate);
                        analyticsEntry.put(Consts.start_time, timerList.get(j).getStartTime());
                        analyticsEntry.put(Consts.end_time, timerList.get(j).getEndTime());
                        analyticsEntry.put(Consts.usage_time, calculateMinutes(timerList.get(j).getStartTime(),timerList.get(j).getEndTime()));
                        analyticsArray.put(analyticsEntry);
                    }
                    Log.e("appsArray", analyticsArray.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            JsonArray analyticsJson = (JsonArray) parser.parse(analyticsArray.toString());

            settingsStr = SerializeObject.ReadSettings(context, "history.dat");
            if (settingsStr != null && !settingsStr.equalsIgnoreCase("")) {
                Object historyObject = SerializeObject.stringToObject(settingsStr);
                if (historyObject instanceof ArrayList) {
                    appList = (ArrayList) historyObject;
                }
            }

            JsonArray appsJson;
            if (appList != null && appList.size() > 0) {

                ArrayList<AppModel> selectedApps = new ArrayList();

                for (int i = 0; i < appList.size(); ++i) {
                    AppModel appModel = appList.get(i);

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

                appsJson = gson.toJsonTree(selectedApps).getAsJsonArray();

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
                // The PIN is left out: the export file lies on shared storage, which other apps can read.
                JsonObject appData = new JsonObject();
                appData.add(Consts.data, appsJson);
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
            Date endDate = simpleDateFormat.parse(endTime);
            Date startDate = simpleDateFormat.parse(startTime);

            long difference = endDate.getTime() - startDate.getTime();

                minuteCalculation = String.valueOf(difference);

        }catch (Exception e){
            e.printStackTrace();
        }
        return  minuteCalculation ;
    }

    void showPasswordSettingDialog() {
        alertDialogPassword = new AppCompatDialog(context);
        alertDialogPassword.setContentView(R.layout.setting_password_pop_up);
        TextView tx_update_password = alertDialogPassword.findViewById(R.id.tx_update_password);
        LinearLayout ll_show_pwd = alertDialogPassword.findViewById(R.id.ll_show_pwd);

        CheckBox pwd_switch = alertDialogPassword.findViewById(R.id.pwd_switch);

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
        EditText ed_once_password = alertDialogPwd.findViewById(R.id.ed_new_password);
        Button done_btn = alertDialogPwd.findViewById(R.id.done_btn);

        done_btn.setOnClickListener(v -> {
            if (ed_once_password.getText().toString().trim().length() == 0) {
                ed_once_password.setError("Please enter PIN");
                ed_once_password.setFocusable(true);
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
        TextView tx_add_info = alertDialogLabels.findViewById(R.id.tx_add_info);
        TextView tx_date_time = alertDialogLabels.findViewById(R.id.tx_date_time);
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
                    ed_info.setFocusable(true);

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

    /*
     * Receives callbacks from many adapters. The code here covers the clock-widget settings dialog and
     * the add-schedule-event dialog.
     */

    void showDateTimeSettingsDialog() {
        try {
            alertDialogClockSetting = new AppCompatDialog(context);
            alertDialogClockSetting.setContentView(R.layout.clock_settings_pop_up);
            RadioGroup rgSetting = alertDialogClockSetting.findViewById(R.id.rg_setting);
            RadioButton rbDate = alertDialogClockSetting.findViewById(R.id.rb_date);
            RadioButton rbTime = alertDialogClockSetting.findViewById(R.id.rb_time);
            RadioButton rbDateTime = alertDialogClockSetting.findViewById(R.id.rb_date_time);
            CheckBox dtTimeSwitch = alertDialogClockSetting.findViewById(R.id.dt_time_switch);
            Button btnDone = alertDialogClockSetting.findViewById(R.id.done_btn);
            // The stored value 0 means time, 1 means date and 2 means date and time. Any other
            // value leaves no button checked.
            int val = CustomDashboardApplication.getClockSetting(context, "selected_time_setting");
            if (val == 0) {
                rgSetting.check(R.id.rb_time);
            } else if (val == 1) {
                rgSetting.check(R.id.rb_date);
            } else if (val == 2) {
                rgSetting.check(R.id.rb_date_time);
            }
            // A stored 1 means the clock widget is on. Any other value shows it as off.
            if (CustomDashboardApplication.getClockEnabled(context, "clock_widget") == 1) {
                dtTimeSwitch.setChecked(true);
            } else {
                dtTimeSwitch.setChecked(false);
            }

            // The choice is saved as soon as the box is toggled, not when Done is pressed.
            dtTimeSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                if (isChecked) {
                    CustomDashboardApplication.setClockEnabled(context, "clock_widget", 1);
                } else {
                    CustomDashboardApplication.setClockEnabled(context, "clock_widget", 0);
                }
            });


            // Each radio change is saved immediately. Done below only closes the dialog.
            rgSetting.setOnCheckedChangeListener((radioGroup, i) -> {
                if (i == R.id.rb_time) {
                    CustomDashboardApplication.setClockSetting(context, "selected_time_setting", 0);

                } else if (i == R.id.rb_date) {
                    CustomDashboardApplication.setClockSetting(context, "selected_time_setting", 1);


                } else if (i == R.id.rb_date_time) {
                    CustomDashboardApplication.setClockSetting(context, "selected_time_setting", 2);
                }
            });
            btnDone.setOnClickListener(v -> {
                alertDialogClockSetting.dismiss();
            });
            // A transparent window background lets the layout's own background show instead of the
            // default dialog frame.
            alertDialogClockSetting.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialogClockSetting.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void showAddEventDialog() {
        try {
            alertDialogAddEvent = new AppCompatDialog(context);
            alertDialogAddEvent.setContentView(R.layout.schedule_add_event_pop_up);
            EditText edEventName = alertDialogAddEvent.findViewById(R.id.ed_event_name);
            EditText edStartTimeOne = alertDialogAddEvent.findViewById(R.id.ed_start_time_one);
            EditText edStartTimeTwo = alertDialogAddEvent.findViewById(R.id.ed_start_time_two);
            EditText edEndTimeOne = alertDialogAddEvent.findViewById(R.id.ed_end_time_one);
            EditText edEndTimeTwo = alertDialogAddEvent.findViewById(R.id.ed_end_time_two);
            Button btnDone = alertDialogAddEvent.findViewById(R.id.done_btn);
            // A fresh list each time the dialog opens, matching the all-unselected day models
            // built below, so days from an earlier dialog are not sent again.
            selectedDays = new ArrayList<>();
            // Moves focus on once two hour digits have been typed
            edEndTimeOne.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // A value above 23 only shows a toast. The text is kept and focus still moves
                    // on. Text set by the picker, such as "09:05", has length 5 and does not
                    // trigger the jump.
                    if (s.length() == 2) {
                        if (Integer.parseInt(s.toString()) > 23) {
                            Toast.makeText(context, "please enter correct hour", Toast.LENGTH_SHORT).show();
                        }
                        edEndTimeTwo.requestFocus();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            edStartTimeOne.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() == 2) {
                        if (Integer.parseInt(s.toString()) > 23) {
                            Toast.makeText(context, "please enter correct hour", Toast.LENGTH_SHORT).show();
                        }
                        edStartTimeTwo.requestFocus();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Tapping the start field opens a picker that fills it as "HH:mm".
            edStartTimeOne.setOnClickListener(view -> {
                startTimePicker(edStartTimeOne);

            });
            // Tapping the end field opens a picker that fills it as "HH:mm".
            edEndTimeOne.setOnClickListener(view -> {
                endTimePicker(edEndTimeOne);

            });
            RecyclerView recyclerView = alertDialogAddEvent.findViewById(R.id.rec_days);
            recyclerView.setHasFixedSize(true);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            scheduleDaysModels = new ArrayList<>();
            // Ids run 1 for Sunday to 7 for Saturday, the same numbering as Calendar.SUNDAY to
            // Calendar.SATURDAY.
            scheduleDaysModels.add(0, new ScheduleDaysModel(1, "Sunday", false));
            scheduleDaysModels.add(1, new ScheduleDaysModel(2, "Monday", false));
            scheduleDaysModels.add(2, new ScheduleDaysModel(3, "Tuesday", false));
            scheduleDaysModels.add(3, new ScheduleDaysModel(4, "Wednesday", false));
            scheduleDaysModels.add(4, new ScheduleDaysModel(5, "Thursday", false));
            scheduleDaysModels.add(5, new ScheduleDaysModel(6, "Friday", false));
            scheduleDaysModels.add(6, new ScheduleDaysModel(7, "Saturday", false));


            scheduleAdapter = new ScheduleAdapter(context, scheduleDaysModels, this);
            recyclerView.setAdapter(scheduleAdapter);

            btnDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checks run in order: name, start time, end time, days. Only the first
                    // failure is reported.
                    if (edEventName.getText().toString().trim().length() == 0) {
                        edEventName.setError(getResources().getString(R.string.enter_event_name_valid));
                        edEventName.requestFocus();

                    } else if (edStartTimeOne.getText().toString().trim().length() == 0) {
                        Toast.makeText(context, getResources().getString(R.string.enter_start_time_valid), Toast.LENGTH_SHORT).show();
                    } else if (edEndTimeOne.getText().toString().trim().length() == 0) {
                        Toast.makeText(context, getResources().getString(R.string.enter_end_time_valid), Toast.LENGTH_SHORT).show();
                    } else if (selectedDays.size() == 0) {
                        Toast.makeText(context, "Please select weekday from below", Toast.LENGTH_SHORT).show();

                    } else {
                        // A bare hour in the first field takes its minutes from the second.
                        String startText = edStartTimeOne.getText().toString().trim();
                        String endText = edEndTimeOne.getText().toString().trim();
                        if (!startText.contains(":")) {
                            startText = startText + ":" + edStartTimeTwo.getText().toString().trim();
                        }
                        if (!endText.contains(":")) {
                            endText = endText + ":" + edEndTimeTwo.getText().toString().trim();
                        }
                        if (!TextUtils.isEmpty(edStartTimeOne.getText().toString().trim()) && !TextUtils.isEmpty(edEndTimeOne.getText().toString().trim())) {
                            SimpleDateFormat df = new SimpleDateFormat("HH:mm");
                            long startTime = 0;
                            long endTime = 0;
                            try {
                                // The text must be "HH:mm", as the time pickers write it or as an
                                // hour typed into the first field and minutes into the second
                                // make it. A time that still does not parse is refused here.
                                startTime = df.parse(startText).getTime();
                                endTime = df.parse(endText).getTime();

                            } catch (ParseException e) {
                                e.printStackTrace();
                                Toast.makeText(context, getResources().getString(startTime == 0 ? R.string.enter_start_time_valid : R.string.enter_end_time_valid), Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // Both times are parsed with "HH:mm" only, so they share the same date
                            // and the comparison is on time of day alone. "09:30" to "09:30" and
                            // "22:00" to "06:00" are both rejected, so an event cannot run past
                            // midnight.
                            if (startTime == endTime || startTime > endTime) {
                                Toast.makeText(context, "Please select end time greater than start time.", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }

                        if (selectedDays.size() > 0) {
                            Gson gson = new GsonBuilder().create();
                            // The selected day ids become a JSON array. Picking Monday and
                            // Wednesday sends [2,4].
                            selectedDaysArray = gson.toJsonTree(selectedDays).getAsJsonArray();

                        }
                        // The request is sent and the dialog is closed only when logged in.
                        // Otherwise Done does nothing and the dialog stays open with no message.
                        if (CustomDashboardApplication.getInt(context, Consts.is_logged_in) == 1) {
                            String profileDataStr = CustomDashboardApplication.getString(context, Consts.profile_data);
                            Gson gson = new Gson();
                            ProfileData profileData = gson.fromJson(profileDataStr, ProfileData.class);
                            // The id of the first stored profile is sent as the profile id.
                            Integer profileId = profileData.getData().getUserProfiles().get(0).getId();
                            JsonObject jsonObject = new JsonObject();
                            jsonObject.addProperty("token", CustomDashboardApplication.getString(context, "token"));
                            jsonObject.addProperty(Consts.profile_id, profileId);
                            jsonObject.add(Consts.days, selectedDaysArray);
                            // The name is sent untrimmed. Trimming is used only for the empty
                            // check above. The times are sent as checked above.
                            jsonObject.addProperty(Consts.event_name, edEventName.getText().toString());
                            jsonObject.addProperty(Consts.start_time, startText);
                            jsonObject.addProperty(Consts.end_time, endText);
                            apiManager.addScheduleEvent(jsonObject);
                            alertDialogAddEvent.dismiss();
                        }
                    }
                }
            });
            alertDialogAddEvent.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            // The dialog is stretched to full width, and its height follows the content.
            alertDialogAddEvent.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            alertDialogAddEvent.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    void startTimePicker(EditText ed) {
        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        // This is a 24-hour picker that opens at the current time and overwrites whatever is in
        // the field.
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, (view, hourOfDay, pickedMinute) -> {
            String sHour = "" + hourOfDay;
            String sMinute = "" + pickedMinute;
            // Zero padding keeps the "HH:mm" shape the Done check parses, so 9 and 5 become
            // "09:05".
            if (hourOfDay < 10) {
                sHour = "0" + sHour;
            }
            if (pickedMinute < 10) {
                sMinute = "0" + sMinute;
            }

            ed.setText(sHour + ":" + sMinute);
        }, hour, minute, true);
        timePickerDialog.setTitle("Select Time");
        timePickerDialog.show();
    }

    void endTimePicker(EditText ed) {
        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        // Same behaviour as startTimePicker, writing into the end-time field.
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, (view, hourOfDay, pickedMinute) -> {
            String sHour = "" + hourOfDay;
            String sMinute = "" + pickedMinute;
            if (hourOfDay < 10) {
                sHour = "0" + sHour;
            }
            if (pickedMinute < 10) {
                sMinute = "0" + sMinute;
            }
            ed.setText(sHour + ":" + sMinute);

        }, hour, minute, true);
        timePickerDialog.setTitle("Select Time");
        timePickerDialog.show();
    }

    /*
     * Settings screen for parent mode. It implements the selection callbacks of every list adapter it
     * hosts, and it keeps the dashboard navigation buttons, the timer, shortcut and call dialogs, and
     * the login state in sync with stored preferences.
     */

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

            Button doneBtn = alertDialogSetTimer.findViewById(R.id.done_btn);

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
                    cardViewTimer.setCardBackgroundColor(getResources().getColor(R.color.grey_bg));
                    spinnerTimer.setEnabled(false);
                    txAddEvent.setEnabled(false);
                    cardViewSchedule.setCardBackgroundColor(getResources().getColor(R.color.grey_bg));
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
                    cardViewTimer.setCardBackgroundColor(getResources().getColor(R.color.white));
                    cardViewSchedule.setCardBackgroundColor(getResources().getColor(R.color.grey_bg));
                    txAddEvent.setEnabled(false);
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
                    cardViewTimer.setCardBackgroundColor(getResources().getColor(R.color.grey_bg));
                    cardViewSchedule.setCardBackgroundColor(getResources().getColor(R.color.white));
                    txAddEvent.setEnabled(true);
                    CustomDashboardApplication.setInt(context, "selected_timer_type", 2);
                    CustomDashboardApplication.setInt(context, "set_timer", 1);
                    CustomDashboardApplication.setInt(context, Consts.is_screen_time_out, 0);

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
            doneBtn.setOnClickListener(view -> {
                if (Settings.canDrawOverlays(context)) {
                    if (CustomDashboardApplication.getInt(context, Consts.is_logged_in) == 1) {
                        // Only the server copy is pushed here. The local mode was already saved by
                        // the radio listeners.
                        apiManager.updateProfileSchedule();
                    }
                    CustomDashboardApplication.setInt(context, Consts.is_screen_time_out, 0);
                    // The chosen daily limit counts down from here, replacing any earlier countdown;
                    // CountdownTimer ends it with TimeOutScreen (as TimeOutScreen's own Done does).
                    int selectedTimer = CustomDashboardApplication.getInt(context, "selected_timer");
                    WorkManager.getInstance(context).cancelAllWork();
                    if (CustomDashboardApplication.getInt(context, "selected_timer_type") == 1 && selectedTimer > 0) {
                        DailyTimerModel limit = dailyTimerModels.get(selectedTimer);
                        WorkManager.getInstance(context).enqueue(new OneTimeWorkRequest.Builder(CountdownTimer.class)
                                .setInputData(new Data.Builder().putLong("countdown_time", limit.getDailyTime()).build())
                                .setInitialDelay(limit.getDailyTime(), limit.getDailyTimeUnit()).build());
                    }
                    alertDialogSetTimer.dismiss();
                } else {
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, CODE_DRAW_OVER_OTHER_APP_PERMISSION);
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

            CheckBox cbAllowCalls = alertDialogAllowCalls.findViewById(R.id.dt_time_switch);
            cbAllowCalls.setChecked(CustomDashboardApplication.getShortCut(context, "allow_calls") == 1);
            cbAllowCalls.setOnCheckedChangeListener((buttonView, isChecked) -> {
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
        // Released here because onResume registers both again.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(forceExitReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(deleteChildReceiver);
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

        // Both receivers are registered on every resume and released in onPause.
        LocalBroadcastManager.getInstance(context).registerReceiver(forceExitReceiver,
                new IntentFilter("IS_FORCE_EXIT"));

        LocalBroadcastManager.getInstance(context).registerReceiver(deleteChildReceiver,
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
        LocalBroadcastManager.getInstance(context).unregisterReceiver(deleteChildReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(serverUpdateReceiver);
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
                    try {
                        // The key raises the music stream one step, as on the other screens.
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                    return true;
                } else
                    return false;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (isVolumeEnabled == 1) {
                    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    try {
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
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

    /*
     * Settings screen that opens one dialog per option. Every option is kept as an int flag through
     * CustomDashboardApplication, where 1 means on and any other value is read as off.
     */

    /**
     * Builds the main settings dialog. Each checkbox is given its stored state before its listener
     * is attached, so filling in the dialog does not fire a listener, bump the counter or send the
     * profile.
     */
    void showSettingDialog() {
        try {
            AppCompatDialog dialog = new AppCompatDialog(context);
            dialog.setContentView(R.layout.item_new_settings);
            LinearLayout llShortcuts = dialog.findViewById(R.id.ll_shortcuts);
            LinearLayout llVolumeDialog = dialog.findViewById(R.id.ll_volume_control);

            LinearLayout llSecureBrowser = dialog.findViewById(R.id.ll_secure_browser);
            LinearLayout llDisableRecentButtonDialog = dialog.findViewById(R.id.ll_disable_recent_buttons);
            LinearLayout llHardwareSettings = dialog.findViewById(R.id.ll_hardware_settings);
            Button doneButton = dialog.findViewById(R.id.btn_settings_done);
            CheckBox cb_shortcut = dialog.findViewById(R.id.cb_shortcut);
            CheckBox cb_view_button = dialog.findViewById(R.id.cb_volume_control);
            CheckBox cb_secure_browser = dialog.findViewById(R.id.cb_secure_browser);
            CheckBox cb_disable_recent_buttons = dialog.findViewById(R.id.cb_disable_recent_button);
            CheckBox cb_labels = dialog.findViewById(R.id.cb_labels);
            CheckBox cb_hardware_settings = dialog.findViewById(R.id.cb_hardware_settings);
            CheckBox cb_wipe_settings = dialog.findViewById(R.id.cb_wipe_settings);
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
                    // Without accessibility access the popup is shown instead, and the box is
                    // cleared again, which stores 0.
                    if (!CustomDashboardApplication.isAccessibilitySettingsOn(context)) {
                        Utils.showAccessibilityPopup(context, "You must have to provide accessibility permission.");
                        compoundButton.setChecked(false);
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
            CheckBox cbLabelsControlSwitch = alertVolumeControl.findViewById(R.id.volume_switch);
            if (CustomDashboardApplication.getVolume(context, "allow_volume") == 1) {
                cbLabelsControlSwitch.setChecked(true);
            } else {
                cbLabelsControlSwitch.setChecked(false);
            }
            // The outer try has already returned by the time the listener runs, so the stream
            // changes have their own, as in the main settings dialog.
            cbLabelsControlSwitch.setOnCheckedChangeListener((compoundButton, b) -> {

                if (b) {
                    CustomDashboardApplication.setVolume(context, "allow_volume", 1);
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
            CheckBox cb_appTimeLimitSwitch = alertDialogMarketPlace.findViewById(R.id.dt_time_switch);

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
            CheckBox cb_appTimeLimitSwitch = alertDialogDisableRecentsButton.findViewById(R.id.cb_disable_recents);
            ImageView ivDisableRecentsButtonHelp = alertDialogDisableRecentsButton.findViewById(R.id.iv_disable_recents_help);
            TextView txHelpMessage = alertDialogDisableRecentsButton.findViewById(R.id.tx_help_message);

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
            CheckBox cbSyncCall = alertDialogCallSmsLogs.findViewById(R.id.cb_sync_call);
            CheckBox cbSyncSms = alertDialogCallSmsLogs.findViewById(R.id.cb_sync_sms);

            cbSyncCall.setChecked(CustomDashboardApplication.getInt(context, "SYNC_CALL_LOGS") == 1);
            cbSyncSms.setChecked(CustomDashboardApplication.getInt(context, "SYNC_SMS") == 1);

            // Each box stores its state at once, 1 when ticked and 0 when cleared.
            cbSyncCall.setOnCheckedChangeListener((compoundButton, b) -> {
                CustomDashboardApplication.setInt(context, "SYNC_CALL_LOGS", b ? 1 : 0);
            });

            cbSyncSms.setOnCheckedChangeListener((compoundButton, b) -> {
                CustomDashboardApplication.setInt(context, "SYNC_SMS", b ? 1 : 0);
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
                PackageManager packageManager = context.getPackageManager();
                ComponentName componentName = new ComponentName(context, FakeActivity.class);
                packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                // NEW_TASK is set because the intent is started through the stored context, which
                // is not necessarily an activity.
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(startMain);
                packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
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

    public void importFileData(String backup_file) {

        try {
            ArrayList<AppModel> appData = new ArrayList<>();
            StringBuilder text = new StringBuilder();
            try {

                File imageFile = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.folder_name), "screen1.png");
                if (imageFile.exists()) {

                    Uri imgUri = Uri.parse(imageFile.toString());
                    BitmapFactory.decodeFile(imageFile.getAbsolutePath());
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
                String dailyTimerData = SerializeObject.ReadSettings(context, "dailyTimer.dat");
                if (dailyTimerData != null && !dailyTimerData.equalsIgnoreCase("")) {
                    Object dailyTimerObject = SerializeObject.stringToObject(dailyTimerData);
                    if (dailyTimerObject instanceof ArrayList<?>) {
                        dailyTimerModels = (ArrayList<DailyTimerModel>) dailyTimerObject;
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
                    JSONObject appJson = jsonArray.getJSONObject(i);
                    AppModel appModel = new AppModel();
                    appModel.setId(i);
                    appModel.setPackageDetails(appJson.getString(Consts.packageDetails));
                    appModel.setSystemApp(appJson.getBoolean(Consts.isSystemApp));

                    if (Utils.contains(appJson, Consts.grid_row)) {
                        try {
                            appModel.setRow(appJson.getInt(Consts.grid_row));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    if (Utils.contains(appJson, Consts.grid_column)) {
                        try {
                            appModel.setColumn(appJson.getInt(Consts.grid_column));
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

                    if (appJson.getString(Consts.packageDetails).equalsIgnoreCase("com.dialer")) {
                        appModel.setAppVersion("1.0");
                    } else {
                        appModel.setAppVersion(CustomDashboardApplication.getAppVersion(context, appJson.getString(Consts.packageDetails)));
                    }

                    appModel.setSelected(appJson.getBoolean(Consts.isSelected));
                    if (!appJson.isNull(Consts.targetSdk)) {
                        appModel.setTargetSdk(appJson.getString(Consts.targetSdk));
                    }
                    if (!appJson.isNull(Consts.dateInstalled)) {
                        appModel.setDateInstalled(appJson.getString(Consts.dateInstalled));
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

    private void selectImage() {
        try {

            alertSelectImage = new AppCompatDialog(context);
            alertSelectImage.setContentView(R.layout.custom_select_image);

            TextView tx_capture_image = alertSelectImage.findViewById(R.id.tx_capture_image);
            TextView tx_select_gallery = alertSelectImage.findViewById(R.id.tx_select_gallery);
            ImageView iv_delete = alertSelectImage.findViewById(R.id.iv_delete);
            Button btn_cancel = alertSelectImage.findViewById(R.id.btn_cancel);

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
                            Utils.openCameraIntent(context, CustomDashboardSettings.this);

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

            EditText ed_web_shortcut_name = alertDialogAddWebShortcut.findViewById(R.id.ed_web_shortcut_name);
            EditText ed_web_url_name = alertDialogAddWebShortcut.findViewById(R.id.ed_web_url_name);
            ImageView iv_close = alertDialogAddWebShortcut.findViewById(R.id.iv_close);
            Button done_btn = alertDialogAddWebShortcut.findViewById(R.id.done_btn);

            recAddedShortcuts = alertDialogAddWebShortcut.findViewById(R.id.rec_added_shortcuts);

            recAddedShortcuts.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
            recAddedShortcuts.setLayoutManager(layoutManager);

            addedWebShortCutsModels = new ArrayList<>();
            appModels = new ArrayList<>();

            String shortcutsData = SerializeObject.ReadSettings(context, "webShortcuts.dat");
            if (shortcutsData != null && !shortcutsData.equalsIgnoreCase("")) {
                Object shortcutsObject = SerializeObject.stringToObject(shortcutsData);
                if (shortcutsObject instanceof ArrayList<?>) {
                    addedWebShortCutsModels = (ArrayList<AddedWebShortcutModel>) shortcutsObject;
                }
            }

            if (CustomDashboardApplication.getInt(context, Consts.is_logged_in) == 1) {
                String filePath = context.getFilesDir().getAbsolutePath();
                File webShortcutsFile = new File(filePath, "webShortcuts.dat");
                if (webShortcutsFile.exists()) {
                    webShortcutsFile.delete();
                }
                File savedShortcutsFile = new File(filePath, "savedWebShortcut.dat");
                if (savedShortcutsFile.exists()) {
                    savedShortcutsFile.delete();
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
                File savedShortcutsFile = new File(filePath, "savedWebShortcut.dat");
                if (savedShortcutsFile.exists()) {
                    savedShortcutsFile.delete();
                }

                if (addedWebShortCutsModels.size() > 0) {
                    appModels.clear();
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

    /*
     * Settings screen that also receives adapter selection callbacks, billing purchase updates and API
     * responses.
     */

    /**
     * Shows a row and column picker for one web shortcut, then appends it to the list and persists
     * it to webShortcuts.dat and savedWebShortcut.dat.
     */
    private void showWebShortcutGridSelection(String webName, String webUrl) {
        // Single-element arrays let the click lambda reassign the URL, since captured locals must
        // be effectively final.
        String tempName[] = new String[1];
        tempName[0] = webName;
        String tempURL[] = new String[1];
        tempURL[0] = webUrl;

        final AppCompatDialog alertDialog = new AppCompatDialog(context);
        alertDialog.setContentView(R.layout.item_grid_selection);
        alertDialog.setCancelable(false);
        Spinner spinnerRow = alertDialog.findViewById(R.id.spinner_row);
        Spinner spinnerColumn = alertDialog.findViewById(R.id.spinner_column);
        Button btnSelect = alertDialog.findViewById(R.id.btn_select);

        ArrayList<Integer> rows = new ArrayList<>();
        ArrayList<Integer> columns = new ArrayList<>();
        // Rows run 1 to 10 and columns 1 to 3, giving 30 selectable cells, while the list itself
        // is capped at 15 entries.
        for (int i = 1; i <= 10; i++) {
            rows.add(i);
        }
        for (int i = 1; i <= 3; i++) {
            columns.add(i);
        }

        ArrayAdapter<Integer> rowAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, rows);
        ArrayAdapter<Integer> columnAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, columns);
        spinnerRow.setAdapter(rowAdapter);
        spinnerColumn.setAdapter(columnAdapter);
        btnSelect.setOnClickListener(view -> {
            int selectedRow = (int) spinnerRow.getSelectedItem();
            int selectedColumn = (int) spinnerColumn.getSelectedItem();
            String location = selectedRow + "," + selectedColumn;

            // Zero-based cell index in a grid of three columns per row
            int position;
            // Worked numbers: row 2, column 3 gives (2 - 1) * 3 + 3 - 1 = 5, and row 1, column 2
            // gives 1. The row-1 branch yields the same value the formula would.
            if (selectedRow > 1) {
                position = (selectedRow - 1) * 3 + selectedColumn - 1;
            } else {
                position = selectedColumn - 1;
            }
            if (!tempURL[0].startsWith("http")) {
                tempURL[0] = "https://" + tempURL[0];
            }
            // A non-empty list takes the new shortcut only when no stored URL equals the
            // normalized one, ignoring case, and the loop then stops. Otherwise nothing is added
            // or written.
            if (addedWebShortCutsModels.size() > 0) {
                for (int i = 0; i < addedWebShortCutsModels.size(); i++) {
                    if (addedWebShortCutsModels.stream().noneMatch(model -> model.getWebSiteUrl().equalsIgnoreCase(tempURL[0]))) {
                        if (addedWebShortCutsModels.size() < 15) {
                            // Both files are removed before the list is rewritten. If
                            // serialization below yields null or an empty string, webShortcuts.dat
                            // stays absent instead of keeping the previous list.
                            String filePDFFiles = context.getFilesDir().getAbsolutePath();
                            File tempPDFAboutFile = new File(filePDFFiles, "savedWebShortcut.dat");
                            if (tempPDFAboutFile.exists()) {
                                tempPDFAboutFile.delete();
                            }
                            String filePDFFile = context.getFilesDir().getAbsolutePath();
                            File tempPDFFile = new File(filePDFFile, "webShortcuts.dat");
                            if (tempPDFFile.exists()) {
                                tempPDFFile.delete();
                            }

                            // Adding at index size() appends to the end of the list. The id is 0
                            // and the entry is created as selected.
                            addedWebShortCutsModels.add(addedWebShortCutsModels.size(), new AddedWebShortcutModel(0, tempName[0], tempURL[0], "", true, selectedRow, selectedColumn, position, location));
                            String message = SerializeObject.objectToString(addedWebShortCutsModels);
                            if (message != null && !message.equalsIgnoreCase("")) {
                                SerializeObject.WriteSettings(context, message, "webShortcuts.dat");
                            }
                            if (addedWebShortCutsModels.size() > 0) {
                                // appModels holds only the shortcut-derived entries, so it is
                                // rebuilt from the whole list rather than added to.
                                appModels.clear();
                                for (int j = 0; j < addedWebShortCutsModels.size(); j++) {
                                    appModels.add(j, new AppModel(j, addedWebShortCutsModels.get(j).isSelected(), true, true, addedWebShortCutsModels.get(j).getWebSiteName(), "1.0", addedWebShortCutsModels.get(j).getWebSiteUrl(), "28", "", addedWebShortCutsModels.get(j).getRow(), addedWebShortCutsModels.get(j).getColumn(), addedWebShortCutsModels.get(j).getPosition(), addedWebShortCutsModels.get(j).getLocation()));
                                }
                                // Writes an empty string to savedWebShortcut.dat when
                                // serialization yields nothing, so the file is present but blank.
                                String messageAboutApps = SerializeObject.objectToString(appModels);
                                if (messageAboutApps != null && !messageAboutApps.equalsIgnoreCase("")) {
                                    SerializeObject.WriteSettings(context, messageAboutApps, "savedWebShortcut.dat");
                                } else {
                                    SerializeObject.WriteSettings(context, "", "savedWebShortcut.dat");
                                }
                            }
                            // A new adapter is built on every add instead of notifying the old
                            // one.
                            addedWebSiteShortcutAdapter = new AddedWebShortcutsAdapter(context, addedWebShortCutsModels, this);
                            recAddedShortcuts.setAdapter(addedWebSiteShortcutAdapter);
                            break;
                        } else {
                            Toast.makeText(context, getResources().getString(R.string.max_web), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } else {
                if (addedWebShortCutsModels.size() > 0) {
                    if (addedWebShortCutsModels.size() < 15) {
                        addedWebShortCutsModels.add(addedWebShortCutsModels.size(), new AddedWebShortcutModel(0, tempName[0], tempURL[0], "", true, selectedRow, selectedColumn, position, location));

                    } else {
                        Toast.makeText(context, getResources().getString(R.string.max_web), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (addedWebShortCutsModels.size() < 15) {
                        addedWebShortCutsModels.add(0, new AddedWebShortcutModel(0, tempName[0], tempURL[0], "", true, selectedRow, selectedColumn, position, location));
                    } else {
                        Toast.makeText(context, getResources().getString(R.string.max_web), Toast.LENGTH_SHORT).show();
                    }
                }
                String message = SerializeObject.objectToString(addedWebShortCutsModels);
                if (message != null && !message.equalsIgnoreCase("")) {
                    SerializeObject.WriteSettings(context, message, "webShortcuts.dat");
                }
                if (addedWebShortCutsModels.size() > 0) {
                    appModels.clear();
                    for (int i = 0; i < addedWebShortCutsModels.size(); i++) {
                        appModels.add(i, new AppModel(i, addedWebShortCutsModels.get(i).isSelected(), true, true, addedWebShortCutsModels.get(i).getWebSiteName(), "1.0", addedWebShortCutsModels.get(i).getWebSiteUrl(), "28", "", addedWebShortCutsModels.get(i).getRow(), addedWebShortCutsModels.get(i).getColumn(), addedWebShortCutsModels.get(i).getPosition(), addedWebShortCutsModels.get(i).getLocation()));
                    }
                    String messageAboutApps = SerializeObject.objectToString(appModels);
                    if (messageAboutApps != null && !messageAboutApps.equalsIgnoreCase("")) {
                        SerializeObject.WriteSettings(context, messageAboutApps, "savedWebShortcut.dat");
                    } else {
                        SerializeObject.WriteSettings(context, "", "savedWebShortcut.dat");
                    }
                }
                addedWebSiteShortcutAdapter = new AddedWebShortcutsAdapter(context, addedWebShortCutsModels, this);
                recAddedShortcuts.setAdapter(addedWebSiteShortcutAdapter);
            }
            // The add-shortcut dialog stays open once the list has reached 15 entries.
            if (addedWebShortCutsModels.size() < 15) {
                alertDialogAddWebShortcut.dismiss();
            }
            // Server sync runs only when the logged-in flag equals 1. The local files are written
            // either way.
            if (CustomDashboardApplication.getInt(context, Consts.is_logged_in) == 1) {
                apiManager.saveWebShortcuts();
            }
            alertDialog.dismiss();
        });
        // A transparent window background lets the layout's own background show. The dialog fills
        // the width and wraps its height.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        alertDialog.getWindow().setGravity(Gravity.CENTER);
        alertDialog.show();

    }

    /**
     * Starts this activity in a new task after clearing the existing one, without animation and
     * kept out of recents. FLAG_ACTIVITY_CLEAR_TASK only takes effect together with
     * FLAG_ACTIVITY_NEW_TASK.
     */
    public static void exitApplication(Context context) {
        Intent intent = new Intent(context, CustomDashboardSettings.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pins the requested orientation to the orientation in effect when the activity becomes
        // visible.
        setRequestedOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pins the orientation again to its current value as the activity leaves the screen.
        setRequestedOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private void cameraIntent() {
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // Request code 0 is matched in onActivityResult on API level N and below. With no
            // camera app installed, the exception is logged and nothing opens.
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The photo-picker result goes to the pickMediaLauncher callback, which passes a chosen image
     * on to onActivityResult's gallery branch (request code 1).
     */
    private void galleryIntent() {
        pickMediaLauncher.launch(new PickVisualMediaRequest.Builder().build());
    }

    private void onCaptureImageResult(Intent data) {
        try {
            // The camera returns only a small thumbnail bitmap in the "data" extra. That bitmap,
            // not a full-size photo, is what gets stored as the wallpaper.
            Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
            File destination = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");
            try {
                if (!destination.exists()) {
                    destination.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (destination.exists()) {
                long length = destination.length() * 1024 * 1024;
                long fileSize = length / 1024;
                try {
                    destination.createNewFile();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The thumbnail is inserted into MediaStore as a new image, and its file path is
                // resolved from the returned URI.
                profileImageURI = getImageUri(context, thumbnail);
                profileImageString = getRealPathFromURI(profileImageURI);
                if (CustomDashboardApplication.getInt(context, Consts.is_logged_in) == 1) {
                    if (length < 10485760) {
                        updateProfileWallpaper();
                        CustomDashboardApplication.setString(context, "image_file", String.valueOf(profileImageURI));
                        Toast.makeText(context, getResources().getString(R.string.wallpaper_applied), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, getResources().getString(R.string.wallpaper_not_applied), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    CustomDashboardApplication.setString(context, "image_file", String.valueOf(profileImageURI));
                    Toast.makeText(context, getResources().getString(R.string.wallpaper_applied), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("deprecation")
    private void onSelectFromGalleryResult(Intent imageReturnedIntent) {
        try {
            Bitmap bm = null;
            if (imageReturnedIntent != null) {
                try {
                    bm = MediaStore.Images.Media.getBitmap(getContentResolver(), imageReturnedIntent.getData());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            profileImageURI = getImageUri(context, bm);
            profileImageString = getRealPathFromURI(profileImageURI);
            File filePath = new File(profileImageString);
            if (filePath.exists()) {
                long length = filePath.length();
                long fileSize = length / 1024;
                // Only logged-in users get the 10 MiB check and the upload. Logged-out users have
                // the URI stored without a size check.
                if (CustomDashboardApplication.getInt(context, Consts.is_logged_in) == 1) {
                    if (length < 10485760) {
                        updateProfileWallpaper();
                        CustomDashboardApplication.setString(context, "image_file", String.valueOf(profileImageURI));
                        Toast.makeText(context, getResources().getString(R.string.wallpaper_applied), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, getResources().getString(R.string.wallpaper_not_applied), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    CustomDashboardApplication.setString(context, "image_file", String.valueOf(profileImageURI));
                    Toast.makeText(context, getResources().getString(R.string.wallpaper_applied), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            Log.e("OnselectGallery->", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Inserts the bitmap into MediaStore as a new image titled "Title". Returns null when
     * insertion fails or gives no path.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        String path = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("getIImageUri->", e.getMessage());
        }
        if (path != null) {
            return Uri.parse(path);
        } else {
            return null;
        }
    }

    /**
     * Reads the MediaStore DATA column from the first row of the query result.
     */
    public String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = null;
        int column_index = 0;
        try {
            cursor = context.getContentResolver().query(contentUri, null, null, null, null);
            cursor.moveToFirst();
            column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("RealPathFromURI->", e.getMessage());
        }
        return cursor.getString(column_index);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Requires both of the first two permissions under request code 123 to be granted.
        // userChoosenTask then decides between the camera and the library.
        if (requestCode == 123 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            if (userChoosenTask.equals(getString(R.string.take_photo))) {
                // Up to API level N, the camera result comes back under code 0. Later levels go
                // through Utils.openCameraIntent, and onActivityResult reads Utils.imageFilePath
                // under code 789.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                    cameraIntent();
                } else {
                    Utils.openCameraIntent(this, this);
                }
            } else if (userChoosenTask.equals(getString(R.string.choose_from_library))) {
                galleryIntent();
            }
        }
    }

    /**
     * Request codes handled here: 1010 for the billing return, 100 for the folder path, 1 for the
     * gallery, 0 for the legacy camera, and 789 for the newer camera flow.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result carrying the is_launch_billing extra starts billing. It launches the flow
        // right away if the client is ready, otherwise it connects first.
        if (requestCode == 1010 && resultCode == RESULT_OK && data != null) {
            if (data.getExtras() != null && data.getExtras().getBoolean("is_launch_billing")) {
                if (billingClient != null && billingClient.isReady()) {
                    launchBillingFlow();
                } else {
                    setUpBillingConnection(getString(R.string.website_block));
                }
            }
        }
        if (requestCode == PICKFILE_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            // Takes the segment between the first and second colon of the URI path. For example,
            // "/tree/primary:Documents" gives "Documents", and the storage root "/tree/primary:"
            // gives "". The path must hold at least one colon.
            String path[] = new File(uri.getPath()).getPath().split(":", -1);
            selectedPath = path[1];
            edPath.setText(selectedPath);
        } else {
            // On API level N and below, codes 1 and 0 go to the legacy helpers. Newer levels
            // handle 789 and 1 inline below.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                if (resultCode == RESULT_OK) {
                    if (requestCode == SELECT_FILE) {
                        onSelectFromGalleryResult(data);
                    } else if (requestCode == REQUEST_CAMERA) {
                        onCaptureImageResult(data);
                    }
                }
            } else {
                if (requestCode == 789 && resultCode == RESULT_OK) {
                    try {
                        File filePath = new File(Utils.imageFilePath);
                        if (filePath.exists()) {
                            long length = filePath.length();
                            long fileSize = length / 1024;
                            // 10485760 bytes is 10 × 1024 × 1024, a 10 MiB cap. Here the cap
                            // applies whether or not the user is logged in.
                            if (length < 10485760) {
                                Uri uri = Uri.fromFile(filePath);
                                profileImageURI = uri;
                                profileImageString = Utils.imageFilePath;
                                if (CustomDashboardApplication.getInt(context, Consts.is_logged_in) == 1) {
                                    updateProfileWallpaper();
                                }
                                CustomDashboardApplication.setString(context, "image_file", String.valueOf(profileImageURI));
                                Toast.makeText(context, getResources().getString(R.string.wallpaper_applied), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, getResources().getString(R.string.wallpaper_not_applied), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (requestCode == SELECT_FILE && resultCode == RESULT_OK && data != null) {
                    try {
                        Bitmap bm = null;
                        if (data != null) {
                            try {
                                // ImageDecoder is used from API 29 (Q). Older levels fall back to
                                // the deprecated MediaStore getBitmap.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    bm = ImageDecoder.decodeBitmap(ImageDecoder.createSource(this.getContentResolver(), data.getData()));
                                } else {
                                    bm = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        Uri mUri = getImageUri(context, bm);
                        // If MediaStore insertion fails, profileImageURI and profileImageString
                        // keep their earlier values, and the size check below runs on those.
                        if (mUri != null) {
                            profileImageURI = mUri;
                            profileImageString = getRealPathFromURI(mUri);
                        }

                        if (profileImageString != null) {
                            File filePath = new File(profileImageString);

                            if (filePath.exists()) {
                                long length = filePath.length();
                                long fileSize = length / 1024;
                                if (length < 10485760) {
                                    if (CustomDashboardApplication.getInt(context, Consts.is_logged_in) == 1) {
                                        updateProfileWallpaper();
                                    }
                                    CustomDashboardApplication.setString(context, "image_file", String.valueOf(profileImageURI));
                                    Toast.makeText(context, getResources().getString(R.string.wallpaper_applied), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(context, getResources().getString(R.string.wallpaper_not_applied), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e("OnselectGallery->", e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Opens BlockDomainActivity right away with the given type, without waiting for the billing
     * connection to finish.
     */
    private void setUpBillingConnection(String type) {
        if (billingClient != null && billingClient.isReady()) {
            queryPurchaseHistory();
        } else {
            setupBillingClient();
        }
        Intent blockIntent = new Intent(this, BlockDomainActivity.class);
        blockIntent.putExtra(Consts.type, type);
        startActivity(blockIntent);
    }

    /**
     * isBillingLaunched is set to true here and reset to false on failed setup, a client that is
     * not ready, or a disconnect. A successful setup leaves it true.
     */
    private void setupBillingClient() {
        CustomDashboardApplication.isBillingLaunched = true;
        isHomeApp = 1;
        // Purchase updates are delivered to this activity through setListener(this). The Play
        // Billing library rejects build() unless enablePendingPurchases is called.
        billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases().setListener(this)
                .build();
        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (billingClient.isReady()) {
                        queryPurchaseHistory();
                    } else {
                        CustomDashboardApplication.isBillingLaunched = false;
                        // Toasts are posted through runOnUiThread so they show no matter which
                        // thread delivers the billing callback.
                        runOnUiThread(() -> Toast.makeText(context, "Billing client not ready", Toast.LENGTH_SHORT).show());
                    }
                } else {
                    CustomDashboardApplication.isBillingLaunched = false;
                    runOnUiThread(() -> Toast.makeText(context, "Failed to connect billing" + billingResult.getResponseCode(), Toast.LENGTH_SHORT).show());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                CustomDashboardApplication.isBillingLaunched = false;
                runOnUiThread(() -> Toast.makeText(context, "You are disconnect from billing", Toast.LENGTH_SHORT).show());
            }
        });
    }

    private void queryPurchaseHistory() {
        isHomeApp = 1;
        QueryPurchaseHistoryParams queryPurchaseHistoryParams =
                QueryPurchaseHistoryParams.newBuilder()
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build();
        billingClient.queryPurchaseHistoryAsync(
                queryPurchaseHistoryParams,
                (billingResult, purchaseHistoryRecordList) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                            && purchaseHistoryRecordList != null && purchaseHistoryRecordList.size() > 0) {
                        boolean isSubscriptionEnabled = false;

                        for (PurchaseHistoryRecord purchaseHistoryRecord :
                                purchaseHistoryRecordList) {
                            Log.e("CustomDashboardSettings", "queryPurchaseHistoryAsync : " + new Gson().toJson(purchaseHistoryRecord));
                            if (!TextUtils.isEmpty(purchaseHistoryRecord.getOriginalJson())) {
                                try {
                                    Log.e("CustomDashboardSettings", "onBillingSetupFinished: Purchase JSON " + purchaseHistoryRecord.getOriginalJson());
                                    JSONObject jsonObject = new JSONObject(purchaseHistoryRecord.getOriginalJson());
                                    if (Utils.contains(jsonObject, Consts.productId)
                                    ) {
                                        if (jsonObject.getString(Consts.productId).equalsIgnoreCase(Consts.subscriptionId)) {
                                            purchaseToken = purchaseHistoryRecord.getPurchaseToken();
                                            purchaseTime = String.valueOf(purchaseHistoryRecord.getPurchaseTime());
                                            sessionManager.setPurchaseToken(purchaseToken);
                                            sessionManager.setPurchaseTime(purchaseTime);
                                        }
                                        isSubscriptionEnabled = true;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        sessionManager.setIsSubscriptionEnabled(isSubscriptionEnabled);
                    }
                }
        );
    }

    private void launchBillingFlow() {
        try {
            runOnUiThread(() -> Toast.makeText(CustomDashboardSettings.this, "Billing process is under development.", Toast.LENGTH_SHORT).show());
        } catch (Exception e) {
            e.printStackTrace();
        }
        isHomeApp = 1;
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        products.add(QueryProductDetailsParams.Product.
                newBuilder().setProductId(Consts.subscriptionId)
                .setProductType(BillingClient.ProductType.SUBS)
                .build());
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(products)
                        .build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetailsList) -> {
            Log.e("CustomDashboardSettings", "onSkuDetailsResponse: ");
            if (productDetailsList.size() > 0
                    && productDetailsList.get(0).getProductId().equalsIgnoreCase(Consts.subscriptionId)
            ) {
                Log.e("CustomDashboardSettings", "launchBillingFlow: Product ID Same. Process for billing.");
                List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();

                if (productDetailsList.get(0).getSubscriptionOfferDetails() != null
                        && productDetailsList.get(0).getSubscriptionOfferDetails().size() > 0
                        && !TextUtils.isEmpty(productDetailsList.get(0)
                        .getSubscriptionOfferDetails().get(0).getOfferToken())) {
                    Log.e("CustomDashboardSettings", "launchBillingFlow: Offer Token : " + productDetailsList.get(0)
                            .getSubscriptionOfferDetails().get(0).getOfferToken());
                    productDetailsParamsList.add(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(productDetailsList.get(0))
                                    // Use the first subscription offer's token.
                                    .setOfferToken(productDetailsList.get(0)
                                            .getSubscriptionOfferDetails().get(0).getOfferToken())
                                    .build()
                    );
                } else {
                    productDetailsParamsList.add(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(productDetailsList.get(0))
                                    .build()
                    );
                }
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build();
                // Launch the billing flow
                isHomeApp = 1;
                Log.e("CustomDashboardSettings", "launchBillingFlow: Launching billing flow.");
                billingClient.launchBillingFlow(this, billingFlowParams);
            }
        });
    }


    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null && purchases.size() > 0) {
            Toast.makeText(context, "Purchase item: " + purchases.size(), Toast.LENGTH_SHORT).show();
            boolean hasCompletedPurchase = false;
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    hasCompletedPurchase = true;
                }
            }
            sessionManager.setIsSubscriptionEnabled(hasCompletedPurchase);
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            Log.e("CustomDashboardSettings", "onPurchasesUpdated: USER_CANCELED");
            Toast.makeText(context, "Purchase cancelled.", Toast.LENGTH_SHORT).show();
            sessionManager.setIsSubscriptionEnabled(false);
            CustomDashboardApplication.isBillingLaunched = false;
            if (billingClient != null) {
                billingClient.endConnection();
                billingClient = null;
            }
        } else {
            // Handle any other error codes.
            Log.e("CustomDashboardSettings", "onPurchasesUpdated" + billingResult.getResponseCode());
            sessionManager.setIsSubscriptionEnabled(false);
            CustomDashboardApplication.isBillingLaunched = false;
            if (billingClient != null) {
                billingClient.endConnection();
                billingClient = null;
            }
        }
    }

    private void showPurchasePackageToast(Purchase purchase) {
        Toast.makeText(context, "handlePurchase: " + purchase.getPackageName(), Toast.LENGTH_SHORT).show();
    }

    private void handlePurchase(Purchase purchase) {
        Log.e("CustomDashboardSettings", "handlePurchase: " + purchase.getPackageName() + " : " + purchase.getPurchaseToken());
        Log.e("CustomDashboardSettings", "handlePurchase: Purchase Time : " + purchase.getPurchaseTime());
        Log.e("CustomDashboardSettings", "handlePurchase: Purchase JSON : " + new Gson().toJson(purchase));
        if (!TextUtils.isEmpty(purchase.getOriginalJson())) {
            try {
                JSONObject jsonObject = new JSONObject(purchase.getOriginalJson());
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                        && Utils.contains(jsonObject, Consts.productId)
                        && jsonObject.getString(Consts.productId).equalsIgnoreCase(Consts.subscriptionId)) {

                    purchaseToken = purchase.getPurchaseToken();
                    purchaseTime = String.valueOf(purchase.getPurchaseTime());
                    sessionManager.setPurchaseToken(purchase.getPurchaseToken());
                    sessionManager.setPurchaseTime(String.valueOf(purchase.getPurchaseTime()));
                    runOnUiThread(() -> {
                        Toast.makeText(context,
                                "Product purchased. You can use block domains now.", Toast.LENGTH_SHORT).show();
                    });
                    ConsumeParams consumeParams =
                            ConsumeParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    ConsumeResponseListener listener = (billingResult, outToken) -> {
                        Log.e("CustomDashboardSettings", "onConsumeResponse: " + billingResult.getResponseCode());
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                Log.e("CustomDashboardSettings", "handlePurchase: ");
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    Log.e("CustomDashboardSettings", "handlePurchase: Product Acknowledged.");
                                }
                            }
                        });
                    };

                    billingClient.consumeAsync(consumeParams, listener);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    if (!purchase.isAcknowledged()) {
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();

                        billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                                new AcknowledgePurchaseResponseListener() {
                                    @Override
                                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                        Log.e("CustomDashboardSettings", "handlePurchase: ");
                                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                            Log.e("CustomDashboardSettings", "handlePurchase: Product Acknowledged.");
                                        }
                                    }
                                });
                    }
                }
            }
        } else {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();

                    billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                            new AcknowledgePurchaseResponseListener() {
                                @Override
                                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                    Log.e("CustomDashboardSettings", "handlePurchase: ");
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        Log.e("CustomDashboardSettings", "handlePurchase: Product Acknowledged.");
                                    }
                                }
                            });
                }
            }
        }
    }

    @Override
    public void OnSelectItem(int position, int adapter) {
        if (isPinPadShown == 1) {
            return;
        }
        isHomeApp = 1;
        if (adapter == 0) {
            if (position == 0) {
                startActivityForResult(new Intent(context, AppSelection.class), 1010);
            } else if (position == 1) {
                if ((Utils.isTiramisu() && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED)
                        && (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
                    selectImage();
                } else if ((Utils.isMarshMallow() && Utils.isLessTiramisu() && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                        && (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
                    selectImage();
                } else {
                    requestpermission();
                }
            } else if (position == 2) {
                if (CustomDashboardApplication.getInt(context, Consts.is_logged_in) == 1
                ) {
                    startActivity(new Intent(context, ResetPin.class));
                } else {
                    showLoggedInDialog();
                }
            } else if (position == 3) {
                showSetTimerDialog();
            } else if (position == 4) {
                showAddWebShortcutDialog();
            } else if (position == 5) {
                showSettingDialog();
            } else if (position == 6) {
                if (CustomDashboardApplication.isDeviceSamsung()) {
                    showUnInstallApplicationDialog();
                } else {
                    setUpBillingConnection(getString(R.string.website_block));
                }
            } else if (position == 7) {
                if (CustomDashboardApplication.isDeviceSamsung()) {
                    setUpBillingConnection(getString(R.string.website_block));
                } else {
                    setUpBillingConnection(getString(R.string.app_block));
                }
            } else if (position == 8) {
                if (CustomDashboardApplication.isDeviceSamsung()) {
                    if (SuperLockState.getInstance(context).isESDKLicenseActivated()) {
                        setUpBillingConnection(getString(R.string.app_block));

                    }
                }
            } else if (position == 9) {
                if (CustomDashboardApplication.isDeviceSamsung()) {
                    setUpBillingConnection(getString(R.string.website_block));
                }
            } else if (position == 10) {
                setUpBillingConnection(getString(R.string.app_block));
            }
        } else if (adapter == 1) {
            if (position == 0) {
                startActivity(new Intent(context, ApplicationAnalytics.class));
            } else if (position == 1) {
                // No action for this item.
            } else if (position == 2) {
                showAdvanceSettingsDialog();
            } else if (position == 3) {
                showAdvanceSettingsDialog();
            }
        } else if (adapter == 2) {
            if (position == 0) {
                CustomDashboardApplication.contactSupport(context);
            } else if (position == 1) {
                final String appPackageName = getPackageName();
                Uri uri = Uri.parse("market://details?id="
                        + appPackageName);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                        | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                        | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                .parse("http://play.google.com/store/apps/details?id="
                                        + getPackageName())));
                    } catch (Exception er) {
                        er.printStackTrace();
                    }
                }
            } else if (position == 2) {
                String appLink = "https://play.google.com/store/apps/details?id="
                        + getPackageName();
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey check out Kinder Safety app at: " + appLink);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, ""));
            } else if (position == 3) {
                Intent intent = new Intent(context, SubscriptionPlanInfoActivity.class);
                intent.putExtra(Consts.from_settings, true);
                intent.putExtra(Consts.is_launcher, false);
                startActivity(intent);
            }
        }
    }

    private void showUnInstallApplicationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(getResources().getString(R.string.delete_app));
        builder.setPositiveButton("Yes", (dialog, which) -> {
            adminDisable();

            Intent i = new Intent(Intent.ACTION_DELETE);
            i.setData(Uri.parse("package:com.pelbera.aidashboard"));
            startActivity(i);

            confirmDialog.dismiss();
        });
        builder.setNegativeButton("No", (dialog, which) -> {
            confirmDialog.dismiss();
        });

        confirmDialog = builder.create();
        confirmDialog.setOnShowListener(dialog -> {
            Button positiveButton = confirmDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setAllCaps(false);
        });
        confirmDialog.show();
    }

    String getCurrentHomePackage() {
        PackageManager localPackageManager = getPackageManager();
        Intent localIntent = new Intent("android.intent.action.MAIN");
        localIntent.addCategory("android.intent.category.HOME");
        String packageName = localPackageManager.resolveActivity(localIntent,
                PackageManager.MATCH_DEFAULT_ONLY).activityInfo.packageName;
        Log.e("Package Name:", packageName);
        return packageName;
    }


    public void updateProfileSchedule() {
        try {
            if (NetConnectivity.isOnline(context)) {

                RetrofitService retrofitService = RetrofitExtra.getInstance().create(RetrofitService.class);
                String profileDataStr = CustomDashboardApplication
                        .getString(context, Consts.profile_data);
                ProfileData profileData = new Gson().fromJson(profileDataStr, ProfileData.class);
                Integer profile_id = profileData.getData().getUserProfiles().get(0).getId();

                JsonObject jsonObjectMain = new JsonObject();
                jsonObjectMain.addProperty("token",
                        CustomDashboardApplication.getString(context, "token"));
                jsonObjectMain.addProperty(Consts.profile_id, profile_id);
                jsonObjectMain.addProperty(Consts.type, CustomDashboardApplication
                        .getInt(context, "selected_timer_type"));
                jsonObjectMain.addProperty(Consts.daily_limit,
                        dailyTimerModels.get(CustomDashboardApplication
                                        .getInt(context, "selected_timer"))
                                .getDailyTimeStr());
                // Log the request without the auth token.
                JsonObject loggedRequest = jsonObjectMain.deepCopy();
                loggedRequest.remove("token");
                Log.e("requestObj", loggedRequest.toString());
                Call<JsonObject> myCall = retrofitService.updateProfileSchedule(jsonObjectMain);
                Log.e("url", myCall.request().toString());
                myCall.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {


                        if (response.code() == 200) {
                            String strResponse = response.body().toString();
                            Log.e("resp", response.body().toString());

                            try {
                                JSONObject jsonObject = new JSONObject(strResponse);
                                if (jsonObject.getInt(Consts.status) == 1) {
                                    try {
                                        CustomDashboardApplication.setInt(context, Consts.device_counter,
                                                CustomDashboardApplication.getInt(context, Consts.device_counter) + 1);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            try {
                                String responsestr = response.errorBody().string();
                                Log.d("tag", "onResponse - Status : " + response.code());
                                Log.e("regErr->", responsestr);

                                Gson gson = new Gson();
                                TypeAdapter<JsonObject> adapter = gson.getAdapter(JsonObject.class);
                                JsonObject errorResponse;
                                if (response.errorBody() != null) {
                                    errorResponse = adapter.fromJson(responsestr);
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

    private MultipartBody.Part prepareFilePart(String partName, String url) {
        File file1 = new File(url);
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpeg"), file1);
        return MultipartBody.Part.createFormData(partName, file1.getName(), requestBody);
    }

    private void updateProfileWallpaper() {
        try {
            if (NetConnectivity.isOnline(context)) {
                RetrofitService retrofitService = RetrofitExtra.getInstance().create(RetrofitService.class);
                String profileDataStr = CustomDashboardApplication
                        .getString(context, Consts.profile_data);
                ProfileData profileData = new Gson().fromJson(profileDataStr, ProfileData.class);
                int profile_id = profileData.getData().getUserProfiles().get(0).getId();

                Call<JsonObject> myCall = retrofitService.updateProfile(
                        prepareFilePart("file", profileImageString),
                        MultipartBody.Part.createFormData(Consts.profile_id, String.valueOf(profile_id)),
                        MultipartBody.Part.createFormData("token", CustomDashboardApplication.getString(context, "token"))
                );
                myCall.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response != null) {
                            if (response.body() != null) {
                                CustomDashboardApplication.setInt(context, Consts.device_counter,
                                        CustomDashboardApplication.getInt(context, Consts.device_counter) + 1);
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

    /*
     * Settings screen that implements the callbacks of many list adapters and of OnResponseListener.
     * It loads and deletes schedule events and web shortcuts, and logs the user out. Every network
     * method does nothing when NetConnectivity reports offline.
     */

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
                    // was built with, so that adapter is told.
                    if (scheduleEventModels.size() > 0) {
                        scheduleEventModels.clear();
                        scheduleEventListAdapter.notifyDataSetChanged();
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
                    confirmDialog.dismiss();
                }
            });
            dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    confirmDialog.dismiss();
                }
            });

            // Both button listeners close the dialog through the field d, so d must be assigned
            // before the dialog can be shown.
            confirmDialog = dialog.create();
            confirmDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface arg0) {
                    confirmDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
                    confirmDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
                }
            });
            confirmDialog.show();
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
                                    if(isProfileDeleted){
                                        Utils.exitApp(CustomDashboardSettings.this);
                                    }
                                    isProfileDeleted = false;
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
                File webShortcutsFile = new File(dir_path, "webShortcuts.dat");
                // The old file is removed before writing. If serialization returns null or an
                // empty string, webShortcuts.dat stays deleted.
                if (webShortcutsFile.exists()) {
                    webShortcutsFile.delete();
                }
                String shortcutsStr = SerializeObject.objectToString(addedWebShortCutsModels);
                if (shortcutsStr != null && !shortcutsStr.equalsIgnoreCase("")) {
                    SerializeObject.WriteSettings(context, shortcutsStr, "webShortcuts.dat");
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
                                        File webShortcutsFile = new File(dir_path, "webShortcuts.dat");
                                        if (webShortcutsFile.exists()) {
                                            webShortcutsFile.delete();
                                        }
                                        File savedShortcutsFile = new File(dir_path, "savedWebShortcut.dat");
                                        if (savedShortcutsFile.exists()) {
                                            savedShortcutsFile.delete();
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

    /**
     * Builds and shows the uninstall dialog. Any exception while building it is only logged, and
     * the dialog is then not shown.
     */
    public void showUnInstallDialog() {
        try {

            alertDialogUninstall = new AppCompatDialog(context);
            alertDialogUninstall.setContentView(R.layout.uninstall_apps_list);

            ivUninstallSelectAll = alertDialogUninstall.findViewById(R.id.iv_select_all_selection);
            ImageView iv_show_all_selection = alertDialogUninstall.findViewById(R.id.iv_show_all_selection);
            ImageView ivUpdateTime = alertDialogUninstall.findViewById(R.id.iv_update_time);
            Spinner selectTypeSpinner = alertDialogUninstall.findViewById(R.id.select_type_spinner);
            TextView tx_cancel_uninstall = alertDialogUninstall.findViewById(R.id.tx_cancel_uninstall);
            TextView tx_uninstall_apps = alertDialogUninstall.findViewById(R.id.tx_uninstall_apps);
            TextView tx_selected_time = alertDialogUninstall.findViewById(R.id.tx_selected_time);

            // Stays null if the package lookup fails. The first spinner entry then carries a null
            // label.
            String fastInstallTime = null;
            try {
                PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                long firstInstallTime = packageInfo.firstInstallTime;
                // "hh" is the 12-hour clock and "aa" adds the AM/PM marker, so 14:05:09 shows as
                // 02:05:09 PM. It uses the default locale and time zone.
                fastInstallTime = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(new Date(firstInstallTime));
                tx_selected_time.setText(fastInstallTime);

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // Only used for the spinner labels here. getUninstallList reads the same keys again to
            // do the filtering.
            long todayDateLong = CustomDashboardApplication.getLong(context, Consts.todayDateLong);
            long yesterDayLong = CustomDashboardApplication.getLong(context, Consts.yesterDayLong);
            long lastWeekLong = CustomDashboardApplication.getLong(context, Consts.lastWeekLong);
            long lastMonthLong = CustomDashboardApplication.getLong(context, Consts.lastMonthLong);

            // Must be set before getUninstallList runs, because that method calls clear() on this
            // list first.
            uninstallAppList = new ArrayList<>();

            ArrayList<DateSelectionModel> dateSelectionModelArrayList = new ArrayList<>();
            // The index of each entry is the value stored as selectedWipeOutType. The order must
            // match the branches in getUninstallList: 0 first install, 1 today, 2 yesterday, 3
            // last week, 4 last month, 5 custom.
            dateSelectionModelArrayList.add(0, new DateSelectionModel(0, fastInstallTime, false));
            dateSelectionModelArrayList.add(1, new DateSelectionModel(1, getResources().getString(R.string.today) + " (" + new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(new Date(todayDateLong)) + ")", false));
            dateSelectionModelArrayList.add(2, new DateSelectionModel(2, getResources().getString(R.string.yesterday) + " (" + new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(new Date(yesterDayLong)) + ")", false));
            dateSelectionModelArrayList.add(3, new DateSelectionModel(3, getResources().getString(R.string.lastweek) + " (" + new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(new Date(lastWeekLong)) + ")", false));
            dateSelectionModelArrayList.add(4, new DateSelectionModel(4, getResources().getString(R.string.lastMonth) + " (" + new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(new Date(lastMonthLong)) + ")", false));
            dateSelectionModelArrayList.add(5, new DateSelectionModel(5, getResources().getString(R.string.custom), false));

            ArrayAdapter dateSelectionArrayAdapter = new ArrayAdapter(context, R.layout.view_spinner_item_white, dateSelectionModelArrayList);
            dateSelectionArrayAdapter.setDropDownViewResource(R.layout.spinner_list);
            selectTypeSpinner.setAdapter(dateSelectionArrayAdapter);

            // The spinner also reports its initial position 0 once it is laid out. So opening the
            // dialog stores type 0 and rebuilds the list a second time.
            selectTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // Every selection resets this key to 0, whichever position was picked.
                    CustomDashboardApplication.setInt(context, Consts.selectedUnInstallWipeOutType, 0);
                    if (position == 0) {
                        CustomDashboardApplication.setInt(context, Consts.selectedWipeOutType, 0);
                        getUninstallList();

                    } else if (position == 1) {
                        CustomDashboardApplication.setInt(context, Consts.selectedWipeOutType, 1);
                        getUninstallList();

                    } else if (position == 2) {
                        CustomDashboardApplication.setInt(context, Consts.selectedWipeOutType, 2);
                        getUninstallList();

                    } else if (position == 3) {
                        CustomDashboardApplication.setInt(context, Consts.selectedWipeOutType, 3);
                        getUninstallList();

                    } else if (position == 4) {
                        CustomDashboardApplication.setInt(context, Consts.selectedWipeOutType, 4);
                        getUninstallList();

                    } else if (position == 5) {
                        CustomDashboardApplication.setInt(context, Consts.selectedWipeOutType, 5);
                        // The custom entry opens the date picker instead of rebuilding the list
                        // here.
                        showDatePickerDialog();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            ivUpdateTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectTypeSpinner.performClick();
                }
            });

            // Must be assigned before the first getUninstallList call, which sets its adapter.
            recUninstallAppsView = alertDialogUninstall.findViewById(R.id.rec_uninstall_view);
            recUninstallAppsView.setHasFixedSize(true);
            recUninstallAppsView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

            // Fills the list using whatever selectedWipeOutType is already stored, before the
            // spinner callback stores 0.
            getUninstallList();

            ivUninstallSelectAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Toggles the selection flag on every entry currently listed, then redraws the
                    // list.
                    if (isSelectAllSelected) {
                        ivUninstallSelectAll.setImageResource(R.drawable.check_box_unselected_icon);
                        for (int i = 0; i < uninstallAppList.size(); i++) {
                            uninstallAppList.get(i).setSelected(false);
                        }
                        uninstallAppsListAdapter.notifyDataSetChanged();
                        isSelectAllSelected = false;

                    } else {
                        ivUninstallSelectAll.setImageResource(R.drawable.check_box_selected_icon);
                        for (int i = 0; i < uninstallAppList.size(); i++) {
                            uninstallAppList.get(i).setSelected(true);
                        }
                        uninstallAppsListAdapter.notifyDataSetChanged();
                        isSelectAllSelected = true;
                    }
                }
            });

            iv_show_all_selection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // When checked, lists every non-system app from the last tempList snapshot,
                    // ignoring the install-date cutoff. When unchecked, the date-filtered list is
                    // rebuilt.
                    if (!isShowAllSelected) {
                        iv_show_all_selection.setImageResource(R.drawable.check_box_selected_icon);
                        isShowAllSelected = true;

                        uninstallAppList.clear();
                        // A fresh list is given to a new adapter, so the old adapter is not
                        // reused.
                        uninstallAppList = new ArrayList<>();

                        for (int i = 0; i < tempList.size(); i++) {
                            if (!tempList.get(i).isSystemApp()) {
                                uninstallAppList.add(tempList.get(i));
                            }
                        }

                        uninstallAppsListAdapter = new UninstallAppsListAdapter(context, uninstallAppList, CustomDashboardSettings.this);
                        recUninstallAppsView.setAdapter(uninstallAppsListAdapter);

                    } else {
                        iv_show_all_selection.setImageResource(R.drawable.check_box_unselected_icon);
                        isShowAllSelected = false;
                        getUninstallList();
                    }
                }
            });

            tx_cancel_uninstall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialogUninstall.dismiss();
                }
            });

            tx_uninstall_apps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Only acts on Samsung devices where SuperLockState supports activation.
                    // Elsewhere the button does nothing.
                    if (CustomDashboardApplication.isDeviceSamsung()) {

                        try {
                            SuperLockState superLockState = SuperLockState.getInstance(context);

                            if (superLockState.supportedActivation()) {
                                boolean isEsdk = superLockState.isESDKLicenseActivated();
                                // With the license active, selected packages are uninstalled
                                // directly and the list is reloaded. Without it, a system
                                // uninstall prompt is started for each selected package and the
                                // list is left as it is.
                                if (isEsdk) {
                                    for (int i = 0; i < uninstallAppList.size(); i++) {
                                        if (uninstallAppList.get(i).isSelected()) {
                                            superLockState.uninstallApplication(uninstallAppList.get(i).getPackageDetails(), false);
                                        }
                                    }
                                    getUninstallList();

                                } else {
                                    for (int i = 0; i < uninstallAppList.size(); i++) {
                                        if (uninstallAppList.get(i).isSelected()) {
                                            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE);
                                            // ACTION_DELETE takes the target as a "package:" URI.
                                            uninstallIntent.setData(Uri.parse("package:" + uninstallAppList.get(i).getPackageDetails()));
                                            startActivity(uninstallIntent);
                                        }
                                    }
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            // A transparent window background lets the layout's own background show at full width.
            alertDialogUninstall.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialogUninstall.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            alertDialogUninstall.getWindow().setGravity(Gravity.CENTER);

            alertDialogUninstall.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds uninstallAppList from a fresh snapshot of installed apps. It keeps only non-system
     * apps that pass the stored wipe-out type's cutoff. Requires uninstallAppList to be non-null
     * and recUninstallAppsView to be set. Any type outside 0 to 5 gives an empty list.
     */
    public void getUninstallList() {
        uninstallAppList.clear();
        uninstallAppList = new ArrayList<>();

        ApkInfoExtractor apkInfoExtractor = new ApkInfoExtractor(context);
        // Kept in a field so the show-all toggle can refilter this snapshot without querying
        // again.
        tempList = apkInfoExtractor.GetAllInstalledApkInfo();

        long todayDateLong = CustomDashboardApplication.getLong(context, Consts.todayDateLong);
        long yesterDayLong = CustomDashboardApplication.getLong(context, Consts.yesterDayLong);
        long lastWeekLong = CustomDashboardApplication.getLong(context, Consts.lastWeekLong);
        long lastMonthLong = CustomDashboardApplication.getLong(context, Consts.lastMonthLong);
        long customDateLong = CustomDashboardApplication.getLong(context, Consts.customDateLong);
        int selectedWipeOutType = CustomDashboardApplication.getInt(context, Consts.selectedWipeOutType);

        // Keep the non-system apps installed after the cutoff of the selected wipe-out type
        for (int i = 0; i < tempList.size(); i++) {
            Date appInstallDate = new Date(tempList.get(i).getAppInstallTime());

            if (selectedWipeOutType == 0) {
                // Type 0 relies on the app model's own isAfterDateInstall flag rather than a
                // stored time.
                if (tempList.get(i).isAfterDateInstall()) {
                    if (!tempList.get(i).isSystemApp()) {
                        uninstallAppList.add(tempList.get(i));
                    }
                }

            } else if (selectedWipeOutType == 1) {
                // after() is strict. With a cutoff of 1000 ms, an app installed at 1000 is left
                // out and one installed at 1001 is kept.
                if (appInstallDate.after(new Date(todayDateLong))) {
                    if (!tempList.get(i).isSystemApp()) {
                        uninstallAppList.add(tempList.get(i));
                    }
                }

            } else if (selectedWipeOutType == 2) {
                if (appInstallDate.after(new Date(yesterDayLong))) {
                    if (!tempList.get(i).isSystemApp()) {
                        uninstallAppList.add(tempList.get(i));
                    }
                }

            } else if (selectedWipeOutType == 3) {
                if (appInstallDate.after(new Date(lastWeekLong))) {
                    if (!tempList.get(i).isSystemApp()) {
                        uninstallAppList.add(tempList.get(i));
                    }
                }

            } else if (selectedWipeOutType == 4) {
                if (appInstallDate.after(new Date(lastMonthLong))) {
                    if (!tempList.get(i).isSystemApp()) {
                        uninstallAppList.add(tempList.get(i));
                    }
                }

            } else if (selectedWipeOutType == 5) {
                if (appInstallDate.after(new Date(customDateLong))) {
                    if (!tempList.get(i).isSystemApp()) {
                        uninstallAppList.add(tempList.get(i));
                    }
                }
            }
        }

        // A new adapter replaces the previous one on every rebuild.
        uninstallAppsListAdapter = new UninstallAppsListAdapter(context, uninstallAppList, CustomDashboardSettings.this);
        recUninstallAppsView.setAdapter(uninstallAppsListAdapter);
    }

    /*
     * Builds and shows the clear app data dialog, with its date filter spinner and selection controls,
     * and loads the list of apps for the chosen date range.
     */

    /**
     * Everything runs inside one try, so an exception anywhere while building the dialog is only
     * printed and the dialog is not shown.
     */
    public void showClearAppsDataDialog() {
        try {
            alertClearAppsData = new AppCompatDialog(context);
            alertClearAppsData.setContentView(R.layout.clean_apps_data_list);

            ivClearAppsDataSelectAll = alertClearAppsData.findViewById(R.id.iv_select_all_clear_apps_data_selection);
            ImageView ivShowAllApps = alertClearAppsData.findViewById(R.id.iv_show_all_clear_apps_data_selection);
            ImageView ivUpdateTime = alertClearAppsData.findViewById(R.id.iv_update_time);
            final Spinner selectTypeSpinner = alertClearAppsData.findViewById(R.id.select_type_spinner);
            TextView tvCancelClearAppsData = alertClearAppsData.findViewById(R.id.tx_cancel_clear_apps_data);
            TextView tvClearAppsData = alertClearAppsData.findViewById(R.id.tx_clear_apps_data);
            TextView tvFirstInstalledTime = alertClearAppsData.findViewById(R.id.tx_selected_time);

            // If the package lookup fails, date stays null and the first spinner entry is built
            // with a null label.
            String date = null;
            try {
                PackageManager packageManager = getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
                long installTime = packageInfo.firstInstallTime;
                // The 12-hour pattern with an AM/PM marker formats 14:05:09 as "02:05:09 PM" in
                // the default locale.
                date = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(new Date(installTime));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            long todayDate = CustomDashboardApplication.getLong(context, Consts.todayDateLong);
            long yesterDayDate = CustomDashboardApplication.getLong(context, Consts.yesterDayLong);
            long lastWeekDate = CustomDashboardApplication.getLong(context, Consts.lastWeekLong);
            long lastMonthDate = CustomDashboardApplication.getLong(context, Consts.lastMonthLong);

            // Must be non-null before the spinner adapter is set, because the selection callback
            // calls getCleanAppsDataList, which clears this list.
            clearAppsDataList = new ArrayList<AppModel>();

            /*Spinner Code*/
            final ArrayList<DateSelectionModel> typeItems = new ArrayList<>();
            // The list positions 0 to 5 are the same numbers stored as the wipe-out type and read
            // back in getCleanAppsDataList, so the order here must match those branches.
            typeItems.add(0, new DateSelectionModel(0, date, false));
            typeItems.add(1, new DateSelectionModel(1, getResources().getString(R.string.today) + " (" + new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(new Date(todayDate)) + ")", false));
            typeItems.add(2, new DateSelectionModel(2, getResources().getString(R.string.yesterday) + " (" + new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(new Date(yesterDayDate)) + ")", false));
            typeItems.add(3, new DateSelectionModel(3, getResources().getString(R.string.lastweek) + " (" + new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(new Date(lastWeekDate)) + ")", false));
            typeItems.add(4, new DateSelectionModel(4, getResources().getString(R.string.lastMonth) + " (" + new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(new Date(lastMonthDate)) + ")", false));
            typeItems.add(5, new DateSelectionModel(5, getResources().getString(R.string.custom), false));

            ArrayAdapter<DateSelectionModel> typeAdapter = new ArrayAdapter<>(context, R.layout.view_spinner_item_white, typeItems);
            typeAdapter.setDropDownViewResource(R.layout.spinner_list);
            selectTypeSpinner.setAdapter(typeAdapter);

            selectTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // The position is persisted before the reload, because getCleanAppsDataList
                    // reads the type back from storage rather than taking it as an argument.
                    if (i == 0) {
                        CustomDashboardApplication.setInt(context, Consts.selectedWipeOutTypeClnData, 0);
                        getCleanAppsDataList();
                    } else if (i == 1) {
                        CustomDashboardApplication.setInt(context, Consts.selectedWipeOutTypeClnData, 1);
                        getCleanAppsDataList();
                    } else if (i == 2) {
                        CustomDashboardApplication.setInt(context, Consts.selectedWipeOutTypeClnData, 2);
                        getCleanAppsDataList();
                    } else if (i == 3) {
                        CustomDashboardApplication.setInt(context, Consts.selectedWipeOutTypeClnData, 3);
                        getCleanAppsDataList();
                    } else if (i == 4) {
                        CustomDashboardApplication.setInt(context, Consts.selectedWipeOutTypeClnData, 4);
                        getCleanAppsDataList();
                    } else if (i == 5) {
                        CustomDashboardApplication.setInt(context, Consts.selectedWipeOutTypeClnData, 5);
                        showDatePickerDialog();

                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }

            });

            ivUpdateTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The refresh icon only opens the spinner's dropdown. Reloading happens when
                    // an item is chosen.
                    selectTypeSpinner.performClick();
                }
            });


            recClearAppsDataView = alertClearAppsData.findViewById(R.id.rec_clear_apps_data_view);
            recClearAppsDataView.setHasFixedSize(true);
            recClearAppsDataView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));

            // Loads the list for the stored type right away, before the spinner reports its first
            // selection.
            getCleanAppsDataList();

            ivClearAppsDataSelectAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles every item currently in clearAppsDataList. Items added by a later
                    // reload keep whatever selection the new models carry.
                    if (isSelectAllClearDataSelected) {
                        ivClearAppsDataSelectAll.setImageResource(R.drawable.check_box_unselected_icon);
                        for (int i = 0; i < clearAppsDataList.size(); i++) {
                            clearAppsDataList.get(i).setSelected(false);
                        }
                        clearAppsDataListAdapter.notifyDataSetChanged();
                        isSelectAllClearDataSelected = false;
                    } else {
                        ivClearAppsDataSelectAll.setImageResource(R.drawable.check_box_selected_icon);
                        for (int i = 0; i < clearAppsDataList.size(); i++) {
                            clearAppsDataList.get(i).setSelected(true);
                        }
                        clearAppsDataListAdapter.notifyDataSetChanged();
                        isSelectAllClearDataSelected = true;
                    }
                }
            });

            ivShowAllApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Show-all ignores the date filter and lists every non-system app from the
                    // last load. Turning it off reapplies the stored date filter.
                    if (!isShowAllClearDataSelected) {
                        ivShowAllApps.setImageResource(R.drawable.check_box_selected_icon);
                        isShowAllClearDataSelected = true;
                        clearAppsDataList.clear();
                        // A fresh list and adapter are built, so the adapter from the previous
                        // load keeps the now-empty old list.
                        clearAppsDataList = new ArrayList<AppModel>();
                        for (int i = 0; i < tempList.size(); i++) {
                            if (!tempList.get(i).isSystemApp()) {
                                clearAppsDataList.add(tempList.get(i));
                            }
                        }
                        clearAppsDataListAdapter = new ClearAppsDataListAdapter(context, clearAppsDataList, CustomDashboardSettings.this);
                        recClearAppsDataView.setAdapter(clearAppsDataListAdapter);
                    } else {
                        ivShowAllApps.setImageResource(R.drawable.check_box_unselected_icon);
                        isShowAllClearDataSelected = false;
                        getCleanAppsDataList();
                    }
                }
            });
            tvCancelClearAppsData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertClearAppsData.dismiss();
                }
            });

            /////*****KNOX Api's Implementation for Clear Apps Data List *****/////
            tvClearAppsData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The wipe runs only on Samsung devices where activation is supported and the
                    // license is active. Otherwise the click does nothing.
                    if (CustomDashboardApplication.isDeviceSamsung()) {
                        try {
                            SuperLockState mSuperLockState = SuperLockState.getInstance(context);
                            if (mSuperLockState.supportedActivation()) {
                                if (mSuperLockState.isESDKLicenseActivated()) {
                                    // Only the selected entries are wiped. The dialog stays open
                                    // afterwards.
                                    for (int i = 0; i < clearAppsDataList.size(); i++) {
                                        if (clearAppsDataList.get(i).isSelected())
                                            mSuperLockState.wipeApplicationData(clearAppsDataList.get(i).getPackageDetails());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            // The transparent window background lets the layout's own background and corners show.
            // The dialog fills the width, is as tall as its content, and is centered.
            alertClearAppsData.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertClearAppsData.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            alertClearAppsData.getWindow().setGravity(Gravity.CENTER);
            alertClearAppsData.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the list for the filter stored under Consts.selectedWipeOutTypeClnData and swaps in
     * a new adapter. It needs clearAppsDataList to be non-null and recClearAppsDataView to be set,
     * so it can only run once showClearAppsDataDialog has reached the recycler setup.
     */
    public void getCleanAppsDataList() {
        // Emptying the old list first also empties the adapter still attached to it, before the
        // new list and adapter replace both.
        clearAppsDataList.clear();
        clearAppsDataList = new ArrayList<>();
        ApkInfoExtractor apkInfoExtractor = new ApkInfoExtractor(context);
        // tempList keeps the full, unfiltered result, which the show-all toggle filters again
        // without reloading.
        tempList = apkInfoExtractor.GetAllInstalledApkInfo();

        long todayDate = CustomDashboardApplication.getLong(context, Consts.todayDateLong);
        long yesterDayDate = CustomDashboardApplication.getLong(context, Consts.yesterDayLong);
        long lastWeekDate = CustomDashboardApplication.getLong(context, Consts.lastWeekLong);
        long lastMonthDate = CustomDashboardApplication.getLong(context, Consts.lastMonthLong);
        long customDate = CustomDashboardApplication.getLong(context, Consts.customDateLong);
        int numUpdateType = CustomDashboardApplication.getInt(context, Consts.selectedWipeOutTypeClnData);
        for (int i = 0; i < tempList.size(); i++) {
            // Date.after is strict, so an app installed at exactly the cutoff millisecond is left
            // out.
            Date date = new Date(tempList.get(i).getAppInstallTime());

            // Type 0 uses the model's isAfterDateInstall flag instead of comparing against a
            // stored time. Any other stored value matches no branch and leaves the list empty.
            if (numUpdateType == 0) {
                if (tempList.get(i).isAfterDateInstall()) {
                    clearAppsDataList.add(tempList.get(i));
                }
            } else if (numUpdateType == 1) {
                if (date.after(new Date(todayDate))) {
                    clearAppsDataList.add(tempList.get(i));
                }
            } else if (numUpdateType == 2) {
                if (date.after(new Date(yesterDayDate))) {
                    clearAppsDataList.add(tempList.get(i));
                }
            } else if (numUpdateType == 3) {
                if (date.after(new Date(lastWeekDate))) {
                    clearAppsDataList.add(tempList.get(i));
                }
            } else if (numUpdateType == 4) {
                if (date.after(new Date(lastMonthDate))) {
                    clearAppsDataList.add(tempList.get(i));
                }
            } else if (numUpdateType == 5) {
                if (date.after(new Date(customDate))) {
                    clearAppsDataList.add(tempList.get(i));
                }
            }
        }
        clearAppsDataListAdapter = new ClearAppsDataListAdapter(context, clearAppsDataList, CustomDashboardSettings.this);
        recClearAppsDataView.setAdapter(clearAppsDataListAdapter);
    }

    /*
     * Activity that acts as the listener for many settings, app, schedule and file adapters. This part
     * builds the dialogs that list call logs and browser entries filtered by a chosen time range.
     */

    /**
     * Shows the call log dialog. The spinner offers install time, today, yesterday, last week,
     * last month and a custom date, and the chosen position is persisted under
     * Consts.selectedRemoveCallLogType.
     */
    private void showCallLogsDialog() {
        try {
            alertCallLogsDialog = new AppCompatDialog(context);
            alertCallLogsDialog.setContentView(R.layout.call_logs_list);
            alertCallLogsDialog.setCancelable(true);
            ivCallLogsSelectAll= alertCallLogsDialog.findViewById(R.id.iv_select_all_selection);
            ImageView ivUpdateTime= alertCallLogsDialog.findViewById(R.id.iv_update_time);
            Spinner selectTypeSpinner = alertCallLogsDialog.findViewById(R.id.select_type_spinner);
            TextView txCancel= alertCallLogsDialog.findViewById(R.id.tx_cancel_call_logs);
            TextView txClear= alertCallLogsDialog.findViewById(R.id.tx_clear_call_logs);
            recCallLogsView= alertCallLogsDialog.findViewById(R.id.rec_call_logs_view);
            recCallLogsView.setHasFixedSize(true);
            recCallLogsView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
            // Stays empty if the package lookup fails, leaving the first spinner row with a blank
            // label.
            String installTime="";
            try {
                long installTimeLong=getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime;
                SimpleDateFormat sdf= new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                String dateString = sdf.format(new Date(installTimeLong));
                installTime=dateString;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            callLogsModels =new ArrayList<>();
            ArrayList<DateSelectionModel> selectionDataList =new ArrayList<>();
            // The id given to each DateSelectionModel equals its list position, and getCallLogs
            // branches on that same position. Reordering these rows changes which cutoff each
            // label applies.
            selectionDataList.add(0,new DateSelectionModel(0,installTime,false));
            selectionDataList.add(1,new DateSelectionModel(1,getResources().getString(R.string.today)+" ("+new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(new Date(todayTime))+")",false));
            selectionDataList.add(2,new DateSelectionModel(2,getResources().getString(R.string.yesterday)+" ("+new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(new Date(yesterdayTime))+")",false));
            selectionDataList.add(3,new DateSelectionModel(3,getResources().getString(R.string.lastweek)+" ("+new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(new Date(lastWeekTime))+")",false));
            selectionDataList.add(4,new DateSelectionModel(4,getResources().getString(R.string.lastMonth)+" ("+new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(new Date(lastMonthTime))+")",false));
            selectionDataList.add(5,new DateSelectionModel(5,getResources().getString(R.string.custom),false));
            // recCallLogsView is assigned above, so this first fill attaches its adapter straight
            // away.
            getCallLogs();
            ArrayAdapter<DateSelectionModel> spinnerAdapter = new ArrayAdapter<DateSelectionModel>(context, R.layout.view_spinner_item, selectionDataList);
            spinnerAdapter.setDropDownViewResource(R.layout.spinner_list);
            selectTypeSpinner.setAdapter(spinnerAdapter);
            selectTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The position is saved before refreshing because getCallLogs reads it back
                    // from storage, not from this argument.
                    CustomDashboardApplication.setInt(context, Consts.selectedRemoveCallLogType, position);
                    // Position 5 (custom) opens the date picker instead of filtering at once; the
                    // custom cutoff is read from Consts.callLogDateLong.
                    if (position == 5) {
                        showDatePickerDialog();
                    } else {
                        getCallLogs();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // Restores the last stored range so the dialog reopens on the same filter.
            selectTypeSpinner.setSelection(CustomDashboardApplication.getInt(context, Consts.selectedRemoveCallLogType));
            ivUpdateTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The refresh icon only opens the spinner; the list changes when a range is
                    // picked.
                    selectTypeSpinner.performClick();
                }
            });
            ivCallLogsSelectAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag records only the last select-all tap, not whether every row is
                    // currently selected.
                    if(isSelectAllCallLogsSelected){
                        ivCallLogsSelectAll.setImageResource(R.drawable.check_box_unselected_icon);
                        for (int i=0;i<callLogsModels.size();i++){
                            callLogsModels.get(i).setSelected(false);
                        }
                        // The models are changed in place, so the rows must be redrawn to show the
                        // new check state.
                        callLogsListAdapter.notifyDataSetChanged();
                        isSelectAllCallLogsSelected=false;
                    }else{
                        ivCallLogsSelectAll.setImageResource(R.drawable.check_box_selected_icon);
                        for (int i=0;i<callLogsModels.size();i++){
                            callLogsModels.get(i).setSelected(true);
                        }
                        callLogsListAdapter.notifyDataSetChanged();
                        isSelectAllCallLogsSelected=true;
                    }
                }
            });

            txCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertCallLogsDialog.dismiss();
                }
            });
            txClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only entries marked selected are gathered. The dialog closes only when at
                    // least one was picked.
                    if(callLogsModels.size()>0){
                        List<CallLogsModel> list =new ArrayList<>();
                        for (int j = 0; j < callLogsModels.size(); j++) {
                            if (callLogsModels.get(j).isSelected()) {
                                list.add(callLogsModels.get(j));
                            }
                        }
                        if(list.size()>0){
                            for (int i=0;i<list.size();i++){
                                list.get(i).getId();
                                String number = String.valueOf(list.get(i).getId());
                            }
                            alertCallLogsDialog.dismiss();
                        }
                    }
                }
            });

            // Window settings are applied after setContentView and before show: a transparent
            // background, full width, content height, centered.
            alertCallLogsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertCallLogsDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            alertCallLogsDialog.getWindow().setGravity(Gravity.CENTER);
            alertCallLogsDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds callLogsModels from the full call log, keeping only calls strictly after the cutoff
     * for the stored spinner position. Date.after is strict, so with a cutoff of 1000 ms a call at
     * 1000 is dropped and one at 1001 is kept. A stored position outside 0..5 leaves the list
     * empty.
     */
    private void getCallLogs(){
        try{
            // callLogsModels must already be non-null here; showCallLogsDialog assigns it before
            // the first call. Otherwise the exception is caught and printed, and no adapter is
            // set.
            callLogsModels.clear();
            callLogsModels =new ArrayList<>();
            ArrayList<CallLogsModel> callLogs = CustomDashboardApplication.getCallLogs(context);
            // Used only for position 5, the custom date.
            long selectedCallLogDateTime= CustomDashboardApplication.getCustomLong(context,Consts.callLogDateLong);
            int removeSelectedPos = CustomDashboardApplication.getInt(context, Consts.selectedRemoveCallLogType);
            // If the package lookup fails, the cutoff stays 0, so position 0 keeps every call
            // dated after the epoch.
            long installTime=0;
            try {
                installTime=getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if(callLogs.size()>0){
                for (int i=0;i<callLogs.size();i++){
                    Date callDate = new Date(callLogs.get(i).getDateLong());
                    if (removeSelectedPos == 0) {
                        if (callDate.after(new Date(installTime))) {
                            callLogsModels.add(callLogs.get(i));
                        }
                    } else if (removeSelectedPos == 1) {
                        if (callDate.after(new Date(todayTime))) {
                            callLogsModels.add(callLogs.get(i));
                        }
                    } else if (removeSelectedPos == 2) {
                        if (callDate.after(new Date(yesterdayTime))) {
                            callLogsModels.add(callLogs.get(i));
                        }
                    } else if (removeSelectedPos == 3) {
                        if (callDate.after(new Date(lastWeekTime))) {
                            callLogsModels.add(callLogs.get(i));
                        }
                    } else if (removeSelectedPos == 4) {
                        if (callDate.after(new Date(lastMonthTime))) {
                            callLogsModels.add(callLogs.get(i));
                        }
                    } else if (removeSelectedPos == 5) {
                        if(callDate.after(new Date(selectedCallLogDateTime))){
                            callLogsModels.add(callLogs.get(i));
                        }
                    }
                }
            }
            // A new adapter is built on every refresh, so callLogsListAdapter always points at the
            // list now shown, and the select-all handler notifies that one. When the dialog's view
            // is not yet set, the list is built but not attached.
            callLogsListAdapter=new CallLogsListAdapter(context, callLogsModels,this);
            if(recCallLogsView !=null){
                recCallLogsView.setAdapter(callLogsListAdapter);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows the browser data dialog. It mirrors the call log dialog, but its spinner position is
     * saved under Consts.selectedClearWebCookiesType.
     */
    private void showWebCookieDialog() {
        try {
            alertClearWebCookies = new AppCompatDialog(context);
            alertClearWebCookies.setContentView(R.layout.web_cookies_list);
            alertClearWebCookies.setCancelable(true);
            ivWebCookieSelectAll= alertClearWebCookies.findViewById(R.id.iv_select_all_selection);
            ImageView ivUpdateTime= alertClearWebCookies.findViewById(R.id.iv_update_time);
            Spinner selectTypeSpinner = alertClearWebCookies.findViewById(R.id.select_type_spinner);
            TextView txCancel= alertClearWebCookies.findViewById(R.id.tx_cancel_web_cookies);
            TextView txClear= alertClearWebCookies.findViewById(R.id.tx_clear_web_cookies);
            TextView txSelectedTime= alertClearWebCookies.findViewById(R.id.tx_selected_time);
            recWebCookieView= alertClearWebCookies.findViewById(R.id.rec_sms_logs_view);
            recWebCookieView.setHasFixedSize(true);
            recWebCookieView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
            String installTime="";
            try {
                long installTimeLong=getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime;
                SimpleDateFormat sdf= new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                String dateString = sdf.format(new Date(installTimeLong));
                installTime=dateString;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            webCookiesModels =new ArrayList<>();
            ArrayList<DateSelectionModel> selectionDataList =new ArrayList<>();
            selectionDataList.add(0,new DateSelectionModel(0,installTime,false));
            selectionDataList.add(1,new DateSelectionModel(1,getResources().getString(R.string.today)+" ("+new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(new Date(todayTime))+")",false));
            selectionDataList.add(2,new DateSelectionModel(2,getResources().getString(R.string.yesterday)+" ("+new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(new Date(yesterdayTime))+")",false));
            selectionDataList.add(3,new DateSelectionModel(3,getResources().getString(R.string.lastweek)+" ("+new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(new Date(lastWeekTime))+")",false));
            selectionDataList.add(4,new DateSelectionModel(4,getResources().getString(R.string.lastMonth)+" ("+new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(new Date(lastMonthTime))+")",false));
            selectionDataList.add(5,new DateSelectionModel(5,getResources().getString(R.string.custom),false));
            // Fills the list before the spinner is wired; recWebCookieView is already assigned, so
            // the adapter attaches.
            getWebCookieList();
            ArrayAdapter<DateSelectionModel> spinnerAdapter = new ArrayAdapter<DateSelectionModel>(context, R.layout.view_spinner_item_white, selectionDataList);
            spinnerAdapter.setDropDownViewResource(R.layout.spinner_list);
            selectTypeSpinner.setAdapter(spinnerAdapter);
            selectTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    CustomDashboardApplication.setInt(context, Consts.selectedClearWebCookiesType,position);
                    // Any range other than custom just reloads the fixed browser list.
                    if(position != 5){
                        getWebCookieList();
                    } else {
                        showDatePickerDialog();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // Restores the last stored range for this dialog.
            selectTypeSpinner.setSelection(CustomDashboardApplication.getInt(context, Consts.selectedClearWebCookiesType));
            ivUpdateTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTypeSpinner.performClick();
                }
            });

            ivWebCookieSelectAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // As with call logs, this flag follows only the select-all taps.
                    if(isSelectAllWebCookiesSelected){
                        ivWebCookieSelectAll.setImageResource(R.drawable.check_box_unselected_icon);
                        for (int i=0;i<webCookiesModels.size();i++){
                            webCookiesModels.get(i).setSelected(false);
                        }
                        webCookiesListAdapter.notifyDataSetChanged();
                        isSelectAllWebCookiesSelected=false;
                    }else{
                        ivWebCookieSelectAll.setImageResource(R.drawable.check_box_selected_icon);
                        for (int i=0;i<webCookiesModels.size();i++){
                            webCookiesModels.get(i).setSelected(true);
                        }
                        webCookiesListAdapter.notifyDataSetChanged();
                        isSelectAllWebCookiesSelected=true;
                    }
                }
            });

            txCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertClearWebCookies.dismiss();
                }
            });
            txClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<AppModel> list =new ArrayList<>();
                    for (int j = 0; j < webCookiesModels.size(); j++) {
                        if (webCookiesModels.get(j).isSelected()) {
                            list.add(webCookiesModels.get(j));
                        }
                    }
                    if(list.size()>0){
                        // Data is wiped only on Samsung devices where activation is supported and
                        // the license is active. Otherwise nothing is wiped but the dialog still
                        // closes. If anything throws, the dialog stays open. With no selection,
                        // the no_apps toast is shown instead.
                        if (CustomDashboardApplication.isDeviceSamsung()) {
                            try {
                                final SuperLockState lockState = SuperLockState.getInstance(context);
                                if(lockState.supportedActivation()){
                                    if(lockState.isESDKLicenseActivated()){
                                        for (int i=0;i<list.size();i++){
                                            // Each selected entry's getPackageDetails value names
                                            // the app whose data is wiped.
                                            lockState.wipeApplicationData(list.get(i).getPackageDetails());
                                        }
                                    }
                                }
                                alertClearWebCookies.dismiss();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }else{
                        Toast.makeText(context,getResources().getString(R.string.no_apps),Toast.LENGTH_SHORT).show();
                    }
                }
            });
            alertClearWebCookies.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertClearWebCookies.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            alertClearWebCookies.getWindow().setGravity(Gravity.CENTER);
            alertClearWebCookies.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wipes app data for all three fixed browser packages, with no selection step. The returned
     * list always holds all three entries, whether or not any wipe ran.
     */
    private ArrayList<AppModel> wipeWebCookiesData(){
        ArrayList<AppModel> appsList=new ArrayList<>();
        ArrayList<AppModel> webCookiesList=new ArrayList<>();
        webCookiesList.add(0,new AppModel(0,false,"com.sec.android.app.sbrowser","Samsung Browser"));
        webCookiesList.add(1,new AppModel(1,false,"org.mozilla.firefox","Firefox"));
        webCookiesList.add(2,new AppModel(2,false,"com.android.chrome","Chrome"));
        if (webCookiesList.size() > 0) {
            appsList.addAll(webCookiesList);
            if (CustomDashboardApplication.isDeviceSamsung()) {
                try {
                    final SuperLockState lockState = SuperLockState.getInstance(context);
                    if (lockState.supportedActivation()) {
                        if (lockState.isESDKLicenseActivated()) {
                            for (int i=0;i<webCookiesList.size();i++){
                                lockState.wipeApplicationData(webCookiesList.get(i).getPackageDetails());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return appsList;
    }

    /**
     * Always yields the same three browser entries with nothing selected, whatever time range the
     * spinner holds. Each call replaces the list and the adapter, so earlier selections are
     * dropped.
     */
    private void getWebCookieList(){
        try{
            webCookiesModels =new ArrayList<>();
            // Ids match list positions.
            webCookiesModels.add(0,new AppModel(0,false,"com.sec.android.app.sbrowser","Samsung Browser"));
            webCookiesModels.add(1,new AppModel(1,false,"org.mozilla.firefox","Firefox"));
            webCookiesModels.add(2,new AppModel(2,false,"com.android.chrome","Chrome"));
            webCookiesListAdapter=new WebCookiesListAdapter(context, webCookiesModels,this);
            if(recWebCookieView !=null){
                recWebCookieView.setAdapter(webCookiesListAdapter);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds and shows the delete dialog with a stored file list, a fixed list of predefined
     * folders and a date filter spinner. Any failure while building it, such as a missing view, is
     * printed and the dialog is not shown.
     */
    private void showDeleteFileFolderDialog() {
        try {
            alertDeleteFIleFolderDialog = new AppCompatDialog(context);
            alertDeleteFIleFolderDialog.setContentView(R.layout.delete_file_folders_list);

            TextView tvAddFileFolders = alertDeleteFIleFolderDialog.findViewById(R.id.tx_add_file_folder);
            TextView tvCancel = alertDeleteFIleFolderDialog.findViewById(R.id.tx_cancel_delete_folder);
            TextView tvDeleteFIleFolders = alertDeleteFIleFolderDialog.findViewById(R.id.tx_delete_folder);

            ImageView tvUpdateTime = alertDeleteFIleFolderDialog.findViewById(R.id.iv_update_time);
            ivDeleteFileSelectAll = alertDeleteFIleFolderDialog.findViewById(R.id.iv_select_all_selection);

            recDeleteFileFolderView = alertDeleteFIleFolderDialog.findViewById(R.id.rec_delete_file_view);
            recDeleteFileFolderView.setHasFixedSize(true);
            recDeleteFileFolderView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));

            recPredefineDeleteFileFolderView = alertDeleteFIleFolderDialog.findViewById(R.id.rec_delete_predefine_view);
            recPredefineDeleteFileFolderView.setHasFixedSize(true);
            recPredefineDeleteFileFolderView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));

            Spinner selectTypeSpinner = alertDeleteFIleFolderDialog.findViewById(R.id.select_type_spinner);

            //Set Install date of application for labling
            String appInstallDate = "";
            try {
                PackageManager packageManager = getPackageManager();
                PackageInfo info = packageManager.getPackageInfo(getPackageName(), 0);
                long getAppInstalledTime = info.firstInstallTime;
                // "hh" with "aa" gives a 12-hour clock plus an AM/PM marker in the default locale,
                // for example "05/03/2024 02:07:09 PM".
                SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                appInstallDate = formatter.format(new Date(getAppInstalledTime));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            deleteFileFolderModels = new ArrayList<>();
            ArrayList<DateSelectionModel> datesList = new ArrayList<>();
            // The install entry shows only the formatted date, with no label. It stays empty if
            // the package lookup fails.
            datesList.add(0, new DateSelectionModel(0, appInstallDate, false));
            datesList.add(1, new DateSelectionModel(1, getResources().getString(R.string.today) + " (" + new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(new Date(todayTime)) + ")", false));
            datesList.add(2, new DateSelectionModel(2, getResources().getString(R.string.yesterday) + " (" + new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(new Date(yesterdayTime)) + ")", false));
            datesList.add(3, new DateSelectionModel(3, getResources().getString(R.string.lastweek) + " (" + new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(new Date(lastWeekTime)) + ")", false));
            datesList.add(4, new DateSelectionModel(4, getResources().getString(R.string.lastMonth) + " (" + new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(new Date(lastMonthTime)) + ")", false));
            datesList.add(5, new DateSelectionModel(5, getResources().getString(R.string.custom), false));

            // This must run after both RecyclerViews are assigned above, because getDeleteFiles
            // only attaches adapters to views that are non-null.
            getDeleteFiles();

            ArrayAdapter<DateSelectionModel> dataAdapter = new ArrayAdapter<DateSelectionModel>(context,
                    R.layout.view_spinner_item_white, datesList);
            dataAdapter.setDropDownViewResource(R.layout.spinner_list);
            selectTypeSpinner.setAdapter(dataAdapter);

            selectTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                    // The spinner position doubles as the filter code read by getDeleteFiles and
                    // getDownloadFolderDetails. The order of datesList (install, today, yesterday,
                    // last week, last month, custom) must match their 0–5 branches.
                    CustomDashboardApplication.setInt(context, Consts.selectedDeleteFileFolderType, position);
                    // Position 5 opens the date picker instead of reloading, so the custom cutoff
                    // comes from whatever the picker stores.
                    if (position == 5) {
                        showDatePickerDialog();
                    } else {
                        getDeleteFiles();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg) {

                }
            });
            // A Spinner reports its initial selection to this listener once laid out. A saved
            // value of 5 therefore opens the date picker as soon as the dialog shows, and any
            // other value reloads the lists a second time.
            selectTypeSpinner.setSelection(CustomDashboardApplication.getInt(context, Consts.selectedDeleteFileFolderType));

            tvAddFileFolders.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFileManager();
                }
            });

            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDeleteFIleFolderDialog.dismiss();
                }
            });

            tvDeleteFIleFolders.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteFileFolders();
                }
            });

            tvUpdateTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTypeSpinner.performClick();
                }
            });

            ivDeleteFileSelectAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // One toggle marks or unmarks every entry in both lists. The flag records
                    // which state the last click applied.
                    if (isSelectAllDeleteFileSelected) {
                        ivDeleteFileSelectAll.setImageResource(R.drawable.check_box_unselected_icon);
                        for (int i = 0; i < deleteFileFolderModels.size(); i++) {
                            deleteFileFolderModels.get(i).setSelected(false);
                        }
                        deleteFileFolderListAdapter.notifyDataSetChanged();

                        for (int i = 0; i < preDeleteFileFolderModels.size(); i++) {
                            preDeleteFileFolderModels.get(i).setSelected(false);
                        }
                        preDeleteFileFolderListAdapter.notifyDataSetChanged();

                        isSelectAllDeleteFileSelected = false;
                    } else {
                        ivDeleteFileSelectAll.setImageResource(R.drawable.check_box_selected_icon);

                        for (int i = 0; i < deleteFileFolderModels.size(); i++) {
                            deleteFileFolderModels.get(i).setSelected(true);
                        }
                        deleteFileFolderListAdapter.notifyDataSetChanged();

                        for (int i = 0; i < preDeleteFileFolderModels.size(); i++) {
                            preDeleteFileFolderModels.get(i).setSelected(true);
                        }
                        preDeleteFileFolderListAdapter.notifyDataSetChanged();

                        isSelectAllDeleteFileSelected = true;
                    }
                }
            });

            //set dialog
            alertDeleteFIleFolderDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, and gravity 17 is
            // Gravity.CENTER. The transparent background keeps the default window frame from
            // showing behind the layout.
            alertDeleteFIleFolderDialog.getWindow().setLayout(-1, -2);
            alertDeleteFIleFolderDialog.getWindow().setGravity(17);
            alertDeleteFIleFolderDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds both delete lists for the saved filter and attaches new adapters. The adapter
     * fields are replaced on each call, so select-all acts on the lists from the latest reload.
     */
    void getDeleteFiles() {
        try {
            String fileString = getExternalFilesDir(null).toString();
            Log.e("fileString", fileString);
            // The path before the first "Android" is the storage root. For example,
            // "/storage/emulated/0/Android/data/x/files" gives "/storage/emulated/0/", so adding
            // "Download" yields "/storage/emulated/0/Download". If getExternalFilesDir returns
            // null, the outer catch ends the reload before the lists are replaced.
            String[] removeNumbers = fileString.split("Android");


            deleteFileFolderModels = new ArrayList<>();
            preDeleteFileFolderModels = new ArrayList<>();
            long longFolderValueMillis = CustomDashboardApplication.getLong(context, Consts.deleteFilesDateLong);
            int selectionValue = CustomDashboardApplication.getInt(context, Consts.selectedDeleteFileFolderType);

            // The predefined folders always sit at indexes 0–5 in this order and are added with
            // both flags true.
            preDeleteFileFolderModels.add(0, new SelectedFileFolderModel(0, removeNumbers[0] + "Download", CustomDashboardApplication.getFileFolderModifiedDate(removeNumbers[0] + "Download"), true, true, getDownloadFolderDetails()));
            preDeleteFileFolderModels.add(1, new SelectedFileFolderModel(1, removeNumbers[0] + "Documents", CustomDashboardApplication.getFileFolderModifiedDate(removeNumbers[0] + "Documents"), true, true, getDocumentFolderDetails()));
            preDeleteFileFolderModels.add(2, new SelectedFileFolderModel(2, removeNumbers[0] + "Pictures", CustomDashboardApplication.getFileFolderModifiedDate(removeNumbers[0] + "Pictures"), true, true, getPicturesFolderDetails()));
            preDeleteFileFolderModels.add(3, new SelectedFileFolderModel(3, removeNumbers[0] + "Music", CustomDashboardApplication.getFileFolderModifiedDate(removeNumbers[0] + "Music"), true, true, getMusicFolderDetails()));
            preDeleteFileFolderModels.add(4, new SelectedFileFolderModel(4, removeNumbers[0] + "Movies", CustomDashboardApplication.getFileFolderModifiedDate(removeNumbers[0] + "Movies"), true, true, getMoviesFolderDetails()));
            preDeleteFileFolderModels.add(5, new SelectedFileFolderModel(5, removeNumbers[0] + "DCIM", CustomDashboardApplication.getFileFolderModifiedDate(removeNumbers[0] + "DCIM"), true, true, getDCIMFolderDetails()));

            ArrayList<SelectedFileFolderModel> fileFolderList = new ArrayList<>();
            //Read file and get Folder list
            String fileManagerListStr = SerializeObject.ReadSettings(context, "file_manager_list.dat");
            // A missing or empty settings string leaves the list empty, which sends control to the
            // reset branch below.
            if (fileManagerListStr != null && !fileManagerListStr.equalsIgnoreCase("")) {
                // If the stored object is not a list, the cast throws and the outer catch skips
                // the adapter setup for this reload.
                fileFolderList = (ArrayList<SelectedFileFolderModel>) SerializeObject.stringToObject(fileManagerListStr);
            }

            //Read the app's first install time
            long getAppInstalledTime = 0;
            try {
                PackageManager packageManager = getPackageManager();
                PackageInfo info = packageManager.getPackageInfo(getPackageName(), 0);
                getAppInstalledTime = info.firstInstallTime;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // Filtered results are not written back in this branch, so a narrow filter only hides
            // stored entries. Choosing a wider filter later shows them again.
            if (fileFolderList.size() > 0) {
                for (int i = 0; i < fileFolderList.size(); i++) {
                    Date date = new Date(fileFolderList.get(i).getFileCreateDate());
                    if (selectionValue == 0) {
                        Date installDate = new Date(getAppInstalledTime);
                        // Date.after is strict, so an entry dated exactly at the cutoff is
                        // left out. A selection value outside 0–5 adds nothing.
                        if (date.after(installDate)) {
                            deleteFileFolderModels.add(fileFolderList.get(i));
                        }
                    } else if (selectionValue == 1) {
                        if (date.after(new Date(todayTime))) {
                            deleteFileFolderModels.add(fileFolderList.get(i));
                        }
                    } else if (selectionValue == 2) {
                        if (date.after(new Date(yesterdayTime))) {
                            deleteFileFolderModels.add(fileFolderList.get(i));
                        }

                    } else if (selectionValue == 3) {
                        if (date.after(new Date(lastWeekTime))) {
                            deleteFileFolderModels.add(fileFolderList.get(i));
                        }
                    } else if (selectionValue == 4) {
                        if (date.after(new Date(lastMonthTime))) {
                            deleteFileFolderModels.add(fileFolderList.get(i));
                        }
                    } else if (selectionValue == 5) {
                        if (date.after(new Date(longFolderValueMillis))) {
                            deleteFileFolderModels.add(fileFolderList.get(i));
                        }
                    }
                }
            } else {
                File file = new File(getFilesDir().getAbsolutePath(), "file_manager_list.dat");
                if (file.exists()) {
                    file.delete();
                }

                for (int i = 0; i < fileFolderList.size(); i++) {
                    Date date = new Date(fileFolderList.get(i).getFileCreateDate());
                    if (selectionValue == 0) {
                        Date installDate = new Date(getAppInstalledTime);
                        if (date.after(installDate)) {
                            deleteFileFolderModels.add(fileFolderList.get(i));
                        }
                    } else if (selectionValue == 1) {
                        if (date.after(new Date(todayTime))) {
                            deleteFileFolderModels.add(fileFolderList.get(i));
                        }
                    } else if (selectionValue == 2) {
                        if (date.after(new Date(yesterdayTime))) {
                            deleteFileFolderModels.add(fileFolderList.get(i));
                        }

                    } else if (selectionValue == 3) {
                        if (date.after(new Date(lastWeekTime))) {
                            deleteFileFolderModels.add(fileFolderList.get(i));
                        }
                    } else if (selectionValue == 4) {
                        if (date.after(new Date(lastMonthTime))) {
                            deleteFileFolderModels.add(fileFolderList.get(i));
                        }
                    } else if (selectionValue == 5) {
                        if (date.after(new Date(longFolderValueMillis))) {
                            deleteFileFolderModels.add(fileFolderList.get(i));
                        }
                    }
                }

                //Write to file
                String value = SerializeObject.objectToString(deleteFileFolderModels);
                if (value != null && !value.equals("")) {
                    SerializeObject.WriteSettings(context, value, "file_manager_list.dat");
                } else {
                    SerializeObject.WriteSettings(context, "", "file_manager_list.dat");
                }
            }

            preDeleteFileFolderListAdapter = new DeletePredefineFileFolderListAdapter(context, preDeleteFileFolderModels, CustomDashboardSettings.this);
            if (recPredefineDeleteFileFolderView != null)
                recPredefineDeleteFileFolderView.setAdapter(preDeleteFileFolderListAdapter);

            deleteFileFolderListAdapter = new DeleteFileFolderListAdapter(context, deleteFileFolderModels, CustomDashboardSettings.this);
            if (recDeleteFileFolderView != null)
                recDeleteFileFolderView.setAdapter(deleteFileFolderListAdapter);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Lists only the direct children of the Download folder, without recursing. It keeps those
     * whose last-modified time is after the cutoff chosen by the saved filter. Each id is the
     * child's index in listFiles, so ids can have gaps where children were filtered out.
     */
    ArrayList<SubSelectedFileFolderModel> getDownloadFolderDetails() {
        ArrayList<SubSelectedFileFolderModel> list = new ArrayList<>();
        try {

            long longFolderValueMillis = CustomDashboardApplication.getCustomLong(context, Consts.deleteFilesDateLong);
            int selectionValue = CustomDashboardApplication.getInt(context, Consts.selectedDeleteFileFolderType);

            String fileString = getExternalFilesDir(null).toString();
            Log.e("fileString", fileString);
            String[] removeNumbers = fileString.split("Android");
            File folder = new File(removeNumbers[0] + "Download");
            // listFiles returns null when the folder is missing or cannot be read. The check below
            // then returns an empty list.
            File[] listFiles = folder.listFiles();

            //Read the app's first install time
            long getAppInstalledTime = 0;
            try {
                PackageManager packageManager = getPackageManager();
                PackageInfo info = packageManager.getPackageInfo(getPackageName(), 0);
                getAppInstalledTime = info.firstInstallTime;
                SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                String appInstallDate = "";
                appInstallDate = formatter.format(new Date(getAppInstalledTime));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            if (listFiles != null && listFiles.length > 0) {
                for (int i = 0; i < listFiles.length; i++) {
                    Date date = new Date(listFiles[i].lastModified());
                    // The cutoffs match getDeleteFiles: first install time for 0, the time fields
                    // for 1–4, and the stored custom time for 5. Any other value adds nothing.
                    if (selectionValue == 0) {
                        Date installDate = new Date(getAppInstalledTime);
                        if (date.after(installDate)) {
                            list.add(new SubSelectedFileFolderModel(i, listFiles[i].getAbsolutePath(), true, listFiles[i].isDirectory()));
                        }
                    } else if (selectionValue == 1) {
                        if (date.after(new Date(todayTime))) {
                            list.add(new SubSelectedFileFolderModel(i, listFiles[i].getAbsolutePath(), true, listFiles[i].isDirectory()));
                        }
                    } else if (selectionValue == 2) {
                        if (date.after(new Date(yesterdayTime))) {
                            list.add(new SubSelectedFileFolderModel(i, listFiles[i].getAbsolutePath(), true, listFiles[i].isDirectory()));
                        }

                    } else if (selectionValue == 3) {
                        if (date.after(new Date(lastWeekTime))) {
                            list.add(new SubSelectedFileFolderModel(i, listFiles[i].getAbsolutePath(), true, listFiles[i].isDirectory()));
                        }
                    } else if (selectionValue == 4) {
                        if (date.after(new Date(lastMonthTime))) {
                            list.add(new SubSelectedFileFolderModel(i, listFiles[i].getAbsolutePath(), true, listFiles[i].isDirectory()));
                        }
                    } else if (selectionValue == 5) {
                        if (date.after(new Date(longFolderValueMillis))) {
                            list.add(new SubSelectedFileFolderModel(i, listFiles[i].getAbsolutePath(), true, listFiles[i].isDirectory()));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /*
     * Settings screen that combines many list adapters and routes their selection callbacks here. Each
     * list keeps a "select all" checkbox whose state is cleared as soon as a single row is toggled.
     */

    /**
     * Lists the top-level entries of the shared Documents folder changed after the cutoff chosen
     * by selectedDeleteFileFolderType. It does not descend into subfolders. It returns an empty
     * list when the folder is absent, empty, unreadable or any step throws.
     */
    ArrayList<SubSelectedFileFolderModel> getDocumentFolderDetails()
    {
        ArrayList<SubSelectedFileFolderModel> docfolders = new ArrayList<>();
        try
        {
            // Custom cutoff used only by type 5.
            long longDate = CustomDashboardApplication.getCustomLong(context, Consts.deleteFilesDateLong);

            int selectedType = CustomDashboardApplication.getInt(context, Consts.selectedDeleteFileFolderType);
            // Stays 0 if the package lookup fails. Type 0 then keeps every entry with a positive
            // lastModified.
            long installTime = 0;

            try
            {
                installTime = getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime;
                SimpleDateFormat simpleDate = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                String dateStr = simpleDate.format(new Date(installTime));
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }

            String fileString = getExternalFilesDir(null).toString();
            Log.e("fileString", fileString);
            // Gets the shared storage root from the app's private dir by taking the text before
            // the first "Android". For example, "/storage/emulated/0/Android/data/pkg/files" gives
            // "/storage/emulated/0/", so this becomes "/storage/emulated/0/Documents".
            String[] substr = fileString.split("Android");
            String documentString = substr[0] + "Documents";
            File documentFile = new File(documentString);
            // listFiles() returns null when the path is not a readable directory, hence the null
            // check.
            File[] listFiles = documentFile.listFiles();
            if (listFiles != null && listFiles.length > 0)
            {
                for (int i = 0; i < listFiles.length; i++)
                {
                    // lastModified() is 0 when it cannot be read, so such entries never pass a
                    // cutoff at or after the epoch.
                    Date fileDate = new Date(listFiles[i].lastModified());
                    // Type 0 is since install, 1 today, 2 yesterday, 3 last week, 4 last month and
                    // 5 the custom date. Any other type adds nothing. after() is strict, so an
                    // entry stamped exactly at the cutoff is left out.
                    if (selectedType == 0)
                    {
                        if (fileDate.after(new Date(installTime)))
                        {
                            // The id is the index in listFiles, not in the result. Ids can
                            // therefore skip numbers when entries are filtered out.
                            docfolders.add(new SubSelectedFileFolderModel(i, listFiles[i].getAbsolutePath(), true, listFiles[i].isDirectory()));
                        }
                    }
                    else if (selectedType == 1)
                    {
                        if (fileDate.after(new Date(todayTime)))
                        {
                            docfolders.add(new SubSelectedFileFolderModel(i, listFiles[i].getAbsolutePath(), true, listFiles[i].isDirectory()));
                        }
                    }
                    else if (selectedType == 2)
                    {
                        if (fileDate.after(new Date(yesterdayTime)))
                        {
                            docfolders.add(new SubSelectedFileFolderModel(i, listFiles[i].getAbsolutePath(), true, listFiles[i].isDirectory()));
                        }
                    }
                    else if (selectedType == 3)
                    {
                        if (fileDate.after(new Date(lastWeekTime)))
                        {
                            docfolders.add(new SubSelectedFileFolderModel(i, listFiles[i].getAbsolutePath(), true, listFiles[i].isDirectory()));
                        }
                    }
                    else if (selectedType == 4)
                    {
                        if (fileDate.after(new Date(lastMonthTime)))
                        {
                            docfolders.add(new SubSelectedFileFolderModel(i, listFiles[i].getAbsolutePath(), true, listFiles[i].isDirectory()));
                        }
                    }
                    else if (selectedType == 5)
                    {
                        if (fileDate.after(new Date(longDate)))
                        {
                            docfolders.add(new SubSelectedFileFolderModel(i, listFiles[i].getAbsolutePath(), true, listFiles[i].isDirectory()));
                        }
                    }
                }
            }
        }
        catch (Exception ignored)
        {
            ignored.printStackTrace();
        }
        return docfolders;
    }

    /**
     * Same scan and cutoff rules as getDocumentFolderDetails, applied to the shared Pictures
     * folder.
     */
    ArrayList<SubSelectedFileFolderModel> getPicturesFolderDetails()
    {
        ArrayList<SubSelectedFileFolderModel> picsfolders = new ArrayList<>();
        try
        {
            String fileString = getExternalFilesDir(null).toString();
            Log.e("fileString", fileString);
            // Same root derivation as in getDocumentFolderDetails. If getExternalFilesDir returns
            // null, toString throws and the outer catch returns an empty list.
            String[] substr = fileString.split("Android");
            long longDate = CustomDashboardApplication.getCustomLong(context, Consts.deleteFilesDateLong);
            int selectedType = CustomDashboardApplication.getInt(context, Consts.selectedDeleteFileFolderType);
            long installTime = 0;
            try
            {
                installTime = getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime;
                SimpleDateFormat simpleDate = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                String dateStr = simpleDate.format(new Date(installTime));
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }
            String documentString = substr[0] + "Pictures";
            File picturesFile = new File(documentString);
            File[] listFiles = picturesFile.listFiles();
            if (listFiles != null && listFiles.length > 0)
            {
                for (int i = 0; i < listFiles.length; i++)
                {
                    Date fileDate = new Date(listFiles[i].lastModified());
                    if (selectedType == 0)
                    {
                        if (fileDate.after(new Date(installTime)))
                        {
                            picsfolders.add(new SubSelectedFileFolderModel(i, listFiles[i].getAbsolutePath(), true, listFiles[i].isDirectory()));
                        }
                    }
                    else if (selectedType == 1)
                    {
                        if (fileDate.after(new Date(todayTime)))
                        {
                            picsfolders.add(new SubSelectedFileFolderModel(i, listFiles[i].getAbsolutePath(), true, listFiles[i].isDirectory()));
                        }
                    }
                    else if (selectedType == 2)
                    {
                        if (fileDate.after(new Date(yesterdayTime)))
                        {
                            picsfolders.add(new SubSelectedFileFolderModel(i, listFiles[i].getAbsolutePath(), true, listFiles[i].isDirectory()));
                        }
                    }
                    else if (selectedType == 3)
                    {
                        if (fileDate.after(new Date(lastWeekTime)))
                        {
                            picsfolders.add(new SubSelectedFileFolderModel(i, listFiles[i].getAbsolutePath(), true, listFiles[i].isDirectory()));
                        }
                    }
                    else if (selectedType == 4)
                    {
                        if (fileDate.after(new Date(lastMonthTime)))
                        {
                            picsfolders.add(new SubSelectedFileFolderModel(i, listFiles[i].getAbsolutePath(), true, listFiles[i].isDirectory()));
                        }
                    }
                    else if (selectedType == 5)
                    {
                        if (fileDate.after(new Date(longDate)))
                        {
                            picsfolders.add(new SubSelectedFileFolderModel(i, listFiles[i].getAbsolutePath(), true, listFiles[i].isDirectory()));
                        }
                    }
                }
            }
        }
        catch (Exception ignored)
        {
            ignored.printStackTrace();
        }
        return picsfolders;
    }

    /**
     * Same scan and cutoff rules as getDocumentFolderDetails, applied to the shared Music folder.
     */
    ArrayList<SubSelectedFileFolderModel> getMusicFolderDetails()
    {

        ArrayList<SubSelectedFileFolderModel> musicfolders = new ArrayList<>();
        try
        {
            String fileString = getExternalFilesDir(null).toString();
            Log.e("fileString", fileString);
            String[] substr = fileString.split("Android");
            long longDate = CustomDashboardApplication.getCustomLong(context, Consts.deleteFilesDateLong);
            int selectedType = CustomDashboardApplication.getInt(context, Consts.selectedDeleteFileFolderType);
            long installTime = 0;
            try
            {
                installTime = getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime;
                SimpleDateFormat simpleDate = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                String dateStr = simpleDate.format(new Date(installTime));
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }
            String documentString = substr[0] + "Music";
            File musicFile = new File(documentString);
            File[] listFiles = musicFile.listFiles();
            if (listFiles != null && listFiles.length > 0)
            {
                for (int i = 0; i < listFiles.length; i++)
                {
                    Date fileDate = new Date(listFiles[i].lastModified());
                    if (selectedType == 0)
                    {
                        if (fileDate.after(new Date(installTime)))
                        {
                            musicfolders.add(new SubSelectedFileFolderModel(i, listFiles[i].getAbsolutePath(), true, listFiles[i].isDirectory()));
                        }
                    }
                    else if (selectedType == 1)
                    {
                        if (fileDate.after(new Date(todayTime)))
                        {
                            musicfolders.add(new SubSelectedFileFolderModel(i, listFiles[i].getAbsolutePath(), true, listFiles[i].isDirectory()));
                        }
                    }
                    else if (selectedType == 2)
                    {
                        if (fileDate.after(new Date(yesterdayTime)))
                        {
                            musicfolders.add(new SubSelectedFileFolderModel(i, listFiles[i].getAbsolutePath(), true, listFiles[i].isDirectory()));
                        }
                    }
                    else if (selectedType == 3)
                    {
                        if (fileDate.after(new Date(lastWeekTime)))
                        {
                            musicfolders.add(new SubSelectedFileFolderModel(i, listFiles[i].getAbsolutePath(), true, listFiles[i].isDirectory()));
                        }
                    }
                    else if (selectedType == 4)
                    {
                        if (fileDate.after(new Date(lastMonthTime)))
                        {
                            musicfolders.add(new SubSelectedFileFolderModel(i, listFiles[i].getAbsolutePath(), true, listFiles[i].isDirectory()));
                        }
                    }
                    else if (selectedType == 5)
                    {
                        if (fileDate.after(new Date(longDate)))
                        {
                            musicfolders.add(new SubSelectedFileFolderModel(i, listFiles[i].getAbsolutePath(), true, listFiles[i].isDirectory()));
                        }
                    }
                }
            }
        }
        catch (Exception ignored)
        {
            ignored.printStackTrace();
        }
        return musicfolders;
    }

    /**
     * Same scan and cutoff rules as getDocumentFolderDetails, applied to the shared Movies folder.
     */
    ArrayList<SubSelectedFileFolderModel> getMoviesFolderDetails()
    {
        ArrayList<SubSelectedFileFolderModel> moviesfolders = new ArrayList<>();
        try
        {
            String fileString = getExternalFilesDir(null).toString();
            Log.e("fileString", fileString);
            String[] substr = fileString.split("Android");
            long longDate = CustomDashboardApplication.getCustomLong(context, Consts.deleteFilesDateLong);
            int selectedType = CustomDashboardApplication.getInt(context, Consts.selectedDeleteFileFolderType);
            long installTime = 0;
            try
            {
                installTime = getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime;
                SimpleDateFormat simpleDate = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                String dateStr = simpleDate.format(new Date(installTime));
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }
            String documentString = substr[0] + "Movies";
            File moviesFile = new File(documentString);
            File[] listFiles = moviesFile.listFiles();

            if (listFiles != null && listFiles.length > 0)
            {
                for (int i = 0; i < listFiles.length; i++)
                {
                    Date fileDate = new Date(listFiles[i].lastModified());
                    if (selectedType == 0)
                    {
                        if (fileDate.after(new Date(installTime)))
                        {
                            moviesfolders.add(new SubSelectedFileFolderModel(i, listFiles[i].getAbsolutePath(), true, listFiles[i].isDirectory()));
                        }
                    }
                    else if (selectedType == 1)
                    {
                        if (fileDate.after(new Date(todayTime)))
                        {
                            moviesfolders.add(new SubSelectedFileFolderModel(i, listFiles[i].getAbsolutePath(), true, listFiles[i].isDirectory()));
                        }
                    }
                    else if (selectedType == 2)
                    {
                        if (fileDate.after(new Date(yesterdayTime)))
                        {
                            moviesfolders.add(new SubSelectedFileFolderModel(i, listFiles[i].getAbsolutePath(), true, listFiles[i].isDirectory()));
                        }
                    }
                    else if (selectedType == 3)
                    {
                        if (fileDate.after(new Date(lastWeekTime)))
                        {
                            moviesfolders.add(new SubSelectedFileFolderModel(i, listFiles[i].getAbsolutePath(), true, listFiles[i].isDirectory()));
                        }
                    }
                    else if (selectedType == 4)
                    {
                        if (fileDate.after(new Date(lastMonthTime)))
                        {
                            moviesfolders.add(new SubSelectedFileFolderModel(i, listFiles[i].getAbsolutePath(), true, listFiles[i].isDirectory()));
                        }
                    }
                    else if (selectedType == 5)
                    {
                        if (fileDate.after(new Date(longDate)))
                        {
                            moviesfolders.add(new SubSelectedFileFolderModel(i, listFiles[i].getAbsolutePath(), true, listFiles[i].isDirectory()));
                        }
                    }
                }
            }
        }
        catch (Exception ignored)
        {
            ignored.printStackTrace();
        }
        return moviesfolders;
    }

    /**
     * Same scan and cutoff rules as getDocumentFolderDetails, applied to the shared DCIM folder.
     */
    ArrayList<SubSelectedFileFolderModel> getDCIMFolderDetails()
    {
        ArrayList<SubSelectedFileFolderModel> moviesfolders = new ArrayList<>();
        try
        {
            String fileString = getExternalFilesDir(null).toString();
            Log.e("fileString", fileString);
            String[] substr = fileString.split("Android");
            long longDate = CustomDashboardApplication.getCustomLong(context, Consts.deleteFilesDateLong);
            int selectedType = CustomDashboardApplication.getInt(context, Consts.selectedDeleteFileFolderType);
            long installTime = 0;

            try
            {
                installTime = getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime;
                SimpleDateFormat simpleDate = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                String dateStr = simpleDate.format(new Date(installTime));
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }
            String documentString = substr[0] + "DCIM";
            File moviesFile = new File(documentString);
            File[] listFiles = moviesFile.listFiles();

            if (listFiles != null && listFiles.length > 0)
            {
                for (int i = 0; i < listFiles.length; i++)
                {
                    Date fileDate = new Date(listFiles[i].lastModified());
                    if (selectedType == 0)
                    {
                        if (fileDate.after(new Date(installTime)))
                        {
                            moviesfolders.add(new SubSelectedFileFolderModel(i, listFiles[i].getAbsolutePath(), true, listFiles[i].isDirectory()));
                        }
                    }
                    else if (selectedType == 1)
                    {
                        if (fileDate.after(new Date(todayTime)))
                        {
                            moviesfolders.add(new SubSelectedFileFolderModel(i, listFiles[i].getAbsolutePath(), true, listFiles[i].isDirectory()));
                        }
                    }
                    else if (selectedType == 2)
                    {
                        if (fileDate.after(new Date(yesterdayTime)))
                        {
                            moviesfolders.add(new SubSelectedFileFolderModel(i, listFiles[i].getAbsolutePath(), true, listFiles[i].isDirectory()));
                        }
                    }
                    else if (selectedType == 3)
                    {
                        if (fileDate.after(new Date(lastWeekTime)))
                        {
                            moviesfolders.add(new SubSelectedFileFolderModel(i, listFiles[i].getAbsolutePath(), true, listFiles[i].isDirectory()));
                        }
                    }
                    else if (selectedType == 4)
                    {
                        if (fileDate.after(new Date(lastMonthTime)))
                        {
                            moviesfolders.add(new SubSelectedFileFolderModel(i, listFiles[i].getAbsolutePath(), true, listFiles[i].isDirectory()));
                        }
                    }
                    else if (selectedType == 5)
                    {
                        if (fileDate.after(new Date(longDate)))
                        {
                            moviesfolders.add(new SubSelectedFileFolderModel(i, listFiles[i].getAbsolutePath(), true, listFiles[i].isDirectory()));
                        }
                    }
                }
            }
        }
        catch (Exception ignored)
        {
            ignored.printStackTrace();
        }
        return moviesfolders;
    }

    @Override
    public void onSelectApp(int position)
    {
        if (isSelectAllSelected)
        {
            ivUninstallSelectAll.setImageResource(R.drawable.check_box_unselected_icon);
            isSelectAllSelected = false;
        }
        uninstallAppsListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSelectClearApp(int position)
    {
        if (isSelectAllClearDataSelected)
        {
            ivClearAppsDataSelectAll.setImageResource(R.drawable.check_box_unselected_icon);
            isSelectAllClearDataSelected = false;
        }
        clearAppsDataListAdapter.notifyDataSetChanged();
    }

    /**
     * Recursively removes every selected path by running rm -rf once per entry, then reloads the
     * list.
     */
    private void deleteFileFolders()
    {
        List<String> fileDeleteCommands = new ArrayList<>();
        try
        {
            // Takes a snapshot of the selected entries first, so the loop below works on a fixed
            // set.
            ArrayList<SelectedFileFolderModel> selectedFileFolders = new ArrayList<>();
            for (int i = 0; i < deleteFileFolderModels.size(); i++)
            {
                if (deleteFileFolderModels.get(i).isSelected())
                {
                    selectedFileFolders.add(deleteFileFolderModels.get(i));
                }
            }
            for (int i = 0; i < selectedFileFolders.size(); i++)
            {
                if (selectedFileFolders.get(i).isSelected())
                {
                    // The argument list is reused, so it is cleared before each path is added.
                    fileDeleteCommands.clear();
                    fileDeleteCommands.add("/system/bin/rm");
                    fileDeleteCommands.add("-rf");
                    fileDeleteCommands.add(selectedFileFolders.get(i).getFileStr());
                    // The command runs without a shell, so the path is one argument and spaces or
                    // shell characters in it are not interpreted.
                    ProcessBuilder builder = new ProcessBuilder(fileDeleteCommands);
                    final Process process = builder.start();
                    // Waits for each rm before starting the next one, so getDeleteFiles only runs
                    // after all of them finish. Exit codes are not checked, so a failed rm does
                    // not stop the rest.
                    process.waitFor();
                }
            }
            getDeleteFiles();
        }
        catch (Exception ignored)
        {
            // If start() or waitFor() throws, the remaining paths are skipped, the list is not
            // reloaded, and the exception text is shown instead.
            Toast.makeText(CustomDashboardSettings.this, ignored.toString(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * First step of choosing a custom cutoff. The chosen day is passed to showTimePickerDialog,
     * which stores the combined date and time.
     */
    public void showDatePickerDialog()
    {
        try
        {
            // Use the current date as the default date in the picker
            Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, as DatePickerDialog expects, so no adjustment is
            // needed.
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DATE);
            // Create a new instance of DatePickerDialog
            DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener()
            {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int day)
                {
                    // Starts from the current time, so the hour and minute carried into the time
                    // picker are the current ones.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, month);
                    calendar.set(Calendar.DAY_OF_MONTH, day);
                    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                    String simpleDate = dateTimeFormat.format(new Date(calendar.getTimeInMillis()));
                    showTimePickerDialog(calendar);
                }
            }, year, month, day);
            dialog.setTitle(getResources().getString(R.string.select_date));
            // Blocks future days, since the value is used as a "changed after" cutoff.
            dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            dialog.show();
        }
        catch (Exception ignored)
        {
            ignored.printStackTrace();
        }
    }

    /**
     * Second step of choosing a custom cutoff. calendarCustomDate supplies the day and the picker
     * supplies hour and minute.
     */
    public void showTimePickerDialog(final Calendar calendarCustomDate)
    {
        try
        {
            int hour = calendarCustomDate.get(Calendar.HOUR_OF_DAY);
            int minute = calendarCustomDate.get(Calendar.MINUTE);

            // Create a new instance of TimePickerDialog
            TimePickerDialog dialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener()
            {
                @Override
                public void onTimeSet(TimePicker view, int hour, int minute)
                {
                    Calendar calendar = Calendar.getInstance();
                    int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                    int currentDate = calendar.get(Calendar.DATE);

                    // A fresh instance keeps the current seconds and milliseconds. Only year,
                    // month, day, hour and minute are overwritten below.
                    calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR, calendarCustomDate.get(Calendar.YEAR));
                    calendar.set(Calendar.MONTH, calendarCustomDate.get(Calendar.MONTH));
                    calendar.set(Calendar.DAY_OF_MONTH, calendarCustomDate.get(Calendar.DATE));
                    calendar.set(Calendar.HOUR_OF_DAY, hour);
                    calendar.set(Calendar.MINUTE, minute);
                    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                    String simpleDate = dateTimeFormat.format(new Date(calendar.getTimeInMillis()));

                    // customDateLong is always stored. The branches below decide which
                    // feature-specific value is also stored or refreshed.
                    CustomDashboardApplication.setCustomLong(context, Consts.customDateLong, calendar.getTimeInMillis());
                    if (currentWipeSelection == 0)
                    {
                        // On Samsung devices, selection 0 refreshes the uninstall list instead of
                        // storing a file-delete cutoff.
                        if (CustomDashboardApplication.isDeviceSamsung())
                        {
                            getUninstallList();
                        }
                        else
                        {
                            // Stores the cutoff before getDeleteFiles runs, so type 5 filtering
                            // reads the new value.
                            CustomDashboardApplication.setCustomLong(context, Consts.deleteFilesDateLong, calendar.getTimeInMillis());
                            getDeleteFiles();
                        }
                    }
                    else if (currentWipeSelection == 1)
                    {
                        // Only refreshes here. The clear-data list relies on the customDateLong
                        // stored above.
                        getCleanAppsDataList();
                    }
                    else if (currentWipeSelection == 2)
                    {
                        CustomDashboardApplication.setCustomLong(context, Consts.deleteFilesDateLong, calendar.getTimeInMillis());
                    }
                    else if (currentWipeSelection == 3)
                    {
                        CustomDashboardApplication.setCustomLong(context, Consts.webCookiesDateLong, calendar.getTimeInMillis());
                    }
                    else if (currentWipeSelection == 4)
                    {
                        CustomDashboardApplication.setCustomLong(context, Consts.webCookiesDateLong, calendar.getTimeInMillis());
                    }

                }
            }, hour, minute, false);
            dialog.setTitle(getResources().getString(R.string.select_time));
            dialog.show();
        }
        catch (Exception ignored)
        {
            ignored.printStackTrace();
        }
    }

    @Override
    public void onSelectCallLog(int position)
    {
        if (isSelectAllCallLogsSelected)
        {
            ivCallLogsSelectAll.setImageResource(R.drawable.check_box_unselected_icon);
            isSelectAllCallLogsSelected = false;
        }
        callLogsListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSelectWebCookie(int position)
    {
        if (isSelectAllWebCookiesSelected)
        {
            ivWebCookieSelectAll.setImageResource(R.drawable.check_box_unselected_icon);
            isSelectAllWebCookiesSelected = false;
        }
        webCookiesListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDeletePreFileFolder(int position, int isDirectory) {
        // A flag of 0 means a plain entry whose selection changed; any other value opens the list
        // of paths saved under that entry.
        if (isDirectory == 0) {
            // Any single change clears the select-all tick, since the list may no longer be fully
            // selected.
            if (isSelectAllDeleteFileSelected) {
                ivDeleteFileSelectAll.setImageResource(R.drawable.check_box_unselected_icon);
                isSelectAllDeleteFileSelected = false;
            }
            preDeleteFileFolderListAdapter.notifyDataSetChanged();
        } else {
            deleteFileSelection = position;
            openDeleteFileDetailsDialog();
        }
    }

    @Override
    public void onDeleteFileFolder(int position) {
        if (isSelectAllDeleteFileSelected) {
            ivDeleteFileSelectAll.setImageResource(R.drawable.check_box_unselected_icon);
            isSelectAllDeleteFileSelected = false;
        }
        deleteFileFolderListAdapter.notifyDataSetChanged();

    }

    /**
     * Lists every path stored under the entry at deleteFileSelection, read-only. A bad index or
     * list is only logged, and no dialog is shown.
     */
    private void openDeleteFileDetailsDialog() {
        try {
            alertDeleteFileDetailsDialog = new AppCompatDialog(context);
            alertDeleteFileDetailsDialog.setContentView(R.layout.delete_folder_info_dialog);
            alertDeleteFileDetailsDialog.setCancelable(true);

            TextView tx_ok = alertDeleteFileDetailsDialog.findViewById(R.id.tx_ok);
            llDeleteFileDetails = alertDeleteFileDetailsDialog.findViewById(R.id.ll_file_details);

            llDeleteFileDetails.removeAllViews();
            for (int i = 0; i < preDeleteFileFolderModels.get(deleteFileSelection).getFilePathList().size(); i++) {
                // Rows reuse the uninstall-apps row with its checkbox hidden.
                View child = LayoutInflater.from(context).inflate(R.layout.item_uninstall_apps, llDeleteFileDetails, false);
                ImageView ivSelectSelection = child.findViewById(R.id.iv_select_selection);
                ImageView ivAppIcon = child.findViewById(R.id.iv_app_icon);
                TextView txAppName = child.findViewById(R.id.tx_app_name);

                ivSelectSelection.setVisibility(View.GONE);
                txAppName.setText(preDeleteFileFolderModels.get(deleteFileSelection).getFilePathList().get(i).getFileStr());

                File fileDir = new File(preDeleteFileFolderModels.get(deleteFileSelection).getFilePathList().get(i).getFileStr());

                // A path that no longer exists is not a directory, so it gets the file icon.
                if (fileDir.isDirectory()) {
                    ivAppIcon.setImageResource(R.drawable.ic_folder);
                } else {
                    ivAppIcon.setImageResource(R.drawable.ic_file);
                }

                llDeleteFileDetails.addView(child);
            }

            tx_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDeleteFileDetailsDialog.dismiss();
                }
            });

            // The window is styled after setContentView and before show.
            alertDeleteFileDetailsDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            alertDeleteFileDetailsDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            alertDeleteFileDetailsDialog.getWindow().setGravity(Gravity.CENTER);
            alertDeleteFileDetailsDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openFileManager() {
        try {
            alertFileManagerDialog = new AppCompatDialog(context);
            alertFileManagerDialog.setContentView(R.layout.file_manager_selction_list);
            alertFileManagerDialog.setCancelable(true);
            txCurrentPath = alertFileManagerDialog.findViewById(R.id.tx_current_path);
            TextView tx_cancel_file_manager = alertFileManagerDialog.findViewById(R.id.tx_cancel_file_manager);
            TextView tx_selected_item = alertFileManagerDialog.findViewById(R.id.tx_selected_item);
            ivUpFolder = alertFileManagerDialog.findViewById(R.id.iv_back);
            ivFileManagerSelectAll = alertFileManagerDialog.findViewById(R.id.iv_select_all_selection);
            recPreFileRecView = alertFileManagerDialog.findViewById(R.id.rec_predefine_folder_view);
            recFileListRecView = alertFileManagerDialog.findViewById(R.id.rec_file_view);
            // Three columns give the eight storage shortcuts a grid of three rows.
            recPreFileRecView.setHasFixedSize(true);
            recPreFileRecView.setLayoutManager(new GridLayoutManager(context, 3));
            recFileListRecView.setHasFixedSize(true);
            recFileListRecView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));

            predefineFoldersModels = new ArrayList<>();
            fileManagerFilesList = new ArrayList<>();

            // The id, the list position and the selection number handled in
            // onPreDefineButtonSelect must stay equal for each shortcut.
            predefineFoldersModels.add(0, new PredefineFoldersModel(0, R.drawable.ic_main_storage, getResources().getString(R.string.main_storage)));

            predefineFoldersModels.add(1, new PredefineFoldersModel(1, R.drawable.ic_sd_card, getResources().getString(R.string.sd_card)));

            predefineFoldersModels.add(2, new PredefineFoldersModel(2, R.drawable.ic_download_folder, getResources().getString(R.string.downloads)));

            predefineFoldersModels.add(3, new PredefineFoldersModel(3, R.drawable.ic_document, getResources().getString(R.string.documents)));

            predefineFoldersModels.add(4, new PredefineFoldersModel(4, R.drawable.ic_images, getResources().getString(R.string.images)));

            predefineFoldersModels.add(5, new PredefineFoldersModel(5, R.drawable.ic_music, getResources().getString(R.string.audio)));

            predefineFoldersModels.add(6, new PredefineFoldersModel(6, R.drawable.ic_videos, getResources().getString(R.string.video)));

            predefineFoldersModels.add(7, new PredefineFoldersModel(7, R.drawable.ic_camera, getResources().getString(R.string.dcim)));

            preDefineListAdapter = new PreDefineListAdapter(context, predefineFoldersModels, this);
            recPreFileRecView.setAdapter(preDefineListAdapter);
            refreshFileManagerList();
            setPath();

            ivUpFolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    upFolder();
                }
            });

            ivFileManagerSelectAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Select-all affects only the entries of the current listing.
                    if (isSelectAllFileManagerSelected) {
                        ivFileManagerSelectAll.setImageResource(R.drawable.check_box_unselected_icon);
                        for (int i = 0; i < fileManagerFilesList.size(); i++) {
                            fileManagerFilesList.get(i).setSelected(false);
                        }
                        fileModelListAdapter.notifyDataSetChanged();
                        isSelectAllFileManagerSelected = false;
                    } else {
                        ivFileManagerSelectAll.setImageResource(R.drawable.check_box_selected_icon);
                        for (int i = 0; i < fileManagerFilesList.size(); i++) {
                            fileManagerFilesList.get(i).setSelected(true);
                        }
                        fileModelListAdapter.notifyDataSetChanged();
                        isSelectAllFileManagerSelected = true;
                    }
                }
            });

            tx_cancel_file_manager.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertFileManagerDialog.dismiss();
                }
            });

            tx_selected_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    List<FileModel> selectedStrings = new ArrayList<>();
                    for (int i = 0; i < fileManagerFilesList.size(); i++) {

                        if (fileManagerFilesList.get(i).isSelected()) {
                            selectedStrings.add(fileManagerFilesList.get(i));
                        }

                    }

                    selectedFilePaths = new ArrayList<>();
                    // The stored list is read before the file is deleted; new picks are merged
                    // into it and the whole list is written back.
                    String fileManagerListStr = SerializeObject.ReadSettings(context, "file_manager_list.dat");
                    if (fileManagerListStr != null && !fileManagerListStr.equalsIgnoreCase("")) {
                        selectedFilePaths = (ArrayList<SelectedFileFolderModel>) SerializeObject.stringToObject(fileManagerListStr);
                    }
                    File fileManagerListFile = new File(getFilesDir().getAbsolutePath(), "file_manager_list.dat");
                    if (fileManagerListFile.exists()) {
                        fileManagerListFile.delete();
                    }
                    for (int i = 0; i < selectedStrings.size(); i++) {
                        // Paths are compared as exact strings, so the same file reached through a
                        // double slash counts as new.
                        if (selectedFilePaths.size() > 0) {
                            // Only add paths that are not stored yet
                            boolean isNewFile = true;
                            for (int j = 0; j < selectedFilePaths.size(); j++) {
                                if (selectedStrings.get(i).getFilePath().equals(selectedFilePaths.get(j).getFileStr())) {
                                    isNewFile = false;
                                    break;
                                }
                            }
                            if (isNewFile) {
                                // A new entry is inserted at position i with id i, ahead of the
                                // entries already stored there. It carries the file's modified
                                // date, which the delete list's date filter reads.
                                selectedFilePaths.add(i, new SelectedFileFolderModel(i, selectedStrings.get(i).getFilePath(), CustomDashboardApplication.getFileFolderModifiedDate(selectedStrings.get(i).getFilePath()), true, selectedStrings.get(i).isFileDirectory(), null));
                            }
                        } else {
                            selectedFilePaths.add(i, new SelectedFileFolderModel(i, selectedStrings.get(i).getFilePath(), CustomDashboardApplication.getFileFolderModifiedDate(selectedStrings.get(i).getFilePath()), true, selectedStrings.get(i).isFileDirectory(), null));
                        }

                    }

                    String packageSet = SerializeObject.objectToString(selectedFilePaths);
                    if (packageSet != null && !packageSet.equalsIgnoreCase("")) {
                        SerializeObject.WriteSettings(context, packageSet, "file_manager_list.dat");
                    } else {
                        SerializeObject.WriteSettings(context, "", "file_manager_list.dat");
                    }


                    // This runs only after the merged list has been written.
                    getDeleteFiles();
                    alertFileManagerDialog.dismiss();
                }
            });

            alertFileManagerDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            alertFileManagerDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            alertFileManagerDialog.getWindow().setGravity(Gravity.CENTER);
            alertFileManagerDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void refreshFileManagerList() {
        try {
            // Each refresh builds a fresh list and adapter, and every entry starts unselected, so
            // selections are lost on every navigation.
            fileManagerFilesList.clear();
            fileManagerFilesList = new ArrayList<>();
            // dirPath must already be set; while it is still empty, listFiles returns null and the
            // list is shown empty.
            dir = new File(dirPath);
            File[] arrayOfFiles = dir.listFiles();
            // listFiles returns null for a path that is not a readable directory, which shows an
            // empty list.
            if (arrayOfFiles != null && arrayOfFiles.length > 0) {
                for (int i = 0; i < arrayOfFiles.length; i++) {
                    // The id and list position are the index in listFiles order, which the
                    // platform does not sort.
                    fileManagerFilesList.add(i, new FileModel(i, arrayOfFiles[i].getName(), arrayOfFiles[i].getAbsolutePath(), CustomDashboardApplication.getFileFolderModifiedDate(arrayOfFiles[i].getAbsolutePath()), arrayOfFiles[i].isDirectory(), false));
                }
            }

            fileModelListAdapter = new FileModelListAdapter(context, fileManagerFilesList, this);
            recFileListRecView.setAdapter(fileModelListAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPreDefineButtonSelect(int selection) {
        String fileString = getExternalFilesDir(null).toString();
        Log.e("fileString", fileString);
        // getExternalFilesDir(null) looks like /storage/emulated/0/Android/data/<package>/files,
        // so strs[0] is the storage root with its trailing slash, e.g. /storage/emulated/0/, and
        // appending "Download" gives /storage/emulated/0/Download. If the path holds no "Android",
        // strs[0] is the whole path.
        String[] strs = fileString.split("Android");
        if (selection == 0) {
            // Only the first two shortcuts check the storage state; the others set the path anyway
            // and show an empty list if it cannot be read.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                dirPath = strs[0];
                refreshFileManagerList();
                setPath();
            }
        } else if (selection == 1) {
            // The SD card is the second storage volume, when one is mounted; its root is found the
            // same way as strs[0].
            File[] volumes = ContextCompat.getExternalFilesDirs(context, null);
            if (volumes.length > 1 && volumes[1] != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(volumes[1]))) {
                dirPath = volumes[1].toString().split("Android")[0];
                refreshFileManagerList();
                setPath();
            }
        } else if (selection == 2) {
            dirPath = strs[0] + "Download";
            refreshFileManagerList();
            setPath();
        } else if (selection == 3) {
            dirPath = strs[0] + "Documents";
            refreshFileManagerList();
            setPath();
        } else if (selection == 4) {
            dirPath = strs[0] + "Pictures";
            refreshFileManagerList();
            setPath();
        } else if (selection == 5) {
            dirPath = strs[0] + "Music";
            refreshFileManagerList();
            setPath();
        } else if (selection == 6) {
            dirPath = strs[0] + "Movies";
            refreshFileManagerList();
            setPath();
        } else if (selection == 7) {
            dirPath = strs[0] + "DCIM";
            refreshFileManagerList();
            setPath();
        }

    }

    void setPath() {
        txCurrentPath.setText(dirPath);
    }

    void upFolder() {
        // An empty path or the root is left as it is, so repeated taps on the up button stay at
        // "/".
        if (!(TextUtils.isEmpty(dirPath) || dirPath.equalsIgnoreCase("/"))) {
            // Drop the last path segment
            String[] dirPathArray = dirPath.split("\\/");
            // Splitting "/storage/emulated/0" gives ["", "storage", "emulated", "0"]; dropping the
            // last item and joining gives "/storage/emulated". Java's split drops trailing empty
            // strings, so a trailing slash does not add a step.
            dirPath = TextUtils.join("/", Arrays.copyOf(dirPathArray, dirPathArray.length - 1));
        }
        // Going up from a one-segment path such as "/storage" leaves [""], which joins to ""; it
        // is mapped back to the root here.
        if (TextUtils.isEmpty(dirPath)) {
            dirPath = "/";
        }
        refreshFileManagerList();
        setPath();
    }

    @Override
    public void onSelect(int position) {
        try {
            parentDirPath = "$dirPath/..";

            // dirPath is extended only when the entry is a folder, and the directory branch lists
            // from it; a file leaves dirPath on the folder shown. Roots ending in "/" give a
            // double slash here; File collapses it, but the shown path keeps it.
            final File fileDir = new File(dirPath + "/" + fileManagerFilesList.get(position).getFileName());
            if (fileDir.isDirectory()) {
                dirPath = dirPath + "/" + fileManagerFilesList.get(position).getFileName();
                refreshFileManagerList();
                setPath();
            } else {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                File file = fileDir;

                // The extension is everything after the last dot, so "a.tar.gz" gives "gz". A
                // name without a dot gives lastIndexOf -1, so the whole name is looked up. An
                // unknown extension gives a null type.
                String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.getName().substring(file.getName().lastIndexOf(".") + 1));
                intent.setDataAndType(Uri.fromFile(file), mime);
                startActivity(intent);

            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Undoes the dashboard lock: disables the FakeActivity component, stops the visibility
     * service, switches to parent mode, resets the stored flags, releases the launcher and kiosk,
     * then restarts FirstActivity with EXIT in a new task.
     */
    public void exitApp() {
        try {
            // DONT_KILL_APP keeps this process alive, so the rest of the method still runs after
            // the component is disabled.
            ComponentName cn = new ComponentName(getPackageName(),
                    getPackageName() + ".Activity.FakeActivity");
            getApplicationContext().getPackageManager()
                    .setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                            PackageManager.DONT_KILL_APP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        stopService(new Intent(context, AppVisibilityService.class));
        SessionManager.getInstance(this).setIsParentMode(true);
        CustomDashboardApplication.setInt(context, Consts.is_from_dashboard, 0);
        CustomDashboardApplication.setInt(context, "DISABLE_RECENTS_BUTTON", 0);
        CustomDashboardApplication.setInt(context, "ENABLE_STATUS_BAR", 1);
        UsageStatsManager usm = (UsageStatsManager) this.getSystemService(Context.USAGE_STATS_SERVICE);

        Calendar startCal = Calendar.getInstance();
        startCal.setTimeInMillis(CustomDashboardApplication.startAppTime);

        Calendar endCal = Calendar.getInstance();
        endCal.setTimeInMillis(System.currentTimeMillis());

        // Without usage access this gives an empty list, and the filtering below is skipped.
        List<UsageStats> stats = usm.queryUsageStats(UsageStatsManager.INTERVAL_BEST, startCal.getTimeInMillis(), endCal.getTimeInMillis());
        ArrayList<String> historyUsageList = new ArrayList<>();
        ArrayList<String> usageList = new ArrayList<>();
        for (int i = 0; i < stats.size(); i++) {
            historyUsageList.add(stats.get(i).getPackageName());

        }

        if (historyUsageList.size() > 0) {
            ApkInfoExtractor apkInfoExtractor = new ApkInfoExtractor(context);
            ArrayList<String> appsList = apkInfoExtractor.getAppsPackageNameList();

            for (int i = 0; i < historyUsageList.size(); i++) {


                // Only packages that ApkInfoExtractor lists are kept from the usage history.
                if (appsList.contains(historyUsageList.get(i))) {

                    usageList.add(historyUsageList.get(i));

                }
            }

        }

        if (usageList.size() > 0) {

            for (int i = 0; i < usageList.size(); i++) {

                usageList.get(i).equals(getPackageName());

            }

        }

        // Preferred activities are cleared unless the device is Samsung with an activated license.
        // The literal must match this app's package name.
        if (!CustomDashboardApplication.isDeviceSamsung() || !SuperLockState.getInstance(this).isESDKLicenseActivated()) {
            try {
                PackageManager pm = getPackageManager();
                pm.clearPackagePreferredActivities("com.pelbera.aidashboard");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            // The launcher chooser is shown only if the dashboard was launched; the flag is then
            // cleared either way, after it has been read.
            if (sessionManager.getIsDashboardLaunch()) {
                resetPreferredLauncherAndOpenChooser(CustomDashboardSettings.this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        SessionManager.getInstance(context).setIsDashboardLaunch(false);
        try {
            if (CustomDashboardApplication.isDeviceSamsungActivated()) {
                CustomDashboardApplication.exitSamsungKiosk(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        isHomeApp = 1;
        Intent intent = new Intent(getApplicationContext(), FirstActivity.class);
        // CLEAR_TASK with NEW_TASK drops this task's back stack, so Back cannot return to these
        // settings.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("EXIT", true);
        try {
            CustomDashboardSettings.this.startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Settings screen: settings dialogs, the PIN pad and the screen-share controls.

    /**
     * Non-cancelable prompt. "Buy Now" closes the advanced-settings dialog, then either starts the
     * purchase or first sets up the billing connection.
     */
    private void showSubscriptionAlert(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(context.getResources().getString(R.string.app_name))
                .setMessage("Your subscription is not active. Please enable subscription to use this feature.")
                .setCancelable(false)
                .setPositiveButton("Buy Now", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // The advanced-settings dialog is closed before billing starts, so it is
                        // not left open over the purchase flow.
                        if (alertDialogAdvanceSettings != null && alertDialogAdvanceSettings.isShowing()) {
                            alertDialogAdvanceSettings.dismiss();
                        }
                        // The billing flow is launched only on a ready client. Otherwise
                        // setUpBillingConnection runs with the website_block string.
                        if (billingClient != null && billingClient.isReady()) {
                            launchBillingFlow();
                        } else {
                            setUpBillingConnection(getString(R.string.website_block));
                        }
                    }
                })
                .setNegativeButton("Cancel", (dialog, id) -> {
                    dialog.dismiss();
                })
                .setIcon(R.mipmap.ic_launcher)
                .show();
    }

    /**
     * adminDisable() runs before finish(), so it is called while this activity is still alive.
     */
    private void uninstallDisabler() {
        adminDisable();
        finish();
    }

    /**
     * Builds the overflow popup but does not show it; the caller must show or anchor it. The
     * login/logout label reflects the login state when the popup is built.
     */
    private PopupWindow showPopupMenu() {
        PopupWindow popupWindow = new PopupWindow(context);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View popupMenu = LayoutInflater.from(context).inflate(R.layout.item_setting_options, null);

        TextView tvAboutUs = popupMenu.findViewById(R.id.tv_about_us);
        TextView tvLoginRegister = popupMenu.findViewById(R.id.tv_login_register);

        if (CustomDashboardApplication.getInt(context, Consts.is_logged_in) == 1) {
            tvLoginRegister.setText(getResources().getString(R.string.log_out));
        } else {
            tvLoginRegister.setText(getResources().getString(R.string.login_register));
        }
        tvAboutUs.setOnClickListener(v -> {
            popupWindow.dismiss();
            showAboutUsDialog();
        });
        tvLoginRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set on every tap, whether it leads to the login screen or to the logout prompt.
                isHomeApp = 1;
                popupWindow.dismiss();
                // Login state is read again at tap time, not taken from when the label was set.
                if (CustomDashboardApplication.getInt(context, Consts.is_logged_in) != 1) {
                    Intent openLoginSignUpIntent = new Intent(context, LoginOrSignUpActivity.class);
                    openLoginSignUpIntent.putExtra(Consts.is_redirect, true);
                    startActivity(openLoginSignUpIntent);

                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(getResources().getString(R.string.log_out_msg));
                    builder.setPositiveButton("Yes", (dialog, id) -> {
                        logoutUser();
                        CustomDashboardApplication.setInt(context, Consts.is_logged_in, 0);
                        confirmDialog.dismiss();
                    });
                    builder.setNegativeButton("No", (dialog, id) -> confirmDialog.dismiss());
                    confirmDialog = builder.create();
                    confirmDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            Button btnNeutral = confirmDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                            btnNeutral.setAllCaps(false);
                        }
                    });
                    confirmDialog.show();
                }
            }
        });

        // Focusable, with the transparent background set above, so a tap outside closes the popup
        // and it receives key events.
        popupWindow.setFocusable(true);
        popupWindow.setContentView(popupMenu);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        return popupWindow;
    }


    private void signOut() {

    }

    /**
     * Shows the PIN pad and re-binds every key on each call, replacing earlier listeners. Keys 0-9
     * are digits, back sends 10 and OK sends 11 to buildString.
     */
    void showPasswordDialog(int position) {
        try {
            isHomeApp = 1;
            llPwd.setVisibility(View.VISIBLE);
            isPinPadShown = 1;
            ivBtnOne.setOnClickListener(view1 -> buildString(1));
            ivBtnTwo.setOnClickListener(view1 -> buildString(2));
            ivBtnThree.setOnClickListener(view1 -> buildString(3));
            ivBtnFour.setOnClickListener(view1 -> buildString(4));
            ivBtnFive.setOnClickListener(view1 -> buildString(5));
            ivBtnSix.setOnClickListener(view1 -> buildString(6));
            ivBtnSeven.setOnClickListener(view1 -> buildString(7));
            ivBtnEight.setOnClickListener(view1 -> buildString(8));
            ivBtnNine.setOnClickListener(view1 -> buildString(9));
            ivBtnBack.setOnClickListener(view1 -> buildString(10));
            ivBtnZero.setOnClickListener(view1 -> buildString(0));
            ivBtnOk.setOnClickListener(view1 -> buildString(11));

            // Hide the PIN pad again if nothing was entered within 5 seconds
            new Handler().postDelayed(() -> {
                // The field mirrors the typed digits after every key press. So the pad hides only
                // if no digit is on screen after 5 seconds; any digit keeps it open.
                if (edPassword.getText().toString().trim().length() == 0) {
                    llPwd.setVisibility(View.GONE);
                    isPinPadShown = 0;
                }
            }, 5000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 0-9 append a digit, 10 deletes the last digit, 11 confirms the PIN
    void buildString(int word) {
        switch (word) {
            case 1:
                mainSb.append(1);
                break;
            case 2:
                mainSb.append(2);
                break;
            case 3:
                mainSb.append(3);
                break;
            case 4:
                mainSb.append(4);
                break;
            case 5:
                mainSb.append(5);
                break;
            case 6:
                mainSb.append(6);
                break;
            case 7:
                mainSb.append(7);
                break;
            case 8:
                mainSb.append(8);
                break;
            case 9:
                mainSb.append(9);
                break;
            case 10:
                // Back on an empty entry does nothing. On a single digit it replaces the builder
                // with a new, empty one.
                if (mainSb.length() > 0) {
                    if (mainSb.length() == 1) {
                        mainSb.delete(0, mainSb.length() - 1);
                        mainSb.setLength(0);
                        mainSb = new StringBuilder();
                    } else {
                        mainSb.deleteCharAt(mainSb.length() - 1);
                    }
                }
                break;
            case 0:
                mainSb.append(0);
                break;
            case 11:
                // Pressing OK with nothing typed counts as a wrong attempt.
                if (mainSb.length() > 0) {
                    // The field is filled from the builder so the comparison below reads the typed
                    // digits.
                    edPassword.setText(mainSb.toString());
                    String initialPassword = null;
                    if (edPassword.getText().toString().trim().length() > 0) {
                        try {
                            // The typed PIN is compared, ignoring case, with the value stored
                            // under "encrypted_pwd". If reading it throws, initialPassword stays
                            // null and equalsIgnoreCase(null) is false, so the attempt counts as
                            // wrong.
                            initialPassword = CustomDashboardApplication.getString(context, "encrypted_pwd");
                        } catch (Exception e) {
                            e.printStackTrace();

                        }

                        // Both branches run the same check, so login state does not change the
                        // outcome.
                        if (CustomDashboardApplication.getInt(context, Consts.is_logged_in) == 1) {
                            if (edPassword.getText().toString().trim().equalsIgnoreCase(initialPassword)) {
                                isPinPadShown = 0;
                                edPassword.setText("");
                                llPwd.setVisibility(View.GONE);
                            } else {
                                incorrectPinTapCount++;
                                Toast.makeText(context, "Incorrect PIN", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (edPassword.getText().toString().trim().equalsIgnoreCase(initialPassword)) {
                                isPinPadShown = 0;
                                edPassword.setText("");
                                llPwd.setVisibility(View.GONE);
                            } else {
                                incorrectPinTapCount++;
                                Toast.makeText(context, "Incorrect PIN", Toast.LENGTH_SHORT).show();
                            }
                        }

                        // The entry is cleared after every confirmed attempt, right or wrong.
                        mainSb = new StringBuilder();
                    } else {
                        incorrectPinTapCount++;
                        Toast.makeText(context, "Incorrect PIN", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    incorrectPinTapCount++;
                    Toast.makeText(context, "Incorrect PIN", Toast.LENGTH_SHORT).show();
                }
                break;
        }

        // Every fourth wrong attempt shows the hint and resets the counter. A correct PIN does not
        // reset it, so earlier misses still count: for example, 3 misses, a success, then 1 miss
        // shows the hint.
        if (incorrectPinTapCount == 4) {
            incorrectPinTapCount = 0;
            Toast.makeText(context, "Please tap on contact icon", Toast.LENGTH_SHORT).show();
        }
        // Runs after every key, so the field always shows the builder. After OK with digits typed,
        // that is an empty field.
        edPassword.setText(mainSb.toString());
    }

    /**
     * Error dialog: OK closes it and opens the support contact; Cancel only closes it.
     */
    private void showApiErrorDialog() {
        try {
            errorDialog = new AppCompatDialog(context);
            errorDialog.setContentView(R.layout.item_api_error_dialog);
            Button btnOk = errorDialog.findViewById(R.id.btn_ok);
            Button btnCancel = errorDialog.findViewById(R.id.btn_cancel);

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorDialog.dismiss();
                    CustomDashboardApplication.contactSupport(context);
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorDialog.dismiss();
                }
            });

            errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            errorDialog.getWindow().setLayout(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.WRAP_CONTENT);
            errorDialog.getWindow().setGravity(Gravity.CENTER);
            errorDialog.getWindow().getDecorView().setLeft(20);
            errorDialog.getWindow().getDecorView().setRight(20);

            errorDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void showAboutUsDialog() {
        try {
            final AppCompatDialog aboutUsDialog = new AppCompatDialog(context);
            aboutUsDialog.setContentView(R.layout.item_about_us);
            TextView tvMessage = aboutUsDialog.findViewById(R.id.tv_message);
            Button btnOk = aboutUsDialog.findViewById(R.id.btn_ok);
            SpannableString spannableString = new SpannableString("Kids Dashboard is a powerful application with cloud support, to stop E-addiction. To know more, visit: https://www.parental-app.example");
            // Make the link at the end of the message clickable
            int startIndex = 102;
            int endIndex = spannableString.length();
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    aboutUsDialog.dismiss();
                    startActivity(new Intent(CustomDashboardSettings.this,WebViewActivity.class));
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // The link is drawn white and underlined. Tapping it closes the dialog and
                    // opens WebViewActivity. The colour is set first, as the parent call draws
                    // with it.
                    ds.linkColor = ContextCompat.getColor(context, R.color.white);
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                }
            };

            spannableString.setSpan(clickableSpan,startIndex,endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (tvMessage != null) {
                tvMessage.setText(spannableString);
                tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
            }
            btnOk.setOnClickListener(v -> aboutUsDialog.dismiss());
            aboutUsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            aboutUsDialog.getWindow().setLayout(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.WRAP_CONTENT);
            aboutUsDialog.getWindow().setGravity(Gravity.CENTER);
            aboutUsDialog.getWindow().getDecorView().setLeft(20);
            aboutUsDialog.getWindow().getDecorView().setRight(20);

            aboutUsDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * "Okay" does nothing beyond the dialog's own dismissal. All three buttons simply close it.
     */
    private void showRateAppFallbackDialog() {
        new MaterialAlertDialogBuilder(this)
                .setTitle("Rate us")
                .setMessage("Liked us? Please rate us on play store")
                .setPositiveButton("Okay", (dialog, which) -> {})
                .setNegativeButton("Not now", (dialog, which) -> dialog.dismiss())
                .setNeutralButton("Cancel", (dialog, which) -> dialog.dismiss())
                .setOnDismissListener(dialog -> { })
                .show();
    }

    /**
     * index must be a valid position in addedWebShortCutsModels.
     */
    private void showDeleteWebLinkAlert(final int index) {
        new AlertDialog.Builder(context)
                .setTitle("Delete Web Shortcut")
                .setMessage("Are you sure you want to delete web shortcut ?")
                .setCancelable(false)
                .setNegativeButton("Cancel", (dialog, id) -> {
                    dialog.dismiss();
                }).setPositiveButton("Delete", (dialog, id) -> {
                    if (CustomDashboardApplication.getInt(context, Consts.is_logged_in) == 1) {
                        // The server delete reads the id before the item is removed from the list;
                        // swapping these two steps would send the wrong id. It runs only when
                        // logged in.
                        deleteWebShortCuts(String.valueOf(addedWebShortCutsModels.get(index).getId()));
                    }
                    addedWebShortCutsModels.remove(index);
                    // The saved file is deleted and rewritten from the remaining list. If
                    // serialization yields null or an empty string, no file is written and the old
                    // shortcuts stay deleted.
                    final String path = context.getFilesDir().getAbsolutePath();
                    final File mFilePurgingSettings = new File(path, "webShortcuts.dat");
                            if (mFilePurgingSettings.exists()) {
                        mFilePurgingSettings.delete();
                    }
                            final String serializedShortcutsList = SerializeObject.objectToString(addedWebShortCutsModels);
                            if (serializedShortcutsList != null
                            && !serializedShortcutsList.equalsIgnoreCase("")) {
                        SerializeObject.WriteSettings(context, serializedShortcutsList, "webShortcuts.dat");
                    }
                            // The adapter is refreshed after the list changes so it never shows
                            // the removed row.
                            addedWebSiteShortcutAdapter.notifyDataSetChanged();
                    dialog.dismiss();
                })
                .setIcon(R.mipmap.ic_launcher)
                .show();
    }

    /**
     * Room-id prompt. The field is disabled and pre-filled with the device serial number, which is
     * also set as SignallingClient.roomName before the dialog appears.
     */
    private void showScreenShareDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("Enter Room Id");
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setPadding(8, 0, 8, 8);
        input.setTextColor(ContextCompat.getColor(context, R.color.black));
        input.setEnabled(false);
        builder.setView(input);
        builder.setPositiveButton("Ok", (dialog, which) -> {
            if (!TextUtils.isEmpty(input.getText().toString().trim())) {
                portNumber = input.getText().toString().trim();
                // These static fields are set before startScreenCapture(), so they are in place
                // when capture starts.
                StartStopScreenShare.context = context;
                StartStopScreenShare.portNumber = portNumber;
                startScreenCapture();
            } else {
                Toast.makeText(context, "Please enter port number to start screen share.", Toast.LENGTH_SHORT).show();
            }
            dialog.dismiss();
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
        builder.setCancelable(false);
        input.setText(CustomDashboardApplication.getSerialNumber());
        SignallingClient.getInstance();
        SignallingClient.roomName = CustomDashboardApplication.getSerialNumber();
        builder.show();
    }

    private void showStopScreenShareDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("Are You Sure?");
        builder.setMessage("Screen share is running. Your current room id is " + SignallingClient.roomName
                + "\nAre you sure you want to stop screen share?");
        builder.setPositiveButton("Ok", (dialog, which) -> {
            // The stop steps run on a new thread, and the dialog closes without waiting for them.
            // Order: stop the projection service, close the signalling client, then hang up. Any
            // exception is only printed.
            new Thread(() -> {
                try {
                    stopService(new Intent(context, MediaProjectionService.class));
                    if (SignallingClient.getInstance() != null) {
                        SignallingClient.getInstance().close();
                    }
                    StartStopScreenShare.hangup();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
            dialog.dismiss();
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * The capture service is started before the screen-capture consent screen is launched, and the
     * result arrives through mediaProjectionResultLauncher. On API 26+ it must be started as a
     * foreground service, which then has to call startForeground promptly.
     */
    public void startScreenCapture() {
        Intent intent = new Intent(CustomDashboardSettings.this,
                MediaProjectionService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }

        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getApplication().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        mediaProjectionResultLauncher.launch(mediaProjectionManager.createScreenCaptureIntent());
    }
    private void showLoginToolTip() {
    }

    @Override
    public void OnSelectItem(int i) {
    }
}

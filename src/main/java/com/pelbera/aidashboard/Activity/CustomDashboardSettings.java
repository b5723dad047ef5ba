package com.pelbera.aidashboard.Activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.JsonArray;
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
import com.pelbera.aidashboard.Extra.DialogLoader;
import com.pelbera.aidashboard.Extra.OnResponseListener;
import com.pelbera.aidashboard.Extra.SessionManager;
import com.pelbera.aidashboard.Extra.Utils;
import com.pelbera.aidashboard.Knox.startup.SuperLockState;
import com.pelbera.aidashboard.Model.AddedWebShortcutModel;
import com.pelbera.aidashboard.Model.AppModel;
import com.pelbera.aidashboard.Model.CallLogsModel;
import com.pelbera.aidashboard.Model.DailyTimerModel;
import com.pelbera.aidashboard.Model.DateSelectionModel;
import com.pelbera.aidashboard.Model.FileModel;
import com.pelbera.aidashboard.Model.PredefineFoldersModel;
import com.pelbera.aidashboard.Model.ScheduleDaysModel;
import com.pelbera.aidashboard.Model.ScheduleEventModel;
import com.pelbera.aidashboard.Model.SelectedFileFolderModel;
import com.pelbera.aidashboard.Model.SettingsModel;
import com.pelbera.screenshare.StartStopScreenShare;
import com.tooltip.Tooltip;

import java.io.BufferedReader;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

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
    public int isllPassword;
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
    boolean isSelectAllSelected = true;

    boolean isShowAllClearDataSelected = false;
    boolean isSelectAllClearDataSelected = true;

    boolean  isSelectAllCallLogsSelected = false;
    boolean  isSelectAllWebCookiesSelected = false;
    boolean  isSelectAllDeleteFileSelected = false;
    boolean isSelectAllFileManagerSelected = false;
    boolean isProfileDeteted = false;

    private ArrayList<AppModel> systemAppsModels;
    private ArrayList<AppModel> uninstallAppList;
    private ArrayList<AppModel> webCookiesModels;
    ArrayList<SelectedFileFolderModel> deleteFileFolderModels;
    ArrayList<SelectedFileFolderModel> selectedDeleteFilesModels;

    ArrayList<SelectedFileFolderModel> preDeleteFileFolderModels;
    ArrayList<SelectedFileFolderModel> selectedFilePaths;

    ArrayList<AppModel> appModels;

    private ArrayList<DailyTimerModel> dailyTimerModels;
    private ArrayList<ScheduleEventModel> scheduleEventModels;
    private ArrayList<DateSelectionModel> selectedTypeList;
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
    private AlertDialog alertMessage, alertExitDialog, alertLogoutDialog, d;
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
    BroadcastReceiver broadcastReceiver2 = new BroadcastReceiver() {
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
    BroadcastReceiver broadcastReceiver5 = new BroadcastReceiver() {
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
    BroadcastReceiver broadcastReceiver6 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {

                if(intent.getIntExtra(Consts.delete_child, 0) == 1){
                    // exit device and clear user details
                    isProfileDeteted = true;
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
                    Intent intent1 = new Intent(Intent.ACTION_DELETE);
                    intent1.setData(Uri.parse("package:com.pelbera.aidashboard"));
                    startActivity(intent1);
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
    private int currentWipeSelection;
}

package com.pelbera.aidashboard.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextClock;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elletix.vpnpoc.MySingletonClass;
import com.pelbera.aidashboard.BlockApps.SPHelper;
import com.pelbera.aidashboard.BlockApps.TasksWindow;
import com.pelbera.aidashboard.CustomDashboardApplication;
import com.pelbera.aidashboard.Extra.ApkInfoExtractor;
import com.pelbera.aidashboard.Extra.Consts;
import com.pelbera.aidashboard.Extra.SerializeObject;
import com.pelbera.aidashboard.Extra.SessionManager;
import com.pelbera.aidashboard.Knox.startup.CommonUtility;
import com.pelbera.aidashboard.Model.AddedWebShortcutModel;
import com.pelbera.aidashboard.Model.AppModel;
import com.pelbera.aidashboard.Model.ApplicationTimerModel;
import com.pelbera.aidashboard.R;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The kid's home screen. Shows, on the wallpaper ("image_file"), the apps the parent chose in
 * AppSelection (history.dat) and the web shortcuts (savedWebShortcut.dat) in a grid three cells
 * wide, each at its "row,column" cell. A tap opens the app (a locked app asks for the PIN in
 * BlockedApps first) or the shortcut in SecureWebView; each app opened leaves a usage record in
 * appanalytics.dat when the kid comes back. The settings icon opens the parent settings behind the
 * PIN.
 */
public class MainActivity extends BaseActivity {

    public static final String ACTION_STATE_CHANGED = "com.pelbera.aidashboard.MainActivity.ACTION_STATE_CHANGED";
    private static final int COLUMNS = 3;

    private Context context;
    private ImageView ivBg, ivSettings;
    private RecyclerView recyclerView;
    private TextView txEmpty, txInfo;
    private TextClock txTime;
    private ArrayList<AppModel> dashboardSlots = new ArrayList<>();
    private DashboardAdapter adapter;
    private ApkInfoExtractor apkInfoExtractor;
    private AppCompatDialog alertDialogPassword;
    private EditText edPassword;
    private StringBuilder enteredPin = new StringBuilder();
    private String lockedPackageName;

    /**
     * BlockedApps takes a locked app off blockedApps.dat when the right PIN is entered; the app is
     * then opened.
     */
    private final ActivityResultLauncher<Intent> blockedAppsLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (lockedPackageName != null && !isLockedApp(lockedPackageName)) {
                    launchApp(lockedPackageName);
                }
                lockedPackageName = null;
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;
        apkInfoExtractor = new ApkInfoExtractor(context);

        ivBg = findViewById(R.id.iv_bg);
        ivSettings = findViewById(R.id.iv_settings);
        recyclerView = findViewById(R.id.recycler_view);
        txEmpty = findViewById(R.id.tx_empty);
        txInfo = findViewById(R.id.tx_info);
        txTime = findViewById(R.id.tx_time);

        recyclerView.setLayoutManager(new GridLayoutManager(context, COLUMNS));
        adapter = new DashboardAdapter();
        recyclerView.setAdapter(adapter);

        ivSettings.setOnClickListener(v -> showPasswordDialog());

        // The settings screen keeps Back from leaving it while the dashboard is launched.
        SessionManager.getInstance(context).setIsDashboardLaunch(true);

        // The block-list download (CommonUtility.fileDownloadReceiver) restarts the VPN only when
        // it is received here.
        ContextCompat.registerReceiver(context, CommonUtility.fileDownloadReceiver,
                new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"), ContextCompat.RECEIVER_EXPORTED);
        ContextCompat.registerReceiver(context, stateChangedReceiver, new IntentFilter(ACTION_STATE_CHANGED),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        LocalBroadcastManager.getInstance(context).registerReceiver(permissionDoneReceiver,
                new IntentFilter(Consts.app_permission_done));

        startVPN();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isHomeApp = 0;
        finishAppUsageRecords();

        // The daily limit ran out (CountdownTimer): the time-out screen stays in front until the
        // PIN clears the flag.
        if (CustomDashboardApplication.getInt(context, Consts.is_screen_time_out) == 1) {
            Intent intent = new Intent(context, TimeOutScreen.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        setWallpaper();
        setLabels();
        loadDashboard();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(CommonUtility.fileDownloadReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            unregisterReceiver(stateChangedReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LocalBroadcastManager.getInstance(context).unregisterReceiver(permissionDoneReceiver);
        if (alertDialogPassword != null && alertDialogPassword.isShowing()) {
            alertDialogPassword.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // This is the home screen: Back has nowhere to go.
    }

    /**
     * Sent by the app shortcut after it turns the tasks window setting on or off.
     */
    private final BroadcastReceiver stateChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (SPHelper.isShowWindow(context)) {
                TasksWindow.show(context, getPackageName() + "\n" + MainActivity.class.getName());
            } else {
                TasksWindow.dismiss(context);
            }
        }
    };

    /**
     * Sent when the setup screens are done with the permissions; the dashboard is read again.
     */
    private final BroadcastReceiver permissionDoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadDashboard();
        }
    };

    /**
     * Hands the user's blocked websites (block_domain_website_list.dat) to the VPN's host list,
     * with the downloaded block list when the parent turned it on; MySingletonClass starts the VPN
     * once the list is built. Nothing is started while both are empty.
     */
    public void startVPN() {
        ArrayList<String> blockedDomains = SerializeObject.readList(context, "block_domain_website_list.dat");
        boolean applyBlockList = SessionManager.getInstance(context).isApplyBlockDomains();

        MySingletonClass singletonClass = MySingletonClass.getInstance();
        singletonClass.getValue().clear();
        singletonClass.setValueList(blockedDomains);
        if (blockedDomains.size() > 0 || applyBlockList) {
            singletonClass.setBlockedHostsValue(context, applyBlockList);
        }
    }

    // ---- Dashboard ----

    /**
     * Reads the chosen apps that are still installed and the selected web shortcuts, and lays them
     * out on the grid.
     */
    void loadDashboard() {
        ArrayList<AppModel> items = new ArrayList<>();

        for (Object o : SerializeObject.readList(context, "history.dat")) {
            if (o instanceof AppModel) {
                AppModel appModel = (AppModel) o;
                if (appModel.isSelected() && !TextUtils.isEmpty(appModel.getPackageDetails())
                        && getPackageManager().getLaunchIntentForPackage(appModel.getPackageDetails()) != null) {
                    items.add(appModel);
                }
            }
        }

        // The settings write the shortcuts as AppModels (name in packageDetails, URL in appInfo).
        for (Object o : SerializeObject.readList(context, "savedWebShortcut.dat")) {
            if (o instanceof AppModel) {
                AppModel appModel = (AppModel) o;
                if (appModel.isSelected()) {
                    appModel.setWebShortCut(true);
                    items.add(appModel);
                }
            } else if (o instanceof AddedWebShortcutModel) {
                AddedWebShortcutModel shortcut = (AddedWebShortcutModel) o;
                if (shortcut.isSelected()) {
                    items.add(new AppModel(shortcut.getId(), true, true, true, shortcut.getWebSiteName(), "1.0",
                            shortcut.getWebSiteUrl(), "28", "", shortcut.getRow(), shortcut.getColumn(),
                            shortcut.getPosition(), shortcut.getLocation()));
                }
            }
        }

        dashboardSlots = placeOnGrid(items);
        adapter.notifyDataSetChanged();
        if (items.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            txEmpty.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            txEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One list entry per grid cell (null = empty cell). An item goes to the cell of its row and
     * column (1-based, columns past 3 count as 3); items without a cell, or whose cell is taken,
     * fill the first free cells.
     */
    private ArrayList<AppModel> placeOnGrid(ArrayList<AppModel> items) {
        ArrayList<AppModel> slots = new ArrayList<>();
        ArrayList<AppModel> unplaced = new ArrayList<>();
        for (AppModel item : items) {
            if (item.getRow() > 0 && item.getColumn() > 0) {
                int column = Math.min(item.getColumn(), COLUMNS);
                int cell = (item.getRow() - 1) * COLUMNS + column - 1;
                while (slots.size() <= cell) {
                    slots.add(null);
                }
                if (slots.get(cell) == null) {
                    slots.set(cell, item);
                    continue;
                }
            }
            unplaced.add(item);
        }
        for (AppModel item : unplaced) {
            int free = slots.indexOf(null);
            if (free >= 0) {
                slots.set(free, item);
            } else {
                slots.add(item);
            }
        }
        return slots;
    }

    private void onDashboardItemClick(AppModel item) {
        if (item.isWebShortCut()) {
            isHomeApp = 1;
            Intent intent = new Intent(context, SecureWebView.class);
            intent.putExtra(Consts.is_shortcut, 1);
            intent.putExtra(Consts.web_url, item.getAppInfo());
            startActivity(intent);
        } else if (isLockedApp(item.getPackageDetails())) {
            isHomeApp = 1;
            lockedPackageName = item.getPackageDetails();
            Intent intent = new Intent(context, BlockedApps.class);
            intent.putExtra(Consts.package_name, item.getPackageDetails());
            blockedAppsLauncher.launch(intent);
        } else {
            launchApp(item.getPackageDetails());
        }
    }

    /**
     * Whether the app is on the locked list (blockedApps.dat).
     */
    private boolean isLockedApp(String packageName) {
        for (Object o : SerializeObject.readList(context, "blockedApps.dat")) {
            if (o instanceof AppModel && packageName.equals(((AppModel) o).getPackageDetails())) {
                return true;
            }
        }
        return false;
    }

    private void launchApp(String packageName) {
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent == null) {
            Toast.makeText(context, getResources().getString(R.string.no_apps), Toast.LENGTH_SHORT).show();
            return;
        }
        isHomeApp = 1;
        startActivity(launchIntent);
        startAppUsageRecord(packageName);
    }

    // ---- Usage records (Application analytics) ----

    /**
     * Starts a usage record for an app opened from the dashboard. It is kept in
     * CustomDashboardApplication.currentApplicationModels until the kid is back on the dashboard.
     */
    private void startAppUsageRecord(String packageName) {
        Date now = new Date();
        ApplicationTimerModel timerModel = new ApplicationTimerModel();
        timerModel.setId(CustomDashboardApplication.currentApplicationModels.size() + 1);
        timerModel.setAppPackageName(packageName);
        timerModel.setAppName(apkInfoExtractor.GetAppName(packageName));
        timerModel.setDate(new SimpleDateFormat("dd-MMMM-yyyy").format(now));
        timerModel.setStartTime(new SimpleDateFormat("hh:mm:ss aa", Locale.getDefault()).format(now));
        CustomDashboardApplication.currentApplicationModels.add(timerModel);
    }

    /**
     * Back on the dashboard: the open records get their end time and usage time and are added to
     * appanalytics.dat.
     */
    private void finishAppUsageRecords() {
        ArrayList<ApplicationTimerModel> finished = new ArrayList<>();
        String endTime = new SimpleDateFormat("hh:mm:ss aa", Locale.getDefault()).format(new Date());
        for (ApplicationTimerModel timerModel : CustomDashboardApplication.currentApplicationModels) {
            if (timerModel.getEndTime() == null) {
                timerModel.setEndTime(endTime);
                timerModel.setTime(CustomDashboardApplication.calculateMinutes(timerModel.getStartTime(), endTime));
                finished.add(timerModel);
            }
        }
        if (finished.isEmpty()) {
            return;
        }

        ArrayList<ApplicationTimerModel> records = SerializeObject.readList(context, "appanalytics.dat");
        records.addAll(finished);
        SerializeObject.WriteSettings(context, SerializeObject.objectToString(records), "appanalytics.dat");
    }

    // ---- Wallpaper and labels ----

    /**
     * The parent's wallpaper ("image_file", a content or file URI or a path); empty keeps the
     * layout's own background.
     */
    private void setWallpaper() {
        String imageFile = CustomDashboardApplication.getString(context, "image_file");
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(imageFile)) {
            Uri uri = Uri.parse(imageFile);
            if (uri.getScheme() == null) {
                uri = Uri.fromFile(new java.io.File(imageFile));
            }
            try {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                InputStream in = getContentResolver().openInputStream(uri);
                BitmapFactory.decodeStream(in, null, bounds);
                in.close();

                // Decoded no larger than about twice the screen.
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                int target = Math.max(metrics.widthPixels, metrics.heightPixels) * 2;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                while (target > 0 && Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= target) {
                    options.inSampleSize *= 2;
                }
                in = getContentResolver().openInputStream(uri);
                bitmap = BitmapFactory.decodeStream(in, null, options);
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (bitmap != null) {
            ivBg.setImageBitmap(bitmap);
        } else {
            ivBg.setImageDrawable(null);
        }
    }

    /**
     * The labels set in Labels: the info text and the clock (0 time, 1 date, 2 date and time).
     */
    private void setLabels() {
        String info = CustomDashboardApplication.getString(context, "app_info_str");
        if (CustomDashboardApplication.getInt(context, "app_info") == 1 && !TextUtils.isEmpty(info)) {
            txInfo.setText(info);
            txInfo.setVisibility(View.VISIBLE);
        } else {
            txInfo.setVisibility(View.GONE);
        }

        if (CustomDashboardApplication.getClockEnabled(context, "clock_widget") == 1) {
            String format;
            int setting = CustomDashboardApplication.getClockSetting(context, "selected_time_setting");
            if (setting == 1) {
                format = "dd MMM yyyy";
            } else if (setting == 2) {
                format = "dd MMM yyyy  hh:mm aa";
            } else {
                format = "hh:mm aa";
            }
            txTime.setFormat12Hour(format);
            txTime.setFormat24Hour(format);
            txTime.setVisibility(View.VISIBLE);
        } else {
            txTime.setVisibility(View.INVISIBLE);
        }
    }

    // ---- Parent settings behind the PIN ----

    /**
     * The PIN pad in front of the parent settings. The PIN is "encrypted_pwd" once one is set
     * ("is_pwd" 1), else "0000".
     */
    void showPasswordDialog() {
        enteredPin = new StringBuilder();
        alertDialogPassword = new AppCompatDialog(context);
        alertDialogPassword.setContentView(R.layout.password_pop_up);
        edPassword = alertDialogPassword.findViewById(R.id.ed_pwd);
        int[] digitIds = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5,
                R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9};
        for (int i = 0; i < digitIds.length; i++) {
            final int digit = i;
            alertDialogPassword.findViewById(digitIds[i]).setOnClickListener(v -> onPinKey(digit));
        }
        alertDialogPassword.findViewById(R.id.btn_clear).setOnClickListener(v -> onPinKey(10));
        alertDialogPassword.findViewById(R.id.btn_ok).setOnClickListener(v -> onPinKey(11));
        alertDialogPassword.findViewById(R.id.btn_close).setOnClickListener(v -> alertDialogPassword.dismiss());

        alertDialogPassword.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialogPassword.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        alertDialogPassword.getWindow().setGravity(Gravity.CENTER);
        alertDialogPassword.show();
    }

    // 0-9 append a digit, 10 deletes the last digit, 11 checks the PIN
    void onPinKey(int key) {
        if (key >= 0 && key <= 9) {
            enteredPin.append(key);
        } else if (key == 10) {
            if (enteredPin.length() > 0) {
                enteredPin.deleteCharAt(enteredPin.length() - 1);
            }
        } else if (key == 11) {
            String pin = enteredPin.toString().trim();
            enteredPin = new StringBuilder();
            if (pin.length() > 0 && isCorrectPin(pin)) {
                alertDialogPassword.dismiss();
                openParentSettings();
                return;
            }
            Toast.makeText(context, "Incorrect PIN", Toast.LENGTH_SHORT).show();
        }
        edPassword.setText(enteredPin.toString());
    }

    private boolean isCorrectPin(String pin) {
        if (CustomDashboardApplication.getInt(context, "is_pwd") == 1) {
            return pin.equalsIgnoreCase(CustomDashboardApplication.getString(context, "encrypted_pwd"));
        } else {
            return pin.equals("0000");
        }
    }

    private void openParentSettings() {
        isHomeApp = 1;
        SessionManager.getInstance(context).setIsParentMode(true);
        startActivity(new Intent(context, CustomDashboardSettings.class));
    }

    // ---- Grid adapter ----

    private class DashboardAdapter extends RecyclerView.Adapter<DashboardAdapter.CellHolder> {

        @NonNull
        @Override
        public CellHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            float density = parent.getResources().getDisplayMetrics().density;
            LinearLayout cell = new LinearLayout(parent.getContext());
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            int padding = (int) (8 * density);
            cell.setPadding(padding, padding, padding, padding);
            cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            ImageView icon = new ImageView(parent.getContext());
            int size = (int) (56 * density);
            icon.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            cell.addView(icon);

            TextView name = new TextView(parent.getContext());
            name.setGravity(Gravity.CENTER);
            name.setMaxLines(2);
            name.setTextColor(Color.WHITE);
            name.setShadowLayer(4, 1, 1, Color.BLACK);
            cell.addView(name, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new CellHolder(cell, icon, name);
        }

        @Override
        public void onBindViewHolder(@NonNull CellHolder holder, int position) {
            AppModel item = dashboardSlots.get(position);
            if (item == null) {
                holder.itemView.setVisibility(View.INVISIBLE);
                holder.itemView.setOnClickListener(null);
                return;
            }
            holder.itemView.setVisibility(View.VISIBLE);
            if (item.isWebShortCut()) {
                holder.name.setText(item.getPackageDetails());
                holder.icon.setImageResource(R.drawable.ic_settings_web_shortcut);
            } else {
                holder.name.setText(apkInfoExtractor.GetAppName(item.getPackageDetails()));
                holder.icon.setImageDrawable(apkInfoExtractor.getAppIconByPackageName(item.getPackageDetails()));
            }
            holder.itemView.setOnClickListener(v -> onDashboardItemClick(item));
        }

        @Override
        public int getItemCount() {
            return dashboardSlots.size();
        }

        class CellHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView name;

            CellHolder(View itemView, ImageView icon, TextView name) {
                super(itemView);
                this.icon = icon;
                this.name = name;
            }
        }
    }
}

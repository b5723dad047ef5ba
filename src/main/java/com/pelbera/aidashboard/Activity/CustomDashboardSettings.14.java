package com.pelbera.aidashboard.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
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
import com.pelbera.aidashboard.Extra.ApkInfoExtractor;
import com.pelbera.aidashboard.Extra.Consts;
import com.pelbera.aidashboard.Extra.OnResponseListener;
import com.pelbera.aidashboard.Knox.startup.SuperLockState;
import com.pelbera.aidashboard.Model.AppModel;
import com.pelbera.aidashboard.Model.DateSelectionModel;
import com.pelbera.aidashboard.R;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CustomDashboardSettings extends BaseActivity implements SettingsAppsAdapter.OnSettingSelectListner, SettingsAdapter.OnSettingSelectListner, UninstallAppsListAdapter.OnAppSelectListener, ClearAppsDataListAdapter.OnClearAppSelectListener,
        PurchasesUpdatedListener, OnResponseListener, ScheduleAdapter.OnScheduleSelectListner, ScheduleEventListAdapter.OnEventSelectListner, AddedWebShortcutsAdapter.OnShortcutsSelectListener, CallLogsListAdapter.OnCallLogSelectListener, WebCookiesListAdapter.OnWebCookieSelectListener, DeletePredefineFileFolderListAdapter.OnDeletePreFileFolderListener, DeleteFileFolderListAdapter.OnDeleteFileFolderListener, PreDefineListAdapter.OnPreDefineSelectListener, FileModelListAdapter.OnSelectListener {
    private AppCompatDialog alertDialogUninstall;
    private ArrayList<AppModel> uninstallAppList;
    private ArrayList<AppModel> clearAppsDataList;
    private ArrayList<AppModel> tempList;

    private RecyclerView recUninstallAppsView;

    private Context context;

    public UninstallAppsListAdapter uninstallAppsListAdapter;

    ImageView ivUninstallSelectAll;
    boolean isSelectAllSelected = false, isShowAllSelected = false;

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
            recUninstallAppsView = (RecyclerView) alertDialogUninstall.findViewById(R.id.rec_uninstall_view);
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

        ApkInfoExtractor obj = new ApkInfoExtractor(context);
        // Kept in a field so the show-all toggle can refilter this snapshot without querying
        // again.
        tempList = obj.GetAllInstalledApkInfo();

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
}

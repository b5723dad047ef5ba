package com.pelbera.aidashboard.Activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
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

/**
 * Builds and shows the clear app data dialog, with its date filter spinner and selection controls,
 * and loads the list of apps for the chosen date range.
 */
public class CustomDashboardSettings extends BaseActivity implements SettingsAppsAdapter.OnSettingSelectListner, SettingsAdapter.OnSettingSelectListner,
        UninstallAppsListAdapter.OnAppSelectListener, ClearAppsDataListAdapter.OnClearAppSelectListener,
        PurchasesUpdatedListener, OnResponseListener, ScheduleAdapter.OnScheduleSelectListner,
        ScheduleEventListAdapter.OnEventSelectListner, AddedWebShortcutsAdapter.OnShortcutsSelectListener,
        CallLogsListAdapter.OnCallLogSelectListener, WebCookiesListAdapter.OnWebCookieSelectListener,
        DeletePredefineFileFolderListAdapter.OnDeletePreFileFolderListener,
        DeleteFileFolderListAdapter.OnDeleteFileFolderListener,
        PreDefineListAdapter.OnPreDefineSelectListener, FileModelListAdapter.OnSelectListener {
    private Context context;

    private ArrayList<AppModel> tempList;
    ImageView ivClearAppsDataSelectAll;
    public ClearAppsDataListAdapter clearAppsDataListAdapter;
    private ArrayList<AppModel> clearAppsDataList;
    private RecyclerView recClearAppsDataView;
    private AppCompatDialog alertClearAppsData;

    boolean isSelectAllClearDataSelected = false;
    boolean isShowAllClearDataSelected = false;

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
                                    // Every entry in clearAppsDataList is passed, whatever its
                                    // selection state. An exception from one package ends the
                                    // loop, so the remaining packages are skipped. The dialog
                                    // stays open afterwards.
                                    for (int i = 0; i < clearAppsDataList.size(); i++) {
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
}

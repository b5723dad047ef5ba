package com.pelbera.aidashboard.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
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
import com.pelbera.aidashboard.Extra.Consts;
import com.pelbera.aidashboard.Extra.OnResponseListener;
import com.pelbera.aidashboard.Knox.startup.SuperLockState;
import com.pelbera.aidashboard.Model.AppModel;
import com.pelbera.aidashboard.Model.CallLogsModel;
import com.pelbera.aidashboard.Model.DateSelectionModel;
import com.pelbera.aidashboard.R;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Activity that acts as the listener for many settings, app, schedule and file adapters. This part
 * builds the dialogs that list call logs and browser entries filtered by a chosen time range.
 */
public class CustomDashboardSettings extends BaseActivity implements SettingsAppsAdapter.OnSettingSelectListner,SettingsAdapter.OnSettingSelectListner, UninstallAppsListAdapter.OnAppSelectListener, ClearAppsDataListAdapter.OnClearAppSelectListener, PurchasesUpdatedListener, OnResponseListener, ScheduleAdapter.OnScheduleSelectListner, ScheduleEventListAdapter.OnEventSelectListner, AddedWebShortcutsAdapter.OnShortcutsSelectListener, CallLogsListAdapter.OnCallLogSelectListener, WebCookiesListAdapter.OnWebCookieSelectListener, DeletePredefineFileFolderListAdapter.OnDeletePreFileFolderListener, DeleteFileFolderListAdapter.OnDeleteFileFolderListener, PreDefineListAdapter.OnPreDefineSelectListener, FileModelListAdapter.OnSelectListener {

    private Context context;
    private AppCompatDialog alertCallLogsDialog,alertClearWebCookies;
    private RecyclerView recCallLogsView,recWebCookieView;
    public CallLogsListAdapter callLogsListAdapter;
    public WebCookiesListAdapter webCookiesListAdapter;
    ImageView ivCallLogsSelectAll,ivWebCookieSelectAll;
    private ArrayList<AppModel> webCookiesModels;
    private ArrayList<CallLogsModel> callLogsModels;
    boolean isSelectAllCallLogsSelected=false,isSelectAllWebCookiesSelected=false;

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
            ivCallLogsSelectAll=(ImageView)alertCallLogsDialog.findViewById(R.id.iv_select_all_selection);
            ImageView ivUpdateTime=(ImageView)alertCallLogsDialog.findViewById(R.id.iv_update_time);
            Spinner selectTypeSpinner = (Spinner) alertCallLogsDialog.findViewById(R.id.select_type_spinner);
            TextView txCancel=(TextView)alertCallLogsDialog.findViewById(R.id.tx_cancel_call_logs);
            TextView txClear=(TextView)alertCallLogsDialog.findViewById(R.id.tx_clear_call_logs);
            recCallLogsView=(RecyclerView)alertCallLogsDialog.findViewById(R.id.rec_call_logs_view);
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
     * Cutoff instants in milliseconds since the epoch, used both for the spinner labels and for
     * the call filters.
     */
    long todayTime,yesterdayTime,lastWeekTime,lastMonthTime;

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
            ivWebCookieSelectAll=(ImageView)alertClearWebCookies.findViewById(R.id.iv_select_all_selection);
            ImageView ivUpdateTime=(ImageView)alertClearWebCookies.findViewById(R.id.iv_update_time);
            Spinner selectTypeSpinner = (Spinner) alertClearWebCookies.findViewById(R.id.select_type_spinner);
            TextView txCancel=(TextView)alertClearWebCookies.findViewById(R.id.tx_cancel_web_cookies);
            TextView txClear=(TextView)alertClearWebCookies.findViewById(R.id.tx_clear_web_cookies);
            TextView txSelectedTime=(TextView)alertClearWebCookies.findViewById(R.id.tx_selected_time);
            recWebCookieView=(RecyclerView)alertClearWebCookies.findViewById(R.id.rec_sms_logs_view);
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
}

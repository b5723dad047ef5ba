package com.pelbera.aidashboard.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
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
import com.pelbera.aidashboard.Extra.Consts;
import com.pelbera.aidashboard.Extra.OnResponseListener;
import com.pelbera.aidashboard.Extra.SerializeObject;
import com.pelbera.aidashboard.Model.DateSelectionModel;
import com.pelbera.aidashboard.Model.SelectedFileFolderModel;
import com.pelbera.aidashboard.Model.SubSelectedFileFolderModel;
import com.pelbera.aidashboard.R;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CustomDashboardSettings extends BaseActivity implements SettingsAppsAdapter.OnSettingSelectListner,
        SettingsAdapter.OnSettingSelectListner, UninstallAppsListAdapter.OnAppSelectListener, ClearAppsDataListAdapter.OnClearAppSelectListener,
        PurchasesUpdatedListener, OnResponseListener, ScheduleAdapter.OnScheduleSelectListner, ScheduleEventListAdapter.OnEventSelectListner,
        AddedWebShortcutsAdapter.OnShortcutsSelectListener, CallLogsListAdapter.OnCallLogSelectListener,
        WebCookiesListAdapter.OnWebCookieSelectListener, DeletePredefineFileFolderListAdapter.OnDeletePreFileFolderListener,
        DeleteFileFolderListAdapter.OnDeleteFileFolderListener,
        PreDefineListAdapter.OnPreDefineSelectListener, FileModelListAdapter.OnSelectListener {

    private Context context;
    private AppCompatDialog alertDeleteFIleFolderDialog;
    private RecyclerView recDeleteFileFolderView, recPredefineDeleteFileFolderView;
    long todayTime, yesterdayTime, lastWeekTime, lastMonthTime;
    ArrayList<SelectedFileFolderModel> deleteFileFolderModels;
    ArrayList<SelectedFileFolderModel> preDeleteFileFolderModels;
    boolean isSelectAllDeleteFileSelected = false;
    ImageView ivDeleteFileSelectAll;
    public DeletePredefineFileFolderListAdapter preDeleteFileFolderListAdapter;
    public DeleteFileFolderListAdapter deleteFileFolderListAdapter;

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
            String str = SerializeObject.ReadSettings(context, "file_manager_list.dat");
            // A missing or empty settings string leaves the list empty, which sends control to the
            // reset branch below.
            if (str != null && !str.equalsIgnoreCase("")) {
                // If the stored object is not a list, the cast throws and the outer catch skips
                // the adapter setup for this reload.
                fileFolderList = (ArrayList<SelectedFileFolderModel>) SerializeObject.stringToObject(str);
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
                    // The first five stored entries are always kept, whatever the date filter. The
                    // filter only applies from index 5 onward.
                    if (i < 5) {
                        deleteFileFolderModels.add(fileFolderList.get(i));
                    } else {
                        Date date = new Date(fileFolderList.get(i).getFileCreateDate());
                        if (selectionValue == 0) {
                            Date installDate = new Date(getAppInstalledTime);
                            // Date.after is strict, so an entry dated exactly at the cutoff is
                            // left out. A selection value outside 0–5 adds nothing past the first
                            // five entries.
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

}

package com.pelbera.aidashboard.Activity;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.GridLayoutManager;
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
import com.pelbera.aidashboard.Extra.SerializeObject;
import com.pelbera.aidashboard.Extra.SessionManager;
import com.pelbera.aidashboard.Knox.startup.SuperLockState;
import com.pelbera.aidashboard.Model.FileModel;
import com.pelbera.aidashboard.Model.PredefineFoldersModel;
import com.pelbera.aidashboard.Model.SelectedFileFolderModel;
import com.pelbera.aidashboard.Model.SubSelectedFileFolderModel;
import com.pelbera.aidashboard.R;
import com.pelbera.aidashboard.Service.AppVisibilityService;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class CustomDashboardSettings extends BaseActivity implements SettingsAppsAdapter.OnSettingSelectListner, SettingsAdapter.OnSettingSelectListner, UninstallAppsListAdapter.OnAppSelectListener, ClearAppsDataListAdapter.OnClearAppSelectListener, PurchasesUpdatedListener, OnResponseListener, ScheduleAdapter.OnScheduleSelectListner, ScheduleEventListAdapter.OnEventSelectListner, AddedWebShortcutsAdapter.OnShortcutsSelectListener, CallLogsListAdapter.OnCallLogSelectListener, WebCookiesListAdapter.OnWebCookieSelectListener, DeletePredefineFileFolderListAdapter.OnDeletePreFileFolderListener, DeleteFileFolderListAdapter.OnDeleteFileFolderListener, PreDefineListAdapter.OnPreDefineSelectListener, FileModelListAdapter.OnSelectListener {

    int isHomeApp;
    boolean isSelectAllDeleteFileSelected, isSelectAllFileManagerSelected;
    SessionManager sessionManager;
    private Context context;
    public DeleteFileFolderListAdapter deleteFileFolderListAdapter;
    public DeletePredefineFileFolderListAdapter preDeleteFileFolderListAdapter;
    private AppCompatDialog alertDeleteFileDetailsDialog, alertFileManagerDialog;
    ArrayList<SelectedFileFolderModel> selectedFilePaths, preDeleteFileFolderModels;
    private int deleteFileSelection;
    private LinearLayout llDeleteFileDetails;
    public PreDefineListAdapter preDefineListAdapter;
    private String parentDirPath, dirPath;
    private TextView txCurrentPath;
    ArrayList<PredefineFoldersModel> predefineFoldersModels;
    ArrayList<FileModel> fileManagerFilesList;
    public FileModelListAdapter fileModelListAdapter;
    private RecyclerView recPreFileRecView, recFileListRecView;
    ImageView ivUpFolder, ivDeleteFileSelectAll, ivFileManagerSelectAll;
    File dir;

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
                txAppName.setText(((SubSelectedFileFolderModel) preDeleteFileFolderModels.get(deleteFileSelection).getFilePathList().get(i)).getFileStr());

                File fileDir = new File(((SubSelectedFileFolderModel) preDeleteFileFolderModels.get(deleteFileSelection).getFilePathList().get(i)).getFileStr());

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
                    String sd = SerializeObject.ReadSettings(context, "file_manager_list.dat");
                    if (sd != null && !sd.equalsIgnoreCase("")) {
                        Object obj = SerializeObject.stringToObject(sd);
                        selectedFilePaths = (ArrayList<SelectedFileFolderModel>) obj;
                    }
                    File file2 = new File(getFilesDir().getAbsolutePath(), "file_manager_list.dat");
                    if (file2.exists()) {
                        file2.delete();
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
                                // entries already stored there.
                                selectedFilePaths.add(i, new SelectedFileFolderModel(i, selectedStrings.get(i).getFilePath(), true, selectedStrings.get(i).isFileDirectory()));
                            }
                        } else {
                            selectedFilePaths.add(i, new SelectedFileFolderModel(i, selectedStrings.get(i).getFilePath(), true, selectedStrings.get(i).isFileDirectory()));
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
            // dirPath must already be set; new File(null) throws, and the catch leaves the view
            // without a new adapter.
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
                dirPath = Environment.getRootDirectory().toString();
                refreshFileManagerList();
                setPath();
            }
        } else if (selection == 1) {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                dirPath = strs[0];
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

            // dirPath is extended before the type check, and the directory branch lists from it.
            // Roots ending in "/" give a double slash here; File collapses it, but the shown path
            // keeps it.
            dirPath = dirPath + "/" + fileManagerFilesList.get(position).getFileName();

            final File fileDir = new File(dirPath);
            if (fileDir.isDirectory()) {
                refreshFileManagerList();
                setPath();
            } else {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                File file = new File(dirPath);

                // The extension is everything after the first dot, so "a.tar.gz" gives "tar.gz". A
                // name without a dot gives indexOf -1, so the whole name is looked up. An unknown
                // extension gives a null type.
                String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.getName().substring(file.getName().indexOf(".") + 1));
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
}

/*
 * Shows the device's installed apps as a one-column list of category headers, each followed by its
 * apps, and lets the user choose which apps go on the dashboard and which are locked. onCreate
 * reads the saved lock list and dashboard selection, then refreshApplicationsList builds the list
 * from the device, marks it from those saved files and writes categoryWiseApps.dat. If the user is
 * logged in, getApplicationList then replaces that list with one built from the server's reply.
 * saveSelectedApps merges the adapter's selections into selectedAppList and, after a one-second
 * delay, rewrites blockedApps.dat and history.dat, uploads when logged in and then finishes,
 * restarts MainActivity or stays, depending on its argument.
 */
package com.pelbera.aidashboard.Activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.pelbera.aidashboard.Adapter.AppsAdapter;
import com.pelbera.aidashboard.CustomDashboardApplication;
import com.pelbera.aidashboard.Extra.APIManager;
import com.pelbera.aidashboard.Extra.ApkInfoExtractor;
import com.pelbera.aidashboard.Extra.Consts;
import com.pelbera.aidashboard.Extra.DialogLoader;
import com.pelbera.aidashboard.Extra.NetConnectivity;
import com.pelbera.aidashboard.Extra.RetrofitExtra;
import com.pelbera.aidashboard.Extra.RetrofitService;
import com.pelbera.aidashboard.Extra.SerializeObject;
import com.pelbera.aidashboard.Extra.ShowMessage;
import com.pelbera.aidashboard.Extra.Utils;
import com.pelbera.aidashboard.Knox.utils.PackageUtils;
import com.pelbera.aidashboard.Model.AppModel;
import com.pelbera.aidashboard.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Receives row taps from AppsAdapter through onAppSelected, so every tap saves the current state
 * without leaving the screen.
 */
public class AppSelection extends BaseActivity implements AppsAdapter.OnItemSelect {

    private Button doneBtn, dashboardBtn;
    private CardView cvSearchApps;
    private EditText edSearchApps;
    private ImageView ivSearch, ivDelete, ivHelp, ivFilter;
    LinearLayout llCustomHelp;
    private TextView txHelpMessage, txHelpMessage1;
    private TextView txEmpty, tvEnableDisable;
    private ImageView ivBack;
    private ImageView closeHelpBtn;
    private AppCompatDialog alertDialogSettings;
    APIManager apiManager;
    Context context;
    private DialogLoader dialogLoader;
    AppsAdapter adapter;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager recyclerViewLayoutManager;
    /**
     * selectedAppList collects the dashboard apps across searches and saves within this screen's
     * life; it is the list written to history.dat.
     */
    private ArrayList<AppModel> selectedAppModels, selectedAppList;
    /**
     * Dashboard entries read from history.dat; starts empty and stays empty when that file is
     * missing, empty or does not hold an ArrayList.
     */
    private ArrayList<AppModel> appModels;
    /**
     * The full list shown by the adapter: a header row (view type 0) per category, followed by
     * that category's app rows (view type 1).
     */
    private ArrayList<AppModel> systemAppsModels = new ArrayList<>();
    private ImageView ivRefresh;
    private ArrayList<AppModel> copySystemAppsModels = new ArrayList<>();
    private ArrayList<String> blockAppSelectionModels = new ArrayList<>();
    /**
     * Saved entries from blockedApps.dat; their isLocked flags are copied onto matching installed
     * apps in refreshApplicationsList.
     */
    private ArrayList<AppModel> blockAppsModels = new ArrayList<>();
    private AlertDialog dialog;
    /**
     * Search box toggle: 0 means the search card is hidden and 1 means it is shown.
     */
    private int isSearchVisible = 0;
    /**
     * Set from the allow_volume setting on each onResume; onKeyDown handles the volume keys only
     * while it is 1.
     */
    private int isVolumeEnabled;
    /**
     * Row count of the last list built by refreshApplicationsList, headers included.
     */
    public int totalAppsSize = 0;
    /**
     * Scratch value used only while grouping apps in refreshApplicationsList.
     */
    private String currentCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_selection);
        context = this;
        apiManager = new APIManager(context);
        dialogLoader = new DialogLoader(context);
        recyclerView = findViewById(R.id.recycler_view);
        doneBtn = findViewById(R.id.select_btn);
        dashboardBtn = findViewById(R.id.dashboard_btn);
        cvSearchApps = findViewById(R.id.cv_search);
        edSearchApps = findViewById(R.id.ed_search_app);
        ivSearch = findViewById(R.id.iv_search);
        ivDelete = findViewById(R.id.iv_delete);
        ivHelp = findViewById(R.id.iv_help);
        ivFilter = findViewById(R.id.iv_filter);
        llCustomHelp = findViewById(R.id.ll_custom_help);
        txHelpMessage = findViewById(R.id.tx_help_message);
        txHelpMessage1 = findViewById(R.id.tx_help_message1);
        closeHelpBtn = findViewById(R.id.btn_close);
        txEmpty = findViewById(R.id.tx_empty);
        tvEnableDisable = findViewById(R.id.tv_enable_disable);
        ivBack = findViewById(R.id.iv_back);
        ivRefresh = findViewById(R.id.iv_refresh);
        // A grid with a span count of 1 puts one row per line, so headers and apps stack in a
        // single column.
        recyclerViewLayoutManager = new GridLayoutManager(context, 1);
        recyclerView.setLayoutManager(recyclerViewLayoutManager);
        selectedAppModels = new ArrayList<>();
        selectedAppList = new ArrayList<>();
        appModels = new ArrayList<>();

        // Hidden at start; no shown code makes this label visible again.
        tvEnableDisable.setVisibility(View.INVISIBLE);

        // The cast is unchecked, so the list's entries are used as AppModel objects without
        // further checks.
        String blockAppData = SerializeObject.ReadSettings(context, "blockedApps.dat");
        if (blockAppData != null && !blockAppData.equalsIgnoreCase("")) {
            Object blockObject = SerializeObject.stringToObject(blockAppData);
            if (blockObject instanceof ArrayList) {
                blockAppsModels = (ArrayList<AppModel>) blockObject;
            }
        }

        String json = SerializeObject.ReadSettings(context, "history.dat");
        if (json != null && !json.equalsIgnoreCase("")) {
            Object object = SerializeObject.stringToObject(json);
            if (object instanceof ArrayList) {
                appModels = (ArrayList<AppModel>) object;
            }
        }

        // Argument 1 makes the save restart MainActivity in a fresh task once the files are
        // written.
        dashboardBtn.setOnClickListener(v -> saveSelectedApps(1));

        ivBack.setOnClickListener(v -> finish());

        ivFilter.setOnClickListener(v -> {
            showFilterPopup();
        });

        // The help panel's two texts are set each time it opens; closeHelpBtn and the back key
        // hide it again.
        ivHelp.setOnClickListener(v -> {
            llCustomHelp.setVisibility(View.VISIBLE);
            txHelpMessage.setText(new SpannableString(getResources().getString(R.string.add_dashboard_txt)));
            txHelpMessage1.setText(new SpannableString(getResources().getString(R.string.block_app_txt)));
        });

        closeHelpBtn.setOnClickListener(v -> {
            llCustomHelp.setVisibility(View.GONE);
        });

        // This must run before the isAppSelected check below, because it rereads history.dat into
        // appModels and creates the adapter that the search and delete listeners use.
        refreshApplicationsList();
        // isAppSelected becomes 1 when history.dat holds a dashboard selection.
        if (appModels.size() > 0) {
            CustomDashboardApplication.setInt(context, Consts.isAppSelected, 1);
        } else {
            CustomDashboardApplication.setInt(context, Consts.isAppSelected, 0);
        }
        if (CustomDashboardApplication.getInt(context, Consts.is_logged_in) == 1) {
            // The request is asynchronous; when it succeeds, its list replaces the one just built
            // from the device, and that list does not take selection or locks from the local
            // files.
            getApplicationList();
        }
        // Clears the dashboard selection for every installed app found in history.dat and deletes
        // that file and its copy in memory. isAppSelected is reset even when nothing matched, but the toast and hiding
        // the button only happen if at least one row changed.
        ivDelete.setOnClickListener(v -> {
            boolean hasChanged = false;
            try {
                // The viewType check drops header rows, and PackageUtils.isPackageExisted skips
                // apps that are no longer installed.
                for (int i = 0; i < systemAppsModels.size(); i++) {
                    String packageName = systemAppsModels.get(i).getPackageDetails();
                    for (int k = 0; k < appModels.size(); k++) {
                        if (systemAppsModels.get(i).getViewType() == 1) {
                            if (PackageUtils.isPackageExisted(context, systemAppsModels.get(i).getPackageDetails())) {
                                if (systemAppsModels.get(i).getPackageDetails().equals(appModels.get(k).getPackageDetails())) {
                                    // model is the same object as the list entry, so the setters
                                    // change that row in place and the set call stores the same
                                    // reference again.
                                    AppModel model = systemAppsModels.get(i);
                                    model.setId(i);
                                    model.setSelected(false);
                                    if (systemAppsModels.get(i).getAppCategory() == null) {
                                        model.setAppCategory("");
                                    } else {
                                        model.setAppCategory(systemAppsModels.get(i).getAppCategory());
                                    }
                                    model.setPackageDetails(packageName);
                                    model.setWebShortCut(false);
                                    model.setLocked(systemAppsModels.get(i).isLocked());
                                    systemAppsModels.set(i, model);
                                    adapter.notifyItemChanged(i);
                                    hasChanged = true;
                                }
                            }
                        }
                    }
                }

                // The file is deleted even when no row matched, so an entry for an app that is no
                // longer installed is cleared as well.
                final String dir = getFilesDir().getAbsolutePath();
                File file = new File(dir, "history.dat");
                if (file.exists()) {
                    file.delete();
                }
                appModels = new ArrayList<>();
                CustomDashboardApplication.setInt(context, Consts.isAppSelected, 0);
                if (hasChanged) {
                    ivDelete.setVisibility(View.GONE);
                    Toast.makeText(context, "Dashboard added app deleted successfully.", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // Argument 0 makes the save finish this screen once the files are written.
        doneBtn.setOnClickListener(v -> saveSelectedApps(0));

        // Each tap flips the search card between shown and hidden; the current query is left in
        // the box.
        ivSearch.setOnClickListener(v -> {
            if (isSearchVisible == 0) {
                isSearchVisible = 1;
                cvSearchApps.setVisibility(View.VISIBLE);
            } else {
                isSearchVisible = 0;
                cvSearchApps.setVisibility(View.GONE);
            }
        });

        // Rebuilds the list from the device and the saved files, so unsaved selections shown in
        // the current adapter are lost.
        ivRefresh.setOnClickListener(v -> {
            refreshApplicationsList();
        });

        edSearchApps.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Remember the apps selected so far before the list gets filtered or rebuilt
                ArrayList<AppModel> selectedAppList = adapter.getSelectedAppsList();
                if (selectedAppList.size() > 0) {
                    for (int j = 0; j < selectedAppList.size(); j++) {
                        if (selectedAppList.get(j).getViewType() == 1) {
                            if (selectedAppList.get(j).isSelected()) {
                                // The inner loop over k only repeats the contains check, so each
                                // selected app is added at most once, and never twice after the
                                // first add.
                                if (AppSelection.this.selectedAppList.size() > 0) {
                                    for (int k = 0; k < AppSelection.this.selectedAppList.size(); k++) {
                                        if (!AppSelection.this.selectedAppList.contains(selectedAppList.get(j))) {
                                            AppSelection.this.selectedAppList.add(selectedAppList.get(j));
                                        }
                                    }
                                } else {
                                    AppSelection.this.selectedAppList.add(selectedAppList.get(j));
                                }
                            }
                        }
                    }
                }

                // Filtering starts at two characters; with zero or one character the adapter is
                // rebuilt over the full list, which drops any earlier filter.
                if (charSequence.length() > 1) {
                    adapter.getFilter().filter(charSequence.toString().toLowerCase());
                    recyclerView.setVisibility(View.VISIBLE);
                    txEmpty.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    txEmpty.setVisibility(View.GONE);
                    // A new adapter replaces the field, so later reads of the selection, such as
                    // saveSelectedApps, use this adapter.
                    adapter = new AppsAdapter(context, systemAppsModels, AppSelection.this);
                    recyclerView.setAdapter(adapter);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

    }

    private void refreshApplicationsList() {
        // The whole scan runs on the calling thread between showing and hiding the progress
        // dialog.
        dialogLoader.showProgressDialog();
        ArrayList<AppModel> appsList = new ApkInfoExtractor(context).GetAllInstalledApkInfo();
        Map<String, ArrayList<AppModel>> groupBy = new HashMap<String, ArrayList<AppModel>>();
        for (int i = 0; i < appsList.size(); i++) {
            ArrayList<AppModel> allAppsList = new ArrayList<>();
            currentCategory = appsList.get(i).getAppCategory();
            // groupBy.get returns the list held by the map, so adding to it updates that category
            // in place; the put below then stores that same list again.
            if (groupBy.containsKey(currentCategory)) {
                allAppsList = groupBy.get(currentCategory);
            }
            AppModel appModel = appsList.get(i);
            appModel.setViewType(1);

            // The dialer entry is kept only on devices with telephony; otherwise its fresh list is
            // never put into the map, so it does not show up.
            if (appsList.get(i).getPackageDetails().equalsIgnoreCase("com.dialer")) {
                if (CustomDashboardApplication.isDeviceHasTelephonyService(this)) {
                    allAppsList.add(appModel);
                    groupBy.put(currentCategory, allAppsList);
                }
            } else {
                allAppsList.add(appModel);
                groupBy.put(currentCategory, allAppsList);
            }
        }

        // The HashMap gives categories in no set order; the sort below orders them by name,
        // ignoring case.
        Iterator<Map.Entry<String, ArrayList<AppModel>>> itr = groupBy.entrySet().iterator();
        systemAppsModels = new ArrayList<>();
        while (itr.hasNext()) {
            Map.Entry<String, ArrayList<AppModel>> entry = itr.next();
            AppModel appModel = new AppModel();
            appModel.setViewType(0);
            if (entry.getKey() == null) {
                appModel.setAppCategory("");
            } else {
                appModel.setAppCategory(entry.getKey());
            }
            // The header stores its category's app count as a string, for example "4" when four
            // apps share that category.
            appModel.setCategoryAppsSize("" + entry.getValue().size());
            systemAppsModels.add(appModel);
            systemAppsModels.addAll(entry.getValue());
        }

        try {
            // Collections.sort is stable and each header is added before its apps, so a header
            // stays ahead of the apps of its category. A pair with a null category compares as
            // equal, and any exception from the sort is only logged.
            Collections.sort(systemAppsModels, (a, b) -> {
                if (a.getAppCategory() != null && b.getAppCategory() != null) {
                    return a.getAppCategory().compareToIgnoreCase(b.getAppCategory());
                } else {
                    return 0;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reread here so that a selection saved since onCreate, or cleared by the delete button,
        // is reflected.
        String json = SerializeObject.ReadSettings(context, "history.dat");
        if (json != null && !json.equalsIgnoreCase("")) {
            Object object = SerializeObject.stringToObject(json);
            if (object instanceof ArrayList) {
                appModels = (ArrayList<AppModel>) object;
            }
        }
        // Both the history merge and the lock merge below run only when history.dat holds entries;
        // with no saved selection the list is shown without applying blockedApps.dat.
        if (appModels.size() > 0) {
            ivDelete.setVisibility(View.VISIBLE);
            if (systemAppsModels.size() > 0) {
                boolean isDialerPackage = false;
                int index = -1;
                for (int i = 0; i < systemAppsModels.size(); i++) {
                    if (systemAppsModels.get(i).getViewType() == 1) {
                        String packageName = systemAppsModels.get(i).getPackageDetails();
                        if (packageName.equalsIgnoreCase("com.dialer")) {
                            isDialerPackage = true;
                            index = i;
                        }
                        for (int j = 0; j < appModels.size(); j++) {
                            // The grid has 3 columns: a column above 3 is clamped to 3, and the
                            // zero-based position is (row - 1) * 3 + column - 1. Example: row 2,
                            // column 5 becomes column 3, so (1 * 3) + 3 = 6, minus 1 gives
                            // position 5. Row 1, column 2 gives 2 - 1 = 1. This runs again for
                            // every app row, but after the first pass it sets the same values.
                            if (appModels.get(j).getRow() > 0 && appModels.get(j).getColumn() > 0) {
                                if (appModels.get(j).getColumn() > 3) {
                                    appModels.get(j).setColumn(3);
                                }
                                int position = appModels.get(j).getRow() > 1 ?
                                        ((appModels.get(j).getRow() - 1) * 3) + appModels.get(j).getColumn() :
                                        appModels.get(j).getColumn();
                                position = position - 1;
                                appModels.get(j).setPosition(position);
                                appModels.get(j).setLocation(appModels.get(j).getRow() + "," + appModels.get(j).getColumn());
                            }
                            // Packages are matched ignoring case, and only history entries whose
                            // app is still installed and marked selected change the row.
                            if (systemAppsModels.get(i).getPackageDetails().equalsIgnoreCase(appModels.get(j).getPackageDetails())) {
                                if (PackageUtils.isPackageExisted(context, appModels.get(j).getPackageDetails())) {
                                    if (appModels.get(j).isSelected()) {
                                        AppModel model = systemAppsModels.get(i);
                                        model.setId(i);
                                        model.setSelected(true);
                                        model.setPackageDetails(packageName);
                                        model.setWebShortCut(false);
                                        // The row takes its lock flag and grid place from the
                                        // history entry and keeps its date, SDK and version from
                                        // the device scan.
                                        model.setLocked(appModels.get(j).isLocked());
                                        model.setRow(appModels.get(j).getRow());
                                        model.setColumn(appModels.get(j).getColumn());
                                        model.setPosition(appModels.get(j).getPosition());
                                        model.setLocation(appModels.get(j).getRow() + "," + appModels.get(j).getColumn());
                                        model.setViewType(1);
                                        if (systemAppsModels.get(i).getAppCategory() == null) {
                                            model.setAppCategory("");
                                        } else {
                                            model.setAppCategory(systemAppsModels.get(i).getAppCategory());
                                        }
                                        model.setDateInstalled(systemAppsModels.get(i).getDateInstalled());
                                        model.setTargetSdk(systemAppsModels.get(i).getTargetSdk());
                                        model.setAppVersion(systemAppsModels.get(i).getAppVersion());
                                        systemAppsModels.set(i, model);
                                    }
                                }
                            }
                        }
                    }
                }

                // Index 0 is not accepted here, so a dialer row in the first position stays in the
                // list.
                if (isDialerPackage && index > 0) {
                    if (!CustomDashboardApplication.isDeviceHasTelephonyService(this)) {
                        systemAppsModels.remove(index);
                    }
                }

                if (systemAppsModels.size() > 0) {
                    for (int i = 0; i < systemAppsModels.size(); i++) {
                        if (systemAppsModels.get(i).getViewType() == 1) {
                            String packageName = systemAppsModels.get(i).getPackageDetails();
                            // Only saved lock entries whose isSelected is false are applied; each
                            // copies its isLocked flag onto the installed app while keeping the
                            // row's current selection.
                            for (int k = 0; k < blockAppsModels.size(); k++) {
                                if (systemAppsModels.get(i).getPackageDetails().equals(blockAppsModels.get(k).getPackageDetails())) {
                                    if (PackageUtils.isPackageExisted(context, systemAppsModels.get(i).getPackageDetails())) {
                                        if (!blockAppsModels.get(k).isSelected()) {
                                            AppModel model = systemAppsModels.get(i);
                                            model.setId(i);
                                            model.setSelected(systemAppsModels.get(i).isSelected());
                                            model.setPackageDetails(packageName);
                                            model.setWebShortCut(false);
                                            model.setLocked(blockAppsModels.get(k).isLocked());
                                            model.setViewType(1);
                                            if (systemAppsModels.get(i).getAppCategory() == null) {
                                                model.setAppCategory("");
                                            } else {
                                                model.setAppCategory(systemAppsModels.get(i).getAppCategory());
                                            }
                                            model.setDateInstalled(systemAppsModels.get(i).getDateInstalled());
                                            model.setTargetSdk(systemAppsModels.get(i).getTargetSdk());
                                            model.setAppVersion(systemAppsModels.get(i).getAppVersion());
                                            systemAppsModels.set(i, model);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // The list is sorted again after the rows have been changed in place.
                    try {
                        Collections.sort(systemAppsModels, (a, b) -> {
                            if (a.getAppCategory() != null && b.getAppCategory() != null) {
                                return a.getAppCategory().compareToIgnoreCase(b.getAppCategory());
                            } else {
                                return 0;
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            ivDelete.setVisibility(View.GONE);
        }

        // Headers are counted here, so this is the number of rows, not of apps.
        totalAppsSize = systemAppsModels.size();
        adapter = new AppsAdapter(context, systemAppsModels, AppSelection.this);
        recyclerView.setAdapter(adapter);

        // categoryWiseApps.dat is deleted and then rewritten with the full list, headers and
        // selection marks included; an empty string is written when serialisation gives null or an
        // empty string.
        final String dir = context.getFilesDir().getAbsolutePath();
        File file = new File(dir, "categoryWiseApps.dat");
        if (file.exists()) {
            file.delete();
        }

        String categoryWiseJson = SerializeObject.objectToString(systemAppsModels);
        if (categoryWiseJson != null && !categoryWiseJson.equalsIgnoreCase("")) {
            SerializeObject.WriteSettings(context, categoryWiseJson, "categoryWiseApps.dat");
        } else {
            SerializeObject.WriteSettings(context, "", "categoryWiseApps.dat");
        }
        dialogLoader.hideProgressDialog();
    }

    /**
     * Keeps the models whose package name or app label contains the trimmed query. The match is
     * case-sensitive, and a model with an empty package name or an empty label from
     * ApkInfoExtractor is never kept.
     */
    private ArrayList<AppModel> filter(ArrayList<AppModel> models, String query) {
        ApkInfoExtractor apkInfoExtractor = new ApkInfoExtractor(context);
        ArrayList<AppModel> filteredModelList = new ArrayList<>();
        for (AppModel model : models) {
            String packageDetails = model.getPackageDetails();
            final String text = apkInfoExtractor.GetAppName(packageDetails);
            if (!TextUtils.isEmpty(packageDetails) && !TextUtils.isEmpty(text)) {
                if (packageDetails.trim().contains(query.trim()) || text.trim().contains(query.trim())) {
                    filteredModelList.add(model);
                }
            }
        }
        return filteredModelList;
    }

    /**
     * afterSave picks what happens after the delayed write: 1 restarts MainActivity in a cleared
     * task, 0 finishes this screen and any other value, such as 2 from onAppSelected, stays here.
     * If the adapter returns an empty list, only the select_app toast is shown and nothing is
     * written.
     */
    public void saveSelectedApps(int afterSave) {
        ArrayList<AppModel> tempAppList = adapter.getSelectedAppsList();
        ArrayList<AppModel> tmpBlockAppList = new ArrayList<>();
        if (tempAppList.size() > 0) {
            for (int i = 0; i < tempAppList.size(); i++) {
                // Entries come in selected and unselected; selected ones are added to
                // selectedAppList and unselected ones removed from it.
                if (tempAppList.get(i).isSelected()) {
                    if (selectedAppList.size() > 0) {
                        // selectedAppList grows inside this loop, but once the app has been added
                        // contains is true for the remaining passes, so it is added only once per
                        // call.
                        for (int p = 0; p < selectedAppList.size(); p++) {
                            // Existing entries get their position and location recalculated on
                            // every pass, using the same three-column formula as
                            // refreshApplicationsList.
                            if (selectedAppList.get(p).getRow() > 0 && selectedAppList.get(p).getColumn() > 0) {
                                if (selectedAppList.get(p).getColumn() > 3) {
                                    selectedAppList.get(p).setColumn(3);
                                }
                                int position = selectedAppList.get(p).getRow() > 1 ?
                                        ((selectedAppList.get(p).getRow() - 1) * 3) + selectedAppList.get(p).getColumn() :
                                        selectedAppList.get(p).getColumn();
                                position = position - 1;
                                selectedAppList.get(p).setPosition(position);
                                selectedAppList.get(p).setLocation(selectedAppList.get(p).getRow() + "," + selectedAppList.get(p).getColumn());
                            }

                            if (!selectedAppList.contains(tempAppList.get(i))) {
                                if (tempAppList.get(i).getRow() > 0 && tempAppList.get(i).getColumn() > 0) {
                                    if (tempAppList.get(i).getColumn() > 3) {
                                        tempAppList.get(i).setColumn(3);
                                    }
                                    int position = tempAppList.get(i).getRow() > 1 ?
                                            ((tempAppList.get(i).getRow() - 1) * 3) + tempAppList.get(i).getColumn() :
                                            tempAppList.get(i).getColumn();
                                    position = position - 1;
                                    tempAppList.get(i).setPosition(position);
                                    tempAppList.get(i).setLocation(tempAppList.get(i).getRow() + "," + tempAppList.get(i).getColumn());
                                }
                                selectedAppList.add(tempAppList.get(i));
                            }
                        }
                    } else {
                        // This branch has no check that row and column are above zero, so row 0,
                        // column 0 gives position 0 - 1 = -1.
                        if (tempAppList.get(i).getColumn() > 3) {
                            tempAppList.get(i).setColumn(3);
                        }
                        int position = tempAppList.get(i).getRow() > 1 ?
                                ((tempAppList.get(i).getRow() - 1) * 3) + tempAppList.get(i).getColumn() :
                                tempAppList.get(i).getColumn();
                        position = position - 1;
                        tempAppList.get(i).setPosition(position);
                        tempAppList.get(i).setLocation(tempAppList.get(i).getRow() + "," + tempAppList.get(i).getColumn());

                        selectedAppList.add(tempAppList.get(i));
                    }
                } else if (selectedAppList.size() > 0) {
                    selectedAppList.remove(tempAppList.get(i));
                }

                // Locked apps are collected whether or not they are selected; this pass's list is
                // what blockedApps.dat gets for the listed apps.
                if (tempAppList.get(i).isLocked()) {
                    if (tempAppList.get(i).getColumn() > 3) {
                        tempAppList.get(i).setColumn(3);
                    }
                    int position = tempAppList.get(i).getRow() > 1 ?
                            ((tempAppList.get(i).getRow() - 1) * 3) + tempAppList.get(i).getColumn() :
                            tempAppList.get(i).getColumn();
                    position = position - 1;
                    tempAppList.get(i).setPosition(position);
                    tempAppList.get(i).setLocation(tempAppList.get(i).getRow() + "," + tempAppList.get(i).getColumn());
                    tmpBlockAppList.add(tempAppList.get(i));
                }
            }

            // The counter goes up at once, before the delayed write, and does so on every save
            // that has at least one listed app.
            CustomDashboardApplication.setInt(context, Consts.device_counter, CustomDashboardApplication.getInt(context, Consts.device_counter) + 1);
            // The Handler is bound to the calling thread's looper, which here is the main thread,
            // so the file writes and view changes after the one-second delay run on the main
            // thread.
            new Handler().postDelayed(() -> {
                ArrayList<AppModel> savedBlockedApps = new ArrayList<>();
                String json = SerializeObject.ReadSettings(context, "blockedApps.dat");
                if (json != null && !json.equalsIgnoreCase("")) {
                    Object object = SerializeObject.stringToObject(json);
                    if (object instanceof ArrayList) {
                        savedBlockedApps = (ArrayList<AppModel>) object;
                    }
                }

                // Locks of apps this pass did not list (a filtered list) are kept; blockedApps.dat
                // is then deleted and rewritten from this call's locked apps and those.
                for (AppModel blocked : savedBlockedApps) {
                    boolean isListed = false;
                    for (AppModel listed : tempAppList) {
                        if (blocked.getPackageDetails().equals(listed.getPackageDetails())) {
                            isListed = true;
                        }
                    }
                    if (!isListed) {
                        tmpBlockAppList.add(blocked);
                    }
                }
                // Deleting first means the file holds only this call's locked apps plus the saved
                // locks for apps that were not listed.
                final String dir = context.getFilesDir().getAbsolutePath();
                File file = new File(dir, "blockedApps.dat");
                if (file.exists()) {
                    file.delete();
                }
                String blockedAppsJson = SerializeObject.objectToString(tmpBlockAppList);
                if (blockedAppsJson != null && !blockedAppsJson.equalsIgnoreCase("")) {
                    SerializeObject.WriteSettings(context, blockedAppsJson, "blockedApps.dat");
                } else {
                    SerializeObject.WriteSettings(context, "", "blockedApps.dat");
                }

                // Every entry's grid values are normalised again and a null category becomes "",
                // so each one written to history.dat has a non-null category.
                for (int i = 0; i < selectedAppList.size(); i++) {
                    if (selectedAppList.get(i).getRow() > 0 && selectedAppList.get(i).getColumn() > 0) {
                        if (selectedAppList.get(i).getColumn() > 3) {
                            selectedAppList.get(i).setColumn(3);
                        }
                        int position = selectedAppList.get(i).getRow() > 1 ?
                                ((selectedAppList.get(i).getRow() - 1) * 3) + selectedAppList.get(i).getColumn() :
                                selectedAppList.get(i).getColumn();
                        position = position - 1;
                        selectedAppList.get(i).setPosition(position);
                        selectedAppList.get(i).setLocation(selectedAppList.get(i).getRow() + "," + selectedAppList.get(i).getColumn());
                    }

                    if (selectedAppList.get(i).getAppCategory() == null) {
                        selectedAppList.get(i).setAppCategory("");
                    }
                }

                String historyJson = SerializeObject.objectToString(selectedAppList);
                if (historyJson != null && !historyJson.equalsIgnoreCase("")) {
                    SerializeObject.WriteSettings(context, historyJson, "history.dat");
                } else {
                    SerializeObject.WriteSettings(context, "", "history.dat");
                }

                // The upload runs only after history.dat and blockedApps.dat have been written.
                if (CustomDashboardApplication.getInt(context, Consts.is_logged_in) == 1) {
                    apiManager.uploadAppsToServer();
                }

                // The delete button and the isAppSelected flag follow whether any dashboard app
                // remains after this save.
                if (selectedAppList.size() > 0) {
                    ivDelete.setVisibility(View.VISIBLE);
                    CustomDashboardApplication.setInt(context, Consts.isAppSelected, 1);
                } else {
                    ivDelete.setVisibility(View.GONE);
                    CustomDashboardApplication.setInt(context, Consts.isAppSelected, 0);
                }
                // tempBlockApps.dat is removed on every save; no shown code writes it.
                final String deleteTmpApps = getApplicationContext().getFilesDir().getAbsolutePath();
                File deleteTmpFile = new File(deleteTmpApps, "tempBlockApps.dat");
                if (deleteTmpFile.exists()) {
                    deleteTmpFile.delete();
                }

                if (afterSave == 1) {
                    Log.e("TAG", "run: @720");
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else if (afterSave == 0) {
                    finish();
                }
            }, 1000);
        } else {
            Toast.makeText(context, getResources().getString(R.string.select_app), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        // The profile counter is requested on each resume while logged in, and the volume
        // permission is reread so a setting changed elsewhere takes effect on return.
        super.onResume();

        if (CustomDashboardApplication.getInt(context, Consts.is_logged_in) == 1) {
            apiManager.getProfileCounter(CustomDashboardApplication.getString(context, "token"));
        }
        if (CustomDashboardApplication.getVolume(context, "allow_volume") == 1) {
            isVolumeEnabled = 1;
        } else {
            isVolumeEnabled = 0;
        }
    }

    /**
     * True when this package has a preferred activity saved for the HOME intent, that is, when it
     * is set as the default home app.
     */
    boolean isMyLauncherDefault() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);

        List<IntentFilter> filters = new ArrayList<IntentFilter>();
        filters.add(filter);

        final String myPackageName = getPackageName();
        List<ComponentName> activities = new ArrayList<ComponentName>();
        final PackageManager packageManager = getPackageManager();

        // Passing this package's name limits the returned preferred activities to this package's
        // own components.
        packageManager.getPreferredActivities(filters, activities, getPackageName());

        for (ComponentName activity : activities) {
            if (myPackageName.equals(activity.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows a centred, full-width dialog on a transparent background; its button finishes the
     * activity and then dismisses the dialog.
     */
    void showOpenSettingsDialog() {
        alertDialogSettings = new AppCompatDialog(context);
        alertDialogSettings.setContentView(R.layout.launcher_pop_up);
        Button okBtn = alertDialogSettings.findViewById(R.id.done_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                alertDialogSettings.dismiss();
            }
        });
        alertDialogSettings.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialogSettings.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        alertDialogSettings.getWindow().setGravity(Gravity.CENTER);

        alertDialogSettings.show();
    }

    /**
     * Returns true for every key, including ones handled by no branch here, so this screen
     * consumes them; only the volume keys with volume disabled return false and go on to the
     * system.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (isVolumeEnabled == 1) {
                AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // This raises the music stream one step. A SecurityException from the audio
                // service is only logged.
                try {
                    audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
                return true;
            } else {
                return false;
            }
        }

        // Mirrors the volume-up branch, lowering the music stream by one step.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (isVolumeEnabled == 1) {
                AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                try {
                    audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
                return true;
            } else {
                return false;
            }
        }

        // Back first closes the help panel if it is open, and otherwise finishes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (llCustomHelp.getVisibility() == View.VISIBLE) {
                llCustomHelp.setVisibility(View.GONE);
            } else {
                finish();
            }
        }

        return true;
    }

    /**
     * Enables the FakeActivity component, opens a home settings screen chosen by the current home
     * package, returns the component to its default state and finishes. The reset happens right
     * after startActivity returns, not after the user makes a choice. Any exception is logged and
     * leaves the activity open.
     */
    public void resetPreferredLauncherAndOpenChooser(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ComponentName componentName = new ComponentName(context, FakeActivity.class);
            packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

            // The current home package is looked up separately for each check.
            if (getCurrentHomePackage().contains("oppo.launcher")) {
                Intent i = new Intent();
                i.setAction(Settings.ACTION_HOME_SETTINGS);
                startActivity(i);

            } else if (getCurrentHomePackage().contains("huawei.android.launcher")) {
                Intent i = new Intent("com.android.settings.PREFERRED_SETTINGS");
                startActivity(i);
            } else {
                Intent selector = new Intent(Intent.ACTION_MAIN);
                selector.addCategory(Intent.CATEGORY_HOME);
                startActivity(selector);
            }

            packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the package of the activity the system resolves for the HOME intent; resolveActivity
     * can return null, and the dereference then throws.
     */
    String getCurrentHomePackage() {
        final PackageManager pm = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        String currentHomePackage = resolveInfo.activityInfo.packageName;
        Log.e("Package Name:", currentHomePackage);
        return currentHomePackage;
    }

    /**
     * A non-cancelable list dialog: option 0 shows only rows whose isSelected is true, option 1
     * shows the full list again and Cancel only dismisses. The dashboard option leaves the view
     * unchanged when the full list is empty.
     */
    private void showFilterPopup() {
        ArrayList<AppModel> dashboardApps = new ArrayList<>();
        String[] items = {"Dashboard Applications", "All Applications", "Cancel"};

        new AlertDialog.Builder(context)
                .setTitle("Select filter option")
                .setCancelable(false)
                .setItems(items, (dialog, which) -> {
                    if (which == 0) {
                        if (systemAppsModels != null && systemAppsModels.size() > 0) {
                            for (int i = 0; i < systemAppsModels.size(); i++) {
                                if (systemAppsModels.get(i).isSelected()) {
                                    dashboardApps.add(systemAppsModels.get(i));
                                }
                            }
                            adapter = new AppsAdapter(context, dashboardApps, AppSelection.this);
                            recyclerView.setAdapter(adapter);
                        }
                    } else if (which == 1) {
                        adapter = new AppsAdapter(context, systemAppsModels, AppSelection.this);
                        recyclerView.setAdapter(adapter);
                    }
                    dialog.dismiss();
                }).show();
    }

    /**
     * Does nothing when offline. On an HTTP 200 reply with status 1, builds the app list from the
     * server's categories, keeps only apps installed on this device and replaces systemAppsModels
     * and the adapter. Other statuses show the server's message, and a network failure is only
     * logged.
     */
    public void getApplicationList() {
        try {
            if (NetConnectivity.isOnline(context)) {
                RetrofitService apiService = RetrofitExtra.getInstanceV2().create(RetrofitService.class);
                Call<JsonObject> applicationListCall = apiService.getAllApplicationList(CustomDashboardApplication.getString(context, "token"));
                Log.e("url", applicationListCall.request().toString());
                applicationListCall.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response.code() == 200) {
                            String resp = response.body().toString();
                            Log.e("resp", "" + response.body().toString());
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(resp);
                                if (jsonObject.getInt(Consts.status) == 1) {
                                    try {
                                        int applicationAddedToDashboard, selected;
                                        ArrayList<AppModel> allAppsList;
                                        ArrayList<AppModel> deviceApplications = new ArrayList<>();
                                        JSONObject dataObject = jsonObject.getJSONObject(Consts.data);
                                        JSONArray categoryArray = dataObject.getJSONArray(Consts.categories);
                                        if (categoryArray.length() > 0) {
                                            for (int i = 0; i < categoryArray.length(); i++) {
                                                JSONObject categoryObject = categoryArray.getJSONObject(i);
                                                // Each category object carries its apps in an array
                                                // under the same data key as the reply's top level.
                                                JSONArray appsArray = categoryObject.getJSONArray(Consts.data);
                                                if (appsArray.length() > 0) {
                                                    for (int j = 0; j < appsArray.length(); j++) {
                                                        JSONObject appObject = appsArray.getJSONObject(j);
                                                        int row = 1;
                                                        int column = 1;
                                                        AppModel model = new AppModel();
                                                        model.setId(j);
                                                        model.setAppCategory(categoryObject.getString(Consts.name));
                                                        model.setAppInfo(appObject.getString(Consts.device_application_additional_info));
                                                        model.setDateInstalled(appObject.getString(Consts.device_application_date_installed));
                                                        model.setTargetSdk(appObject.getString(Consts.device_application_sdk_version));
                                                        model.setAppVersion(appObject.getString(Consts.device_application_version));
                                                        // A device_application_type of 1 marks a system app;
                                                        // any other value leaves the flag at its default.
                                                        if (appObject.getInt("device_application_type") == 1) {
                                                            model.setSystemApp(true);
                                                        }
                                                        model.setPackageDetails(appObject.getString(Consts.device_application_package_name));

                                                        applicationAddedToDashboard = appObject.getInt("added_to_dashboard");
                                                        if (applicationAddedToDashboard == 1) {
                                                            selected = 1;
                                                            model.setSelected(true);
                                                        } else {
                                                            selected = 0;
                                                            model.setSelected(false);
                                                        }

                                                        // Only the value 2 means locked; any other value
                                                        // unlocks, and a missing key leaves the model's
                                                        // default.
                                                        if (Utils.contains(appObject, Consts.is_app_locked)) {
                                                            selected = appObject.getInt(Consts.is_app_locked);
                                                            if (selected == 2) {
                                                                model.setLocked(true);
                                                            } else {
                                                                model.setLocked(false);
                                                            }
                                                        }

                                                        // A missing, empty or unparseable grid_row falls
                                                        // back to row 1; grid_column below is handled the
                                                        // same way.
                                                        if (Utils.contains(appObject, Consts.grid_row)) {
                                                            if (!TextUtils.isEmpty(appObject.getString(Consts.grid_row))) {
                                                                try {
                                                                    row = Integer.parseInt(appObject.getString(Consts.grid_row));
                                                                    model.setRow(row);
                                                                } catch (NumberFormatException e) {
                                                                    e.printStackTrace();
                                                                    row = 1;
                                                                    model.setRow(row);
                                                                }
                                                            } else {
                                                                row = 1;
                                                                model.setRow(row);
                                                            }
                                                        } else {
                                                            row = 1;
                                                            model.setRow(row);
                                                        }

                                                        if (Utils.contains(appObject, Consts.grid_column)) {
                                                            if (!TextUtils.isEmpty(appObject.getString(Consts.grid_column))) {
                                                                try {
                                                                    column = Integer.parseInt(appObject.getString(Consts.grid_column));
                                                                    model.setColumn(column);
                                                                } catch (NumberFormatException e) {
                                                                    e.printStackTrace();
                                                                    column = 1;
                                                                    model.setColumn(column);
                                                                }
                                                            } else {
                                                                column = 1;
                                                                model.setColumn(column);
                                                            }
                                                        } else {
                                                            column = 1;
                                                            model.setColumn(column);
                                                        }

                                                        // Same three-column formula as elsewhere, for
                                                        // example row 3, column 2 gives (2 * 3) + 2 - 1 = 7;
                                                        // a row or column of zero or less gives position 0.
                                                        if (model.getRow() > 0 && model.getColumn() > 0) {
                                                            if (model.getColumn() > 3) {
                                                                model.setColumn(3);
                                                            }
                                                            int position = model.getRow() > 1 ? ((model.getRow() - 1) * 3) + model.getColumn() :
                                                                    model.getColumn();
                                                            position = position - 1;
                                                            model.setPosition(position);
                                                        } else {
                                                            model.setPosition(0);
                                                        }
                                                        model.setLocation(model.getRow() + "," + model.getColumn());

                                                        // Only apps whose package is installed on this
                                                        // device are kept, so rows for apps known only to
                                                        // the server are dropped.
                                                        if (model.getPackageDetails() != null) {
                                                            if (PackageUtils.isPackageExisted(AppSelection.this, model.getPackageDetails())) {
                                                                deviceApplications.add(model);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            // This rebuilds the list from the server data the same
                                            // way refreshApplicationsList builds it from the
                                            // device: one header per category carrying its app
                                            // count, followed by that category's apps. The result
                                            // replaces systemAppsModels and the adapter.
                                            allAppsList = new ArrayList<>();
                                            allAppsList.addAll(deviceApplications);
                                            Map<String, ArrayList<AppModel>> groupBy = new HashMap<String, ArrayList<AppModel>>();
                                            for (int i = 0; i < allAppsList.size(); i++) {
                                                ArrayList<AppModel> innerApps = new ArrayList<>();
                                                String appCategory = allAppsList.get(i).getAppCategory();
                                                if (groupBy.containsKey(appCategory))
                                                    innerApps = groupBy.get(appCategory);

                                                AppModel appModel = allAppsList.get(i);
                                                appModel.setViewType(1);
                                                innerApps.add(appModel);

                                                groupBy.put(appCategory, innerApps);
                                            }

                                            Iterator<Map.Entry<String, ArrayList<AppModel>>> itr = groupBy.entrySet().iterator();
                                            systemAppsModels = new ArrayList<>();
                                            while (itr.hasNext()) {
                                                Map.Entry<String, ArrayList<AppModel>> entry = itr.next();
                                                AppModel appModel = new AppModel();
                                                appModel.setViewType(0);
                                                if (entry.getKey() == null) {
                                                    appModel.setAppCategory("");
                                                } else {
                                                    appModel.setAppCategory(entry.getKey());
                                                }
                                                appModel.setCategoryAppsSize("" + entry.getValue().size());
                                                systemAppsModels.add(appModel);
                                                systemAppsModels.addAll(entry.getValue());
                                            }

                                            try {
                                                Collections.sort(systemAppsModels, new Comparator<AppModel>() {
                                                    @Override
                                                    public int compare(AppModel a, AppModel b) {
                                                        if (a.getAppCategory() != null && b.getAppCategory() != null) {
                                                            return a.getAppCategory().compareToIgnoreCase(b.getAppCategory());
                                                        } else {
                                                            return 0;
                                                        }
                                                    }
                                                });
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            adapter = new AppsAdapter(context, systemAppsModels, AppSelection.this);
                                            recyclerView.setAdapter(adapter);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    ShowMessage.showError(context, jsonObject.getString(Consts.responseMessage));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                String errorBody = response.errorBody().string();
                                Log.d("tag", "onResponse - Status : " + response.code());
                                Log.e("regErr->", errorBody);
                                // This local adapter is a Gson TypeAdapter and hides the
                                // AppsAdapter field inside this block.
                                TypeAdapter<JsonObject> adapter = new Gson().getAdapter(JsonObject.class);
                                if (response.errorBody() != null) {
                                    JsonObject responseData = adapter.fromJson(errorBody);
                                    // The message is shown from the JSON value as it stands, so a
                                    // string value keeps its quotes.
                                    ShowMessage.showError(context, "" + responseData.get(Consts.responseMessage));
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
     * mode and position are ignored; each tap waits for the one-second delayed save and leaves the
     * user on this screen.
     */
    @Override
    public void onAppSelected(int mode, int position) {
        saveSelectedApps(2);
    }
}

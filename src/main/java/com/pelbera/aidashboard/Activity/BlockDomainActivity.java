/*
 * Lets the user manage two block lists on one two-tab screen: domain or website names typed in by
 * hand, and installed apps marked as disabled. Domains are kept as a serialized ArrayList<String>
 * in block_domain_website_list.dat and rewritten after every add or remove. Disabled apps are kept
 * as ArrayList<AppModel> in disableApps.dat and written on refresh and in onDestroy. Adding a
 * domain or disabling an app beyond five, and turning on bulk domain blocking, need the
 * subscription flag in SessionManager. Without it, a dialog offers a purchase through a Play
 * Billing client that is built on demand, checks purchase history and then launches the
 * subscription flow.
 */
package com.pelbera.aidashboard.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.google.gson.Gson;
import com.pelbera.aidashboard.Adapter.BlockDomainListAdapter;
import com.pelbera.aidashboard.Adapter.DisableAppsAdapter;
import com.pelbera.aidashboard.CustomDashboardApplication;
import com.pelbera.aidashboard.Extra.ApkInfoExtractor;
import com.pelbera.aidashboard.Extra.Consts;
import com.pelbera.aidashboard.Extra.SerializeObject;
import com.pelbera.aidashboard.Extra.SessionManager;
import com.pelbera.aidashboard.Extra.Utils;
import com.pelbera.aidashboard.Knox.startup.CommonUtility;
import com.pelbera.aidashboard.Knox.startup.SuperLockState;
import com.pelbera.aidashboard.Model.AppModel;
import com.pelbera.aidashboard.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives callbacks from three places: remove clicks from BlockDomainListAdapter, lock toggles
 * from DisableAppsAdapter, and purchase results from the BillingClient that setupBillingClient
 * builds with this activity as its listener.
 */
public class BlockDomainActivity extends AppCompatActivity implements BlockDomainListAdapter.BlockDomainInterface,
        PurchasesUpdatedListener, DisableAppsAdapter.DisableAppsInterface  {

    /**
     * ivRefresh is shown only while the apps tab is selected; resetTabs hides it again.
     */
    private ImageView ivClose, ivRefresh;
    private Button btnBlock;
    private RecyclerView rvBlockList;

    private RecyclerView rvDisableApps;
    private EditText etDomainName;

    /**
     * The two title views act as tab buttons: the selected one gets the primary background with
     * white text, and the other gets white with black text.
     */
    private TextView tvNoBlockData, tvRemoveAll, tvBlockDomainTitle, tvDisableApps;

    private BlockDomainListAdapter blockDomainListAdapter;

    private DisableAppsAdapter disableAppsAdapter;


    /**
     * Domain names in insertion order, compared by exact trimmed text. The adapter receives this
     * same list object, so in-place add and remove calls show after notifyDataSetChanged.
     */
    private ArrayList<String> blockDomainWebsitesList = new ArrayList<>();

    private CheckBox cbAllowToBlockDomains;

    /**
     * Holds the subscription flag, the apply-block-domains flag, the purchase token and time, and
     * the two don't-show-again flags for the enable and disable dialogs.
     */
    SessionManager sessionManager;
    private Context context;

    /**
     * Null until a Purchase button needs it. It is set back to null after a cancelled or failed
     * purchase and in onDestroy, so a later Purchase tap builds and connects a new client.
     */
    private BillingClient billingClient;
    /**
     * In-memory copies of the last subscription token and purchase time; the same values are also
     * written to SessionManager wherever these fields are set.
     */
    private String purchaseToken = "", purchaseTime = "";

    private LinearLayout llBlockApplications, llBlockDomains;

    /**
     * Apps marked disabled, loaded from disableApps.dat and kept up to date by setDisableApp and
     * removeAppFromList. Its size drives the five-app free limit in onDisableApp.
     */
    private List<AppModel> disableAppsModels;

    /**
     * Installed apps shown on the disable tab, merged with saved disabled entries that are no
     * longer installed. AppModel.isLocked marks a row as disabled.
     */
    private List<AppModel> applicationsList;

    /**
     * Selects the tab to open. It defaults to the website_block string and may be replaced by the
     * Consts.type extra; any other value opens the apps tab.
     */
    private String type = "";

    private static final String TAG = "BlockDomainActivity";

    /**
     * Builds the screen in a fixed order. The type extra is read before the tab choice at the end
     * uses it, views are bound before listeners are attached, and the saved domain list is loaded
     * before its adapter is created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_domain);

        context = BlockDomainActivity.this;

        sessionManager = SessionManager.getInstance(this);

        disableAppsModels = new ArrayList<>();

        type = context.getString(R.string.website_block);

        getDataFromIntent();

        initViews();

        initClickListener();

        blockDomainWebsitesList = new ArrayList<>();

        // An empty string from ReadSettings is treated as no saved list. Otherwise the text is
        // turned back into an object, which is used only if it is an ArrayList.
        String domainList = SerializeObject.ReadSettings(context, "block_domain_website_list.dat");

        if (!domainList.equalsIgnoreCase("")) {
            Object o = SerializeObject.stringToObject(domainList);

            if (o instanceof ArrayList<?>) {
                // The element type is not checked by this cast; the list is expected to hold the
                // strings written by readWriteBlockDomainFile.
                blockDomainWebsitesList = (ArrayList<String>) o;
            }
        }

        // Tablets show the domain list in a two-column grid; the apps list always uses a single
        // column.
        if (Utils.checkIsTablet(context)) {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2,
                    GridLayoutManager.VERTICAL, false);
            rvBlockList.setLayoutManager(gridLayoutManager);
        }
        else {
            LinearLayoutManager layoutManager = new LinearLayoutManager(context,
                    LinearLayoutManager.VERTICAL, false);
            rvBlockList.setLayoutManager(layoutManager);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL, false);
        rvDisableApps.setLayoutManager(layoutManager);

        blockDomainListAdapter = new BlockDomainListAdapter(context, blockDomainWebsitesList, this);
        rvBlockList.setAdapter(blockDomainListAdapter);

        // Either the list or the empty-state text is visible, never both; the add and remove paths
        // repeat this same switch.
        if (blockDomainWebsitesList.size() > 0) {
            rvBlockList.setVisibility(View.VISIBLE);
            tvNoBlockData.setVisibility(View.GONE);
        }
        else {
            rvBlockList.setVisibility(View.GONE);
            tvNoBlockData.setVisibility(View.VISIBLE);
        }

        // Runs the domain tab's click handler, which is already attached here, so the domain tab
        // is selected first; the type check at the end of onCreate then sets the final tab.
        tvBlockDomainTitle.performClick();

        // applicationsList starts empty so that setUpBlockAppsList queries the installed apps.
        applicationsList = new ArrayList<>();
        setUpBlockAppsList();

        // The shared download receiver listens for DOWNLOAD_COMPLETE, so it hears the bulk block
        // list download started by the checkbox. Android 13 and later get the variant with an
        // export flag. onDestroy unregisters the same receiver, so each create is paired with one
        // destroy.
        if (Utils.isTiramisu()) {
            registerReceiver(CommonUtility.fileDownloadReceiver, new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"), RECEIVER_EXPORTED);
        }
        else {
            registerReceiver(CommonUtility.fileDownloadReceiver, new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"));
        }

        // If the box was checked, unchecking it runs its change listener, which clears the stored
        // apply flag; if it was already unchecked, nothing else happens.
        if (!sessionManager.getIsSubscriptionEnabled()) {
            cbAllowToBlockDomains.setChecked(false);
        }

        // Clears both tab highlights and hides refresh before exactly one tab is highlighted again
        // below.
        resetTabs();

        if (type.equalsIgnoreCase(context.getString(R.string.website_block))) {
            tvBlockDomainTitle.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
            tvBlockDomainTitle.setTextColor(ContextCompat.getColor(context, R.color.white));
            llBlockDomains.setVisibility(View.VISIBLE);
            llBlockApplications.setVisibility(View.GONE);
        }
        else {
            tvDisableApps.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
            tvDisableApps.setTextColor(ContextCompat.getColor(context, R.color.white));
            llBlockDomains.setVisibility(View.GONE);
            llBlockApplications.setVisibility(View.VISIBLE);
            ivRefresh.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Replaces type only when the extras hold a non-null string under Consts.type; otherwise the
     * website_block default set in onCreate stays.
     */
    private void getDataFromIntent() {
        if (getIntent() != null && getIntent().getExtras() != null &&
                getIntent().getExtras().getString(Consts.type) != null) {

            type = getIntent().getExtras().getString(Consts.type);
        }
    }

    /**
     * Binds views and seeds the checkbox from the stored apply flag. This runs before
     * initClickListener, so this first setChecked does not reach the change listener.
     */
    private void initViews() {
        ivClose = findViewById(R.id.iv_close);
        ivRefresh = findViewById(R.id.iv_refresh_apps_list);
        btnBlock = findViewById(R.id.btn_block);
        rvBlockList = findViewById(R.id.rv_block_domain_list);

        rvDisableApps = findViewById(R.id.rv_disable_apps);

        etDomainName = findViewById(R.id.et_domain_website);
        tvNoBlockData = findViewById(R.id.tv_no_data_exist);
        tvRemoveAll = findViewById(R.id.tv_remove_all);

        tvBlockDomainTitle = findViewById(R.id.tv_block_domain_title);
        tvDisableApps = findViewById(R.id.tv_disable_apps_title);

        cbAllowToBlockDomains = findViewById(R.id.cb_allow_to_block_domains);

        llBlockApplications = findViewById(R.id.ll_block_applications);
        llBlockDomains = findViewById(R.id.ll_block_domains);

        cbAllowToBlockDomains.setChecked(sessionManager.isApplyBlockDomains());

    }

    /**
     * Attaches all click and check handlers; the tab handlers only change colours and visibility,
     * not the stored data.
     */
    private void initClickListener() {
        ivClose.setOnClickListener(view -> {
            finish();
        });

        // Refresh first saves the current disabled apps, then swaps in an empty applicationsList
        // so setUpBlockAppsList rescans installed apps and merges the saved entries again.
        ivRefresh.setOnClickListener(view -> {

            writeDisableAppsFile();

            applicationsList = new ArrayList<>();

            setUpBlockAppsList();
        });

        btnBlock.setOnClickListener(view -> {

            // The first five domains are free; from then on each add needs the subscription.
            // Example: with 4 entries the add goes through and the list reaches 5; at the next tap
            // 5 >= 5, so it is gated.
            if (blockDomainWebsitesList.size() >= 5) {
                if (sessionManager.getIsSubscriptionEnabled()) {
                    addDomainInList();
                }
                else {
                    // The Purchase button reuses the client only if it exists and is ready.
                    // Otherwise setupBillingClient builds one, checks purchase history and
                    // launches the flow itself if no history is found.
                    new AlertDialog.Builder(context)
                            .setTitle(context.getResources().getString(R.string.app_name))
                            .setMessage("If you want to add more domains, Please purchase subscription first.")
                            .setCancelable(false)
                            .setPositiveButton("Ok", (dialogInterface, i) -> dialogInterface.dismiss())
                            .setNeutralButton("Purchase", (dialogInterface, i) -> {
                                dialogInterface.dismiss();
                                if (billingClient != null && billingClient.isReady()) {
                                    launchBillingFlow();
                                }
                                else {
                                    setupBillingClient();
                                }
                            })
                            .setIcon(R.mipmap.ic_launcher)
                            .show();
                }
            }
            else {
                addDomainInList();
            }

        });

        // Passes an empty domain name because clear-all ignores it.
        tvRemoveAll.setOnClickListener(view -> {

            showClearDomainListDialog("Are you sure you want to remove all block domains / websites ?",
                    true, "");

        });

        tvBlockDomainTitle.setOnClickListener(view -> {
            resetTabs();
            tvBlockDomainTitle.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
            tvBlockDomainTitle.setTextColor(ContextCompat.getColor(context, R.color.white));
            llBlockDomains.setVisibility(View.VISIBLE);
            llBlockApplications.setVisibility(View.GONE);
        });

        tvDisableApps.setOnClickListener(view -> {
            resetTabs();
            tvDisableApps.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
            tvDisableApps.setTextColor(ContextCompat.getColor(context, R.color.white));
            llBlockDomains.setVisibility(View.GONE);
            llBlockApplications.setVisibility(View.VISIBLE);
            ivRefresh.setVisibility(View.VISIBLE);
        });

        // The stored flag is cleared first, so every path that does not end in a subscribed check
        // leaves bulk blocking off; only a checked box with an active subscription sets it back to
        // true.
        cbAllowToBlockDomains.setOnCheckedChangeListener((button, isChecked) -> {
            sessionManager.setApplyBlockDomains(false);
            if (isChecked) {
                if (sessionManager.getIsSubscriptionEnabled()) {
                    sessionManager.setApplyBlockDomains(true);
                    // The bulk list is expected at Dashboard/block_list.txt under the app-specific
                    // external files directory. It is downloaded only when that file is missing,
                    // and the receiver registered in onCreate hears the download finish.
                    File blockDomainsFile = new File(getExternalFilesDir(null) +
                            "/Dashboard/block_list.txt");

                    if (!blockDomainsFile.exists()) {
                        CommonUtility commonUtility = new CommonUtility(context);
                        commonUtility.downloadFile();
                    }
                }
                else {
                    // Unchecking the box here re-enters this listener with isChecked false, which
                    // only clears the flag again before the dialog is shown.
                    cbAllowToBlockDomains.setChecked(false);
                    new AlertDialog.Builder(context)
                            .setTitle(context.getResources().getString(R.string.app_name))
                            .setMessage("If you want to block millions of domains, Please purchase subscription first.")
                            .setCancelable(false)
                            .setPositiveButton("Ok", (dialogInterface, i) -> dialogInterface.dismiss())
                            .setNeutralButton("Purchase", (dialogInterface, i) -> {
                                dialogInterface.dismiss();
                                if (billingClient != null && billingClient.isReady()) {
                                    launchBillingFlow();
                                }
                                else {
                                    setupBillingClient();
                                }
                            })
                            .setIcon(R.mipmap.ic_launcher)
                            .show();
                }
            }
        });

    }

    /**
     * Puts both tabs in the unselected style and hides refresh; the caller then styles the chosen
     * tab and shows refresh if it is the apps tab.
     */
    private void resetTabs() {
        tvBlockDomainTitle.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        tvDisableApps.setBackgroundColor(ContextCompat.getColor(context, R.color.white));

        tvBlockDomainTitle.setTextColor(ContextCompat.getColor(context, R.color.black));
        tvDisableApps.setTextColor(ContextCompat.getColor(context, R.color.black));

        ivRefresh.setVisibility(View.GONE);
    }

    /**
     * Registered in a field initializer so the launcher exists before the activity starts, as
     * registerForActivityResult requires. On RESULT_OK it calls addDomainInList again, which now
     * finds VPN consent granted and adds the text still in the field.
     */
    ActivityResultLauncher<Intent> vpnActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    addDomainInList();
                }
            });

    /**
     * The trimmed text is used for both the empty check and the duplicate check; blank input sets
     * an error on the field instead. VpnService.prepare returns an intent only while VPN consent
     * is missing, so the first add can go through the consent screen and return via
     * vpnActivityResultLauncher.
     */
    private void addDomainInList() {
        if (!TextUtils.isEmpty(etDomainName.getText().toString().trim())) {
            Intent vpnIntent = VpnService.prepare(this);
            if (vpnIntent != null) {
                Log.d(TAG, "ask user for VPN permission");
                vpnActivityResultLauncher.launch(vpnIntent);
            } else {
                // contains is case-sensitive, so "Example.com" and "example.com" are stored as two
                // entries.
                if (!blockDomainWebsitesList.contains(etDomainName.getText().toString().trim())) {
                    blockDomainWebsitesList.add(etDomainName.getText().toString().trim());
                }

                etDomainName.setText("");

                // Saves the whole list right away, so the file always matches what is shown after
                // an add.
                readWriteBlockDomainFile();

                // A new adapter is built on the same list object after every add.
                blockDomainListAdapter = new BlockDomainListAdapter(context, blockDomainWebsitesList, this);
                rvBlockList.setAdapter(blockDomainListAdapter);

                if (blockDomainWebsitesList.size() > 0) {
                    rvBlockList.setVisibility(View.VISIBLE);
                    tvNoBlockData.setVisibility(View.GONE);
                } else {
                    rvBlockList.setVisibility(View.GONE);
                    tvNoBlockData.setVisibility(View.VISIBLE);
                }
            }
        }
        else {
            etDomainName.setError("Please enter domain / website");
            etDomainName.requestFocus();
        }
    }

    /**
     * Loads the saved disabled apps and makes sure installed apps are loaded. It then marks each
     * saved app as locked in applicationsList by a case-insensitive package match. Saved apps that
     * are not installed are appended so they still appear. The list is sorted locked-first before
     * the adapter is set.
     */
    private void setUpBlockAppsList() {
        String disableAppsList = SerializeObject.ReadSettings(context, "disableApps.dat");

        if (!disableAppsList.equalsIgnoreCase("")) {
            Object object = SerializeObject.stringToObject(disableAppsList);

            if (object instanceof ArrayList<?>) {
                disableAppsModels = (ArrayList<AppModel>) object;
            }
        }

        // Installed apps are queried only when the list is null or empty, so a caller that wants a
        // fresh scan sets applicationsList to a new empty list first.
        if (applicationsList == null ||applicationsList.isEmpty()) {
            getAllInstalledApplications();
        }

        if (disableAppsModels != null && disableAppsModels.size() > 0) {
            // previous disabled apps list found
            // now set these apps as a disabled

            for (int i = 0; i < disableAppsModels.size(); i++) {

                boolean isAppFound = false;

                // Every matching row is locked, not only the first; a saved app is appended only
                // if no row matched.
                for (int j = 0; j < applicationsList.size(); j++) {
                    if (applicationsList.get(j).getPackageDetails().equalsIgnoreCase(
                            disableAppsModels.get(i).getPackageDetails())) {
                        applicationsList.get(j).setLocked(true);
                        isAppFound = true;
                    }
                }

                if (!isAppFound) {
                    applicationsList.add(disableAppsModels.get(i));
                }

            }
        }

        // Boolean.compare(app2, app1) puts true before false: locked flags [false, true, false]
        // become [true, false, false]. Collections.sort is stable, so rows inside each group keep
        // their previous order.
        Collections.sort(applicationsList, (app1, app2) ->
                Boolean.compare(app2.isLocked(), app1.isLocked()));

        // With no apps at all, no adapter is set and the list stays blank.
        if (applicationsList != null && applicationsList.size() > 0) {
            disableAppsAdapter = new DisableAppsAdapter(context, applicationsList, this);
            rvDisableApps.setAdapter(disableAppsAdapter);
        }

    }

    /**
     * Leaves applicationsList unchanged when the extractor returns null or an empty list.
     */
    private void getAllInstalledApplications() {
        ArrayList<AppModel> list = new ApkInfoExtractor(context).GetAllInstalledApkInfo();
        if (list != null && list.size() > 0) {
            applicationsList = new ArrayList<>();
            applicationsList.addAll(list);
        }
    }

    /**
     * Deletes block_domain_website_list.dat from the internal files directory, then writes the
     * whole list back through SerializeObject. An empty list, or a serialization that yields null
     * or empty text, is stored as an empty string, which onCreate reads as no saved list.
     */
    private void readWriteBlockDomainFile() {
        ContextWrapper cw = new ContextWrapper(context);
        String basePath = cw.getFilesDir().getAbsolutePath();

        File file = new File(basePath, "block_domain_website_list.dat");

        if (file.exists()) {
            if (file.delete()) {
                Log.e(TAG, "readWriteBlockDomainFile: File Delete Success");
            }
        }

        if (blockDomainWebsitesList.isEmpty()) {
            SerializeObject.WriteSettings(context, "", "block_domain_website_list.dat");
        }
        else {
            String domainList = SerializeObject.objectToString(blockDomainWebsitesList);

            if (domainList != null && !domainList.equalsIgnoreCase("") && !TextUtils.isEmpty(domainList)) {
                SerializeObject.WriteSettings(context, domainList, "block_domain_website_list.dat");
            }
            else {
                SerializeObject.WriteSettings(context, "", "block_domain_website_list.dat");
            }

        }

    }

    /**
     * One confirm dialog serves both cases: clear-all when isClearAll is true, with domainName
     * ignored, and removal of one entry by exact string otherwise. "No" only dismisses the dialog.
     */
    private void showClearDomainListDialog(String message, boolean isClearAll, String domainName) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setTitle(getResources().getString(R.string.app_name));
        alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
        alertDialogBuilder.setMessage(message);

        alertDialogBuilder.setPositiveButton("Yes", (dialogInterface, i) -> {

            if (isClearAll) {

                // For clear-all, the list is hidden and the empty text shown at once, while the
                // list reset, adapter refresh and file rewrite run 2000 ms later on the main
                // thread.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(() -> {

                    blockDomainWebsitesList = new ArrayList<>();
                    if (blockDomainListAdapter != null) {
                        blockDomainListAdapter.notifyDataSetChanged();
                    }
                    else {
                        blockDomainListAdapter = new BlockDomainListAdapter(context, blockDomainWebsitesList,
                                BlockDomainActivity.this);
                        rvBlockList.setAdapter(blockDomainListAdapter);
                    }

                    readWriteBlockDomainFile();

                }, 2000);

                rvBlockList.setVisibility(View.GONE);
                tvNoBlockData.setVisibility(View.VISIBLE);
            }
            else {
                if (blockDomainWebsitesList.size() > 0) {
                    // remove(Object) drops only the first entry equal to domainName, and changes
                    // nothing if none matches.
                    blockDomainWebsitesList.remove(domainName);
                }

                if (blockDomainListAdapter != null) {
                    blockDomainListAdapter.notifyDataSetChanged();
                }
                else {
                    blockDomainListAdapter = new BlockDomainListAdapter(context, blockDomainWebsitesList,
                            BlockDomainActivity.this);
                    rvBlockList.setAdapter(blockDomainListAdapter);
                }

                if (blockDomainWebsitesList.size() > 0) {
                    rvBlockList.setVisibility(View.VISIBLE);
                    tvNoBlockData.setVisibility(View.GONE);
                }
                else {
                    rvBlockList.setVisibility(View.GONE);
                    tvNoBlockData.setVisibility(View.VISIBLE);
                }

                // The file is rewritten after every single removal, as it is after every add.
                readWriteBlockDomainFile();

            }

            dialogInterface.dismiss();

        });

        alertDialogBuilder.setNegativeButton("No", (dialogInterface, i) -> dialogInterface.dismiss());

        AlertDialog alertDialog = alertDialogBuilder.create();
        // The positive button exists only once the dialog is shown, so setAllCaps(false) is
        // applied in the show listener to keep "Yes" as typed.
        alertDialog.setOnShowListener(arg0 -> {
            Button positive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positive.setAllCaps(false);
        });

        alertDialog.show();
    }

    /**
     * Adapter callback; pos is not used, and removal goes by the domain string after the user
     * confirms.
     */
    @Override
    public void onRemoveBlockDomain(int pos, String domainToRemove) {
        showClearDomainListDialog("Are you sure you want to remove this block domain / website ?",
                false, domainToRemove);
    }

    /**
     * Called by the BillingClient after a billing flow. On OK with a non-empty list, the
     * subscription flag is set when any purchase is PURCHASED; a pending purchase on its own
     * leaves the flag as it was. Each purchase then goes to handlePurchase. OK with a null or
     * empty list falls to the last branch.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null &&
                purchases.size() > 0) {
            // Ok the billing has been successful
            Toast.makeText(context, "Purchase item: " + purchases.size(), Toast.LENGTH_SHORT).show();

            boolean isPurchased = false;
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    isPurchased = true;
                }
            }

            if (isPurchased) {
                sessionManager.setIsSubscriptionEnabled(true);
            }

            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        }
        else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // the user cancelled the billing flow

            Log.e(TAG, "onPurchasesUpdated: USER_CANCELED");
            Toast.makeText(context, "Purchase cancelled.", Toast.LENGTH_SHORT).show();
            // A cancel clears the flag, resets isBillingLaunched and drops the client, so the next
            // Purchase tap builds a new one.
            sessionManager.setIsSubscriptionEnabled(false);
            CustomDashboardApplication.isBillingLaunched = false;

            if (billingClient != null) {
                billingClient.endConnection();
                billingClient = null;
            }
        }
        else {
            // handle any other error codes
            Log.e(TAG, "onPurchasesUpdated"+billingResult.getResponseCode());
            // Every other response code is handled the same way as a cancel, apart from the toast.
            sessionManager.setIsSubscriptionEnabled(false);
            CustomDashboardApplication.isBillingLaunched = false;

            if (billingClient != null) {
                billingClient.endConnection();
                billingClient = null;
            }
        }
    }

    private void showPurchaseToast(Purchase purchases) {
        Toast.makeText(context, "handlePurchase: " + purchases.getPackageName(), Toast.LENGTH_SHORT).show();
    }

    // Here when user purchase the item then handle it...
    private void handlePurchase(Purchase purchases) {
        // Reads productId from the purchase's original JSON. A PURCHASED purchase of
        // Consts.subscriptionId has its token and time saved, then is consumed and acknowledged
        // inside the consume callback. Other products or states do nothing. When the JSON is empty
        // or fails to parse, a PURCHASED purchase that is not yet acknowledged is acknowledged
        // directly.
        Log.e(TAG, "handlePurchase: "+purchases.getPackageName());
        Log.e(TAG, "handlePurchase: Purchase Time : "+purchases.getPurchaseTime());
        Log.e(TAG, "handlePurchase: Purchase JSON : "+ new Gson().toJson(purchases));

        if (!TextUtils.isEmpty(purchases.getOriginalJson())) {

            try {
                JSONObject object = new JSONObject(purchases.getOriginalJson());
                if (Utils.contains(object, Consts.productId)) {
                    if (object.getString(Consts.productId).equalsIgnoreCase(Consts.subscriptionId)
                            && purchases.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        // Token and time go both to the fields and to SessionManager.
                        purchaseToken = purchases.getPurchaseToken();
                        purchaseTime = String.valueOf(purchases.getPurchaseTime());

                        sessionManager.setPurchaseToken(purchases.getPurchaseToken());
                        sessionManager.setPurchaseTime(String.valueOf(purchases.getPurchaseTime()));

                        runOnUiThread(() ->
                                Toast.makeText(context,
                                "Subscription purchased. Now you can add more websites/domains.",
                                Toast.LENGTH_SHORT).show());

                        ConsumeParams consumeParams =
                                ConsumeParams.newBuilder()
                                        .setPurchaseToken(purchases.getPurchaseToken())
                                        .build();

                        // Acknowledgement is sent only after consumeAsync answers, whatever
                        // response code the consume got; the acknowledgement result is only
                        // logged.
                        ConsumeResponseListener listener = (billingResult, s) -> {
                            Log.e(TAG, "onConsumeResponse: "+billingResult.getResponseCode() );

                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchases.getPurchaseToken())
                                            .build();

                            billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult1 -> {
                                Log.e(TAG, "handlePurchase: ");
                                if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    Log.e(TAG, "handlePurchase: Product Acknowledgement Success.");
                                }
                            });

                        };

                        billingClient.consumeAsync(consumeParams, listener);

                    }
                }
            } catch (JSONException e) {
                // The parse-failure path skips the productId check and acknowledges any PURCHASED,
                // unacknowledged purchase.
                e.printStackTrace();

                if (purchases.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    if (!purchases.isAcknowledged()) {
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchases.getPurchaseToken())
                                        .build();

                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
                            Log.e(TAG, "handlePurchase: ");
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                Log.e(TAG, "handlePurchase: Product Acknowledgement Success.");
                            }
                        });
                    }

                }
            }
        }
        else {
            // The same acknowledgement as the parse-failure path, used when the purchase carries
            // no original JSON.
            if (purchases.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                if (!purchases.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchases.getPurchaseToken())
                                    .build();

                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
                        Log.e(TAG, "handlePurchase: ");
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            Log.e(TAG, "handlePurchase: Product Acknowledgement Success.");
                        }
                    });
                }

            }
        }

    }

    /**
     * Builds a client with this activity as purchase listener and connects. Purchase history is
     * queried on the UI thread only after an OK setup with a ready client, and that query launches
     * the billing flow when needed. Failed setup or a disconnect only resets
     * CustomDashboardApplication.isBillingLaunched.
     */
    private void setupBillingClient() {
        // enablePendingPurchases lets pending purchases reach onPurchasesUpdated in the PENDING
        // state.
        billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (billingClient.isReady()) {
                        runOnUiThread(() -> queryPurchaseHistory());

                    }
                    else {
                        CustomDashboardApplication.isBillingLaunched = false;
                    }
                }
                else {
                    CustomDashboardApplication.isBillingLaunched = false;
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                CustomDashboardApplication.isBillingLaunched = false;
            }
        });
    }

    /**
     * Queries details for the single subscription product and launches the purchase sheet when the
     * first result has the expected product id. A toast is shown before the query.
     */
    private void launchBillingFlow() {
        try {
            runOnUiThread(() -> Toast.makeText(BlockDomainActivity.this, "Billing process is under development.", Toast.LENGTH_SHORT).show());
        } catch (Exception e) {
            e.printStackTrace();
        }

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();

        productList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(Consts.subscriptionId)
                .setProductType(BillingClient.ProductType.SUBS)
                .build());

        QueryProductDetailsParams productsQueryParams =
                QueryProductDetailsParams.newBuilder().setProductList(productList).build();

        // An empty result list, or a first entry with another product id, ends here without
        // launching anything.
        billingClient.queryProductDetailsAsync(productsQueryParams, (billingResult, list) -> {
            Log.e(TAG, "onSkuDetailsResponse: ");
            if (!list.isEmpty() && list.get(0).getProductId().equalsIgnoreCase(Consts.subscriptionId)) {
                Log.e(TAG, "launchBillingFlow: Product ID Same. Process for billing.");
                List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();

                // The first offer's token is attached when one exists; otherwise the product is
                // passed without an offer token.
                if (list.get(0).getSubscriptionOfferDetails() != null && !list.get(0).getSubscriptionOfferDetails().isEmpty()
                        && !TextUtils.isEmpty(list.get(0).getSubscriptionOfferDetails().get(0).getOfferToken())) {
                    Log.e(TAG, "launchBillingFlow: Offer Token : "+
                            list.get(0).getSubscriptionOfferDetails().get(0).getOfferToken());
                    productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(list.get(0))
                            .setOfferToken(list.get(0).getSubscriptionOfferDetails().get(0).getOfferToken())
                            .build());
                }
                else {
                    productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(list.get(0))
                            .build());
                }

                // Now launch billing flow.
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build();

                // Launch the billing flow
                Log.e(TAG, "launchBillingFlow: Launching billing flow." );

                // Purchase results from this flow arrive in onPurchasesUpdated.
                billingClient.launchBillingFlow(BlockDomainActivity.this, billingFlowParams);

            }

        });

    }

    /**
     * Looks through subscription purchase history. Any record whose JSON has a productId key
     * counts as history, even if the id differs; only a match with Consts.subscriptionId also
     * saves token and time. Example: one record for another product sets the flag to true but
     * saves no token. No history, a null list or an error code all launch the billing flow.
     */
    private void queryPurchaseHistory() {
        QueryPurchaseHistoryParams queryPurchaseHistoryParams =
                QueryPurchaseHistoryParams.newBuilder()
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build();

        billingClient.queryPurchaseHistoryAsync(
                queryPurchaseHistoryParams,
                (billingResult, purchaseHistoryRecordList) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        if (purchaseHistoryRecordList != null) {
                            boolean history = false;

                            for (PurchaseHistoryRecord purchaseHistoryRecord : purchaseHistoryRecordList) {
                                Log.e(TAG, "queryPurchaseHistoryAsync : " +new Gson().toJson(purchaseHistoryRecord));
                                // Process the result.

                                if (!TextUtils.isEmpty(purchaseHistoryRecord.getOriginalJson())) {
                                    // This means this is old record.
                                    // So let's check this product id and record.
                                    try {
                                        Log.e(TAG, "onBillingSetupFinished: Purchase JSON "+
                                                purchaseHistoryRecord.getOriginalJson());

                                        JSONObject object = new JSONObject(purchaseHistoryRecord.getOriginalJson());
                                        if (Utils.contains(object, Consts.productId)) {
                                            if (object.getString(Consts.productId).equalsIgnoreCase(Consts.subscriptionId)) {
                                                purchaseToken = purchaseHistoryRecord.getPurchaseToken();
                                                purchaseTime = String.valueOf(purchaseHistoryRecord.getPurchaseTime());

                                                sessionManager.setPurchaseToken(purchaseToken);
                                                sessionManager.setPurchaseTime(purchaseTime);

                                            }

                                            // history is set inside the productId check, so a
                                            // record whose JSON lacks that key or fails to parse
                                            // does not count.
                                            history = true;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }

                            // With no qualifying record, the flag is cleared and the purchase
                            // sheet is opened.
                            if (!history) {
                                sessionManager.setIsSubscriptionEnabled(false);
                                launchBillingFlow();
                            }
                            else {
                                sessionManager.setIsSubscriptionEnabled(true);

                                runOnUiThread(() -> {
                                    Toast.makeText(context,
                                            "Subscription purchased. Now you can add more websites/domains.",
                                            Toast.LENGTH_SHORT).show();
                                });
                            }

                        }
                        else {
                            launchBillingFlow();
                        }
                    }
                    else {
                        launchBillingFlow();
                    }
                }
        );
    }

    /**
     * Deletes disableApps.dat, then rewrites it from disableAppsModels when that list has entries.
     * Locked rows from applicationsList are used only when disableAppsModels is null or empty.
     * Example: with disableAppsModels empty and two of ten rows locked, the file gets those two.
     */
    private void writeDisableAppsFile() {
        Log.e(TAG, "writeDisableAppsFile: " );

        ContextWrapper cw = new ContextWrapper(context);
        String basePath = cw.getFilesDir().getAbsolutePath();

        File file = new File(basePath, "disableApps.dat");

        if (file.exists()) {
            if (file.delete()) {
                Log.e(TAG, "writeDisableAppsFile: File delete success");
            }
        }

        // now add the new disable apps into list

        List<AppModel> localDisableList = new ArrayList<>();

        if (disableAppsModels != null && disableAppsModels.size() > 0) {
            localDisableList.addAll(disableAppsModels);
        }
        else {
            if (applicationsList != null && applicationsList.size() > 0) {
                for (int i = 0; i < applicationsList.size(); i++) {
                    if (applicationsList.get(i).isLocked()) {
                        localDisableList.add(applicationsList.get(i));
                    }
                }
            }
        }

        // An empty result, or a serialization that yields null or empty text, is stored as an
        // empty string, which setUpBlockAppsList reads as no saved apps.
        if (localDisableList.isEmpty()) {
            SerializeObject.WriteSettings(context, "", "disableApps.dat");
        }
        else {
            String disableAppsJson = SerializeObject.objectToString(localDisableList);

            if (disableAppsJson != null && !disableAppsJson.equalsIgnoreCase("") && !TextUtils.isEmpty(disableAppsJson)) {
                SerializeObject.WriteSettings(context, disableAppsJson, "disableApps.dat");
            }
            else {
                SerializeObject.WriteSettings(context, "", "disableApps.dat");
            }

        }

    }

    /**
     * Saves the disabled apps, closes any billing connection and unregisters the download receiver
     * registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy: " );

        writeDisableAppsFile();

        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }

        unregisterReceiver(CommonUtility.fileDownloadReceiver);

    }

    /**
     * Adapter callback for a row toggle. Unlocking always goes through: the app leaves
     * disableAppsModels first, then setDisableApp(false) updates the row and the device. Locking
     * is free until five apps are saved; from five on it needs the subscription, and otherwise the
     * purchase dialog is shown and nothing changes.
     */
    @Override
    public void onDisableApp(int pos, AppModel applicationInfo, boolean isToLock) {
        if (!isToLock) {
            removeAppFromList(applicationInfo);

            setDisableApp(applicationInfo, false, pos);
            if (disableAppsAdapter != null) {

                disableAppsAdapter.notifyDataSetChanged();
            }
            else {
                disableAppsAdapter = new DisableAppsAdapter(context, applicationsList, BlockDomainActivity.this);
                rvDisableApps.setAdapter(disableAppsAdapter);
            }
        }
        else {
            // A null disableAppsModels skips the limit check and locks directly.
            if (disableAppsModels != null && disableAppsModels.size() >= 5) {
                if (sessionManager.getIsSubscriptionEnabled()) {
                    setDisableApp(applicationInfo, true, pos);
                }
                else {
                    new AlertDialog.Builder(context)
                            .setTitle(context.getResources().getString(R.string.app_name))
                            .setMessage("If you want to add more apps to disable list, Please purchase subscription first.")
                            .setCancelable(false)
                            .setPositiveButton("Cancel", (dialogInterface, i) -> dialogInterface.dismiss())
                            .setNeutralButton("Purchase", (dialogInterface, i) -> {
                                dialogInterface.dismiss();
                                if (billingClient != null && billingClient.isReady()) {
                                    launchBillingFlow();
                                }
                                else {
                                    setupBillingClient();
                                }
                            })
                            .setIcon(R.mipmap.ic_launcher)
                            .show();
                }
            }
            else {
                setDisableApp(applicationInfo, true, pos);
            }
        }
    }

    /**
     * isToEnable true means lock (disable) the app. Without a subscription, the two listed package
     * names cannot be locked; an alert is shown and nothing changes.
     */
    private void setDisableApp(AppModel model, boolean isToEnable, int pos) {
        if (isToEnable && !sessionManager.getIsSubscriptionEnabled() && !TextUtils.isEmpty(model.getPackageDetails()) &&
                (model.getPackageDetails().equalsIgnoreCase("com.android.vending") ||
                        model.getPackageDetails().equalsIgnoreCase("com.google.android.gms"))) {
            Utils.showSingleButtonAlert(context,"You can not disable this app. " +
                    "Some functionality will not work proper after disable this app. ");
        } else {
            // The model's flag is set before the device call and rolled back below if the call
            // reports failure.
            model.setLocked(isToEnable);

            // The device-level disable or enable runs only when
            // CustomDashboardApplication.isDeviceSamsung() is true and SuperLockState reports
            // supported activation and an activated license. Everywhere else only the in-app list
            // state changes.
            if (CustomDashboardApplication.isDeviceSamsung()) {

                try {

                    // Enable controlling hide apps / disable apps feature of device.
                    // For this you must get license of this from Samsung KNOX.
                    SuperLockState superLockState = SuperLockState.getInstance(context);

                    if (superLockState.supportedActivation() && superLockState.isESDKLicenseActivated()) {
                        if (model.isLocked()) {

                            boolean status = false;

                            // A thrown exception leaves status false, so it is handled like a
                            // failed call: the row is unlocked and a toast is shown.
                            try {
                                status = superLockState.setDisableApplication(model.getPackageDetails());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (!status) {
                                // applicationsList.get(pos) relies on pos being the model's index
                                // in the list the adapter shows.
                                applicationsList.get(pos).setLocked(false);
                                model.setLocked(false);
                                Toast.makeText(context, "This app cannot be disabled.", Toast.LENGTH_SHORT).show();
                            }
                            else {
                                applicationsList.get(pos).setLocked(isToEnable);

                                // Each info dialog appears until the user ticks its don't-show
                                // box; the disable and enable dialogs have separate flags.
                                if (SessionManager.getInstance(context).getIsShowDisableAppDialog()) {
                                    showEnableDisableApplicationDialog(context, "Disabling a app will stop the application and " +
                                            "remove the icon from the device.", false);
                                }

                                // A successfully disabled app is also deselected.
                                if (model.isSelected()) {
                                    model.setSelected(false);
                                }

                            }

                        } else {
                            applicationsList.get(pos).setLocked(isToEnable);
                            // Enabling does not check a return value, and the row stays unlocked
                            // either way.
                            superLockState.setEnableApplication(model.getPackageDetails());

                            if (SessionManager.getInstance(context).getIsShowEnableAppDialog()) {
                                showEnableDisableApplicationDialog(context, "Enabling the app will add icon on the device. " +
                                        "It will be the last app icon.", true);
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Reuses the existing adapter when there is one; otherwise builds one on
            // applicationsList.
            if (disableAppsAdapter != null) {
                disableAppsAdapter.notifyDataSetChanged();
            }

            else {
                disableAppsAdapter = new DisableAppsAdapter(context, applicationsList,
                        BlockDomainActivity.this);
                rvDisableApps.setAdapter(disableAppsAdapter);
            }

            // Keeps disableAppsModels in step by case-insensitive package name: a lock adds the
            // model if it is absent, and an unlock removes the last match. When the list is empty,
            // only a lock adds.
            if (disableAppsModels != null && disableAppsModels.size() > 0) {

                boolean isFound = false;
                int posInList = -1;

                for (int i = 0; i < disableAppsModels.size(); i++) {
                    if (disableAppsModels.get(i).getPackageDetails().
                            equalsIgnoreCase(model.getPackageDetails())) {
                        isFound = true;
                        posInList = i;
                    }
                }

                if (isToEnable) {
                    if (!isFound) {
                        disableAppsModels.add(model);
                    }
                } else {
                    if (isFound) {
                        disableAppsModels.remove(posInList);
                    }
                }
            } else {
                if (isToEnable) {
                    if (disableAppsModels != null) {
                        disableAppsModels.add(model);
                    }
                }
            }
        }
    }

    /**
     * Removes only the last entry whose package name matches case-insensitively. Example: entries
     * [a, B, b] and model "b" give posInList 2, so index 2 is removed and B stays.
     */
    private void removeAppFromList(AppModel model) {
        if (disableAppsModels != null && disableAppsModels.size() > 0) {

            boolean isFound = false;
            int posInList = -1;

            for (int i = 0; i < disableAppsModels.size(); i++) {
                if (disableAppsModels.get(i).getPackageDetails().
                        equalsIgnoreCase(model.getPackageDetails())) {
                    isFound = true;
                    posInList = i;
                }
            }

            if (isFound) {
                disableAppsModels.remove(posInList);
            }

        }
    }

    /**
     * Info dialog with a don't-show checkbox inflated from item_do_not_show. Ticking it and
     * pressing OK clears the enable or the disable flag, depending on isEnable, and setDisableApp
     * checks that flag before showing the dialog again. SessionManager is fetched from the given
     * context.
     */
    public void showEnableDisableApplicationDialog(Context context, String message, boolean isEnable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(context.getResources().getString(R.string.app_name));
        builder.setMessage(message);

        builder.setIcon(R.drawable.ic_launcher);

        @SuppressLint("InflateParams") View view = LayoutInflater.from(context).inflate(R.layout.item_do_not_show, null);
        CheckBox cbDoNotShow = view.findViewById(R.id.cb_do_now_show);
        builder.setView(view);

        builder.setPositiveButton("OK", (dialog, which) -> {

            // An unticked box leaves the flag on, so the dialog shows again next time.
            if (cbDoNotShow.isChecked()) {
                if (isEnable) {
                    SessionManager.getInstance(context).setIsShowEnableAppDialog(false);
                }
                else {
                    SessionManager.getInstance(context).setIsShowDisableAppDialog(false);
                }
            }

            dialog.dismiss();

        });

        AlertDialog alert = builder.create();

        alert.show();

    }

}

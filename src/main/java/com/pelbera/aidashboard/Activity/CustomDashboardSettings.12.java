package com.pelbera.aidashboard.Activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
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
import com.google.gson.Gson;
import com.google.gson.JsonObject;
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
import com.pelbera.aidashboard.R;
import com.pelbera.aidashboard.Extra.Consts;
import com.pelbera.aidashboard.Extra.NetConnectivity;
import com.pelbera.aidashboard.Extra.OnResponseListener;
import com.pelbera.aidashboard.Extra.RetrofitExtra;
import com.pelbera.aidashboard.Extra.RetrofitService;
import com.pelbera.aidashboard.Extra.SessionManager;
import com.pelbera.aidashboard.Extra.Utils;
import com.pelbera.aidashboard.Knox.startup.SuperLockState;
import com.pelbera.aidashboard.Model.DailyTimerModel;
import com.pelbera.aidashboard.Model.ProfileData;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CustomDashboardSettings extends BaseActivity implements SettingsAppsAdapter.OnSettingSelectListner,
        SettingsAdapter.OnSettingSelectListner,
        UninstallAppsListAdapter.OnAppSelectListener,
        ClearAppsDataListAdapter.OnClearAppSelectListener,
        PurchasesUpdatedListener, OnResponseListener, ScheduleAdapter.OnScheduleSelectListner,
        ScheduleEventListAdapter.OnEventSelectListner,
        AddedWebShortcutsAdapter.OnShortcutsSelectListener, CallLogsListAdapter.OnCallLogSelectListener,
        WebCookiesListAdapter.OnWebCookieSelectListener, DeletePredefineFileFolderListAdapter.OnDeletePreFileFolderListener,
        DeleteFileFolderListAdapter.OnDeleteFileFolderListener, PreDefineListAdapter.OnPreDefineSelectListener,
        FileModelListAdapter.OnSelectListener {

    private Context context;
    private AlertDialog d;

    private String profileImageString;
    private String purchaseTime, purchaseToken;
    public int isllPassword;
    private ArrayList<DailyTimerModel> dailyTimerModels;
    private BillingClient billingClient;
    SessionManager sessionManager;
    Integer request;
    int isHomeApp;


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
        if (isllPassword == 1) {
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
                String applinkis = "https://play.google.com/store/apps/details?id="
                        + getPackageName();
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey check out Kinder Safety app at: " + applinkis);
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

            d.dismiss();
        });
        builder.setNegativeButton("No", (dialog, which) -> {
            d.dismiss();
        });

        d = builder.create();
        d.setOnShowListener(dialog -> {
            Button positiveButton = d.getButton(AlertDialog.BUTTON_NEUTRAL);
            positiveButton.setAllCaps(false);
        });
        d.show();
    }

    String isMyLauncherDefaultstr() {
        PackageManager localPackageManager = getPackageManager();
        Intent localIntent = new Intent("android.intent.action.MAIN");
        localIntent.addCategory("android.intent.category.HOME");
        String str = localPackageManager.resolveActivity(localIntent,
                PackageManager.MATCH_DEFAULT_ONLY).activityInfo.packageName;
        Log.e("Package Name:", str);
        return str;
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

}

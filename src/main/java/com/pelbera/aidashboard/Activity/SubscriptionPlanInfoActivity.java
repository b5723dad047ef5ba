/*
 * Shows the premium subscription plan, checks through the Play Billing library whether the user
 * already holds the subscription, and starts a purchase when asked. onCreate reads the intent
 * flags. When the stored is_first_install value is 1 on a plain start, it routes onward, possibly
 * after a notification permission request; on other starts it connects billing to fetch prices and
 * purchase history. A purchase tap runs setUpBillingConnection, then queryPurchaseHistory, then
 * launchBillingFlow. The result arrives in onPurchasesUpdated and handlePurchase, which store the
 * token and time in SessionManager. After each recorded subscription, isLauncher, isScreenShare
 * and isFromSettings decide whether login or screen share opens, or nothing does.
 */
package com.pelbera.aidashboard.Activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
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
import com.pelbera.aidashboard.CustomDashboardApplication;
import com.pelbera.aidashboard.Extra.Consts;
import com.pelbera.aidashboard.Extra.SessionManager;
import com.pelbera.aidashboard.Extra.Utils;
import com.pelbera.aidashboard.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every BillingClient it builds has this activity as its purchases listener, so purchase flow
 * results land in onPurchasesUpdated of this same instance.
 */
public class SubscriptionPlanInfoActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    private static final String TAG = "SubscriptionPlanInfo";

    /**
     * Built anew by each setupBillingClient call. It is set back to null when onPurchasesUpdated
     * gets anything but an OK result with purchases, and when the activity is destroyed.
     * setUpBillingConnection treats null or not ready as the cue to build and connect a new
     * client.
     */
    private BillingClient billingClient;
    /**
     * Copies of the last matching token and time, kept alongside the values written to
     * SessionManager. The time is the purchase time in milliseconds, turned into a string by
     * String.valueOf.
     */
    private String purchaseToken = "";
    private String purchaseTime = "";

    private TextView btnSubscribe;
    private Button btnContinue;
    private TextView tvPremiumPlan, tvCancellationPolicy, tvTrial, tvBuy, tvPlansTitle;
    private LinearLayout llPlanInfo, llSubscriptionDialog;
    private ImageView ivBack;
    private Context context;
    /**
     * Screen mode flags read from the intent extras by getDataFromIntent. isLauncher starts true,
     * so a start with no extras counts as a launcher start. Once extras exist, Bundle.getBoolean
     * yields false for an absent key, so an intent carrying any extra without the launcher key
     * turns it off.
     */
    private boolean isFromSettings = false;
    private boolean isScreenShare = false;
    private boolean isLauncher = true;
    private SessionManager sessionManager;
    /**
     * Passed on to ScreenShareActivity; it keeps its initial value unless the intent carries a
     * non-null serial number string.
     */
    private String serialNumber = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_plan_info);
        context = this;
        sessionManager = SessionManager.getInstance(this);

        getDataFromIntent();

        initViews();
        initClickListener();

        // Each launcher path below writes an is_first_install of 1 just before it opens the login
        // screen, so this branch covers later starts of the screen.
        if (CustomDashboardApplication.getInt(context, "is_first_install") == 1) {
            // Started from the settings or for screen share: ask for the notification permission
            // when it is missing, but stay on this screen and load prices and purchase history
            // without opening a purchase.
            if (isFromSettings || isScreenShare) {
                if (Utils.isTiramisu()) {
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1234);
                    }
                }
                setupBillingClient(false);
            } else {
                Intent intent;
                // Plain start after the first install: route straight on unless the notification
                // permission still has to be asked for, in which case routing waits for
                // onRequestPermissionsResult. Neither sub-branch here sets up billing.
                if (Utils.isTiramisu()) {
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                        // Request code 1234 is the one onActivityResult checks before routing, so
                        // the answer to this request leads on to the next screen.
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1234);
                    } else {
                        // Devices for which isDeviceSamsungAndSupportActivation holds and
                        // isDeviceSamsungActivated does not go to ActivateAdminActivity first;
                        // every other device goes to MainActivity. The same choice is repeated in
                        // the branch below and in onActivityResult.
                        if (CustomDashboardApplication.isDeviceSamsungAndSupportActivation() && !CustomDashboardApplication.isDeviceSamsungActivated()) {
                            intent = new Intent(context, ActivateAdminActivity.class);
                        } else {
                            intent = new Intent(context, MainActivity.class);
                        }
                        // NEW_TASK with CLEAR_TASK drops this screen and anything below it from
                        // the task, so back from the next screen does not return here; finish then
                        // ends this instance.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    if (CustomDashboardApplication.isDeviceSamsungAndSupportActivation() && !CustomDashboardApplication.isDeviceSamsungActivated()) {
                        intent = new Intent(context, ActivateAdminActivity.class);
                    } else {
                        intent = new Intent(context, MainActivity.class);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            }
        } else {
            // Stored value not 1, meaning no launcher path has passed this screen yet: the
            // permission is only asked for, and billing is connected to show prices and the
            // current purchase state.
            if (Utils.isTiramisu()) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1234);
                }
            }
            setupBillingClient(false);
        }

        // These view settings run even when a routing branch above has already called finish,
        // since finish does not stop onCreate from running to its end.
        tvPlansTitle.setVisibility(View.VISIBLE);
        if (isFromSettings) {
            ivBack.setVisibility(View.VISIBLE);
        } else {
            ivBack.setVisibility(View.GONE);
        }

        tvPremiumPlan.setPaintFlags(tvPremiumPlan.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Screen share mode swaps the plan layout for the compact subscription dialog and always
        // shows the back arrow, overriding the isFromSettings choice just made.
        if (isScreenShare) {
            ivBack.setVisibility(View.VISIBLE);
            tvPlansTitle.setVisibility(View.INVISIBLE);
            llPlanInfo.setVisibility(View.GONE);
            llSubscriptionDialog.setVisibility(View.VISIBLE);

            // The trial link shows while fewer than 5 screen share trials have been used. For
            // example, a count of 4 shows it, a tap in the tvTrial listener raises it to 5, and
            // the next visit hides it.
            if (sessionManager.getFreeTrialScreenShareCount() >= 5) {
                tvTrial.setVisibility(View.GONE);
            } else {
                tvTrial.setVisibility(View.VISIBLE);
            }
        } else {
            llPlanInfo.setVisibility(View.VISIBLE);
            llSubscriptionDialog.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the four extras only when an extras bundle exists; otherwise every field keeps its
     * declared default.
     */
    private void getDataFromIntent() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            isFromSettings = getIntent().getExtras().getBoolean(Consts.from_settings);
            isScreenShare = getIntent().getExtras().getBoolean(Consts.is_screen_share);
            isLauncher = getIntent().getExtras().getBoolean(Consts.is_launcher);
            if (getIntent().getExtras().getString(Consts.serial_number) != null) {
                serialNumber = getIntent().getExtras().getString(Consts.serial_number);
            }
        }
    }

    private void initViews() {
        btnSubscribe = findViewById(R.id.btn_subscribe);
        btnContinue = findViewById(R.id.btn_continue);
        tvPremiumPlan = findViewById(R.id.tv_premium_plan);
        tvCancellationPolicy = findViewById(R.id.tv_cancellation_policy);
        tvTrial = findViewById(R.id.tx_trial);
        tvBuy = findViewById(R.id.tx_buy);
        tvPlansTitle = findViewById(R.id.tv_plans_title);
        llPlanInfo = findViewById(R.id.ll_plan_info);
        llSubscriptionDialog = findViewById(R.id.ll_subscription_dialog);
        ivBack = findViewById(R.id.iv_back);

        tvCancellationPolicy.setPaintFlags(tvCancellationPolicy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    private void initClickListener() {
        // Opens the policy page in WebViewActivity; the subscribe listener also falls back to this
        // listener through performClick.
        tvCancellationPolicy.setOnClickListener(view -> {
            Intent intent = new Intent(context, WebViewActivity.class);
            String url = "https://www.app-vendor.example/privacy2.html";
            intent.putExtra(Consts.web_url, url);
            intent.putExtra(Consts.name, getString(R.string.cancellation_policy));
            startActivity(intent);
        });

        // The action depends on the stored subscription flag and on the button's current text.
        // queryPurchaseHistory, onPurchasesUpdated, handlePurchase and getSubscriptionPriceDetails
        // each overwrite that text.
        btnSubscribe.setOnClickListener(view -> {
            if (sessionManager.getIsSubscriptionEnabled()) {
                // The text is compared to the continue string ignoring case, so the flow chosen
                // here follows whichever method set the label last. With a held subscription and
                // any other label, such as the cancel label set for non-launcher starts, the store
                // branch below runs.
                if (btnSubscribe.getText().toString().trim().equalsIgnoreCase(getString(R.string.continue_str))) {
                    // A launcher start outside screen share moves on to login with a cleared task.
                    // Any other start just closes, returning to whatever opened this screen.
                    if (isLauncher && !isScreenShare) {
                        // Written before leaving so that the next start of this screen takes the
                        // routing branch in onCreate.
                        CustomDashboardApplication.setInt(context, "is_first_install", 1);
                        Intent intent = new Intent(context, LoginOrSignUpActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        try {
                            startActivity(intent);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        finish();
                    }
                } else {
                    // Subscriptions are managed in the Play Store; fall back to the policy page
                    Intent intent = getPackageManager().getLaunchIntentForPackage("com.android.vending");
                    if (intent != null) {
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            tvCancellationPolicy.performClick();
                        }
                    } else {
                        tvCancellationPolicy.performClick();
                    }
                }
            } else {
                // No subscription recorded locally: connect if needed and check purchase history,
                // which starts the purchase only when no product record turns up.
                setUpBillingConnection();
            }
        });

        // Continues without subscribing: a start not from the settings opens login with a cleared
        // task, while a settings start just closes. Unlike the subscribe path, is_first_install is
        // not written here.
        btnContinue.setOnClickListener(view -> {
            if (!isFromSettings) {
                Intent intent = new Intent(context, LoginOrSignUpActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                try {
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                finish();
            }
        });

        ivBack.setOnClickListener(view -> finish());

        // Counts one free screen share trial before opening ScreenShareActivity. The count is
        // saved first, so it is kept even though this screen finishes right after.
        tvTrial.setOnClickListener(view -> {
            int tCount = sessionManager.getFreeTrialScreenShareCount();
            sessionManager.setFreeTrialScreenShareCount(tCount + 1);
            Intent intent = new Intent(getApplicationContext(), ScreenShareActivity.class);
            intent.putExtra(Consts.serial_number, serialNumber);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        });

        // Buy in the screen share dialog always goes through the connect, check and purchase path,
        // without the subscription flag check the subscribe listener makes.
        tvBuy.setOnClickListener(view -> setUpBillingConnection());
    }

    /**
     * Reuses a connected client by going straight to the history check. A missing or not ready
     * client is rebuilt, and the history check then runs from its setup callback. Both ways pass
     * true, so a history without a product record leads to launchBillingFlow.
     */
    private void setUpBillingConnection() {
        if (billingClient == null || !billingClient.isReady()) {
            setupBillingClient(true);
        } else {
            queryPurchaseHistory(true);
        }
    }

    /**
     * Builds a client and connects it. isLaunchFlow false, as passed from onCreate, loads the
     * price labels and the history without buying. True, as passed from a purchase tap, skips the
     * price lookup and lets the history check start the purchase.
     */
    private void setupBillingClient(boolean isLaunchFlow) {
        // isBillingLaunched is set before connecting. It is cleared on a connection failure, a
        // client not ready, a disconnect, and each non-OK or empty purchase result, but not on
        // success.
        CustomDashboardApplication.isBillingLaunched = true;
        // enablePendingPurchases lets pending purchases come back through onPurchasesUpdated;
        // handlePurchase acts on a matching purchase only once its state is PURCHASED.
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (billingClient.isReady()) {
                        if (!isLaunchFlow) {
                            getSubscriptionPriceDetails();
                        }
                        queryPurchaseHistory(isLaunchFlow);
                    } else {
                        CustomDashboardApplication.isBillingLaunched = false;
                        runOnUiThread(() -> Toast.makeText(context, "Billing client not ready", Toast.LENGTH_SHORT).show());
                    }
                } else {
                    CustomDashboardApplication.isBillingLaunched = false;
                    runOnUiThread(() -> Toast.makeText(context, "Failed to connect billing" + billingResult.getResponseCode(), Toast.LENGTH_SHORT).show());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A later disconnect only clears the flag and shows a toast. billingClient stays
                // set, so the next purchase tap rebuilds the client if isReady reports false.
                CustomDashboardApplication.isBillingLaunched = false;
                runOnUiThread(() -> Toast.makeText(context, "You are disconnect from billing", Toast.LENGTH_SHORT).show());
            }
        });
    }

    /**
     * Asks for the subscription purchase history and turns it into screen state. A record carrying
     * a product id enables the subscription and may route onward, while a non-empty list without
     * one disables it. With no record, isLaunchFlow true starts the purchase; a failed or empty
     * query changes no stored state.
     */
    private void queryPurchaseHistory(boolean isLaunchFlow) {
        QueryPurchaseHistoryParams queryPurchaseHistoryParams =
                QueryPurchaseHistoryParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build();
        billingClient.queryPurchaseHistoryAsync(queryPurchaseHistoryParams, (billingResult, list) -> {
            Log.e(TAG, "queryPurchaseHistory : Status : " + billingResult.getResponseCode());
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && list.size() > 0) {
                boolean isProductFound = false;
                for (PurchaseHistoryRecord item : list) {
                    Log.e(TAG, "queryPurchaseHistoryAsync : " + new Gson().toJson(item));

                    if (!TextUtils.isEmpty(item.getOriginalJson())) {
                        try {
                            Log.e(TAG, "onBillingSetupFinished: Purchase JSON " + item.getOriginalJson());
                            JSONObject jsonObject = new JSONObject(item.getOriginalJson());
                            // A record counts as found once its JSON has the product id key,
                            // whatever product it names; the token and time are stored only for
                            // the configured subscription id. Suppose two records exist and only
                            // the second matches: isProductFound turns true on the first, and the
                            // second's token is kept.
                            if (Utils.contains(jsonObject, Consts.productId)) {
                                if (jsonObject.getString(Consts.productId).equalsIgnoreCase(Consts.subscriptionId)) {
                                    purchaseToken = item.getPurchaseToken();
                                    purchaseTime = String.valueOf(item.getPurchaseTime());
                                    sessionManager.setPurchaseToken(purchaseToken);
                                    sessionManager.setPurchaseTime(purchaseTime);
                                }
                                isProductFound = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Only an OK history with records makes the button visible here; other answers
                // leave its visibility as it was.
                btnSubscribe.setVisibility(View.VISIBLE);
                Log.e(TAG, "queryPurchaseHistory: Is Product Found : " + isProductFound);
                // Launcher starts label the button continue, so a tap moves on. Other starts get
                // the cancel label, whose tap takes the store branch of the subscribe listener.
                if (isProductFound) {
                    //Subscription is found
                    if (isLauncher) {
                        btnSubscribe.setText(getString(R.string.continue_str));
                    } else {
                        btnSubscribe.setText(getString(R.string.cancel_subscription));
                    }

                    sessionManager.setIsSubscriptionEnabled(true);
                    // In screen share mode this opens ScreenShareActivity and finishes; the
                    // launcher branch below is then skipped because it requires isScreenShare
                    // false.
                    redirectOnScreenShare();
                    if (isLauncher && !isScreenShare) {
                        CustomDashboardApplication.setInt(context, "is_first_install", 1);
                        Intent intent = new Intent(context, LoginOrSignUpActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        try {
                            startActivity(intent);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    //Subscription is not found.
                    btnSubscribe.setText(getString(R.string.continue_str));
                    // A history with records but none carrying a product id clears the stored
                    // flag, so an earlier enabled state does not survive.
                    sessionManager.setIsSubscriptionEnabled(false);
                    if (isLaunchFlow) {
                        launchBillingFlow();
                    }
                }
            } else {
                if (isLaunchFlow) {
                    launchBillingFlow();
                }
            }
        });
    }

    /**
     * Looks up the configured subscription product and opens the purchase sheet for it; the
     * outcome is delivered to onPurchasesUpdated. A short toast is shown before the lookup.
     */
    private void launchBillingFlow() {
        Log.e(TAG, "launchBillingFlow: ");
        try {
            runOnUiThread(() -> Toast.makeText(SubscriptionPlanInfoActivity.this, "Billing process is under development.", Toast.LENGTH_SHORT).show());
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(
                QueryProductDetailsParams.Product.newBuilder().setProductId(Consts.subscriptionId).setProductType(BillingClient.ProductType.SUBS).build()
        );

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        // Only the first returned product is used, and only when its id matches the configured one
        // ignoring case. An empty list or a different id ends here, with nothing beyond the log.
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetailsList) -> {
            Log.e(TAG, "launchBillingFlow: Response : " + productDetailsList.size() + " : Status : " + billingResult.getResponseCode());
            if (productDetailsList.size() > 0) {
                Log.e(TAG, "launchBillingFlow: Product ID : " + productDetailsList.get(0).getProductId());
                if (productDetailsList.get(0).getProductId().equalsIgnoreCase(Consts.subscriptionId)) {
                    Log.e(TAG, "launchBillingFlow: Product ID Same. Process for billing.");
                    List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();

                    // The first subscription offer's token is attached when it is present and
                    // non-empty; without it, the product goes into the params alone.
                    if (productDetailsList.get(0).getSubscriptionOfferDetails() != null && productDetailsList.get(0).getSubscriptionOfferDetails().size() > 0
                            && !TextUtils.isEmpty(productDetailsList.get(0).getSubscriptionOfferDetails().get(0).getOfferToken())) {
                        Log.e(TAG, "launchBillingFlow: Offer Token : " + productDetailsList.get(0).getSubscriptionOfferDetails().get(0).getOfferToken());
                        productDetailsParamsList.add(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(productDetailsList.get(0))
                                        .setOfferToken(productDetailsList.get(0).getSubscriptionOfferDetails().get(0).getOfferToken())
                                        .build()
                        );
                    } else {
                        productDetailsParamsList.add(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(productDetailsList.get(0))
                                        .build()
                        );
                    }

                    BillingFlowParams billingFlowParams =
                            BillingFlowParams
                                    .newBuilder()
                                    .setProductDetailsParamsList(productDetailsParamsList)
                                    .build();

                    Log.e(TAG, "launchBillingFlow: Launching billing flow.");
                    // Passes this activity as the host of the purchase sheet.
                    billingClient.launchBillingFlow(SubscriptionPlanInfoActivity.this, billingFlowParams);
                }
            }
        });
    }

    /**
     * Listener for purchase updates from the client built in setupBillingClient. An OK result with
     * purchases sets the button label and hands each purchase to handlePurchase, which decides
     * storage and routing. Every other outcome records no subscription, resets the label to the
     * offer text and ends the client.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();

        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null && purchases.size() > 0) {
            Toast.makeText(context, "Purchase item: " + purchases.size(), Toast.LENGTH_SHORT).show();
            btnSubscribe.setVisibility(View.VISIBLE);
            if (isLauncher) {
                btnSubscribe.setText(getString(R.string.continue_str));
            } else {
                btnSubscribe.setText(getString(R.string.cancel_subscription));
            }
            if (purchases.size() > 0) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            } else {
                redirectOnScreenShare();
                if (isLauncher && !isScreenShare) {
                    CustomDashboardApplication.setInt(context, "is_first_install", 1);
                    Intent intent = new Intent(context, LoginOrSignUpActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    try {
                        startActivity(intent);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Cancelling clears the stored flag even when a subscription was recorded before. It
            // also ends and drops the client, so the next tap builds a new one through
            // setUpBillingConnection.
            Log.e(TAG, "onPurchasesUpdated: USER_CANCELED");
            Toast.makeText(context, "Purchase cancelled.", Toast.LENGTH_SHORT).show();
            sessionManager.setIsSubscriptionEnabled(false);
            btnSubscribe.setVisibility(View.VISIBLE);
            btnSubscribe.setText(getString(R.string.try_premium_for));
            CustomDashboardApplication.isBillingLaunched = false;
            if (billingClient != null) {
                billingClient.endConnection();
                billingClient = null;
            }
        } else {
            // Any other result, including an OK with a null or empty list, gets the same reset as
            // a cancel, minus the toast.
            Log.e(TAG, "onPurchasesUpdated" + billingResult.getResponseCode());
            sessionManager.setIsSubscriptionEnabled(false);
            btnSubscribe.setVisibility(View.VISIBLE);
            btnSubscribe.setText(getString(R.string.try_premium_for));
            CustomDashboardApplication.isBillingLaunched = false;
            if (billingClient != null) {
                billingClient.endConnection();
                billingClient = null;
            }
        }
    }

    private void showPurchasedPackageToast(Purchase purchase) {
        Toast.makeText(context, "handlePurchase: " + purchase.getPackageName(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Only a purchase whose JSON names the configured subscription and whose state is PURCHASED is
     * stored, consumed, acknowledged and routed on. A matching purchase in another state, such as
     * PENDING, does nothing here. An empty or unparsable original JSON falls back to acknowledging
     * a PURCHASED purchase not yet acknowledged, without storing it or enabling the subscription.
     */
    private void handlePurchase(Purchase purchase) {
        Log.e(TAG, "handlePurchase: " + purchase.getPackageName() + " : " + purchase.getPurchaseToken());
        Log.e(TAG, "handlePurchase: Purchase Time : " + purchase.getPurchaseTime());
        Log.e(TAG, "handlePurchase: Purchase JSON : " + new Gson().toJson(purchase));
        if (!TextUtils.isEmpty(purchase.getOriginalJson())) {
            try {
                JSONObject jsonObject = new JSONObject(purchase.getOriginalJson());
                if (Utils.contains(jsonObject, Consts.productId)) {
                    if (jsonObject.getString(Consts.productId).equalsIgnoreCase(Consts.subscriptionId)
                            && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        purchaseToken = purchase.getPurchaseToken();
                        purchaseTime = String.valueOf(purchase.getPurchaseTime());
                        sessionManager.setPurchaseToken(purchase.getPurchaseToken());
                        sessionManager.setPurchaseTime(String.valueOf(purchase.getPurchaseTime()));
                        sessionManager.setIsSubscriptionEnabled(true);
                        btnSubscribe.setVisibility(View.VISIBLE);
                        if (isLauncher) {
                            btnSubscribe.setText(getString(R.string.continue_str));
                        } else {
                            btnSubscribe.setText(getString(R.string.cancel_subscription));
                        }

                        runOnUiThread(() -> Toast.makeText(context, "Product purchased. You can use all premium features now.", Toast.LENGTH_SHORT).show());

                        // Consume runs first, and the acknowledgement is sent from its callback
                        // whatever the consume result code was; the routing below does not wait
                        // for either call.
                        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                        ConsumeResponseListener listener = (billingResult1, consumedToken) -> {
                            Log.e(TAG, "onConsumeResponse: " + billingResult1.getResponseCode());
                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                            // The acknowledgement result is only logged.
                            billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult2 -> {
                                Log.e(TAG, "handlePurchase: ");
                                if (billingResult2.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    Log.e(TAG, "handlePurchase: Result Success");
                                }
                            });
                        };
                        billingClient.consumeAsync(consumeParams, listener);
                        // Routing happens per purchase. Screen share mode opens
                        // ScreenShareActivity, while a launcher start outside screen share marks
                        // is_first_install and opens login with a cleared task.
                        redirectOnScreenShare();
                        if (isLauncher && !isScreenShare) {
                            CustomDashboardApplication.setInt(context, "is_first_install", 1);
                            Intent intent = new Intent(context, LoginOrSignUpActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            try {
                                startActivity(intent);
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();

                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // isAcknowledged keeps a purchase that was already acknowledged from being
                    // sent again.
                    if (!purchase.isAcknowledged()) {
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
                            Log.e(TAG, "handlePurchase: ");
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                Log.e(TAG, "handlePurchase: Result Success");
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
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
                        Log.e(TAG, "handlePurchase: ");
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            Log.e(TAG, "handlePurchase: Result Success");
                        }
                    });
                }
            }
        }
    }

    /**
     * Fills the plan title and subscribe label with store prices when billing connects with
     * isLaunchFlow false. The work goes through runOnUiThread because it sets view text from the
     * query callback. Only products whose id equals the configured one ignoring case change the
     * labels; an empty result is only logged.
     */
    private void getSubscriptionPriceDetails() {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(Consts.subscriptionId)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build()
        );

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetailsList) -> {
            Log.e(TAG, "onSkuDetailsResponse: ");

            if (!productDetailsList.isEmpty()) {
                runOnUiThread(() -> {
                    for (int i = 0; i < productDetailsList.size(); i++) {
                        Log.e(TAG, "getSubscriptionDetails: Sku : " + productDetailsList.get(i).getProductId());
                        if (!TextUtils.isEmpty(productDetailsList.get(i).getProductId())) {
                            if (productDetailsList.get(i).getProductId().equalsIgnoreCase(Consts.subscriptionId)) {
                                // Products with one-time offer details take their price from
                                // there. With a formatted price of 9.99, the title becomes the
                                // plan title plus " (9.99/" and the year string, and the button
                                // gets the offer text with the same price.
                                if (productDetailsList.get(i).getOneTimePurchaseOfferDetails() != null) {
                                    if (productDetailsList.get(i).getOneTimePurchaseOfferDetails() != null &&
                                            productDetailsList.get(i).getOneTimePurchaseOfferDetails().getFormattedPrice() != null &&
                                            !TextUtils.isEmpty(productDetailsList.get(i).getOneTimePurchaseOfferDetails().getFormattedPrice())) {

                                        Log.e(TAG, "getSubscriptionDetails: Price : " + productDetailsList.get(i).getOneTimePurchaseOfferDetails().getFormattedPrice());
                                        tvPremiumPlan.setText(getString(R.string.premium_plan_title) + " (" + productDetailsList.get(i).getOneTimePurchaseOfferDetails().getFormattedPrice() + "/" + getString(R.string.year) + ")");
                                        tvPremiumPlan.setPaintFlags(tvPremiumPlan.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                        btnSubscribe.setText(getString(R.string.try_premium_for) + " " + productDetailsList.get(i).getOneTimePurchaseOfferDetails().getFormattedPrice() + "/" + getString(R.string.year));
                                    } else {
                                        tvPremiumPlan.setText(getString(R.string.premium_plan_title));
                                        tvPremiumPlan.setPaintFlags(tvPremiumPlan.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                        btnSubscribe.setText(getString(R.string.try_premium_for));
                                    }
                                } else {
                                    // Subscription products start from the bare title and label,
                                    // then walk every offer and every pricing phase.
                                    tvPremiumPlan.setText(getString(R.string.premium_plan_title));
                                    tvPremiumPlan.setPaintFlags(tvPremiumPlan.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                    btnSubscribe.setText(getString(R.string.try_premium_for));
                                    if (productDetailsList.get(i).getSubscriptionOfferDetails() != null &&
                                            productDetailsList.get(i).getSubscriptionOfferDetails().size() > 0) {
                                        for (int j = 0; j < productDetailsList.get(i).getSubscriptionOfferDetails().size(); j++) {
                                            ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails = productDetailsList.get(i).getSubscriptionOfferDetails().get(j);
                                            if (subscriptionOfferDetails != null) {
                                                if (subscriptionOfferDetails != null && subscriptionOfferDetails.getPricingPhases() != null &&
                                                        subscriptionOfferDetails.getPricingPhases().getPricingPhaseList() != null &&
                                                        subscriptionOfferDetails.getPricingPhases().getPricingPhaseList().size() > 0) {
                                                    for (int k = 0; k < subscriptionOfferDetails.getPricingPhases().getPricingPhaseList().size(); k++) {
                                                        if (subscriptionOfferDetails.getPricingPhases().getPricingPhaseList().get(k) != null &&
                                                                subscriptionOfferDetails.getPricingPhases().getPricingPhaseList().get(k).getFormattedPrice() != null &&
                                                                !TextUtils.isEmpty(subscriptionOfferDetails.getPricingPhases().getPricingPhaseList().get(k).getFormattedPrice())) {

                                                            // Each phase with a non-empty formatted price
                                                            // overwrites the title, so the last such phase of
                                                            // the last offer wins. For example, with phases
                                                            // priced 4.99 then 19.99, the title ends with 19.99.
                                                            tvPremiumPlan.setText(getString(R.string.premium_plan_title) + " (" + subscriptionOfferDetails.getPricingPhases().getPricingPhaseList().get(k).getFormattedPrice() + "/" + getString(R.string.year) + ")");

                                                            // On this branch the one-time offer details were
                                                            // null when first checked, so the button keeps the
                                                            // plain offer text.
                                                            if (productDetailsList.get(i).getOneTimePurchaseOfferDetails() != null &&
                                                                    productDetailsList.get(i).getOneTimePurchaseOfferDetails().getFormattedPrice() != null &&
                                                                    !TextUtils.isEmpty(productDetailsList.get(i).getOneTimePurchaseOfferDetails().getFormattedPrice())) {
                                                                btnSubscribe.setText(getString(R.string.try_premium_for) + " " + productDetailsList.get(i).getOneTimePurchaseOfferDetails().getFormattedPrice() + "/" + getString(R.string.year));
                                                            } else {
                                                                btnSubscribe.setText(getString(R.string.try_premium_for));
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            } else {
                Log.e(TAG, "getSubscriptionDetails: No Sku Details Found");
            }
        });
    }

    /**
     * Ends the billing connection and drops the client when the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    /**
     * Called after each recorded subscription; in screen share mode it hands the serial number to
     * ScreenShareActivity and closes this screen.
     */
    private void redirectOnScreenShare() {
        if (isScreenShare) {
            Intent intent = new Intent(getApplicationContext(), ScreenShareActivity.class);
            intent.putExtra(Consts.serial_number, serialNumber);
            // Only NEW_TASK is added, so the existing task is kept, unlike the login route, which
            // clears it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Routes onward after the notification request with code 1234, choosing ActivateAdminActivity
     * or MainActivity the same way as onCreate. onRequestPermissionsResult calls it directly with
     * a null intent, and any other request code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1234) {
            Intent intent;
            if (CustomDashboardApplication.isDeviceSamsungAndSupportActivation() && !CustomDashboardApplication.isDeviceSamsungActivated()) {
                intent = new Intent(context, ActivateAdminActivity.class);
            } else {
                intent = new Intent(context, MainActivity.class);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    // The first-install start (neither from the settings nor for screen share) left its routing to
    // the answer of the notification request; the other starts stay on the plans.
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Routing follows whatever the user answered, since grantResults is not read: a denied
        // request routes on just like a granted one. The request code is passed through for the
        // 1234 check in onActivityResult.
        if (CustomDashboardApplication.getInt(context, "is_first_install") == 1 && !isFromSettings && !isScreenShare) {
            onActivityResult(requestCode, RESULT_OK, null);
        }
    }
}

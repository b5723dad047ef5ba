/*
 * Shows the premium plan screen and runs the Google Play Billing subscription flow for one
 * subscription product. On create it shows the subscription flag cached in SessionManager, then
 * connects a BillingClient that only checks purchase history. Either buy control reuses a ready
 * client or builds a new one, this time with the launch flag set. The history answer decides
 * whether the plan counts as bought, stores that in the session, and if not bought and launching,
 * queries product details and opens the Play purchase screen. onPurchasesUpdated receives the
 * outcome, updates the screen and session, and passes each purchase to handlePurchase to be
 * consumed and acknowledged; CustomDashboardApplication.isBillingLaunched is set when setup starts
 * and cleared on each failure, disconnect, cancel or error path.
 */
package com.pelbera.aidashboard.Activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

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
 * Registered as the BillingClient's purchase listener in setupBillingClient, so purchase results
 * arrive in onPurchasesUpdated.
 */
public class MyPlansActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    private static final String TAG = "MyPlansActivity";
    /**
     * Holds the activity itself, so toasts shown from billing callback lambdas can reach it.
     */
    private Context context;
    /**
     * Built again on every setupBillingClient call. It is set to null after endConnection on
     * cancel, error and destroy, which makes setUpBillingConnection reconnect on the next tap.
     */
    private BillingClient billingClient;
    private TextView tvPremiumPlan, tvBuyPlan;
    private ImageView ivClose;
    private Button btnBuyPlan;
    private SessionManager sessionManager;

    /**
     * Filled from a matching history record or purchase and copied into SessionManager at the same
     * time.
     */
    private String purchaseToken = "", purchaseTime = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_plans);
        context = this;
        sessionManager = SessionManager.getInstance(this);
        tvPremiumPlan = findViewById(R.id.tv_premium_plan);
        tvBuyPlan = findViewById(R.id.tv_buy_plan);
        ivClose = findViewById(R.id.iv_close);
        btnBuyPlan = findViewById(R.id.btn_buy_plan);
        initClickListener();

        // Sets the first view from the cached flag, before billing has answered.
        // queryPurchaseHistory later overwrites it if history can be read.
        if (sessionManager.getIsSubscriptionEnabled()) {
            tvPremiumPlan.setText("1. Premium Plan (Purchased)");
            btnBuyPlan.setVisibility(View.GONE);
        } else {
            tvPremiumPlan.setText("1. Premium Plan");
            btnBuyPlan.setVisibility(View.VISIBLE);
        }

        // Passing false means the history check can update the screen and session but never opens
        // the purchase screen.
        setupBillingClient(false);

    }

    /**
     * The buy text and the buy button do the same thing; the close icon just finishes the
     * activity.
     */
    private void initClickListener() {
        tvBuyPlan.setOnClickListener(v -> {
            setUpBillingConnection();
        });
        ivClose.setOnClickListener(v -> {
            finish();
        });
        btnBuyPlan.setOnClickListener(v -> {
            setUpBillingConnection();
        });
    }

    private void setUpBillingConnection() {
        // A null client, for example after a cancel or error, or one that is not connected yet,
        // goes through a full setup. Setup then queries history with the launch flag, just as the
        // ready branch does.
        if (billingClient == null || !billingClient.isReady()) {
            setupBillingClient(true);
        } else {
            queryPurchaseHistory(true);
        }
    }

    private void setupBillingClient(boolean isLaunchFlow) {

        // Set before connecting. Only the failure and disconnect callbacks below reset it; a
        // successful setup leaves it true.
        CustomDashboardApplication.isBillingLaunched = true;

        // The client is replaced on every call. setListener(this) sends purchase updates to
        // onPurchasesUpdated, and enablePendingPurchases is required by the library before build.
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // Both an OK response code and isReady are checked before history is queried.
                // Otherwise a toast shows, and the error case includes the numeric response code.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    if (billingClient.isReady()) {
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
                CustomDashboardApplication.isBillingLaunched = false;
                // The toast is posted to the UI thread. The client is kept, so the next tap sees
                // it as not ready and builds a new one.
                runOnUiThread(() -> Toast.makeText(context, "You are disconnect from billing", Toast.LENGTH_SHORT).show());
            }
        });

    }

    /**
     * Reads subscription purchase history and decides from it whether the premium plan is owned.
     * If isLaunchFlow is true and no owning record is found, it goes on to launchBillingFlow.
     */
    private void queryPurchaseHistory(boolean isLaunchFlow) {
        QueryPurchaseHistoryParams queryPurchaseHistoryParams = QueryPurchaseHistoryParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build();

        billingClient.queryPurchaseHistoryAsync(queryPurchaseHistoryParams, (billingResult, purchaseHistoryRecordList) -> {
            // A failed query, a null list and an empty list all fall through to the else branch.
            // There, only the launch flag matters and session and views stay as they were.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && (purchaseHistoryRecordList != null && purchaseHistoryRecordList.size() > 0)) {
                boolean isProductPurchased = false;
                // Process the purchase history records
                for (PurchaseHistoryRecord purchaseHistoryRecord : purchaseHistoryRecordList) {
                    Log.e(TAG, "queryPurchaseHistoryAsync : " + new Gson().toJson(purchaseHistoryRecord));
                    if (!TextUtils.isEmpty(purchaseHistoryRecord.getOriginalJson())) {
                        try {
                            Log.e(TAG, "onBillingSetupFinished: Purchase JSON " + purchaseHistoryRecord.getOriginalJson());
                            // Each record's original JSON is parsed. A JSONException skips only
                            // that record, and the loop goes on with the rest.
                            JSONObject skuDetailsJsonObj = new JSONObject(purchaseHistoryRecord.getOriginalJson());
                            // Any record whose JSON has the key named by Consts.productId sets
                            // isProductPurchased. Token and time are stored only when that key's
                            // value equals Consts.subscriptionId, ignoring case. If several
                            // records match, the last one processed wins.
                            if (Utils.contains(skuDetailsJsonObj, Consts.productId)) {
                                if ((skuDetailsJsonObj.getString(Consts.productId)).equalsIgnoreCase(Consts.subscriptionId)) {
                                    purchaseToken = purchaseHistoryRecord.getPurchaseToken();
                                    purchaseTime = String.valueOf(purchaseHistoryRecord.getPurchaseTime());
                                    sessionManager.setPurchaseToken(purchaseToken);
                                    sessionManager.setPurchaseTime(purchaseTime);
                                }
                                isProductPurchased = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Purchased hides the buy button and saves true in the session. Otherwise the
                // button is shown, false is saved, and the purchase screen opens only when this
                // call came from a buy tap.
                if (isProductPurchased) {
                    tvPremiumPlan.setText(getString(R.string.premium_plan_purchased));
                    btnBuyPlan.setVisibility(View.GONE);
                    sessionManager.setIsSubscriptionEnabled(true);
                } else {
                    tvPremiumPlan.setText(getString(R.string.premium_plan));
                    btnBuyPlan.setVisibility(View.VISIBLE);
                    sessionManager.setIsSubscriptionEnabled(false);
                    if (isLaunchFlow) {
                        launchBillingFlow();
                    }
                }


            } else {
                // No history or query failed
                if (isLaunchFlow) {
                    launchBillingFlow();
                }
            }
        });
    }

    /**
     * Looks up details for the single subscription product, then opens the Play purchase screen
     * for the first result returned. The toast is posted to the UI thread first and does not stop
     * the rest of the method.
     */
    private void launchBillingFlow() {

        try {
            runOnUiThread(() -> Toast.makeText(this, "Billing process is under development.", Toast.LENGTH_SHORT).show());
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The query list has exactly one entry: Consts.subscriptionId as a SUBS product.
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

        billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                (billingResult, productDetailsList) -> {
                    Log.e(TAG, "onSkuDetailsResponse: ");
                    // Only the first returned product is used, and only if its id matches
                    // Consts.subscriptionId, ignoring case. An empty list leaves the callback with
                    // nothing launched.
                    if (productDetailsList.size() > 0 && productDetailsList.get(0).getProductId().equalsIgnoreCase(Consts.subscriptionId)) {
                        Log.e(TAG, "launchBillingFlow: Product ID Same. Process for billing.");
                        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                        // If the product has offers and the first offer carries a non-empty token,
                        // that token goes with the product. Otherwise the params are built from
                        // the product details alone.
                        if (productDetailsList.get(0).getSubscriptionOfferDetails() != null && productDetailsList.get(0).getSubscriptionOfferDetails().size() > 0 && !TextUtils.isEmpty(productDetailsList.get(0).getSubscriptionOfferDetails().get(0).getOfferToken())) {
                            Log.e(TAG, "launchBillingFlow: Offer Token : " + productDetailsList.get(0).getSubscriptionOfferDetails().get(0).getOfferToken());
                            productDetailsParamsList.add(
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                            // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                            .setProductDetails(productDetailsList.get(0))
                                            // to get an offer token, call ProductDetails.getSubscriptionOfferDetails()
                                            // for a list of offers that are available to the user
                                            .setOfferToken(productDetailsList.get(0).getSubscriptionOfferDetails().get(0).getOfferToken()) // Value of offer token
                                            .build()
                            );
                        } else {
                            productDetailsParamsList.add(
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                            // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                            .setProductDetails(productDetailsList.get(0))
                                            .build()
                            );
                        }
                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(productDetailsParamsList)
                                .build();

                        // Launch the billing flow
                        Log.e(TAG, "launchBillingFlow: Launching billing flow.");
                        // Opens the Play purchase UI over this activity. The result comes back
                        // later through onPurchasesUpdated, not from this call.
                        billingClient.launchBillingFlow(MyPlansActivity.this, billingFlowParams);
                    }
                }
        );
    }

    /**
     * Handles three outcomes. OK with at least one purchase marks the plan bought and processes
     * each purchase. A user cancel and every other result, including OK with a null or empty list,
     * reset the view and session to not purchased and drop the client.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null && purchases.size() > 0) {
            // The flag and views are updated before handlePurchase runs, so the screen shows
            // purchased even if processing a purchase later fails.
            Toast.makeText(context, "Purchase item: " + purchases.size(), Toast.LENGTH_SHORT).show();
            sessionManager.setIsSubscriptionEnabled(true);
            tvPremiumPlan.setText(getString(R.string.premium_plan_purchased));
            btnBuyPlan.setVisibility(View.GONE);
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // The user cancelled the purchase flow.
            Log.e(TAG, "onPurchasesUpdated: USER_CANCELED");
            Toast.makeText(context, "Purchase cancelled.", Toast.LENGTH_SHORT).show();
            sessionManager.setIsSubscriptionEnabled(false);
            tvPremiumPlan.setText(getString(R.string.premium_plan));
            btnBuyPlan.setVisibility(View.VISIBLE);
            // Clearing the shared flag and nulling the client means the next buy tap builds a
            // fresh connection through setupBillingClient.
            CustomDashboardApplication.isBillingLaunched = false;
            if (billingClient != null) {
                billingClient.endConnection();
                billingClient = null;
            }
        } else {
            // The response code is appended straight after the text, with no separator. The rest
            // of this branch resets state the same way as the cancel branch.
            Log.e(TAG, "onPurchasesUpdated" + billingResult.getResponseCode());
            sessionManager.setIsSubscriptionEnabled(false);
            tvPremiumPlan.setText(getString(R.string.premium_plan));
            btnBuyPlan.setVisibility(View.VISIBLE);
            CustomDashboardApplication.isBillingLaunched = false;
            if (billingClient != null) {
                billingClient.endConnection();
                billingClient = null;
            }
        }
    }

    /**
     * Shows the purchase's package name in a short toast.
     */
    private void showPackageToast(Purchase purchase) {
        Toast.makeText(context, "handlePurchase: " + purchase.getPackageName(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Processes one purchase from onPurchasesUpdated. A purchase whose JSON names the subscription
     * product is stored, shown as bought, then consumed, and acknowledged once the consume call
     * returns. Purchases without JSON, or with JSON that fails to parse, are only acknowledged,
     * and only when PURCHASED and not yet acknowledged.
     */
    private void handlePurchase(Purchase purchase) {

        Log.e(TAG, "handlePurchase: " + purchase.getPackageName() + " : " + purchase.getPurchaseToken());
        Log.e(TAG, "handlePurchase: Purchase Time : " + purchase.getPurchaseTime());
        Log.e(TAG, "handlePurchase: Purchase JSON : " + new Gson().toJson(purchase));

        // handle purchase
        if (!TextUtils.isEmpty(purchase.getOriginalJson())) {
            try {
                JSONObject skuDetailsJsonObj = new JSONObject(purchase.getOriginalJson());
                // If the JSON lacks the product id key, or names a different product, nothing else
                // happens for this purchase: no consume and no acknowledge.
                if (Utils.contains(skuDetailsJsonObj, Consts.productId)) {
                    if ((skuDetailsJsonObj.getString(Consts.productId)).equalsIgnoreCase(Consts.subscriptionId)) {
                        purchaseToken = purchase.getPurchaseToken();
                        purchaseTime = String.valueOf(purchase.getPurchaseTime());
                        sessionManager.setPurchaseToken(purchase.getPurchaseToken());
                        sessionManager.setPurchaseTime(String.valueOf(purchase.getPurchaseTime()));
                        tvPremiumPlan.setText(getString(R.string.premium_plan_purchased));
                        btnBuyPlan.setVisibility(View.GONE);
                        // The UI thread is used only for this toast; the view changes just above
                        // are made directly.
                        runOnUiThread(() -> Toast.makeText(context, "Product purchased. You can use block domains now.", Toast.LENGTH_SHORT).show());
                        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                        // Runs after consumeAsync returns. It requests acknowledgement with the
                        // same token, whatever the consume response code was; the acknowledge
                        // result is only logged.
                        ConsumeResponseListener listener = (billingResult, s) -> {
                            Log.e(TAG, "onConsumeResponse: " + billingResult.getResponseCode());
                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                            billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult1 -> {
                                Log.e(TAG, "handlePurchase: ");
                                if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    // Purchase acknowledged
                                    Log.e(TAG, "handlePurchase: Product Acknowledged");
                                }
                            });
                        };
                        billingClient.consumeAsync(consumeParams, listener);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Used when the JSON cannot be parsed. PURCHASED, as opposed to PENDING, and not
                // yet acknowledged are both required before acknowledging.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
                        Log.e(TAG, "handlePurchase: ");
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // Purchase acknowledged
                            Log.e(TAG, "handlePurchase: Product Acknowledged");
                        }
                    });
                }
            }

        } else {
            // An empty original JSON string skips the product check entirely and gets the same
            // guarded acknowledgement as a parse failure.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
                    Log.e(TAG, "handlePurchase: ");
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // Purchase acknowledged
                        Log.e(TAG, "handlePurchase: Product Acknowledged");
                    }
                });
            }
        }
    }

    /**
     * Ends the connection and drops the client, so billing callbacks stop reaching an activity
     * that is already destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
    }
}

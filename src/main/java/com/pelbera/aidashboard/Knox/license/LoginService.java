/*
 * Authenticates the device and hands off to license activation. On the first start, a background
 * thread queues a Volley request built from the device serial and an MD5 hash of the basic
 * password. A non-empty token is stored in TokenManager, after which SystemInfoService is started
 * and LicenseManagerActivity is launched. A request error instead stores the fixed subscription
 * code and starts SubscriptionService. Both paths then stop the service.
 */
package com.pelbera.aidashboard.Knox.license;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelbera.aidashboard.CustomDashboardApplication;
import com.pelbera.aidashboard.Knox.services.ServiceManager;
import com.pelbera.aidashboard.Knox.services.SystemInfoService;
import com.pelbera.aidashboard.Knox.startup.ConnectionDetector;
import com.pelbera.aidashboard.Knox.utils.UsefulUtility;

public class LoginService extends Service {

    private Context mContext;
    private TokenManager tokenManager;

    private boolean isRunning;
    private Thread backgroundThread;
    private final Runnable myTask = () -> {
        getLoginTocken();
    };


    @Override
    public void onCreate() {
        super.onCreate();
        mContext=this;
        isRunning=false;
        tokenManager=tokenManager.getInstance();
        backgroundThread = new Thread(myTask);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    private void getLoginTocken() {

        final String deviceId = UsefulUtility.getSerialNumber();
        final String pass= UsefulUtility.md5(Const.BASIC_PASSWORD);


        // The serial and the hash form the last two path segments: AUTHENTICATE + serial + "/" +
        // hash. Tocken.class is the type the response is expected to map to.
        GsonRequest<Tocken> loginTockenRequest = new GsonRequest<Tocken>(Const.AUTHENTICATE + deviceId+ "/" + pass, Tocken.class, null, createSuccessListener(), createErrorListener());
        // A 20-second timeout, Volley's default retry count and a backoff multiplier of 1, so
        // every retry keeps the same 20 s timeout.
        loginTockenRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f));
        // Adding request to volley request queue
        CustomDashboardApplication.getInstance().addToRequestQueue(loginTockenRequest);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With no connection, an error dialog is shown and a stop is requested. The method carries
        // on, though, so on the first start the login thread is still started.
        if(!new ConnectionDetector(mContext).isConnectingToInternet()){
            UsefulUtility.showErrorDialog(mContext, "No Internet Connection error", "Check internet and try again or contact admin");
            releaseService();
        }
        if (!isRunning) {
            isRunning = true;
            backgroundThread.start();
        }

        return START_STICKY;
    }
    private Response.Listener<Tocken>  createSuccessListener() {
        return new Response.Listener<Tocken>() {

            @Override
            public void onResponse(Tocken tocken) {
                // Only a non-null response with a non-empty token moves on. Any other response
                // starts nothing and does not stop the service.
                if(tocken!=null && !tocken.token.isEmpty()){ TokenManager.setToken(tocken.token); ServiceManager.logToCloud(mContext, "Device added to system ", "OK");
                startService(new Intent(mContext,SystemInfoService.class));
                nextAction();}   }

        };

    }

    private Response.ErrorListener  createErrorListener() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Stores the fixed subscription code under "subscription_code" before
                // SubscriptionService starts, then stops this service.
                getCode();
                releaseService();
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the flag when the system destroys the service.
        isRunning = false;
    }

    void nextAction(){
        Intent intent = new Intent(mContext, LicenseManagerActivity.class);
        // NEW_TASK is needed to launch from a service. CLEAR_TASK and CLEAR_TOP leave
        // LicenseManagerActivity as the only activity in its task.
        intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP| intent.FLAG_ACTIVITY_NEW_TASK| intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        releaseService();
    }
    private void releaseService(){
        stopSelf();
    }
    void getCode() {
        CustomDashboardApplication.setString(mContext,"subscription_code", Const.HARD_CODE_SUB_CODE);
        Intent i =new Intent(mContext,SubscriptionService.class);
        startService(i);
    }
}

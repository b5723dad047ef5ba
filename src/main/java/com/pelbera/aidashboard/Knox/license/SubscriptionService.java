/*
 * Registers the device with the licensing server and, on success, starts LoginService. The first
 * onStartCommand starts a single background thread, which reads the serial number and the stored
 * subscription code. With no code, that thread opens SubscriptionDialogActivity and stops.
 * Otherwise it queues a Volley request built from the serial, an MD5 of a fixed string and the
 * code. A reply without "success", an error, or an exception shows a network-error dialog. Each of
 * these paths ends in releaseService, which returns the TokenManager reference taken in onCreate
 * and stops the service.
 */
package com.pelbera.aidashboard.Knox.license;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.android.volley.Response;
import com.pelbera.aidashboard.CustomDashboardApplication;
import com.pelbera.aidashboard.Knox.utils.UsefulUtility;

public class SubscriptionService extends Service {

    /**
     * A Thread can be started only once, which is why onStartCommand guards it with isRunning.
     */
    Thread backgroundThread;

    private Context mContext;
    private boolean isRunning;
    private String errorCode = "";
    private String license = "";
    private String pass = "";
    private TokenManager tokenManager;
    private  Handler handler = new Handler();
    private final Runnable runnable = new Runnable() {
        @Override
        public void run()
        {
            if(errorCode.contentEquals("203"))
            {
                UsefulUtility.showErrorDialog(mContext, errorCode,"- Your device is either Note 7 \n- Or a discontinued device device \n- Not supported please Uninstall");
            }
            else
            {
                UsefulUtility.showErrorDialog(mContext, errorCode,"- Check network connection\n- Is your phone rooted or using modifided rom?\n- Uninstall and reinstall \n- Please contact admin");
            }
        }
    };

    private final Runnable myTask = new Runnable() {
        @Override
        public void run()
        {
            registerDevice();
        }
    };

    @Override
    public void onCreate()
    {
        super.onCreate();
        mContext = this;
        tokenManager = TokenManager.getInstance();
        isRunning = false;
        // The thread is only created here; it runs on the first onStartCommand.
        backgroundThread = new Thread(myTask);
    }

    private void registerDevice()
    {
        String serialNumber = UsefulUtility.getSerialNumber();
        String frp = CustomDashboardApplication.getString(mContext, "subscription_code");
        if(frp == null || frp.isEmpty())
        {
            Intent intent = new Intent(mContext, SubscriptionDialogActivity.class);
            // NEW_TASK is required when an activity is started from a Service context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            releaseService();
            return;
        }
        String md5 = "REGISTRATION_PASSWORD";
        md5 = UsefulUtility.md5(md5);
        // The path segments are the serial number, the hashed string, the subscription code and a
        // fixed final segment, in that order.
        String url = "https://api.service.example/api/v1/register/" + serialNumber + "/" + md5 + "/" + frp+ "/179";
        EnhancedStringRequest stringRequest = new EnhancedStringRequest(url, null, createSuccessListener(), createErrorListener());
        CustomDashboardApplication.getInstance().addToRequestQueue(stringRequest);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Later start commands do nothing once the thread has started. START_STICKY asks the
        // system to recreate the service if it is killed.
        if(!isRunning)
        {
            isRunning = true;
            backgroundThread.start();
        }
        return START_STICKY;
    }

    private Response.Listener<String> createSuccessListener()
    {
        return (response) ->
        {
            try
            {
                // Success is judged by a substring match, so any body containing "success" counts.
                if (response.contains("success"))
                {
                    startService(new Intent(mContext, LoginService.class));
                }
                else
                {
                    getCode();
                }
                releaseService();
                // The return skips the fallback below, which runs only when the try block throws.
                return;
            }
            catch (Exception e)
            {

            }
            getCode();
            releaseService();
        };
    }

    private Response.ErrorListener createErrorListener()
    {
        return (error) ->
        {
            getCode();
            releaseService();
        };
    }

    public void onDestroy()
    {
        super.onDestroy();
    }

    private void releaseService()
    {
        // Balances the getInstance call made in onCreate.
        tokenManager.releaseTokenRef();
        stopSelf();
    }

    void getCode()
    {
        UsefulUtility.showErrorDialog(mContext, "Network error", "Check internet and try again or contact admin");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * Gathers device details and uploads them to the server in one request, on a background thread.
 * The first onStartCommand starts the thread, which checks that TokenManager holds a token. It
 * then collects battery level, install date, app version, OS version, model, MAC, local IP,
 * location and a stored profile counter through SysUtils and PackageUtils. These are joined as
 * path segments ending with the token and queued. The error listener, or a non-null success reply,
 * releases the reference taken in onCreate and stops the service.
 */
package com.pelbera.aidashboard.Knox.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelbera.aidashboard.CustomDashboardApplication;
import com.pelbera.aidashboard.Knox.license.EnhancedStringRequest;
import com.pelbera.aidashboard.Knox.license.TokenManager;
import com.pelbera.aidashboard.Knox.utils.PackageUtils;
import com.pelbera.aidashboard.Knox.utils.SysUtils;

public class SystemInfoService extends Service
{
    private Context mContext;
    private boolean isRunning;
    private Thread backgroundThread;
    private TokenManager tokenManager;
    private final Runnable myTask = new Runnable(){
        @Override
        public void run()
        {

            String token = tokenManager.getToken();
            // With no token there is nothing to authenticate the upload, so the service releases
            // its reference and stops.
            if(token == null || token.length() <= 0)
            {
                releaseService();
                return;
            }
            updateSystemAndFCM();
        }
    };
    @Override
    public void onCreate()
    {
        super.onCreate();
        mContext = this;
        isRunning = false;
        tokenManager = TokenManager.getInstance();
        backgroundThread = new Thread(myTask);
    }

    private void updateSystemAndFCM()
    {
        String tokenValue = tokenManager.getToken();
        if(tokenValue == null || tokenValue.length() <= 0 )
        {
            releaseService();
            return;
        }
        String batteryLevel = SysUtils.getBatteryLevel(mContext);
        String mPackage =  mContext.getApplicationContext().getPackageName();
        String installDate = PackageUtils.getAppInstallDate(mContext, mPackage);
        String appversion = SysUtils.getVersionName(mContext, mPackage);
        String osVersion = SysUtils.getOSVersion();
        String devicemodel = SysUtils.getDeviceModel();
        String macid = SysUtils.getMacAddr();
        String local_ip = SysUtils.getLocalIPAddress(mContext);
        String cellId  = SysUtils.getLocation(mContext);
        String deviceadminpolicy = SysUtils.getLocalIPAddress(mContext);
        // The stored counter is sent as a decimal string, for example 3 becomes "3".
        String pkgCount = Integer.toString(SysUtils.getInt(mContext, "profile_counter"));
        // The server reads these segments by position, so their order must stay fixed with the
        // token last. Any value containing "/" would add an extra segment.
        String url ="https://api.service.example/api/v1/setdevicedetails/" + batteryLevel + '/' + installDate + '/' + appversion + '/' + osVersion + '/' + devicemodel + '/' + macid + '/' + local_ip + '/' + cellId + '/' + deviceadminpolicy + '/' + pkgCount + '/' + tokenValue;
        // Only spaces are escaped here, for example "Galaxy Tab" becomes "Galaxy%20Tab".
        url = url.replaceAll(" ", "%20");
        EnhancedStringRequest stringRequest = new EnhancedStringRequest(url, null, createSuccessListener(), createErrorListener());
        CustomDashboardApplication.getInstance().addToRequestQueue(stringRequest);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Guards the single Thread, which cannot be started twice; later start commands are
        // ignored.
        if(!isRunning)
        {
            isRunning = true;
            backgroundThread.start();
        }
        return START_STICKY;
    }

    private Response.Listener<String> createSuccessListener()
    {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response)
            {
                // The service is released only when the reply body is non-null.
                if(response!= null)
                {
                    releaseService();
                }
            }
        };
    }

    private Response.ErrorListener createErrorListener()
    {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                releaseService();
            }
        };
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Clears the flag as the service is destroyed.
        isRunning = false;
    }

    private void releaseService()
    {
        tokenManager.releaseTokenRef();
        stopSelf();
    }
}

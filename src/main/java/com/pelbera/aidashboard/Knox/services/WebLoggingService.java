/*
 * Sends a log message and its result to the server for each intent handled. onHandleIntent reads
 * the "CloudLog" and "CloudResult" extras, puts "NA" in place of empty ones and turns "/" into
 * "-". sendLogToCloud then builds a request from the device serial, both values and the token, and
 * queues it. Both listeners release the TokenManager reference and stop the service. With no
 * token, nothing is sent.
 */
package com.pelbera.aidashboard.Knox.services;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelbera.aidashboard.CustomDashboardApplication;
import com.pelbera.aidashboard.Knox.license.EnhancedStringRequest;
import com.pelbera.aidashboard.Knox.license.TokenManager;
import com.pelbera.aidashboard.Knox.utils.UsefulUtility;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class WebLoggingService extends IntentService
{
    private String currentLog ="";
    private String currentResult ="";
    private TokenManager tokenManager;



    public WebLoggingService() {
        super("WebLoggingService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent == null) {
            return;
        }
        tokenManager = TokenManager.getInstance();
        currentLog  = intent.getStringExtra("CloudLog");
        // "NA" keeps the path segment from being empty, which would otherwise leave "//" in the
        // URL.
        if(currentLog.isEmpty())
        {
            currentLog = "NA";
        }
        currentResult  = intent.getStringExtra("CloudResult");
        if(currentResult.isEmpty())
        {
            currentResult = "NA";
        }
        // Slashes become dashes before encoding, so "step 1/3" is sent as "step 1-3" instead of
        // with an escaped slash.
        currentLog = currentLog.replace("/", "-");
        currentResult = currentResult.replace("/", "-");

        sendLogToCloud();

    }

    private void sendLogToCloud()
    {
        String tokenValue = tokenManager.getToken();
        if(tokenValue == null || tokenValue.length() <= 0 )
        {
            // Without a token no request is built, because the server path ends with it.
            return;
        }
        String deviceSerialNo  = UsefulUtility.getSerialNumber();
        String url ="https://api.service.example/api/v1/setdevicelog/" +  deviceSerialNo + '/' + Uri.encode(currentLog) + '/' + Uri.encode(currentResult) + '/' +tokenValue;

        // Uri.encode has already escaped spaces in the two log values, so this only affects spaces
        // in the serial number or the token.
        url = url.replaceAll(" ", "%20");
        EnhancedStringRequest stringRequest = new EnhancedStringRequest(url, null, createSuccessListener(), createErrorListener());
        CustomDashboardApplication.getInstance().addToRequestQueue(stringRequest);

    }

    private Response.Listener<String> createSuccessListener()
    {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response)
            {
                releaseService();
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

    private void releaseService()
    {
        tokenManager.releaseTokenRef();
        stopSelf();
    }
}
